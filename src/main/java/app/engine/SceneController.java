/*
 * Builds and updates sprites in one SpriteWorld taken from HeartsGameScreen.instance. It creates
 * child sprites and centres them on their owners, writes captions from ResourceManager.strings,
 * switches animation frames, plays sounds, queues actions, and moves a set of pieces on a 57600
 * grid with bounds, joining and wall checks. Every method is static and passes state through
 * GameData globals: currentId names the sprite being worked on, parentId the owner during an inner
 * frame, targetId each member during a walk, and currentEntity the last sprite fetched, which no
 * method restores. Per-sprite numbers live in GameData.values, secondaryData and tertiaryData; the
 * latter two hold an IndexedList of child ids for some sprites and an Integer counter for others,
 * and each method casts according to the sprite it is given. Numbers move in steps of 2880, so
 * 2880 × k selects case k in setLevelFlag, setFlag, applyControl, showHelpPage and setupPauseItem.
 */
package app.engine;

import app.core.GameData;
import app.core.GameFacade;
import app.core.IndexedList;
import app.core.IntList;
import app.core.Routes;
import app.core.TimeScale;
import app.core.Actor;
import platforms.engine.ResourceManager;

/**
 * Coordinates are passed as whole numbers. Sizes are scaled with 2880L * size / 5760L, which takes
 * half the size, so a sprite can be centred on another one. Every method saves GameData.currentId,
 * targetId and activeGroup on entry and restores them on exit. Nested calls can then reuse those globals as
 * scratch registers without disturbing their caller.
 */
public final class SceneController {
	/**
	 * Set by the first successful construction and never cleared here, so a non-null value means a
	 * controller already exists.
	 */
	private static SceneController instance = null;

	private SpriteWorld store;

	private HeartsGameScreen screen;

	/**
	 * Both fields are assigned before the singleton check, so the check only decides whether this
	 * object becomes the registered instance; a second construction throws after filling its own
	 * fields.
	 */
	public SceneController(HeartsGameScreen screen, SpriteWorld store) {
		super();
		this.store = store;
		this.screen = screen;
		// Because instance is static and nothing here resets it, only the first construction in
		// the lifetime of the loaded class succeeds and every later one throws RuntimeException.
		if (instance != null)
			throw new RuntimeException("Only one instance is allowed");
		instance = this;
	}

	/**
	 * Queues action 4 for sprite id with duration 600 and the final flag false, passing both the
	 * id and the sprite's own id field. startOverlaidLevels reaches this once per live child of an
	 * overlay list, so each covered item gets its own queued action.
	 */
	private static void scheduleLevelStart(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// currentEntity is outside the saved frame, so after return it still points at sprite id;
		// the methods here fetch it again right before each use rather than trusting it across a
		// call.
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.addAction(4, GameData.currentId, GameData.currentEntity.id, 600, false);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Creates a variant-20 sprite, centres it over sprite id and registers id in the new sprite's
	 * tertiaryData list. Inside the nested block, parentId holds the parent (id) and currentId holds the
	 * child. This parent/child swap recurs throughout the class.
	 */
	private static void attachOverlay(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// The sprite is first created at Routes.minX/minY. It is moved into place only after the
		// parent is known, through setUnitPosition below.
		int created = SpriteLoader.createSpriteVariant(20, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		// These saves are a second, inner frame. The method-level save cannot be used here,
		// because currentId was already overwritten with id.
		int outerCurrentId = GameData.currentId;
		int outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		// Scripts are applied to the new overlay before it is placed and before its tertiaryData
		// entry is read, and that entry is cast to IndexedList below without a check.
		SpriteLoader.applyEntityScripts(created);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// Centring example: a parent at x 100000 with width 57600 and an overlay of width 28800
		// gives 100000 + 28800 − 14400 = 114400, and y uses the heights the same way. The 2880L
		// factor makes each product long, so large sizes are multiplied without int overflow
		// before the division.
		GameFacade.setUnitPosition(
				GameData.currentEntity,
				(int) (Routes.getX(world, GameData.parentId) + 2880L * Routes.getWidth(world, GameData.parentId) / 5760L
						- 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
				(int) (Routes.getY(world, GameData.parentId) + 2880L * Routes.getHeight(world, GameData.parentId) / 5760L
						- 2880L * Routes.getHeight(world, GameData.currentId) / 5760L));
		// The overlay's own list receives the covered item's id. This is why
		// highlightOverlaidItems, unhighlightOverlaidItems and startOverlaidLevels, when given
		// this overlay, reach the item underneath.
		IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
		// a list that is being iterated is copied before it is changed
		if (list.lockDepth > 0) {
			// put swaps in the clone as the map entry. A loop that already holds the old list
			// keeps iterating that original, and only the new copy receives the id.
			GameData.tertiaryData.put(GameData.currentId, list.clone());
			list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
		}
		list.add(GameData.parentId);
		// The inner frame is restored before the outer one. The two currentId writes in a row are
		// intended: the second leaves the caller's value in place.
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Shows frame 6 on sprite id, then runs playClick for every live member of group 7.
	 */
	private static void highlightItem(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// Frame 6 is the counterpart of frame 7 set by unhighlightItem; setPauseItemPressed uses
		// the same pair for value 2880 and for anything else.
		GameFacade.setUnitAnimation(world, GameData.currentEntity, 6);
		IntList group = SpriteWorld.groups[7];
		// groupLocks is a nesting counter. It is raised while a group is being walked and lowered
		// afterwards. It is clamped at zero so that an unbalanced decrement can never leave it
		// negative.
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] + 1;
		// size counts every slot, including removed ones. Removed slots hold -1 and are skipped,
		// so playClick is never handed a dead id.
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			// GameData.targetId carries the current member. The callee saves and restores targetId
			// itself, so the loop variable survives the call.
			GameData.targetId = group.values[index];
			playClick(GameData.targetId);
		}
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] - 1;
		if (SpriteWorld.groupLocks[7] < 0)
			SpriteWorld.groupLocks[7] = 0;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Sets frame 7 on sprite id and nothing else. Unlike highlightItem it walks no group and plays
	 * no click, so undoing a highlight is silent.
	 */
	private static void unhighlightItem(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitAnimation(world, GameData.currentEntity, 7);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Writes two caption strings into sprite id's layer and stores 2880 in its values
	 * entry.
	 */
	private static void showPromoPanel(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (2880L == 2880L) {
			// Text slots 0 and 1 are written in that order. The values entry is then set to 2880,
			// overwriting whatever number the sprite held.
			world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[24]);
			world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[25]);
			GameData.values.put(GameData.currentId, new Integer(2880));
		} else {
			world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[22]);
			world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[23]);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Hangs a variant-29 sprite below sprite id, puts captions 41 and 42 on id, then stacks two
	 * variant-38 items under id through setupPauseItem. id's tertiaryData counter ends at 11520,
	 * because it starts at 5760 and grows by 2880 on each of the two passes. askConfirm calls this
	 * after clearing groups 38 and 39.
	 */
	private static void addConfirmItems(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		int created = SpriteLoader.createSpriteVariant(29, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		int outerCurrentId = GameData.currentId;
		int outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// The variant-29 sprite is centred horizontally on id and placed 57600 below id's top
		// edge; unlike the items below, its own height plays no part.
		GameFacade.setUnitPosition(
				GameData.currentEntity,
				(int) (Routes.getX(world, GameData.parentId) + 2880L * Routes.getWidth(world, GameData.parentId) / 5760L
						- 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
				(int) (Routes.getY(world, GameData.parentId) + 57600L));
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		// These writes go to sprite id, because currentId was restored just before. Setting
		// tertiaryData to 5760 here seeds the counter that the loop below uses.
		world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[41]);
		world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[42]);
		GameData.tertiaryData.put(GameData.currentId, new Integer(5760));
		for (int index = 0; index < 2; index = index + 1) {
			int item = SpriteLoader
					.createSprite(38, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 7, true);
			int itemCurrentId = GameData.currentId;
			int itemParentId = GameData.parentId;
			GameData.parentId = GameData.currentId;
			GameData.currentId = item;
			GameData.currentEntity = world.getSprite(GameData.currentId);
			// Row example: counter 5760 and an item 57600 high give 5760 × 86400 / 2880 = 172800,
			// so the first item's top sits 66240 + 172800 = 239040 below id's top. The second
			// item, at counter 8640, sits 86400 lower. The counter is read through parentId, which
			// holds id inside this frame.
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) (Routes.getX(world, GameData.parentId) + 2880L * Routes.getWidth(world, GameData.parentId) / 5760L
							- 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
					(int) (Routes.getY(world, GameData.parentId) + 66240L
							+ ((Integer) GameData.tertiaryData.get(GameData.parentId)).intValue()
							* (Routes.getHeight(world, GameData.currentId) + 28800L) / 2880L));
			// The pause item value is the counter plus 8640. For the two passes this gives 14400
			// and 17280, which are the two highest cases setupPauseItem handles.
			setupPauseItem(
					GameData.currentId,
					(int) (((Integer) GameData.tertiaryData.get(GameData.parentId)).intValue() + 8640L));
			GameData.currentId = itemCurrentId;
			GameData.parentId = itemParentId;
			// The counter is advanced after currentId is back to id, so id's counter grows and the
			// items' own entries stay untouched.
			GameData.tertiaryData.put(
					GameData.currentId,
					new Integer(((Integer) GameData.tertiaryData.get(GameData.currentId)).intValue() + 2880));
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Queues action 7 for sprite id with duration 600 and final flag false. choosePauseItem calls
	 * it on every live member of group 37 when the chosen item's number is 14400.
	 */
	private static void scheduleConfirmedChoice(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.addAction(7, GameData.currentId, GameData.currentEntity.id, 600, false);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Removes every live member of group 37 (destroyUnit).
	 */
	private static void closePausePanel(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		// id only fills currentId. Which sprites are removed depends solely on group 37's
		// membership at the time of the call.
		GameData.currentId = id;
		IntList group = SpriteWorld.groups[37];
		SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.targetId = group.values[index];
			// targetId carries each member into destroyUnit, and the caller's targetId is put back
			// from the entry save on exit.
			GameFacade.destroyUnit(world, GameData.targetId);
		}
		SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] - 1;
		if (SpriteWorld.groupLocks[37] < 0)
			SpriteWorld.groupLocks[37] = 0;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Builds a bar inside sprite id. A variant-49 piece sits flush with id's left edge, a second
	 * one sits flush with its right edge and is set to frame 20, and eight Actor-created units lie
	 * between them. Each gets a threshold in values: 28800, then 57600 to 259200 for the units,
	 * then 288000; unlockAtLevel compares against these. The method ends by making every live
	 * member of group 44 non-relative, and fillLoadingBar later sets members relative again by
	 * threshold.
	 */
	private static void buildLoadingBar(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		int created = SpriteLoader
				.createSprite(49, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 19, true);
		int outerCurrentId = GameData.currentId;
		int outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// The first piece keeps id's left edge as its x and is centred vertically on id.
		GameFacade.setUnitPosition(
				GameData.currentEntity,
				Routes.getX(world, GameData.parentId),
				(int) (Routes.getY(world, GameData.parentId) + 2880L * Routes.getHeight(world, GameData.parentId) / 5760L
						- 2880L * Routes.getHeight(world, GameData.currentId) / 5760L));
		// The parent's values entry receives the piece width minus 2880. The eight units below
		// use this as their x offset from the parent's left edge.
		GameData.values.put(
				GameData.parentId,
				new Integer((int) (Routes.getWidth(world, GameData.currentId) - 2880L)));
		// 28800 is the lowest threshold set here, so unlockAtLevel switches this piece for any
		// fill value of 28800 or more.
		GameData.values.put(GameData.currentId, new Integer(28800));
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		created = SpriteLoader.createSprite(49, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 19, true);
		outerCurrentId = GameData.currentId;
		outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// Right-aligned: x = parent x + parent width − own width. A parent at 10000 with width
		// 200000 and a piece 30000 wide gives 180000.
		GameFacade.setUnitPosition(
				GameData.currentEntity,
				(int) ((long) Routes.getX(world, GameData.parentId) + Routes.getWidth(world, GameData.parentId)
						- Routes.getWidth(world, GameData.currentId)),
				(int) (Routes.getY(world, GameData.parentId) + 2880L * Routes.getHeight(world, GameData.parentId) / 5760L
						- 2880L * Routes.getHeight(world, GameData.currentId) / 5760L));
		GameFacade.setUnitAnimation(world, GameData.currentEntity, 20);
		// 288000 is the highest threshold here and the exact value at which fillLoadingBar also
		// queues its state change.
		GameData.values.put(GameData.currentId, new Integer(288000));
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		// id's tertiaryData becomes the unit counter. The eight passes see 0, 2880, …, 20160
		// before each +2880 step.
		GameData.tertiaryData.put(GameData.currentId, new Integer(0));
		for (int index = 0; index < 8; index = index + 1) {
			int added = world.addSprite(Actor.create(
					GameData.spriteGroups[1], 50, 3, 21, 12, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, null, false));
			int itemCurrentId = GameData.currentId;
			int itemParentId = GameData.parentId;
			// targetId is part of this inner frame because it is set to the new unit below.
			int itemTargetId = GameData.targetId;
			GameData.parentId = GameData.currentId;
			GameData.currentId = added;
			GameData.targetId = added;
			GameData.currentEntity = world.getSprite(GameData.currentId);
			// Unit x example: id at x 0, an offset of 10000 in id's values, units 20000 wide and
			// counter 5760 give x = 0 + 10000 + 20000 × 5760 / 2880 = 50000, two unit widths right
			// of the first.
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) ((long) Routes.getX(world, GameData.parentId)
							+ ((Integer) GameData.values.get(GameData.parentId)).intValue()
							+ (long) Routes.getWidth(world, GameData.currentId)
							* ((Integer) GameData.tertiaryData.get(GameData.parentId)).intValue() / 2880L),
					(int) (Routes.getY(world, GameData.parentId) + 2880L * Routes.getHeight(world, GameData.parentId) / 5760L
							- 2880L * Routes.getHeight(world, GameData.currentId) / 5760L));
			// Threshold = (counter + 5760) × 28800 / 2880. Counter 0 gives 57600, 2880 gives 86400
			// and 20160 gives 259200, rising 28800 per unit.
			GameData.values.put(
					GameData.currentId,
					new Integer((int) ((((Integer) GameData.tertiaryData.get(GameData.parentId)).intValue() + 5760L)
							* 28800L / 2880L)));
			GameData.currentId = itemCurrentId;
			GameData.parentId = itemParentId;
			GameData.targetId = itemTargetId;
			GameData.tertiaryData.put(GameData.currentId,
					new Integer(((Integer) GameData.tertiaryData.get(GameData.currentId)).intValue() + 2880));
		}
		// This walk touches every live member of group 44, not only the sprites built above, so
		// any other member is also made non-relative.
		IntList group = SpriteWorld.groups[44];
		SpriteWorld.groupLocks[44] = SpriteWorld.groupLocks[44] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.targetId = group.values[index];
			GameData.currentEntity = world.getSprite(GameData.targetId);
			GameFacade.setUnitRelative(GameData.currentEntity, false);
		}
		SpriteWorld.groupLocks[44] = SpriteWorld.groupLocks[44] - 1;
		if (SpriteWorld.groupLocks[44] < 0)
			SpriteWorld.groupLocks[44] = 0;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Builds five holder groups at fixed positions. Each group is a variant-33 holder with a
	 * variant-35 child and a variant-34 child. The holder's values entry is set to 2880, 5760,
	 * 8640, 11520 and 14400 in turn. Those five values are the ones applyControl
	 * switches on.
	 */
	public static final void buildControls(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;

		int holder = SpriteLoader.createSpriteVariant(33, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		// groupCurrentId and groupParentId form the frame for a whole holder group. outerCurrentId and
		// outerParentId below form the frame for each child within it.
		int groupCurrentId = GameData.currentId;
		int groupParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = holder;
		SpriteLoader.applyEntityScripts(holder);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// Holders are placed at absolute coordinates. Their children are positioned from fixed
		// numbers and their own size, never from the holder's position.
		GameFacade.setUnitPosition(GameData.currentEntity, 311040, 912960);
		GameData.values.put(GameData.currentId, new Integer(2880));
		int created = SpriteLoader.createSprite(35, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 5, true);
		int outerCurrentId = GameData.currentId;
		int outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// First child: one own width right of 172800, at y 921600 with no height offset.
		GameFacade.setUnitPosition(GameData.currentEntity, (int) (172800L + Routes.getWidth(world, GameData.currentId)), 921600);
		// The holder's secondaryData is cast to IndexedList without a check, so applyEntityScripts
		// on the holder must have created it. The child is registered in it, because parentId holds
		// the holder here.
		IndexedList list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.parentId, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		}
		// The child goes into the holder's secondaryData list. The variant-34 child below is not
		// added to the holder's list; it copies the holder's number instead.
		list.add(GameData.currentId);
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		created = SpriteLoader.createSprite(34, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 3, true);
		outerCurrentId = GameData.currentId;
		outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitPosition(GameData.currentEntity, (int) (172800L + Routes.getWidth(world, GameData.currentId)), 921600);
		// The variant-34 child copies the holder's number through storeNumber. That call fires
		// record effect 1 only when the stored number actually changes.
		storeNumber(GameData.currentId, ((Integer) GameData.values.get(GameData.parentId)).intValue());
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		GameData.currentId = groupCurrentId;
		GameData.parentId = groupParentId;

		holder = SpriteLoader.createSpriteVariant(33, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		groupCurrentId = GameData.currentId;
		groupParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = holder;
		SpriteLoader.applyEntityScripts(holder);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitPosition(GameData.currentEntity, 432000, 1002240);
		GameData.values.put(GameData.currentId, new Integer(5760));
		created = SpriteLoader.createSprite(35, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 5, true);
		outerCurrentId = GameData.currentId;
		outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// Second group: the children sit two own widths right of 172800 and half their own height
		// below 921600.
		GameFacade.setUnitPosition(
				GameData.currentEntity,
				(int) (172800L + Routes.getWidth(world, GameData.currentId) * 5760L / 2880L),
				(int) (921600L + 2880L * Routes.getHeight(world, GameData.currentId) / 5760L));
		list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.parentId, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		}
		list.add(GameData.currentId);
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		created = SpriteLoader.createSprite(34, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 3, true);
		outerCurrentId = GameData.currentId;
		outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitPosition(
				GameData.currentEntity,
				(int) (172800L + Routes.getWidth(world, GameData.currentId) * 5760L / 2880L),
				(int) (921600L + 2880L * Routes.getHeight(world, GameData.currentId) / 5760L));
		storeNumber(GameData.currentId, ((Integer) GameData.values.get(GameData.parentId)).intValue());
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		GameData.currentId = groupCurrentId;
		GameData.parentId = groupParentId;

		holder = SpriteLoader.createSpriteVariant(33, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		groupCurrentId = GameData.currentId;
		groupParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = holder;
		SpriteLoader.applyEntityScripts(holder);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitPosition(GameData.currentEntity, 311040, 1082880);
		GameData.values.put(GameData.currentId, new Integer(8640));
		created = SpriteLoader.createSprite(35, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 5, true);
		outerCurrentId = GameData.currentId;
		outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// Third group: the children sit one own width right of 172800 and one full own height
		// below 921600.
		GameFacade.setUnitPosition(GameData.currentEntity, (int) (172800L + Routes.getWidth(world, GameData.currentId)),
				(int) (921600L + Routes.getHeight(world, GameData.currentId)));
		list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.parentId, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		}
		list.add(GameData.currentId);
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		created = SpriteLoader.createSprite(34, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 3, true);
		outerCurrentId = GameData.currentId;
		outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitPosition(GameData.currentEntity, (int) (172800L + Routes.getWidth(world, GameData.currentId)),
				(int) (921600L + Routes.getHeight(world, GameData.currentId)));
		storeNumber(GameData.currentId, ((Integer) GameData.values.get(GameData.parentId)).intValue());
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		GameData.currentId = groupCurrentId;
		GameData.parentId = groupParentId;

		holder = SpriteLoader.createSpriteVariant(33, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		groupCurrentId = GameData.currentId;
		groupParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = holder;
		SpriteLoader.applyEntityScripts(holder);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitPosition(GameData.currentEntity, 187200, 1002240);
		GameData.values.put(GameData.currentId, new Integer(11520));
		created = SpriteLoader.createSprite(35, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 5, true);
		outerCurrentId = GameData.currentId;
		outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// Fourth group: the children sit exactly at x 172800, half their height below 921600.
		GameFacade.setUnitPosition(
				GameData.currentEntity,
				172800,
				(int) (921600L + 2880L * Routes.getHeight(world, GameData.currentId) / 5760L));
		list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.parentId, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		}
		list.add(GameData.currentId);
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		created = SpriteLoader.createSprite(34, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 3, true);
		outerCurrentId = GameData.currentId;
		outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitPosition(
				GameData.currentEntity,
				172800,
				(int) (921600L + 2880L * Routes.getHeight(world, GameData.currentId) / 5760L));
		storeNumber(GameData.currentId, ((Integer) GameData.values.get(GameData.parentId)).intValue());
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		GameData.currentId = groupCurrentId;
		GameData.parentId = groupParentId;

		holder = SpriteLoader.createSpriteVariant(33, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		groupCurrentId = GameData.currentId;
		groupParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = holder;
		SpriteLoader.applyEntityScripts(holder);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// Fifth holder at (584640, 1013760) with number 14400, the value for which applyControl
		// adds its extra sprite.
		GameFacade.setUnitPosition(GameData.currentEntity, 584640, 1013760);
		GameData.values.put(GameData.currentId, new Integer(14400));
		created = SpriteLoader.createSprite(35, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 5, true);
		outerCurrentId = GameData.currentId;
		outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// Right-aligned to end 14400 short of x 691200: a child 50000 wide lands at 691200 − 50000
		// − 14400 = 626800.
		GameFacade.setUnitPosition(GameData.currentEntity, (int) (691200L - Routes.getWidth(world, GameData.currentId) - 14400L),
				(int) (921600L + 2880L * Routes.getHeight(world, GameData.currentId) / 5760L));
		list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.parentId, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		}
		list.add(GameData.currentId);
		// Only this child gets a values entry and a frame here. This group has no variant-34
		// child, so storeNumber is not called for it. Frame 4 is what setControlPressed picks for
		// a nonzero number when value is not 2880.
		GameData.values.put(GameData.currentId, new Integer(2880));
		GameFacade.setUnitAnimation(world, GameData.currentEntity, 4);
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		GameData.currentId = groupCurrentId;
		GameData.parentId = groupParentId;

		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Marks levelScores slot k − 1 with 2880 for value 2880 × k, with k from 1 to 8, so 14400
	 * marks slot 4. Any other value marks nothing, yet requestSave still runs. Marks are only set
	 * here, never cleared, and setFlag reads them back.
	 */
	public static final void setLevelFlag(int id, long value) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (value == 2880L)
			GameData.levelScores[0] = 2880;
		if (value == 5760L)
			GameData.levelScores[1] = 2880;
		if (value == 8640L)
			GameData.levelScores[2] = 2880;
		if (value == 11520L)
			GameData.levelScores[3] = 2880;
		if (value == 14400L)
			GameData.levelScores[4] = 2880;
		if (value == 17280L)
			GameData.levelScores[5] = 2880;
		if (value == 20160L)
			GameData.levelScores[6] = 2880;
		if (value == 23040L)
			GameData.levelScores[7] = 2880;
		GameData.requestSave();
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Puts sprite id so that (x, y) is its bottom-centre. Width 57600 and height 28800 at (345600,
	 * 691200) give a top-left of (316800, 662400). Both results are cast to int after long
	 * arithmetic.
	 */
	public static final void placeAtOffset(int id, long x, long y) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitPosition(
				GameData.currentEntity,
				(int) (x - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
				(int) (y - Routes.getHeight(world, GameData.currentId)));
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Unless the click is already playing, sound 2 is played with 7 in its upper bits.
	 */
	public static final void playClick(int id) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		// id only fills currentId; neither the playing check nor the sound call uses it.
		GameData.currentId = id;
		if (GameFacade.isClickPlaying())
			GameData.vars[3] = GameData.vars[3];
		else
			GameFacade.playSound(2, 7, 0, false);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Steps sprite id's values entry by 2880. A value of 2880 lowers it, but only while it is
	 * above 2880. A value of 0 raises it, but only while it is below 11520. The stored number
	 * therefore stays within 2880..11520 when it starts there. Any other value does nothing.
	 * showHelpPage is called only when the number changed.
	 */
	public static final void adjustCounter(int id, long value) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// From 5760 with value 2880 the number drops to 2880 and showHelpPage gets 2880. From 2880
		// with value 2880 the first test fails and the second needs value 0, so nothing changes.
		// From 8640 with value 0 it rises to 11520.
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() > 2880L && value == 2880L) {
			GameData.values.put(
					GameData.currentId,
					new Integer(((Integer) GameData.values.get(GameData.currentId)).intValue() - 2880));
			// showHelpPage receives the number just stored, read back from values, so the page
			// shown matches the stored number.
			showHelpPage(
					GameData.currentId,
					((Integer) GameData.values.get(GameData.currentId)).intValue());
		} else {
			if (((Integer) GameData.values.get(GameData.currentId)).intValue() < 11520L && value == 0L) {
				GameData.values.put(
						GameData.currentId,
						new Integer(((Integer) GameData.values.get(GameData.currentId)).intValue() + 2880));
				showHelpPage(
						GameData.currentId,
						((Integer) GameData.values.get(GameData.currentId)).intValue());
			}
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Recursive flood fill over group 11. A member at exactly (x, y) whose values entry is 0 is
	 * marked 2880 and spawns a variant-10 piece. The fill then continues to the four neighbours
	 * 57600 away. Marking the member before recursing is what stops the fill from revisiting a
	 * cell, so it terminates. Moving that put after the loops would recurse without end.
	 */
	private static void joinClusterAt(int id, long x, long y) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// Matching uses exact equality, so a member is joined only when it sits precisely at (x,
		// y); one that is off by a single unit is left alone.
		if (Routes.getX(world, GameData.currentId) == x
				&& Routes.getY(world, GameData.currentId) == y
				&& ((Integer) GameData.values.get(GameData.currentId)).intValue() == 0L) {
			GameData.values.put(GameData.currentId, new Integer(2880));
			// Clearing vars[0] tells a pending move (movePiecesUp and its siblings)
			// that a blocker was hit, which cancels the move.
			GameData.vars[0] = 0;
			IntList right = SpriteWorld.groups[11];
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] + 1;
			for (int index = 0; index < right.size; index = index + 1) {
				if (right.values[index] == -1)
					continue;
				GameData.targetId = right.values[index];
				// The neighbour coordinates come from the matched member, currentId, which was set to
				// id above. They do not come from the x and y arguments, although the two are
				// equal here.
				joinClusterAt(
						GameData.targetId,
						(int) (Routes.getX(world, GameData.currentId) + 57600L),
						Routes.getY(world, GameData.currentId));
			}
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] - 1;
			if (SpriteWorld.groupLocks[11] < 0)
				SpriteWorld.groupLocks[11] = 0;
			// All four direction loops walk the same group 11. Each loop raises and lowers
			// groupLocks independently, so nested recursion raises the count more than once.
			IntList left = SpriteWorld.groups[11];
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] + 1;
			for (int index = 0; index < left.size; index = index + 1) {
				if (left.values[index] == -1)
					continue;
				GameData.targetId = left.values[index];
				joinClusterAt(
						GameData.targetId,
						(int) (Routes.getX(world, GameData.currentId) - 57600L),
						Routes.getY(world, GameData.currentId));
			}
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] - 1;
			if (SpriteWorld.groupLocks[11] < 0)
				SpriteWorld.groupLocks[11] = 0;
			// Each recursive call puts currentId back on exit. That is why currentId still names
			// this member in every later direction loop.
			IntList below = SpriteWorld.groups[11];
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] + 1;
			for (int index = 0; index < below.size; index = index + 1) {
				if (below.values[index] == -1)
					continue;
				GameData.targetId = below.values[index];
				joinClusterAt(
						GameData.targetId,
						Routes.getX(world, GameData.currentId),
						(int) (Routes.getY(world, GameData.currentId) + 57600L));
			}
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] - 1;
			if (SpriteWorld.groupLocks[11] < 0)
				SpriteWorld.groupLocks[11] = 0;
			IntList above = SpriteWorld.groups[11];
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] + 1;
			for (int index = 0; index < above.size; index = index + 1) {
				if (above.values[index] == -1)
					continue;
				GameData.targetId = above.values[index];
				joinClusterAt(
						GameData.targetId,
						Routes.getX(world, GameData.currentId),
						(int) (Routes.getY(world, GameData.currentId) - 57600L));
			}
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] - 1;
			if (SpriteWorld.groupLocks[11] < 0)
				SpriteWorld.groupLocks[11] = 0;
			// The piece is created only after all four recursions return. Along a chain, the
			// farthest members therefore get their pieces and are destroyed first.
			int piece = SpriteLoader.createSprite(10, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 3, true);
			int outerCurrentId = GameData.currentId;
			int outerParentId = GameData.parentId;
			GameData.parentId = GameData.currentId;
			GameData.currentId = piece;
			SpriteLoader.applyEntityScripts(piece);
			GameData.currentEntity = world.getSprite(GameData.currentId);
			// The piece takes the matched member's exact position, read through parentId inside
			// the inner frame.
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					Routes.getX(world, GameData.parentId),
					Routes.getY(world, GameData.parentId));
			GameData.currentId = outerCurrentId;
			GameData.parentId = outerParentId;
			// The matched member is removed (destroyUnit) after its piece has been placed.
			GameFacade.destroyUnit(world, GameData.currentId);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Sets frame 6 on sprite id, and releaseLevelsButton puts frame 2 back. No sound or action is
	 * involved.
	 */
	public static final void pressLevelsButton(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitAnimation(world, GameData.currentEntity, 6);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Handles a page change for sprite id. Group 18 is removed first. Then, depending on value, the
	 * children in secondaryData or tertiaryData are set to state 0 or 2880, and a page sprite is
	 * added at x 345600 minus half its width. Labels in group 13 and text panels in group 26 are
	 * updated afterwards in every case.
	 */
	public static final void showHelpPage(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// Clearing group 18 first means a page change never leaves an older group-18 sprite next
		// to the page sprite added below.
		removePageSprites(id);
		if (value == 2880L) {
			int keyTargetId = GameData.targetId;
			IndexedList list = (IndexedList) GameData.secondaryData.get(GameData.currentId);
			list.acquire();
			// Children are read by index through isLive and getKeyAt, between acquire and release.
			// If id is the sprite passed to addPageArrows, this list holds the arrow placed at x
			// 43200.
			for (int index = 0; index < list.getEntryCount(); index++) {
				if (list.isLive(index)) {
					GameData.targetId = list.getKeyAt(index);
					// Page 2880 clears every secondary child to 0. Page 5760 sets them to 2880.
					// Page 8640 sets the tertiary children to 2880. Page 11520 clears the tertiary
					// children.
					storeState(GameData.targetId, 0L);
				}
			}
			list.release();
			GameData.targetId = keyTargetId;
			// Pages 2880 and 8640 put their page sprite at y 201600, and pages 5760 and 11520 at y
			// 158400. All four are centred on x 345600.
			int added = world.addSprite(Actor.create(
					GameData.spriteGroups[10], 22, 3, 164, 60, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, null, false));
			int outerCurrentId = GameData.currentId;
			int outerParentId = GameData.parentId;
			// targetId is saved in this frame because it is set to the new page sprite.
			int outerTargetId = GameData.targetId;
			GameData.parentId = GameData.currentId;
			GameData.currentId = added;
			GameData.targetId = added;
			GameData.currentEntity = world.getSprite(GameData.currentId);
			// Centring example: a page sprite 100000 wide gets x 345600 − 50000 = 295600.
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
					201600);
			GameData.currentId = outerCurrentId;
			GameData.parentId = outerParentId;
			GameData.targetId = outerTargetId;
		}
		if (value == 5760L) {
			int added = world.addSprite(Actor.create(GameData.spriteGroups[11], 23, 3, 95, 125, Routes.minX(), Routes.minY(),
					Integer.MAX_VALUE, null, false));
			int outerCurrentId = GameData.currentId;
			int outerParentId = GameData.parentId;
			int outerTargetId = GameData.targetId;
			GameData.parentId = GameData.currentId;
			GameData.currentId = added;
			GameData.targetId = added;
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
					158400);
			GameData.currentId = outerCurrentId;
			GameData.parentId = outerParentId;
			GameData.targetId = outerTargetId;
			// This branch adds the page sprite first and only then walks the list, the reverse of
			// the page-2880 order. The list walk does not depend on the new sprite.
			IndexedList list = (IndexedList) GameData.secondaryData.get(GameData.currentId);
			list.acquire();
			for (int index = 0; index < list.getEntryCount(); index++) {
				if (list.isLive(index)) {
					GameData.targetId = list.getKeyAt(index);
					storeState(GameData.targetId, 2880L);
				}
			}
			list.release();
			GameData.targetId = outerTargetId;
		}
		if (value == 8640L) {
			int added = world.addSprite(Actor.create(GameData.spriteGroups[12], 24, 3, 167, 60, Routes.minX(), Routes.minY(),
					Integer.MAX_VALUE, null, false));
			int outerCurrentId = GameData.currentId;
			int outerParentId = GameData.parentId;
			int outerTargetId = GameData.targetId;
			GameData.parentId = GameData.currentId;
			GameData.currentId = added;
			GameData.targetId = added;
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitPosition(GameData.currentEntity,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L), 201600);
			GameData.currentId = outerCurrentId;
			GameData.parentId = outerParentId;
			GameData.targetId = outerTargetId;
			// If id is the sprite passed to addPageArrows, this tertiaryData list holds the arrow
			// placed flush with x 648000.
			IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
			list.acquire();
			for (int index = 0; index < list.getEntryCount(); index++) {
				if (list.isLive(index)) {
					GameData.targetId = list.getKeyAt(index);
					storeState(GameData.targetId, 2880L);
				}
			}
			list.release();
			GameData.targetId = outerTargetId;
		}
		if (value == 11520L) {
			int keyTargetId = GameData.targetId;
			IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
			list.acquire();
			for (int index = 0; index < list.getEntryCount(); index++) {
				if (list.isLive(index)) {
					GameData.targetId = list.getKeyAt(index);
					storeState(GameData.targetId, 0L);
				}
			}
			list.release();
			GameData.targetId = keyTargetId;
			// Page 11520 also runs showPromoPanel on every live member of group 27 before adding
			// its own page sprite.
			IntList pageButtons = SpriteWorld.groups[27];
			SpriteWorld.groupLocks[27] = SpriteWorld.groupLocks[27] + 1;
			for (int index = 0; index < pageButtons.size; index = index + 1) {
				if (pageButtons.values[index] == -1)
					continue;
				GameData.targetId = pageButtons.values[index];
				showPromoPanel(GameData.targetId);
			}
			SpriteWorld.groupLocks[27] = SpriteWorld.groupLocks[27] - 1;
			if (SpriteWorld.groupLocks[27] < 0)
				SpriteWorld.groupLocks[27] = 0;
			int added = world.addSprite(Actor.create(
					GameData.spriteGroups[13], 25, 3, 164, 93, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, null, false));
			int outerCurrentId = GameData.currentId;
			int outerParentId = GameData.parentId;
			int outerTargetId = GameData.targetId;
			GameData.parentId = GameData.currentId;
			GameData.currentId = added;
			GameData.targetId = added;
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
					158400);
			GameData.currentId = outerCurrentId;
			GameData.parentId = outerParentId;
			GameData.targetId = outerTargetId;
		}
		// The label and text-panel walks run after whichever branch matched, and also when value
		// matches none of the four pages.
		IntList labels = SpriteWorld.groups[13];
		SpriteWorld.groupLocks[13] = SpriteWorld.groupLocks[13] + 1;
		for (int index = 0; index < labels.size; index = index + 1) {
			if (labels.values[index] == -1)
				continue;
			GameData.targetId = labels.values[index];
			// The label receives the parent's current number, read after the page branches above.
			// It therefore shows the value set by the caller.
			setLabelText(
					GameData.targetId,
					((Integer) GameData.values.get(GameData.currentId)).intValue());
		}
		SpriteWorld.groupLocks[13] = SpriteWorld.groupLocks[13] - 1;
		if (SpriteWorld.groupLocks[13] < 0)
			SpriteWorld.groupLocks[13] = 0;
		IntList textPanels = SpriteWorld.groups[26];
		SpriteWorld.groupLocks[26] = SpriteWorld.groupLocks[26] + 1;
		for (int index = 0; index < textPanels.size; index = index + 1) {
			if (textPanels.values[index] == -1)
				continue;
			GameData.targetId = textPanels.values[index];
			// showHelpText gets the owner's number, not value. It places and captions a panel only
			// for 2880, 5760, 8640 or 11520.
			showHelpText(
					GameData.targetId,
					((Integer) GameData.values.get(GameData.currentId)).intValue());
		}
		SpriteWorld.groupLocks[26] = SpriteWorld.groupLocks[26] - 1;
		if (SpriteWorld.groupLocks[26] < 0)
			SpriteWorld.groupLocks[26] = 0;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Checks one member of group 10 against a move of (dx, dy). If the target falls outside the
	 * box 0..633600 by 0..864000, vars[0] is cleared, which blocks the move. The target is
	 * then passed to joinClusterAt for group 11 and to bumpWallAt for group 9.
	 */
	private static void checkPieceMove(int id, long dx, long dy) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// Bounds example: a piece at x 604800 moving by +57600 would land at 662400, past 633600,
		// so vars[0] is cleared. Landing exactly on 0 or on the upper limit passes.
		if (Routes.getX(world, GameData.currentId) + dx < 0L)
			GameData.vars[0] = 0;
		if (Routes.getX(world, GameData.currentId) + dx > 633600L)
			GameData.vars[0] = 0;
		if (Routes.getY(world, GameData.currentId) + dy < 0L)
			GameData.vars[0] = 0;
		if (Routes.getY(world, GameData.currentId) + dy > 864000L)
			GameData.vars[0] = 0;
		// The group-11 and group-9 checks run even when the bounds test has already blocked the
		// move, so a join or a wall sound can still happen on a blocked move.
		IntList blocks = SpriteWorld.groups[11];
		SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] + 1;
		for (int index = 0; index < blocks.size; index = index + 1) {
			if (blocks.values[index] == -1)
				continue;
			GameData.targetId = blocks.values[index];
			// The target is recomputed from currentId, the piece being checked, for every member.
			// Recursive joins restore currentId, so it stays this piece throughout the walk.
			joinClusterAt(
					GameData.targetId,
					(int) (Routes.getX(world, GameData.currentId) + dx),
					(int) (Routes.getY(world, GameData.currentId) + dy));
		}
		SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] - 1;
		if (SpriteWorld.groupLocks[11] < 0)
			SpriteWorld.groupLocks[11] = 0;
		IntList walls = SpriteWorld.groups[9];
		SpriteWorld.groupLocks[9] = SpriteWorld.groupLocks[9] + 1;
		for (int index = 0; index < walls.size; index = index + 1) {
			if (walls.values[index] == -1)
				continue;
			GameData.targetId = walls.values[index];
			// Walls are tested with the same target as the join check. bumpWallAt only clears
			// vars[0] and may play its sound; it never moves or removes anything.
			bumpWallAt(
					GameData.targetId,
					(int) (Routes.getX(world, GameData.currentId) + dx),
					(int) (Routes.getY(world, GameData.currentId) + dy));
		}
		SpriteWorld.groupLocks[9] = SpriteWorld.groupLocks[9] - 1;
		if (SpriteWorld.groupLocks[9] < 0)
			SpriteWorld.groupLocks[9] = 0;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Runs action 1 for sprite id with duration 500, then plays the click for every
	 * member of group 7.
	 */
	public static final void openLevelSelect(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// Action 1 is queued with duration 500 and final flag false before the click walk, so the
		// click comes after the queueing within the same call.
		GameFacade.addAction(1, GameData.currentId, GameData.currentEntity.id, 500, false);
		IntList group = SpriteWorld.groups[7];
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.targetId = group.values[index];
			playClick(GameData.targetId);
		}
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] - 1;
		if (SpriteWorld.groupLocks[7] < 0)
			SpriteWorld.groupLocks[7] = 0;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * A value of 0 sets the pending state from toInt(5760). Any other value uses
	 * toInt(34560).
	 */
	public static final void goToMenuOrLevelSelect(int id, long value) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (value == 0L)
			HeartsGameScreen.instance.setPendingState(TimeScale.toInt(5760L));
		else
			HeartsGameScreen.instance.setPendingState(TimeScale.toInt(34560L));
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * When a group-9 member sits exactly at the move target, sound 3 is played with 9 in its upper bits.
	 * vars[1] acts as a guard, so the sound is played only once until a completed move
	 * resets it to 0. In every such case the move is blocked.
	 */
	private static void bumpWallAt(int id, long x, long y) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (Routes.getX(world, GameData.currentId) == x
				&& Routes.getY(world, GameData.currentId) == y) {
			if (GameData.vars[1] == 0L) {
				GameFacade.playSound(3, 9, 0, false);
				GameData.vars[1] = 2880;
			}
			GameData.vars[0] = 0;
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Sets frame 2 on sprite id, undoing pressLevelsButton's frame 6.
	 */
	public static final void releaseLevelsButton(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitAnimation(world, GameData.currentEntity, 2);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Calls showUnit on sprite id only when its values entry equals value exactly.
	 */
	public static final void checkMatchingCount(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// The stored int is widened and compared with value, so only an exact match shows the
		// unit. Nothing hides it when the numbers differ.
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() == value) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.showUnit(world, GameData.currentEntity);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Sets frame 6 on sprite id. releaseHelpButton restores frame 2, the same pair the levels
	 * button uses.
	 */
	public static final void pressHelpButton(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitAnimation(world, GameData.currentEntity, 6);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Writes toInt(value) as decimal text into layer slots 0 and 3, leaving slots 1 and 2 as they
	 * were. showHelpPage calls this for each label with the owner's number.
	 */
	public static final void setLabelText(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		world.getSpriteLayer(GameData.currentId).setText(0, Integer.toString(TimeScale.toInt(value)));
		world.getSpriteLayer(GameData.currentId).setText(3, Integer.toString(TimeScale.toInt(value)));
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Queues action 2 for sprite id with duration 500 and final flag true; openLevelSelect uses
	 * flag false for its action.
	 */
	public static final void openHelp(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.addAction(2, GameData.currentId, GameData.currentEntity.id, 500, true);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Positions sprite id centred at x 345600, with y and caption strings chosen by page. Page
	 * 2880 uses y 432000, 5760 uses 518400, 8640 uses 576000 and 11520 uses 460800. For any other
	 * value the sprite is left untouched.
	 */
	public static final void showHelpText(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (value == 2880L) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
					432000);
			// Each page writes its own pair of strings into slots 0 and 1: 14 and 15 for 2880, 16
			// and 17 for 5760, 18 and 19 for 8640, and 20 and 21 for 11520.
			world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[14]);
			world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[15]);
		}
		if (value == 5760L) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
					518400);
			world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[16]);
			world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[17]);
		}
		if (value == 8640L) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
					576000);
			world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[18]);
			world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[19]);
		}
		if (value == 11520L) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
					460800);
			world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[20]);
			world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[21]);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	public static final void releaseHelpButton(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitAnimation(world, GameData.currentEntity, 2);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Frame 10 for value 2880; any other value, including 0 or a negative number, gives frame 7.
	 */
	public static final void setPageButtonPressed(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (value == 2880L) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 10);
		} else {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 7);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Resets sprite id to number 2880 and row counter 0. It then calls spawnItems
	 * toInt(11520) times, passing a row value that grows by 2880 each pass.
	 */
	public static final void addLevelItems(int id) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// The row counter and the number are reset before the loop. spawnItems raises the number
		// by 2880 per item and hands out the old value, so starting from 2880 here the first badge
		// is 2880, then 5760, and so on.
		GameData.tertiaryData.put(GameData.currentId, new Integer(0));
		GameData.values.put(GameData.currentId, new Integer(2880));
		// The row count is computed once before the loop. The first pass hands spawnItems row
		// counter 0, the second 2880.
		int rows = TimeScale.toInt(11520L);
		for (int index = 0; index < rows; index = index + 1) {
			spawnItems(
					GameData.currentId,
					((Integer) GameData.tertiaryData.get(GameData.currentId)).intValue());
			GameData.tertiaryData.put(
					GameData.currentId,
					new Integer(((Integer) GameData.tertiaryData.get(GameData.currentId)).intValue() + 2880));
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Frame 14 for value 2880 and frame 4 otherwise, the same pair setControlPressed uses for a
	 * sprite with a nonzero number.
	 */
	public static final void setBackPressed(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (value == 2880L) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 14);
		} else {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 4);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Creates two variant-28 arrows for sprite id. One sits at (43200, 915840) with number 2880;
	 * it is registered in id's secondaryData list and given state 0. The other sits flush with x
	 * 648000 on the same row with number 0 and frame 11; it is registered in id's tertiaryData
	 * list and given state 2880. showHelpPage later sets these states per page, and pressArrow and
	 * releaseArrow pick frames by each arrow's number.
	 */
	public static final void addPageArrows(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		int created = SpriteLoader
				.createSprite(28, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 8, true);
		int outerCurrentId = GameData.currentId;
		int outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitPosition(GameData.currentEntity, 43200, 915840);
		// initArrow runs before registration, so the number is stored before any later loop over
		// the list can read it.
		initArrow(GameData.currentId, 2880L);
		IndexedList list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.parentId, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.parentId);
		}
		list.add(GameData.currentId);
		// storeState fires record effect 2 only if the arrow's previous state differs from 0, so
		// this call may or may not trigger it during setup.
		storeState(GameData.currentId, 0L);
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		created = SpriteLoader.createSprite(28, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 8, true);
		outerCurrentId = GameData.currentId;
		outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		// Right-aligned to x 648000: an arrow 40000 wide starts at 608000.
		GameFacade.setUnitPosition(GameData.currentEntity, (int) (648000L - Routes.getWidth(world, GameData.currentId)), 915840);
		initArrow(GameData.currentId, 0L);
		IndexedList other = (IndexedList) GameData.tertiaryData.get(GameData.parentId);
		if (other.lockDepth > 0) {
			GameData.tertiaryData.put(GameData.parentId, other.clone());
			other = (IndexedList) GameData.tertiaryData.get(GameData.parentId);
		}
		other.add(GameData.currentId);
		storeState(GameData.currentId, 2880L);
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Frame choice by number and value. Number 0 gives frame 15 for value 2880 and frame 5
	 * otherwise; any other number gives frame 14 for value 2880 and frame 4 otherwise.
	 */
	public static final void setControlPressed(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 0L)
			if (value == 2880L) {
				GameData.currentEntity = world.getSprite(GameData.currentId);
				GameFacade.setUnitAnimation(world, GameData.currentEntity, 15);
			} else {
				GameData.currentEntity = world.getSprite(GameData.currentId);
				GameFacade.setUnitAnimation(world, GameData.currentEntity, 5);
			}
		else if (value == 2880L) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 14);
		} else {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 4);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Calls highlightItem for every live child in sprite id's tertiaryData list, while holding
	 * the list's lock.
	 */
	public static final void highlightOverlaidItems(int id) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// keyTargetId here duplicates the save made on entry. targetId is restored twice, with the same
		// result.
		int keyTargetId = GameData.targetId;
		IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
		list.acquire();
		// getEntryCount is re-read on each pass. Dead indices are skipped through isLive, and
		// getKeyAt gives the child id for a live one.
		for (int index = 0; index < list.getEntryCount(); index++) {
			if (list.isLive(index)) {
				GameData.targetId = list.getKeyAt(index);
				highlightItem(GameData.targetId);
			}
		}
		list.release();
		GameData.targetId = keyTargetId;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Frame 6 for value 2880 and frame 7 otherwise, the same pair that highlightItem and
	 * unhighlightItem set.
	 */
	public static final void setPauseItemPressed(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (value == 2880L) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 6);
		} else {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 7);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Same walk as highlightOverlaidItems, but each live child is passed to unhighlightItem, which
	 * sets frame 7 and plays no click.
	 */
	public static final void unhighlightOverlaidItems(int id) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		int keyTargetId = GameData.targetId;
		IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
		list.acquire();
		for (int index = 0; index < list.getEntryCount(); index++) {
			if (list.isLive(index)) {
				GameData.targetId = list.getKeyAt(index);
				unhighlightItem(GameData.targetId);
			}
		}
		list.release();
		GameData.targetId = keyTargetId;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Writes toInt(value) into slots 0 and 3, exactly as setLabelText does.
	 */
	public static final void setCaption(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		world.getSpriteLayer(GameData.currentId).setText(0, Integer.toString(TimeScale.toInt(value)));
		world.getSpriteLayer(GameData.currentId).setText(3, Integer.toString(TimeScale.toInt(value)));
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Walks the live children of sprite id's tertiaryData list and queues action 4 for each
	 * through scheduleLevelStart. When id is an overlay from attachOverlay, that child is the item
	 * it covers.
	 */
	public static final void startOverlaidLevels(int id) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		int keyTargetId = GameData.targetId;
		IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
		list.acquire();
		for (int index = 0; index < list.getEntryCount(); index++) {
			if (list.isLive(index)) {
				GameData.targetId = list.getKeyAt(index);
				scheduleLevelStart(GameData.targetId);
			}
		}
		list.release();
		GameData.targetId = keyTargetId;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Every member of group 44 whose threshold is at most value becomes relative. A value of
	 * exactly 288000 also queues the state from toInt(5760).
	 */
	public static final void fillLoadingBar(int id, long value) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		IntList group = SpriteWorld.groups[44];
		SpriteWorld.groupLocks[44] = SpriteWorld.groupLocks[44] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.targetId = group.values[index];
			// value is truncated to int. Thresholds built in buildLoadingBar stay well inside int
			// range.
			unlockAtLevel(GameData.targetId, (int) value);
		}
		SpriteWorld.groupLocks[44] = SpriteWorld.groupLocks[44] - 1;
		if (SpriteWorld.groupLocks[44] < 0)
			SpriteWorld.groupLocks[44] = 0;
		// Tested after the walk, so every qualifying member has been switched before the state is
		// queued. A value above 288000 switches every member whose threshold it reaches, but
		// queues nothing.
		if (value == 288000L)
			HeartsGameScreen.instance.setPendingState(TimeScale.toInt(5760L));
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Frame 12 when the arrow's number is 2880 and frame 13 otherwise; initArrow gives the two
	 * arrows 2880 and 0.
	 */
	public static final void pressArrow(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 2880L) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 12);
		} else {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 13);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Adds toInt(5760) item sprites in one row. Each item bumps the parent's values entry
	 * by 2880 and receives the old value as its badge, so badges count 0, 2880, 5760, and so on.
	 * The column counter in secondaryData is reset to 0 when the row ends, so the next row starts
	 * at the left.
	 */
	private static void spawnItems(int id, long row) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// On the first row the column counter in id's secondaryData is read without being set
		// first, so id must already hold an Integer there. The item count itself is computed once.
		int count = TimeScale.toInt(5760L);
		for (int index = 0; index < count; index = index + 1) {
			int added = world.addSprite(Actor.create(
					GameData.spriteGroups[14], 19, 7, 57, 57, Routes.minX(), Routes.minY(), Integer.MAX_VALUE,
					GameData.intData[1], false));
			int outerCurrentId = GameData.currentId;
			int outerParentId = GameData.parentId;
			int outerTargetId = GameData.targetId;
			GameData.parentId = GameData.currentId;
			GameData.currentId = added;
			GameData.targetId = added;
			// Records from intGrids[5] are loaded into the new item's layer before it is
			// positioned or badged.
			world.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[5]);
			GameData.values.put(
					GameData.parentId,
					new Integer(((Integer) GameData.values.get(GameData.parentId)).intValue() + 2880));
			GameData.currentEntity = world.getSprite(GameData.currentId);
			// Column example: counter 5760 and an item 100000 wide give 158400 + 5760 × 157600 /
			// 2880 = 473600. Row example: row 2880 and an item 60000 high give 259200 + 106080 =
			// 365280.
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) (158400L + ((Integer) GameData.secondaryData.get(GameData.parentId)).intValue()
							* (Routes.getWidth(world, GameData.currentId) + 57600L) / 2880L),
					(int) (259200L + (Routes.getHeight(world, GameData.currentId) + 46080L) * row / 2880L));
			setBadge(
					GameData.currentId,
					(int) (((Integer) GameData.values.get(GameData.parentId)).intValue() - 2880L));
			// Called while currentId is still the new item, so the variant-20 overlay attaches to this
			// item and not to the parent.
			attachOverlay(GameData.currentId);
			GameData.currentId = outerCurrentId;
			GameData.parentId = outerParentId;
			GameData.targetId = outerTargetId;
			GameData.secondaryData.put(GameData.currentId,
					new Integer(((Integer) GameData.secondaryData.get(GameData.currentId)).intValue() + 2880));
		}
		GameData.secondaryData.put(GameData.currentId, new Integer(0));
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Frame 8 when the arrow's number is 2880 and frame 11 otherwise, the same frame initArrow
	 * sets for number 0.
	 */
	public static final void releaseArrow(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 2880L) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 8);
		} else {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 11);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Stores the badge number on sprite id, writes it rounded into text slots 0 and 1, and updates
	 * the vars[5] flag. If that flag comes out as 2880, a marker is added in the sprite's
	 * bottom-right corner.
	 */
	private static void setBadge(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// The number is stored before the texts are written, and the texts read it back through
		// values.
		GameData.values.put(GameData.currentId, new Integer((int) value));
		world.getSpriteLayer(GameData.currentId).setText(0, Integer.toString(
				TimeScale.toInt((long) ((Integer) GameData.values.get(GameData.currentId)).intValue())));
		world.getSpriteLayer(GameData.currentId).setText(1, Integer.toString(
				TimeScale.toInt((long) ((Integer) GameData.values.get(GameData.currentId)).intValue())));
		// checkLevelDone resets vars[5] to 0 before testing it. The check below therefore
		// reflects only this sprite's number.
		checkLevelDone(GameData.currentId, (int) value);
		if (GameData.vars[5] == 2880L) {
			int added = world.addSprite(Actor.create(
					GameData.spriteGroups[8], 30, 3, 29, 28, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, null, false));
			int outerCurrentId = GameData.currentId;
			int outerParentId = GameData.parentId;
			int outerTargetId = GameData.targetId;
			GameData.parentId = GameData.currentId;
			GameData.currentId = added;
			GameData.targetId = added;
			GameData.currentEntity = world.getSprite(GameData.currentId);
			// Bottom-right corner: a parent at (100000, 200000) sized 60000 by 60000 and a marker
			// 20000 by 20000 give (140000, 240000).
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) ((long) Routes.getX(world, GameData.parentId) + Routes.getWidth(world, GameData.parentId)
							- Routes.getWidth(world, GameData.currentId)),
					(int) ((long) Routes.getY(world, GameData.parentId) + Routes.getHeight(world, GameData.parentId)
							- Routes.getHeight(world, GameData.currentId)));
			GameData.currentId = outerCurrentId;
			GameData.parentId = outerParentId;
			GameData.targetId = outerTargetId;
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Sets frame 6 and captions 37 and 38 on sprite id, then queues action 6 with duration 300 and
	 * final flag true. The frame and captions change at once; only the action is queued.
	 */
	public static final void pressRestart(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitAnimation(world, GameData.currentEntity, 6);
		world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[37]);
		world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[38]);
		GameFacade.addAction(6, GameData.currentId, GameData.currentEntity.id, 300, true);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Clears vars[5], then lets setFlag set it again if the matching levelScores slot is
	 * marked.
	 */
	private static void checkLevelDone(int id, long value) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.vars[5] = 0;
		setFlag(GameData.currentId, (int) value);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Acts on sprite id's number: 2880 tries to move group 10 up, 5760 right, 8640 down and 11520
	 * left, each once per live member of group 8. 14400 adds one sprite, loads records from
	 * intGrids[3] into it and runs its scripts. Any other number does nothing. buildControls gives
	 * its five holders exactly these numbers.
	 */
	public static final void applyControl(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 2880L) {
			IntList group = SpriteWorld.groups[8];
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.targetId = group.values[index];
				// Each call of the move method resets vars[0] and moves the whole of group 10.
				// With two live members in group 8 the move is tried twice, so pieces can travel
				// 115200 in one call.
				movePiecesUp(GameData.targetId);
			}
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] - 1;
			if (SpriteWorld.groupLocks[8] < 0)
				SpriteWorld.groupLocks[8] = 0;
		}
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 5760L) {
			IntList group = SpriteWorld.groups[8];
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.targetId = group.values[index];
				movePiecesRight(GameData.targetId);
			}
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] - 1;
			if (SpriteWorld.groupLocks[8] < 0)
				SpriteWorld.groupLocks[8] = 0;
		}
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 8640L) {
			IntList group = SpriteWorld.groups[8];
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.targetId = group.values[index];
				movePiecesDown(GameData.targetId);
			}
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] - 1;
			if (SpriteWorld.groupLocks[8] < 0)
				SpriteWorld.groupLocks[8] = 0;
		}
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 11520L) {
			IntList group = SpriteWorld.groups[8];
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.targetId = group.values[index];
				movePiecesLeft(GameData.targetId);
			}
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] - 1;
			if (SpriteWorld.groupLocks[8] < 0)
				SpriteWorld.groupLocks[8] = 0;
		}
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 14400L) {
			// No setUnitPosition is called for the added sprite here; only its records and scripts
			// are set up.
			int added = world.addSprite(Actor
					.create(GameData.spriteGroups[6], 37, 3, 189, 262, Routes.minX(), Routes.minY(), Integer.MAX_VALUE,
							GameData.intData[1], false));
			int outerCurrentId = GameData.currentId;
			int outerParentId = GameData.parentId;
			int outerTargetId = GameData.targetId;
			GameData.parentId = GameData.currentId;
			GameData.currentId = added;
			GameData.targetId = added;
			world.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[3]);
			SpriteLoader.applyEntityScripts(added);
			GameData.currentId = outerCurrentId;
			GameData.parentId = outerParentId;
			GameData.targetId = outerTargetId;
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Sets vars[5] to 2880 when value's levelScores slot was marked by setLevelFlag. It
	 * never clears the flag itself.
	 */
	private static void setFlag(int id, long value) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// Example: value 8640 sets the flag only if slot 2 holds 2880. A value outside the eight
		// multiples of 2880 from 2880 to 23040 leaves the flag as it was.
		if (value == 2880L && GameData.levelScores[0] == 2880L)
			GameData.vars[5] = 2880;
		if (value == 5760L && GameData.levelScores[1] == 2880L)
			GameData.vars[5] = 2880;
		if (value == 8640L && GameData.levelScores[2] == 2880L)
			GameData.vars[5] = 2880;
		if (value == 11520L && GameData.levelScores[3] == 2880L)
			GameData.vars[5] = 2880;
		if (value == 14400L && GameData.levelScores[4] == 2880L)
			GameData.vars[5] = 2880;
		if (value == 17280L && GameData.levelScores[5] == 2880L)
			GameData.vars[5] = 2880;
		if (value == 20160L && GameData.levelScores[6] == 2880L)
			GameData.vars[5] = 2880;
		if (value == 23040L && GameData.levelScores[7] == 2880L)
			GameData.vars[5] = 2880;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Removes group 29, sets captions, resets the number and row counter, then stacks four
	 * variant-38 items below sprite id. Their pause item values run from 2880 to 11520.
	 */
	public static final void addPauseItems(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		IntList group = SpriteWorld.groups[29];
		SpriteWorld.groupLocks[29] = SpriteWorld.groupLocks[29] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.targetId = group.values[index];
			// Group 29 is emptied before captions and items are added, so a repeated call does not
			// keep the previous group-29 sprites.
			GameFacade.destroyUnit(world, GameData.targetId);
		}
		SpriteWorld.groupLocks[29] = SpriteWorld.groupLocks[29] - 1;
		if (SpriteWorld.groupLocks[29] < 0)
			SpriteWorld.groupLocks[29] = 0;
		world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[41]);
		world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[42]);
		// The number and the row counter are both reset to 0 before stacking. The items then get
		// pause item values counter + 2880, that is 2880, 5760, 8640 and 11520.
		GameData.values.put(GameData.currentId, new Integer(0));
		GameData.tertiaryData.put(GameData.currentId, new Integer(0));
		for (int index = 0; index < 4; index = index + 1) {
			int item = SpriteLoader.createSprite(
					38, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 7, true);
			int outerCurrentId = GameData.currentId;
			int outerParentId = GameData.parentId;
			GameData.parentId = GameData.currentId;
			GameData.currentId = item;
			GameData.currentEntity = world.getSprite(GameData.currentId);
			// Rows are spaced one item height plus 28800 apart, starting 66240 below id's top.
			// Counter 0 gives 66240; counter 2880 with an item 57600 high gives 66240 + 86400 =
			// 152640.
			GameFacade.setUnitPosition(
					GameData.currentEntity,
					(int) (Routes.getX(world, GameData.parentId) + 2880L * Routes.getWidth(world, GameData.parentId) / 5760L
							- 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
					(int) (Routes.getY(world, GameData.parentId) + 66240L
							+ ((Integer) GameData.tertiaryData.get(GameData.parentId)).intValue()
							* (Routes.getHeight(world, GameData.currentId) + 28800L) / 2880L));
			setupPauseItem(
					GameData.currentId,
					(int) (((Integer) GameData.tertiaryData.get(GameData.parentId)).intValue() + 2880L));
			GameData.currentId = outerCurrentId;
			GameData.parentId = outerParentId;
			GameData.tertiaryData.put(
					GameData.currentId,
					new Integer(((Integer) GameData.tertiaryData.get(GameData.currentId)).intValue() + 2880));
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Stores value as the arrow's number. Only value 0 also sets frame 11, so an arrow given 2880
	 * keeps its current frame until pressArrow or releaseArrow runs.
	 */
	private static void initArrow(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.values.put(GameData.currentId, new Integer((int) value));
		if (value == 0L) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitAnimation(world, GameData.currentEntity, 11);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Removes every live member of group 38, then of group 39. askConfirm and the 17280 case of
	 * choosePauseItem call it, and id only fills currentId.
	 */
	public static final void removePauseItems(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		IntList items = SpriteWorld.groups[38];
		SpriteWorld.groupLocks[38] = SpriteWorld.groupLocks[38] + 1;
		for (int index = 0; index < items.size; index = index + 1) {
			if (items.values[index] == -1)
				continue;
			GameData.targetId = items.values[index];
			GameFacade.destroyUnit(world, GameData.targetId);
		}
		SpriteWorld.groupLocks[38] = SpriteWorld.groupLocks[38] - 1;
		if (SpriteWorld.groupLocks[38] < 0)
			SpriteWorld.groupLocks[38] = 0;
		IntList overlays = SpriteWorld.groups[39];
		SpriteWorld.groupLocks[39] = SpriteWorld.groupLocks[39] + 1;
		for (int index = 0; index < overlays.size; index = index + 1) {
			if (overlays.values[index] == -1)
				continue;
			GameData.targetId = overlays.values[index];
			GameFacade.destroyUnit(world, GameData.targetId);
		}
		SpriteWorld.groupLocks[39] = SpriteWorld.groupLocks[39] - 1;
		if (SpriteWorld.groupLocks[39] < 0)
			SpriteWorld.groupLocks[39] = 0;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Replaces sprite id's tertiaryData entry with value and asks the screen for record effect 2
	 * only when the number changes: 0 then 2880 fires it, 2880 then 2880 does not. The previous
	 * entry is unboxed, so it must already be an Integer.
	 */
	private static void storeState(int id, long value) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		int previous = (Integer) GameData.tertiaryData.get(GameData.currentId);
		int current = (int) value;
		GameData.tertiaryData.put(GameData.currentId, new Integer(current));
		if (previous != current)
			HeartsGameScreen.instance.applyRecordEffects(2, id);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Plays the click for group 7, then branches on the number. 2880 runs closePausePanel. 5760,
	 * 8640 and 11520 rebuild group 37 slots. 14400 runs action 7. 17280 first clears, then
	 * restacks. Other values only play the click.
	 */
	public static final void choosePauseItem(int id) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		IntList clickGroup = SpriteWorld.groups[7];
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] + 1;
		for (int index = 0; index < clickGroup.size; index = index + 1) {
			if (clickGroup.values[index] == -1)
				continue;
			GameData.targetId = clickGroup.values[index];
			playClick(GameData.targetId);
		}
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] - 1;
		if (SpriteWorld.groupLocks[7] < 0)
			SpriteWorld.groupLocks[7] = 0;
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 2880L) {
			closePausePanel(GameData.currentId);
			// vars[3] is set to 2880 only on this branch, after group 37 has been emptied.
			GameData.vars[3] = 2880;
		} else if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 5760L
				|| ((Integer) GameData.values.get(GameData.currentId)).intValue() == 8640L
				|| ((Integer) GameData.values.get(GameData.currentId)).intValue() == 11520L) {
			IntList group = SpriteWorld.groups[37];
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.targetId = group.values[index];
				// askConfirm receives the chosen item's number, read from currentId, which still
				// names the chosen item on every pass.
				askConfirm(
						GameData.targetId,
						((Integer) GameData.values.get(GameData.currentId)).intValue());
			}
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] - 1;
			if (SpriteWorld.groupLocks[37] < 0)
				SpriteWorld.groupLocks[37] = 0;
		} else if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 14400L) {
			IntList group = SpriteWorld.groups[37];
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.targetId = group.values[index];
				// Each live group-37 member gets its own action 7, queued in walk order.
				scheduleConfirmedChoice(GameData.targetId);
			}
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] - 1;
			if (SpriteWorld.groupLocks[37] < 0)
				SpriteWorld.groupLocks[37] = 0;
		} else if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 17280L) {
			IntList group = SpriteWorld.groups[37];
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.targetId = group.values[index];
				removePauseItems(GameData.targetId);
			}
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] - 1;
			if (SpriteWorld.groupLocks[37] < 0)
				SpriteWorld.groupLocks[37] = 0;
			// This is a second pass over the same group. addPauseItems has to run after
			// every member has been cleared by removePauseItems.
			IntList again = SpriteWorld.groups[37];
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] + 1;
			for (int index = 0; index < again.size; index = index + 1) {
				if (again.values[index] == -1)
					continue;
				GameData.targetId = again.values[index];
				addPauseItems(GameData.targetId);
			}
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] - 1;
			if (SpriteWorld.groupLocks[37] < 0)
				SpriteWorld.groupLocks[37] = 0;
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Same as storeState but on values with record effect 1. The old number is unboxed and
	 * compared with the new one, and the effect fires only when they differ.
	 */
	private static void storeNumber(int id, long value) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		int previous = (Integer) GameData.values.get(GameData.currentId);
		int current = (int) value;
		GameData.values.put(GameData.currentId, new Integer(current));
		if (previous != current)
			HeartsGameScreen.instance.applyRecordEffects(1, id);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Adds a unit centred at x 345600, y 691200, then builds the loading bar under it.
	 */
	public static final void addLoadingBar(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		int added = world.addSprite(Actor.create(
				GameData.spriteGroups[2], 51, 3, 207, 12, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, null, false));
		int outerCurrentId = GameData.currentId;
		int outerParentId = GameData.parentId;
		int outerTargetId = GameData.targetId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = added;
		GameData.targetId = added;
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitPosition(GameData.currentEntity,
				(int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L), 691200);
		// buildLoadingBar is handed the new sprite, so the bar pieces align with it rather than
		// with id.
		buildLoadingBar(GameData.currentId);
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		GameData.targetId = outerTargetId;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Removes groups 38 and 39, stores the new number, then adds the confirm items. The number must
	 * be stored before addConfirmItems, which reads it.
	 */
	private static void askConfirm(int id, long value) {
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		removePauseItems(id);
		GameData.values.put(GameData.currentId, new Integer((int) value));
		addConfirmItems(GameData.currentId);
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Tries to move all of group 10 up by 57600. vars[0] starts at 2880, and any blocked
	 * target clears it through checkPieceMove. The move happens only if every member passed. A
	 * completed move resets the start flag in vars[1].
	 */
	private static void movePiecesUp(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		// vars[0] is set to 2880 before the walk. checkPieceMove and joinClusterAt, including
		// bumpWallAt inside checkPieceMove, only ever clear it, so one blocked piece stops the
		// whole group.
		GameData.vars[0] = 2880;
		IntList group = SpriteWorld.groups[10];
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.targetId = group.values[index];
			checkPieceMove(GameData.targetId, 0L, -57600L);
		}
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
		if (SpriteWorld.groupLocks[10] < 0)
			SpriteWorld.groupLocks[10] = 0;
		// the move only happens when no neighbour check cleared the flag
		if (GameData.vars[0] == 2880L) {
			IntList movers = SpriteWorld.groups[10];
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
			for (int index = 0; index < movers.size; index = index + 1) {
				if (movers.values[index] == -1)
					continue;
				GameData.targetId = movers.values[index];
				GameData.currentEntity = world.getSprite(GameData.targetId);
				// All live members move by the same step, so the pieces keep their spacing.
				GameFacade.moveUnitBy(GameData.currentEntity, 0, -57600);
			}
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
			if (SpriteWorld.groupLocks[10] < 0)
				SpriteWorld.groupLocks[10] = 0;
			// Resetting vars[1] re-arms bumpWallAt's sound for the next blocked move.
			GameData.vars[1] = 0;
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Stores value as the item's number and writes a caption pair for 5760 through 17280, slot 1
	 * first and then slot 0. It then centres a variant-39 overlay on the item and adds the item's
	 * id to the overlay's tertiaryData list. For 2880 no caption is written and the item keeps its
	 * layer text. The overlay is built as in attachOverlay, including the copy of a locked list.
	 */
	private static void setupPauseItem(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.values.put(GameData.currentId, new Integer((int) value));
		if (value == 5760L) {
			world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[45]);
			world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[46]);
		}
		if (value == 8640L) {
			world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[47]);
			world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[48]);
		}
		if (value == 11520L) {
			world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[49]);
			world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[50]);
		}
		if (value == 14400L) {
			world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[51]);
			world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[52]);
		}
		if (value == 17280L) {
			world.getSpriteLayer(GameData.currentId).setText(1, ResourceManager.strings[53]);
			world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[54]);
		}
		int created = SpriteLoader
				.createSpriteVariant(39, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		int outerCurrentId = GameData.currentId;
		int outerParentId = GameData.parentId;
		GameData.parentId = GameData.currentId;
		GameData.currentId = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.currentEntity = world.getSprite(GameData.currentId);
		GameFacade.setUnitPosition(
				GameData.currentEntity,
				(int) (Routes.getX(world, GameData.parentId) + 2880L * Routes.getWidth(world, GameData.parentId) / 5760L
						- 2880L * Routes.getWidth(world, GameData.currentId) / 5760L),
				(int) (Routes.getY(world, GameData.parentId) + 2880L * Routes.getHeight(world, GameData.parentId) / 5760L
						- 2880L * Routes.getHeight(world, GameData.currentId) / 5760L));
		IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
		if (list.lockDepth > 0) {
			GameData.tertiaryData.put(GameData.currentId, list.clone());
			list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
		}
		list.add(GameData.parentId);
		GameData.currentId = outerCurrentId;
		GameData.parentId = outerParentId;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Same as movePiecesUp, but the move is left by 57600.
	 */
	private static void movePiecesLeft(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.vars[0] = 2880;
		IntList group = SpriteWorld.groups[10];
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.targetId = group.values[index];
			// A piece at x 0 would land at −57600 and fail checkPieceMove's lower bound, which
			// blocks the whole group.
			checkPieceMove(GameData.targetId, -57600L, 0L);
		}
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
		if (SpriteWorld.groupLocks[10] < 0)
			SpriteWorld.groupLocks[10] = 0;
		if (GameData.vars[0] == 2880L) {
			IntList movers = SpriteWorld.groups[10];
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
			for (int index = 0; index < movers.size; index = index + 1) {
				if (movers.values[index] == -1)
					continue;
				GameData.targetId = movers.values[index];
				GameData.currentEntity = world.getSprite(GameData.targetId);
				GameFacade.moveUnitBy(GameData.currentEntity, -57600, 0);
			}
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
			if (SpriteWorld.groupLocks[10] < 0)
				SpriteWorld.groupLocks[10] = 0;
			GameData.vars[1] = 0;
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Uses <=, so a member whose threshold equals value is switched too. It only ever sets
	 * relative to true; switching back happens in buildLoadingBar's group-44 walk.
	 */
	private static void unlockAtLevel(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		if (((Integer) GameData.values.get(GameData.currentId)).intValue() <= value) {
			GameData.currentEntity = world.getSprite(GameData.currentId);
			GameFacade.setUnitRelative(GameData.currentEntity, true);
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Same steps as movePiecesUp with a step of +57600 on x. Any piece with x above 576000 would
	 * pass 633600 and block the move.
	 */
	private static void movePiecesRight(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.vars[0] = 2880;
		IntList group = SpriteWorld.groups[10];
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.targetId = group.values[index];
			checkPieceMove(GameData.targetId, 57600L, 0L);
		}
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
		if (SpriteWorld.groupLocks[10] < 0)
			SpriteWorld.groupLocks[10] = 0;
		if (GameData.vars[0] == 2880L) {
			IntList movers = SpriteWorld.groups[10];
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
			for (int index = 0; index < movers.size; index = index + 1) {
				if (movers.values[index] == -1)
					continue;
				GameData.targetId = movers.values[index];
				GameData.currentEntity = world.getSprite(GameData.targetId);
				GameFacade.moveUnitBy(GameData.currentEntity, 57600, 0);
			}
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
			if (SpriteWorld.groupLocks[10] < 0)
				SpriteWorld.groupLocks[10] = 0;
			GameData.vars[1] = 0;
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Same steps as movePiecesUp with a step of +57600 on y. Any piece with y above 806400 would
	 * pass 864000 and block the move.
	 */
	private static void movePiecesDown(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		GameData.currentId = id;
		GameData.vars[0] = 2880;
		IntList group = SpriteWorld.groups[10];
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.targetId = group.values[index];
			checkPieceMove(GameData.targetId, 0L, 57600L);
		}
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
		if (SpriteWorld.groupLocks[10] < 0)
			SpriteWorld.groupLocks[10] = 0;
		if (GameData.vars[0] == 2880L) {
			IntList movers = SpriteWorld.groups[10];
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
			for (int index = 0; index < movers.size; index = index + 1) {
				if (movers.values[index] == -1)
					continue;
				GameData.targetId = movers.values[index];
				GameData.currentEntity = world.getSprite(GameData.targetId);
				GameFacade.moveUnitBy(GameData.currentEntity, 0, 57600);
			}
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
			if (SpriteWorld.groupLocks[10] < 0)
				SpriteWorld.groupLocks[10] = 0;
			GameData.vars[1] = 0;
		}
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}

	/**
	 * Removes every live member of group 18. showHelpPage calls this first on each page change.
	 */
	private static void removePageSprites(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedCurrentId = GameData.currentId;
		int savedTargetId = GameData.targetId;
		IntList savedActiveGroup = GameData.activeGroup;
		// id only fills currentId. The sprites removed are whatever group 18 holds, whichever page
		// is being left.
		GameData.currentId = id;
		IntList group = SpriteWorld.groups[18];
		SpriteWorld.groupLocks[18] = SpriteWorld.groupLocks[18] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.targetId = group.values[index];
			GameFacade.destroyUnit(world, GameData.targetId);
		}
		SpriteWorld.groupLocks[18] = SpriteWorld.groupLocks[18] - 1;
		if (SpriteWorld.groupLocks[18] < 0)
			SpriteWorld.groupLocks[18] = 0;
		GameData.currentId = savedCurrentId;
		GameData.targetId = savedTargetId;
		GameData.activeGroup = savedActiveGroup;
	}
}
