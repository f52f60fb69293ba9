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
 * half the size, so a sprite can be centred on another one. Every method saves GameData.lives,
 * score and sound on entry and restores them on exit. Nested calls can then reuse those globals as
 * scratch registers without disturbing their caller.
 */
public final class SceneController {
	private static SceneController instance = null;

	private SpriteWorld store;

	private HeartsGameScreen config;

	public SceneController(HeartsGameScreen config, SpriteWorld store) {
		super();
		this.store = store;
		this.config = config;
		if (instance != null)
			throw new RuntimeException("Only one instance is allowed");
		instance = this;
	}

	/**
	 * Runs action 4 for sprite id with a duration argument of 600. The shared globals are saved
	 * first and put back afterwards, so a caller's loop over a group is not disturbed.
	 */
	private static void refreshFirstSlot(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.addAction(4, GameData.lives, GameData.game.id, 600, false);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Creates a variant-20 sprite, centres it over sprite id and registers id in the new sprite's
	 * tertiaryData list. Inside the nested block, coins holds the parent (id) and lives holds the
	 * child. This parent/child swap recurs throughout the class.
	 */
	private static void scheduleSecondSlot(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		// The sprite is first created at Routes.minX/minY. It is moved into place only after the
		// parent is known, through setUnitTarget below.
		int created = SpriteLoader.createSpriteVariant(20, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		// These saves are a second, inner frame. The method-level save cannot be used here,
		// because lives was already overwritten with id.
		int outerLives = GameData.lives;
		int outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.game = world.getSprite(GameData.lives);
		// Child position = parent origin + parent size / 2 - child size / 2. Example: a parent at
		// x 100000 with width 60000 and a child of width 20000 gives 100000 + 30000 - 10000 =
		// 120000. The long arithmetic keeps 2880 * size from overflowing int before the division.
		GameFacade.setUnitTarget(
				GameData.game,
				(int) (Routes.getX(world, GameData.coins) + 2880L * Routes.getWidth(world, GameData.coins) / 5760L
						- 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
				(int) (Routes.getY(world, GameData.coins) + 2880L * Routes.getHeight(world, GameData.coins) / 5760L
						- 2880L * Routes.getHeight(world, GameData.lives) / 5760L));
		// The entry is cast without a check, so the child's tertiaryData must already hold an
		// IndexedList. That is expected to be set up by applyEntityScripts just above.
		IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.lives);
		// a list that is being iterated is copied before it is changed
		if (list.lockDepth > 0) {
			GameData.tertiaryData.put(GameData.lives, list.clone());
			// The list is re-read from the map so that list refers to the clone that was just
			// stored.
			list = (IndexedList) GameData.tertiaryData.get(GameData.lives);
		}
		list.findIndex(GameData.coins);
		// The inner frame is restored before the outer one. The two lives writes in a row are
		// intended: the second leaves the caller's value in place.
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Shows frame 6 on sprite id, then runs checkStatusBar for every live member of group 7.
	 */
	private static void refreshBatchSeven(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.showUnitAt(world, GameData.game, 6);
		IntList group = SpriteWorld.groups[7];
		// groupLocks is a nesting counter. It is raised while a group is being walked and lowered
		// afterwards. It is clamped at zero so that an unbalanced decrement can never leave it
		// negative.
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			// A value of -1 marks a vacant slot in a group, and such slots are skipped. size
			// counts vacant slots as well.
			if (group.values[index] == -1)
				continue;
			// GameData.score carries the current member. The callee saves and restores score
			// itself, so the loop variable survives the call.
			GameData.score = group.values[index];
			checkStatusBar(GameData.score);
		}
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] - 1;
		if (SpriteWorld.groupLocks[7] < 0)
			SpriteWorld.groupLocks[7] = 0;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	private static void refreshBatchSix(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.showUnitAt(world, GameData.game, 7);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Writes two caption strings into sprite id's layer and stores 2880 in its quaternaryData
	 * entry.
	 */
	private static void showPromoPanel(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (2880L == 2880L) {
			world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[24]);
			world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[25]);
			GameData.quaternaryData.put(GameData.lives, new Integer(2880));
		} else {
			world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[22]);
			world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[23]);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Builds a variant-29 panel under sprite id, then two variant-38 items stacked below it.
	 */
	private static void layoutThirdSlot(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		int created = SpriteLoader.createSpriteVariant(29, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		int outerLives = GameData.lives;
		int outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		GameData.game = world.getSprite(GameData.lives);
		// The panel is centred horizontally on the parent and placed 57600 below the parent's top
		// edge.
		GameFacade.setUnitTarget(
				GameData.game,
				(int) (Routes.getX(world, GameData.coins) + 2880L * Routes.getWidth(world, GameData.coins) / 5760L
						- 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
				(int) (Routes.getY(world, GameData.coins) + 57600L));
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		// These writes go to sprite id, because lives was restored just before. Setting
		// tertiaryData to 5760 here seeds the counter that the loop below uses.
		world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[41]);
		world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[42]);
		GameData.tertiaryData.put(GameData.lives, new Integer(5760));
		// Each pass reads the parent's tertiaryData as a row counter, then raises it by 2880 after
		// the item is placed. The first item uses 5760 and the second 8640.
		for (int index = 0; index < 2; index = index + 1) {
			int item = SpriteLoader
					.createSprite(38, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 7, true);
			int itemLives = GameData.lives;
			int itemCoins = GameData.coins;
			GameData.coins = GameData.lives;
			GameData.lives = item;
			GameData.game = world.getSprite(GameData.lives);
			// Item y = parent y + 66240 + counter * (item height + 28800) / 2880. Example: with
			// counter 5760 and item height 20000, the offset is 66240 + 2 * 48800 = 163840.
			GameFacade.setUnitTarget(
					GameData.game,
					(int) (Routes.getX(world, GameData.coins) + 2880L * Routes.getWidth(world, GameData.coins) / 5760L
							- 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
					(int) (Routes.getY(world, GameData.coins) + 66240L
							+ ((Integer) GameData.tertiaryData.get(GameData.coins)).intValue()
							* (Routes.getHeight(world, GameData.lives) + 28800L) / 2880L));
			// The decoration value is the counter plus 8640. For the two passes this gives 14400
			// and 17280, which are the two highest cases setDecoration handles.
			setDecoration(
					GameData.lives,
					(int) (((Integer) GameData.tertiaryData.get(GameData.coins)).intValue() + 8640L));
			GameData.lives = itemLives;
			GameData.coins = itemCoins;
			GameData.tertiaryData.put(
					GameData.lives,
					new Integer(((Integer) GameData.tertiaryData.get(GameData.lives)).intValue() + 2880));
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Runs action 7 for sprite id with a duration argument of 600.
	 */
	private static void refreshBatchEight(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.addAction(7, GameData.lives, GameData.game.id, 600, false);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Applies setViewportZoom to every live member of group 37.
	 */
	private static void refreshBatchThirtySeven(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		IntList group = SpriteWorld.groups[37];
		SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.score = group.values[index];
			GameFacade.setViewportZoom(world, GameData.score);
		}
		SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] - 1;
		if (SpriteWorld.groupLocks[37] < 0)
			SpriteWorld.groupLocks[37] = 0;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Builds two variant-49 end pieces on either side of sprite id, then eight unit sprites evenly
	 * spaced between them. Finally every member of group 44 is set non-relative.
	 */
	private static void layoutFourthSlot(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		int created = SpriteLoader
				.createSprite(49, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 19, true);
		int outerLives = GameData.lives;
		int outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		GameData.game = world.getSprite(GameData.lives);
		// The first piece is left-aligned with the parent and centred vertically.
		GameFacade.setUnitTarget(
				GameData.game,
				Routes.getX(world, GameData.coins),
				(int) (Routes.getY(world, GameData.coins) + 2880L * Routes.getHeight(world, GameData.coins) / 5760L
						- 2880L * Routes.getHeight(world, GameData.lives) / 5760L));
		// The parent's quaternaryData receives the piece width minus 2880. The eight units below
		// use this as their x offset from the parent's left edge.
		GameData.quaternaryData.put(
				GameData.coins,
				new Integer((int) (Routes.getWidth(world, GameData.lives) - 2880L)));
		GameData.quaternaryData.put(GameData.lives, new Integer(28800));
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		created = SpriteLoader.createSprite(49, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 19, true);
		outerLives = GameData.lives;
		outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		GameData.game = world.getSprite(GameData.lives);
		// The second piece is right-aligned: parent x + parent width - its own width.
		GameFacade.setUnitTarget(
				GameData.game,
				(int) ((long) Routes.getX(world, GameData.coins) + Routes.getWidth(world, GameData.coins)
						- Routes.getWidth(world, GameData.lives)),
				(int) (Routes.getY(world, GameData.coins) + 2880L * Routes.getHeight(world, GameData.coins) / 5760L
						- 2880L * Routes.getHeight(world, GameData.lives) / 5760L));
		GameFacade.showUnitAt(world, GameData.game, 20);
		GameData.quaternaryData.put(GameData.lives, new Integer(288000));
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		// tertiaryData on the parent is the step counter for the loop. It is reset to 0 here, so
		// the units use 0, 2880, ... 20160.
		GameData.tertiaryData.put(GameData.lives, new Integer(0));
		// Eight passes. Each new unit goes at parent x + offset + its width * counter / 2880, so
		// units are one width apart. Example: with width 30000 and counter 5760, the step is
		// 60000.
		for (int index = 0; index < 8; index = index + 1) {
			int added = world.addSprite(Actor.create(
					GameData.bankTable[1], 50, 3, 21, 12, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, null, false));
			int itemLives = GameData.lives;
			int itemCoins = GameData.coins;
			int itemScore = GameData.score;
			GameData.coins = GameData.lives;
			GameData.lives = added;
			GameData.score = added;
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitTarget(
					GameData.game,
					(int) ((long) Routes.getX(world, GameData.coins)
							+ ((Integer) GameData.quaternaryData.get(GameData.coins)).intValue()
							+ (long) Routes.getWidth(world, GameData.lives)
							* ((Integer) GameData.tertiaryData.get(GameData.coins)).intValue() / 2880L),
					(int) (Routes.getY(world, GameData.coins) + 2880L * Routes.getHeight(world, GameData.coins) / 5760L
							- 2880L * Routes.getHeight(world, GameData.lives) / 5760L));
			// Each unit's threshold is (counter + 5760) * 10. This gives 57600 for the first unit
			// and 259200 for the eighth. unlockAtLevel compares these thresholds against the level
			// value.
			GameData.quaternaryData.put(
					GameData.lives,
					new Integer((int) ((((Integer) GameData.tertiaryData.get(GameData.coins)).intValue() + 5760L)
							* 28800L / 2880L)));
			GameData.lives = itemLives;
			GameData.coins = itemCoins;
			GameData.score = itemScore;
			GameData.tertiaryData.put(GameData.lives,
					new Integer(((Integer) GameData.tertiaryData.get(GameData.lives)).intValue() + 2880));
		}
		// Runs after all eight units exist, so the newly added group-44 members are cleared too.
		IntList group = SpriteWorld.groups[44];
		SpriteWorld.groupLocks[44] = SpriteWorld.groupLocks[44] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.score = group.values[index];
			GameData.game = world.getSprite(GameData.score);
			GameFacade.setUnitRelative(GameData.game, false);
		}
		SpriteWorld.groupLocks[44] = SpriteWorld.groupLocks[44] - 1;
		if (SpriteWorld.groupLocks[44] < 0)
			SpriteWorld.groupLocks[44] = 0;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Builds five holder groups at fixed positions. Each group is a variant-33 holder with a
	 * variant-35 child and a variant-34 child. The holder's quaternaryData is set to 2880, 5760,
	 * 8640, 11520 and 14400 in turn. Those five values are the ones applyScoreTier and
	 * applyRewardTier switch on.
	 */
	public static final void updateRegion(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;

		int holder = SpriteLoader.createSpriteVariant(33, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		// groupLives and groupCoins form the frame for a whole holder group. outerLives and
		// outerCoins below form the frame for each child within it.
		int groupLives = GameData.lives;
		int groupCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = holder;
		SpriteLoader.applyEntityScripts(holder);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(GameData.game, 311040, 912960);
		GameData.quaternaryData.put(GameData.lives, new Integer(2880));
		int created = SpriteLoader.createSprite(35, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 5, true);
		int outerLives = GameData.lives;
		int outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.game = world.getSprite(GameData.lives);
		// The child's x depends on its own width, read after creation. This places its right edge
		// relative to x 172800.
		GameFacade.setUnitTarget(GameData.game, (int) (172800L + Routes.getWidth(world, GameData.lives)), 921600);
		// The holder's secondaryData is cast to IndexedList without a check, so applyEntityScripts
		// on the holder must have created it. The child is registered in it, because coins holds
		// the holder here.
		IndexedList list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.coins, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		}
		list.findIndex(GameData.lives);
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		created = SpriteLoader.createSprite(34, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 3, true);
		outerLives = GameData.lives;
		outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(GameData.game, (int) (172800L + Routes.getWidth(world, GameData.lives)), 921600);
		// The variant-34 child copies the holder's number through updateTierLevel. That call fires
		// record effect 1 only when the stored number actually changes.
		updateTierLevel(GameData.lives, ((Integer) GameData.quaternaryData.get(GameData.coins)).intValue());
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		// These writes return to the caller's frame before the next group starts, so each group's
		// holder becomes the parent again from scratch.
		GameData.lives = groupLives;
		GameData.coins = groupCoins;

		holder = SpriteLoader.createSpriteVariant(33, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		groupLives = GameData.lives;
		groupCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = holder;
		SpriteLoader.applyEntityScripts(holder);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(GameData.game, 432000, 1002240);
		GameData.quaternaryData.put(GameData.lives, new Integer(5760));
		created = SpriteLoader.createSprite(35, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 5, true);
		outerLives = GameData.lives;
		outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.game = world.getSprite(GameData.lives);
		// Here the width is doubled (5760/2880) and the child is centred vertically at 921600 plus
		// half its height.
		GameFacade.setUnitTarget(
				GameData.game,
				(int) (172800L + Routes.getWidth(world, GameData.lives) * 5760L / 2880L),
				(int) (921600L + 2880L * Routes.getHeight(world, GameData.lives) / 5760L));
		list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.coins, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		}
		list.findIndex(GameData.lives);
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		created = SpriteLoader.createSprite(34, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 3, true);
		outerLives = GameData.lives;
		outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(
				GameData.game,
				(int) (172800L + Routes.getWidth(world, GameData.lives) * 5760L / 2880L),
				(int) (921600L + 2880L * Routes.getHeight(world, GameData.lives) / 5760L));
		updateTierLevel(GameData.lives, ((Integer) GameData.quaternaryData.get(GameData.coins)).intValue());
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		GameData.lives = groupLives;
		GameData.coins = groupCoins;

		holder = SpriteLoader.createSpriteVariant(33, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		groupLives = GameData.lives;
		groupCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = holder;
		SpriteLoader.applyEntityScripts(holder);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(GameData.game, 311040, 1082880);
		GameData.quaternaryData.put(GameData.lives, new Integer(8640));
		created = SpriteLoader.createSprite(35, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 5, true);
		outerLives = GameData.lives;
		outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(GameData.game, (int) (172800L + Routes.getWidth(world, GameData.lives)),
				(int) (921600L + Routes.getHeight(world, GameData.lives)));
		list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.coins, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		}
		list.findIndex(GameData.lives);
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		created = SpriteLoader.createSprite(34, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 3, true);
		outerLives = GameData.lives;
		outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(GameData.game, (int) (172800L + Routes.getWidth(world, GameData.lives)),
				(int) (921600L + Routes.getHeight(world, GameData.lives)));
		updateTierLevel(GameData.lives, ((Integer) GameData.quaternaryData.get(GameData.coins)).intValue());
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		GameData.lives = groupLives;
		GameData.coins = groupCoins;

		holder = SpriteLoader.createSpriteVariant(33, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		groupLives = GameData.lives;
		groupCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = holder;
		SpriteLoader.applyEntityScripts(holder);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(GameData.game, 187200, 1002240);
		GameData.quaternaryData.put(GameData.lives, new Integer(11520));
		created = SpriteLoader.createSprite(35, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 5, true);
		outerLives = GameData.lives;
		outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(
				GameData.game,
				172800,
				(int) (921600L + 2880L * Routes.getHeight(world, GameData.lives) / 5760L));
		list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.coins, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		}
		list.findIndex(GameData.lives);
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		created = SpriteLoader.createSprite(34, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 3, true);
		outerLives = GameData.lives;
		outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(
				GameData.game,
				172800,
				(int) (921600L + 2880L * Routes.getHeight(world, GameData.lives) / 5760L));
		updateTierLevel(GameData.lives, ((Integer) GameData.quaternaryData.get(GameData.coins)).intValue());
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		GameData.lives = groupLives;
		GameData.coins = groupCoins;

		holder = SpriteLoader.createSpriteVariant(33, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		groupLives = GameData.lives;
		groupCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = holder;
		SpriteLoader.applyEntityScripts(holder);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(GameData.game, 584640, 1013760);
		GameData.quaternaryData.put(GameData.lives, new Integer(14400));
		created = SpriteLoader.createSprite(35, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 5, true);
		outerLives = GameData.lives;
		outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.game = world.getSprite(GameData.lives);
		// The last group right-aligns its child at 691200 minus the child width minus a 14400
		// margin. This group has no variant-34 child. Instead the 35 child stores 2880 and shows
		// frame 4.
		GameFacade.setUnitTarget(GameData.game, (int) (691200L - Routes.getWidth(world, GameData.lives) - 14400L),
				(int) (921600L + 2880L * Routes.getHeight(world, GameData.lives) / 5760L));
		list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.coins, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		}
		list.findIndex(GameData.lives);
		GameData.quaternaryData.put(GameData.lives, new Integer(2880));
		GameFacade.showUnitAt(world, GameData.game, 4);
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		GameData.lives = groupLives;
		GameData.coins = groupCoins;

		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Sets exactly one levelScores slot to 2880 when value is one of the eight multiples of 2880
	 * from 2880 to 23040. Any other value changes nothing. setFlag reads the same table back.
	 */
	public static final void setLevelFlag(int id, long value) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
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
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Anchors sprite id by its bottom centre: x - width / 2, y - height. Example: x 300000 with
	 * width 40000 and height 50000 puts the origin at (280000, y - 50000).
	 */
	public static final void placeAtOffset(int id, long x, long y) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(
				GameData.game,
				(int) (x - 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
				(int) (y - Routes.getHeight(world, GameData.lives)));
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * When the native side is not ready, command 2 with argument 7 is sent.
	 */
	public static final void checkStatusBar(int id) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (GameFacade.isNativeReady())
			GameData.levelTimers[3] = GameData.levelTimers[3];
		else
			GameFacade.sendCommand(2, 7, 0, false);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Steps sprite id's quaternaryData by 2880. A value of 2880 lowers it, but only while it is
	 * above 2880. A value of 0 raises it, but only while it is below 11520. The stored number
	 * therefore stays within 2880..11520 when it starts there. Any other value does nothing.
	 * applyScoreTier is called only when the number changed.
	 */
	public static final void adjustCounter(int id, long value) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() > 2880L && value == 2880L) {
			GameData.quaternaryData.put(
					GameData.lives,
					new Integer(((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() - 2880));
			applyScoreTier(
					GameData.lives,
					((Integer) GameData.quaternaryData.get(GameData.lives)).intValue());
		} else {
			if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() < 11520L && value == 0L) {
				GameData.quaternaryData.put(
						GameData.lives,
						new Integer(((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() + 2880));
				applyScoreTier(
						GameData.lives,
						((Integer) GameData.quaternaryData.get(GameData.lives)).intValue());
			}
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Recursive flood fill over group 11. A member at exactly (x, y) whose quaternaryData is 0 is
	 * marked 2880 and spawns a variant-10 marker. The fill then continues to the four neighbours
	 * 57600 away. Marking the member before recursing is what stops the fill from revisiting a
	 * cell, so it terminates. Moving that put after the loops would recurse without end.
	 */
	private static void updateNeighbors(int id, long x, long y) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (Routes.getX(world, GameData.lives) == x
				&& Routes.getY(world, GameData.lives) == y
				&& ((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 0L) {
			GameData.quaternaryData.put(GameData.lives, new Integer(2880));
			// Clearing levelTimers[0] tells a pending move (refreshOctodenaryAt and its siblings)
			// that a blocker was hit, which cancels the move.
			GameData.levelTimers[0] = 0;
			IntList right = SpriteWorld.groups[11];
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] + 1;
			for (int index = 0; index < right.size; index = index + 1) {
				if (right.values[index] == -1)
					continue;
				GameData.score = right.values[index];
				// The neighbour coordinates come from the matched member, lives, which was set to
				// id above. They do not come from the x and y arguments, although the two are
				// equal here.
				updateNeighbors(
						GameData.score,
						(int) (Routes.getX(world, GameData.lives) + 57600L),
						Routes.getY(world, GameData.lives));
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
				GameData.score = left.values[index];
				updateNeighbors(
						GameData.score,
						(int) (Routes.getX(world, GameData.lives) - 57600L),
						Routes.getY(world, GameData.lives));
			}
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] - 1;
			if (SpriteWorld.groupLocks[11] < 0)
				SpriteWorld.groupLocks[11] = 0;
			IntList below = SpriteWorld.groups[11];
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] + 1;
			for (int index = 0; index < below.size; index = index + 1) {
				if (below.values[index] == -1)
					continue;
				GameData.score = below.values[index];
				updateNeighbors(
						GameData.score,
						Routes.getX(world, GameData.lives),
						(int) (Routes.getY(world, GameData.lives) + 57600L));
			}
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] - 1;
			if (SpriteWorld.groupLocks[11] < 0)
				SpriteWorld.groupLocks[11] = 0;
			IntList above = SpriteWorld.groups[11];
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] + 1;
			for (int index = 0; index < above.size; index = index + 1) {
				if (above.values[index] == -1)
					continue;
				GameData.score = above.values[index];
				updateNeighbors(
						GameData.score,
						Routes.getX(world, GameData.lives),
						(int) (Routes.getY(world, GameData.lives) - 57600L));
			}
			SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] - 1;
			if (SpriteWorld.groupLocks[11] < 0)
				SpriteWorld.groupLocks[11] = 0;
			int marker = SpriteLoader.createSprite(10, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 3, true);
			int outerLives = GameData.lives;
			int outerCoins = GameData.coins;
			GameData.coins = GameData.lives;
			GameData.lives = marker;
			SpriteLoader.applyEntityScripts(marker);
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitTarget(
					GameData.game,
					Routes.getX(world, GameData.coins),
					Routes.getY(world, GameData.coins));
			GameData.lives = outerLives;
			GameData.coins = outerCoins;
			// setViewportZoom is given the matched member after its marker has been placed.
			GameFacade.setViewportZoom(world, GameData.lives);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void refreshPrimary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.showUnitAt(world, GameData.game, 6);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Handles a tier change for sprite id. Group 18 is zoomed first. Then, depending on value, the
	 * children in secondaryData or tertiaryData are set to state 0 or 2880, and a tier sprite is
	 * added at x 345600 minus half its width. Labels in group 13 and rewards in group 26 are
	 * updated afterwards in every case.
	 */
	public static final void applyScoreTier(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		refreshVicenaryTwo(id);
		if (value == 2880L) {
			int keyScore = GameData.score;
			IndexedList list = (IndexedList) GameData.secondaryData.get(GameData.lives);
			// acquire() raises lockDepth for as long as this loop runs. Any code that changes this
			// list meanwhile clones it first, so index positions stay valid. release() must follow
			// on every path.
			list.acquire();
			for (int index = 0; index < list.getEntryCount(); index++) {
				// Entries can be vacated while the list is held, so only live indexes are visited
				// and getEntryCount is read on each pass.
				if (list.isLive(index)) {
					GameData.score = list.getKeyAt(index);
					// Tier 2880 clears every secondary child to 0. Tier 5760 sets them to 2880.
					// Tier 8640 sets the tertiary children to 2880. Tier 11520 clears the tertiary
					// children.
					restoreState(GameData.score, 0L);
				}
			}
			list.release();
			GameData.score = keyScore;
			int added = world.addSprite(Actor.create(
					GameData.bankTable[10], 22, 3, 164, 60, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, null, false));
			int outerLives = GameData.lives;
			int outerCoins = GameData.coins;
			int outerScore = GameData.score;
			GameData.coins = GameData.lives;
			GameData.lives = added;
			GameData.score = added;
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitTarget(
					GameData.game,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
					201600);
			GameData.lives = outerLives;
			GameData.coins = outerCoins;
			GameData.score = outerScore;
		}
		if (value == 5760L) {
			int added = world.addSprite(Actor.create(GameData.bankTable[11], 23, 3, 95, 125, Routes.minX(), Routes.minY(),
					Integer.MAX_VALUE, null, false));
			int outerLives = GameData.lives;
			int outerCoins = GameData.coins;
			int outerScore = GameData.score;
			GameData.coins = GameData.lives;
			GameData.lives = added;
			GameData.score = added;
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitTarget(
					GameData.game,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
					158400);
			GameData.lives = outerLives;
			GameData.coins = outerCoins;
			GameData.score = outerScore;
			IndexedList list = (IndexedList) GameData.secondaryData.get(GameData.lives);
			list.acquire();
			for (int index = 0; index < list.getEntryCount(); index++) {
				if (list.isLive(index)) {
					GameData.score = list.getKeyAt(index);
					restoreState(GameData.score, 2880L);
				}
			}
			list.release();
			GameData.score = outerScore;
		}
		if (value == 8640L) {
			int added = world.addSprite(Actor.create(GameData.bankTable[12], 24, 3, 167, 60, Routes.minX(), Routes.minY(),
					Integer.MAX_VALUE, null, false));
			int outerLives = GameData.lives;
			int outerCoins = GameData.coins;
			int outerScore = GameData.score;
			GameData.coins = GameData.lives;
			GameData.lives = added;
			GameData.score = added;
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitTarget(GameData.game,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.lives) / 5760L), 201600);
			GameData.lives = outerLives;
			GameData.coins = outerCoins;
			GameData.score = outerScore;
			IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.lives);
			list.acquire();
			for (int index = 0; index < list.getEntryCount(); index++) {
				if (list.isLive(index)) {
					GameData.score = list.getKeyAt(index);
					restoreState(GameData.score, 2880L);
				}
			}
			list.release();
			GameData.score = outerScore;
		}
		if (value == 11520L) {
			int keyScore = GameData.score;
			IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.lives);
			list.acquire();
			for (int index = 0; index < list.getEntryCount(); index++) {
				if (list.isLive(index)) {
					GameData.score = list.getKeyAt(index);
					restoreState(GameData.score, 0L);
				}
			}
			list.release();
			GameData.score = keyScore;
			IntList panels = SpriteWorld.groups[27];
			SpriteWorld.groupLocks[27] = SpriteWorld.groupLocks[27] + 1;
			for (int index = 0; index < panels.size; index = index + 1) {
				if (panels.values[index] == -1)
					continue;
				GameData.score = panels.values[index];
				showPromoPanel(GameData.score);
			}
			SpriteWorld.groupLocks[27] = SpriteWorld.groupLocks[27] - 1;
			if (SpriteWorld.groupLocks[27] < 0)
				SpriteWorld.groupLocks[27] = 0;
			int added = world.addSprite(Actor.create(
					GameData.bankTable[13], 25, 3, 164, 93, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, null, false));
			int outerLives = GameData.lives;
			int outerCoins = GameData.coins;
			int outerScore = GameData.score;
			GameData.coins = GameData.lives;
			GameData.lives = added;
			GameData.score = added;
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitTarget(
					GameData.game,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
					158400);
			GameData.lives = outerLives;
			GameData.coins = outerCoins;
			GameData.score = outerScore;
		}
		IntList labels = SpriteWorld.groups[13];
		SpriteWorld.groupLocks[13] = SpriteWorld.groupLocks[13] + 1;
		for (int index = 0; index < labels.size; index = index + 1) {
			if (labels.values[index] == -1)
				continue;
			GameData.score = labels.values[index];
			// The label receives the parent's current number, read after the tier branches above.
			// It therefore shows the value set by the caller.
			setLabelText(
					GameData.score,
					((Integer) GameData.quaternaryData.get(GameData.lives)).intValue());
		}
		SpriteWorld.groupLocks[13] = SpriteWorld.groupLocks[13] - 1;
		if (SpriteWorld.groupLocks[13] < 0)
			SpriteWorld.groupLocks[13] = 0;
		IntList rewards = SpriteWorld.groups[26];
		SpriteWorld.groupLocks[26] = SpriteWorld.groupLocks[26] + 1;
		for (int index = 0; index < rewards.size; index = index + 1) {
			if (rewards.values[index] == -1)
				continue;
			GameData.score = rewards.values[index];
			applyRewardTier(
					GameData.score,
					((Integer) GameData.quaternaryData.get(GameData.lives)).intValue());
		}
		SpriteWorld.groupLocks[26] = SpriteWorld.groupLocks[26] - 1;
		if (SpriteWorld.groupLocks[26] < 0)
			SpriteWorld.groupLocks[26] = 0;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Checks one member of group 10 against a move of (dx, dy). If the target falls outside the
	 * box 0..633600 by 0..864000, levelTimers[0] is cleared, which blocks the move. The target is
	 * then passed to updateNeighbors for group 11 and to markStarted for group 9.
	 */
	private static void clampNeighbors(int id, long dx, long dy) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (Routes.getX(world, GameData.lives) + dx < 0L)
			GameData.levelTimers[0] = 0;
		// The bounds are inclusive: a target of exactly 633600 or 864000 is still allowed.
		if (Routes.getX(world, GameData.lives) + dx > 633600L)
			GameData.levelTimers[0] = 0;
		if (Routes.getY(world, GameData.lives) + dy < 0L)
			GameData.levelTimers[0] = 0;
		if (Routes.getY(world, GameData.lives) + dy > 864000L)
			GameData.levelTimers[0] = 0;
		IntList neighbors = SpriteWorld.groups[11];
		SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] + 1;
		for (int index = 0; index < neighbors.size; index = index + 1) {
			if (neighbors.values[index] == -1)
				continue;
			GameData.score = neighbors.values[index];
			updateNeighbors(
					GameData.score,
					(int) (Routes.getX(world, GameData.lives) + dx),
					(int) (Routes.getY(world, GameData.lives) + dy));
		}
		SpriteWorld.groupLocks[11] = SpriteWorld.groupLocks[11] - 1;
		if (SpriteWorld.groupLocks[11] < 0)
			SpriteWorld.groupLocks[11] = 0;
		IntList starts = SpriteWorld.groups[9];
		SpriteWorld.groupLocks[9] = SpriteWorld.groupLocks[9] + 1;
		for (int index = 0; index < starts.size; index = index + 1) {
			if (starts.values[index] == -1)
				continue;
			GameData.score = starts.values[index];
			markStarted(
					GameData.score,
					(int) (Routes.getX(world, GameData.lives) + dx),
					(int) (Routes.getY(world, GameData.lives) + dy));
		}
		SpriteWorld.groupLocks[9] = SpriteWorld.groupLocks[9] - 1;
		if (SpriteWorld.groupLocks[9] < 0)
			SpriteWorld.groupLocks[9] = 0;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Runs action 1 for sprite id with duration 500, then refreshes the status bar for every
	 * member of group 7.
	 */
	public static final void refreshSecondary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.addAction(1, GameData.lives, GameData.game.id, 500, false);
		IntList group = SpriteWorld.groups[7];
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.score = group.values[index];
			checkStatusBar(GameData.score);
		}
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] - 1;
		if (SpriteWorld.groupLocks[7] < 0)
			SpriteWorld.groupLocks[7] = 0;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * A value of 0 sets the pending state from roundToTile(5760). Any other value uses
	 * roundToTile(34560).
	 */
	public static final void showTimerBanner(int id, long value) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (value == 0L)
			HeartsGameScreen.instance.setPendingState(TimeScale.roundToTile(5760L));
		else
			HeartsGameScreen.instance.setPendingState(TimeScale.roundToTile(34560L));
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * When a group-9 member sits exactly at the move target, command 3 with argument 9 is sent.
	 * levelTimers[1] acts as a guard, so the command is sent only once until a completed move
	 * resets it to 0. In every such case the move is blocked.
	 */
	private static void markStarted(int id, long x, long y) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (Routes.getX(world, GameData.lives) == x
				&& Routes.getY(world, GameData.lives) == y) {
			if (GameData.levelTimers[1] == 0L) {
				GameFacade.sendCommand(3, 9, 0, false);
				GameData.levelTimers[1] = 2880;
			}
			GameData.levelTimers[0] = 0;
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void refreshTertiary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.showUnitAt(world, GameData.game, 2);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Calls showUnit on sprite id only when its quaternaryData equals value exactly.
	 */
	public static final void checkMatchingCount(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == value) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnit(world, GameData.game);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void refreshQuaternary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.showUnitAt(world, GameData.game, 6);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Both text slots 0 and 3 receive the rounded value, so the two layers always match.
	 */
	public static final void setLabelText(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		world.getSpriteLayer(GameData.lives).setText(0, Integer.toString(TimeScale.roundToTile(value)));
		world.getSpriteLayer(GameData.lives).setText(3, Integer.toString(TimeScale.roundToTile(value)));
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void refreshQuinary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.addAction(2, GameData.lives, GameData.game.id, 500, true);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Positions sprite id centred at x 345600, with y and caption strings chosen by tier. Tier
	 * 2880 uses y 432000, 5760 uses 518400, 8640 uses 576000 and 11520 uses 460800. For any other
	 * value the sprite is left untouched.
	 */
	public static final void applyRewardTier(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (value == 2880L) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitTarget(
					GameData.game,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
					432000);
			world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[14]);
			world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[15]);
		}
		if (value == 5760L) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitTarget(
					GameData.game,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
					518400);
			world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[16]);
			world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[17]);
		}
		if (value == 8640L) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitTarget(
					GameData.game,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
					576000);
			world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[18]);
			world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[19]);
		}
		if (value == 11520L) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitTarget(
					GameData.game,
					(int) (345600L - 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
					460800);
			world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[20]);
			world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[21]);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void refreshSenary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.showUnitAt(world, GameData.game, 2);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void selectTierSprite(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (value == 2880L) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 10);
		} else {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 7);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Resets sprite id to number 2880 and row counter 0. It then calls spawnItems
	 * roundToTile(11520) times, passing a row value that grows by 2880 each pass.
	 */
	public static final void resetProgress(int id) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.tertiaryData.put(GameData.lives, new Integer(0));
		GameData.quaternaryData.put(GameData.lives, new Integer(2880));
		// The count is read once before the loop. Changes made inside spawnItems do not alter the
		// number of rows.
		int rows = TimeScale.roundToTile(11520L);
		for (int index = 0; index < rows; index = index + 1) {
			spawnItems(
					GameData.lives,
					((Integer) GameData.tertiaryData.get(GameData.lives)).intValue());
			GameData.tertiaryData.put(
					GameData.lives,
					new Integer(((Integer) GameData.tertiaryData.get(GameData.lives)).intValue() + 2880));
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void selectSpriteKind(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (value == 2880L) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 14);
		} else {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 4);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Creates two variant-28 sprites at the left and right of y 915840. The first is registered in
	 * secondaryData and gets number 2880 with state 0. The second is registered in tertiaryData
	 * and gets number 0 with state 2880.
	 */
	public static final void layoutFifthSlot(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		int created = SpriteLoader
				.createSprite(28, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 8, true);
		int outerLives = GameData.lives;
		int outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(GameData.game, 43200, 915840);
		// rebuildGrid runs before registration, so the number is stored before any later loop over
		// the list can read it.
		rebuildGrid(GameData.lives, 2880L);
		IndexedList list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		if (list.lockDepth > 0) {
			GameData.secondaryData.put(GameData.coins, list.clone());
			list = (IndexedList) GameData.secondaryData.get(GameData.coins);
		}
		list.findIndex(GameData.lives);
		restoreState(GameData.lives, 0L);
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		created = SpriteLoader.createSprite(28, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 8, true);
		outerLives = GameData.lives;
		outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		GameData.game = world.getSprite(GameData.lives);
		// The right sprite is placed with its right edge at 648000.
		GameFacade.setUnitTarget(GameData.game, (int) (648000L - Routes.getWidth(world, GameData.lives)), 915840);
		rebuildGrid(GameData.lives, 0L);
		IndexedList other = (IndexedList) GameData.tertiaryData.get(GameData.coins);
		if (other.lockDepth > 0) {
			GameData.tertiaryData.put(GameData.coins, other.clone());
			other = (IndexedList) GameData.tertiaryData.get(GameData.coins);
		}
		other.findIndex(GameData.lives);
		restoreState(GameData.lives, 2880L);
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Picks one of four frames. When the number is 0 the frames are 15 and 5; otherwise they are
	 * 14 and 4. In both cases value 2880 chooses the first frame.
	 */
	public static final void chooseAnimation(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 0L)
			if (value == 2880L) {
				GameData.game = world.getSprite(GameData.lives);
				GameFacade.showUnitAt(world, GameData.game, 15);
			} else {
				GameData.game = world.getSprite(GameData.lives);
				GameFacade.showUnitAt(world, GameData.game, 5);
			}
		else if (value == 2880L) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 14);
		} else {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 4);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Calls refreshBatchSeven for every live child in sprite id's tertiaryData list, while holding
	 * the list's lock.
	 */
	public static final void refreshSeptenary(int id) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		// keyScore here duplicates the save made on entry. Score is restored twice, with the same
		// result.
		int keyScore = GameData.score;
		IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.lives);
		list.acquire();
		for (int index = 0; index < list.getEntryCount(); index++) {
			if (list.isLive(index)) {
				GameData.score = list.getKeyAt(index);
				refreshBatchSeven(GameData.score);
			}
		}
		list.release();
		GameData.score = keyScore;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void chooseFrame(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (value == 2880L) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 6);
		} else {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 7);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void refreshOctonary(int id) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		int keyScore = GameData.score;
		IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.lives);
		list.acquire();
		for (int index = 0; index < list.getEntryCount(); index++) {
			if (list.isLive(index)) {
				GameData.score = list.getKeyAt(index);
				refreshBatchSix(GameData.score);
			}
		}
		list.release();
		GameData.score = keyScore;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void setCaption(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		world.getSpriteLayer(GameData.lives).setText(0, Integer.toString(TimeScale.roundToTile(value)));
		world.getSpriteLayer(GameData.lives).setText(3, Integer.toString(TimeScale.roundToTile(value)));
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void refreshNonary(int id) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		int keyScore = GameData.score;
		IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.lives);
		list.acquire();
		for (int index = 0; index < list.getEntryCount(); index++) {
			if (list.isLive(index)) {
				GameData.score = list.getKeyAt(index);
				refreshFirstSlot(GameData.score);
			}
		}
		list.release();
		GameData.score = keyScore;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Every member of group 44 whose threshold is at most value becomes relative. A value of
	 * exactly 288000 also queues the state from roundToTile(5760).
	 */
	public static final void triggerWhenTick(int id, long value) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		IntList group = SpriteWorld.groups[44];
		SpriteWorld.groupLocks[44] = SpriteWorld.groupLocks[44] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.score = group.values[index];
			// value is truncated to int. Thresholds built in layoutFourthSlot stay well inside int
			// range.
			unlockAtLevel(GameData.score, (int) value);
		}
		SpriteWorld.groupLocks[44] = SpriteWorld.groupLocks[44] - 1;
		if (SpriteWorld.groupLocks[44] < 0)
			SpriteWorld.groupLocks[44] = 0;
		if (value == 288000L)
			HeartsGameScreen.instance.setPendingState(TimeScale.roundToTile(5760L));
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void refreshDenary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 2880L) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 12);
		} else {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 13);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Adds roundToTile(5760) item sprites in one row. Each item bumps the parent's quaternaryData
	 * by 2880 and receives the old value as its badge, so badges count 0, 2880, 5760, and so on.
	 * The column counter in secondaryData is reset to 0 when the row ends, so the next row starts
	 * at the left.
	 */
	private static void spawnItems(int id, long row) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		int count = TimeScale.roundToTile(5760L);
		for (int index = 0; index < count; index = index + 1) {
			int added = world.addSprite(Actor.create(
					GameData.bankTable[14], 19, 7, 57, 57, Routes.minX(), Routes.minY(), Integer.MAX_VALUE,
					GameData.labelTable[1], false));
			int outerLives = GameData.lives;
			int outerCoins = GameData.coins;
			int outerScore = GameData.score;
			GameData.coins = GameData.lives;
			GameData.lives = added;
			GameData.score = added;
			world.getSpriteLayer(GameData.score).loadRecords(GameData.frameTable1[5]);
			GameData.quaternaryData.put(
					GameData.coins,
					new Integer(((Integer) GameData.quaternaryData.get(GameData.coins)).intValue() + 2880));
			GameData.game = world.getSprite(GameData.lives);
			// x = 158400 + column * (width + 57600) / 2880, and y = 259200 + (height + 46080) *
			// row / 2880. Example: column 5760 with width 60000 gives 158400 + 235200 = 393600.
			GameFacade.setUnitTarget(
					GameData.game,
					(int) (158400L + ((Integer) GameData.secondaryData.get(GameData.coins)).intValue()
							* (Routes.getWidth(world, GameData.lives) + 57600L) / 2880L),
					(int) (259200L + (Routes.getHeight(world, GameData.lives) + 46080L) * row / 2880L));
			setBadge(
					GameData.lives,
					(int) (((Integer) GameData.quaternaryData.get(GameData.coins)).intValue() - 2880L));
			// Called while lives is still the new item, so the variant-20 overlay attaches to this
			// item and not to the parent.
			scheduleSecondSlot(GameData.lives);
			GameData.lives = outerLives;
			GameData.coins = outerCoins;
			GameData.score = outerScore;
			GameData.secondaryData.put(GameData.lives,
					new Integer(((Integer) GameData.secondaryData.get(GameData.lives)).intValue() + 2880));
		}
		GameData.secondaryData.put(GameData.lives, new Integer(0));
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void refreshUndenary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 2880L) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 8);
		} else {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 11);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Stores the badge number on sprite id, writes it rounded into text slots 0 and 1, and updates
	 * the levelTimers[5] flag. If that flag comes out as 2880, a marker is added in the sprite's
	 * bottom-right corner.
	 */
	private static void setBadge(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.quaternaryData.put(GameData.lives, new Integer((int) value));
		world.getSpriteLayer(GameData.lives).setText(0, Integer.toString(
				TimeScale.roundToTile((long) ((Integer) GameData.quaternaryData.get(GameData.lives)).intValue())));
		world.getSpriteLayer(GameData.lives).setText(1, Integer.toString(
				TimeScale.roundToTile((long) ((Integer) GameData.quaternaryData.get(GameData.lives)).intValue())));
		// setPosition resets levelTimers[5] to 0 before testing it. The check below therefore
		// reflects only this sprite's number.
		setPosition(GameData.lives, (int) value);
		if (GameData.levelTimers[5] == 2880L) {
			int added = world.addSprite(Actor.create(
					GameData.bankTable[8], 30, 3, 29, 28, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, null, false));
			int outerLives = GameData.lives;
			int outerCoins = GameData.coins;
			int outerScore = GameData.score;
			GameData.coins = GameData.lives;
			GameData.lives = added;
			GameData.score = added;
			GameData.game = world.getSprite(GameData.lives);
			// Bottom-right align: parent origin + parent size - marker size.
			GameFacade.setUnitTarget(
					GameData.game,
					(int) ((long) Routes.getX(world, GameData.coins) + Routes.getWidth(world, GameData.coins)
							- Routes.getWidth(world, GameData.lives)),
					(int) ((long) Routes.getY(world, GameData.coins) + Routes.getHeight(world, GameData.coins)
							- Routes.getHeight(world, GameData.lives)));
			GameData.lives = outerLives;
			GameData.coins = outerCoins;
			GameData.score = outerScore;
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void refreshDuodenary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.showUnitAt(world, GameData.game, 6);
		world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[37]);
		world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[38]);
		GameFacade.addAction(6, GameData.lives, GameData.game.id, 300, true);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Clears levelTimers[5], then lets setFlag set it again if the matching levelScores slot is
	 * marked.
	 */
	private static void setPosition(int id, long value) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.levelTimers[5] = 0;
		setFlag(GameData.lives, (int) value);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Dispatches by sprite id's number. 2880 moves group 10 up, 5760 right, 8640 down and 11520
	 * left. 14400 adds a sprite with frame 3. Each move runs once per live member of group 8.
	 */
	public static final void refreshTredenary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 2880L) {
			IntList group = SpriteWorld.groups[8];
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.score = group.values[index];
				refreshOctodenaryAt(GameData.score);
			}
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] - 1;
			if (SpriteWorld.groupLocks[8] < 0)
				SpriteWorld.groupLocks[8] = 0;
		}
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 5760L) {
			IntList group = SpriteWorld.groups[8];
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.score = group.values[index];
				refreshVicenary(GameData.score);
			}
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] - 1;
			if (SpriteWorld.groupLocks[8] < 0)
				SpriteWorld.groupLocks[8] = 0;
		}
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 8640L) {
			IntList group = SpriteWorld.groups[8];
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.score = group.values[index];
				refreshVicenaryOne(GameData.score);
			}
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] - 1;
			if (SpriteWorld.groupLocks[8] < 0)
				SpriteWorld.groupLocks[8] = 0;
		}
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 11520L) {
			IntList group = SpriteWorld.groups[8];
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.score = group.values[index];
				refreshNovendenary(GameData.score);
			}
			SpriteWorld.groupLocks[8] = SpriteWorld.groupLocks[8] - 1;
			if (SpriteWorld.groupLocks[8] < 0)
				SpriteWorld.groupLocks[8] = 0;
		}
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 14400L) {
			int added = world.addSprite(Actor
					.create(GameData.bankTable[6], 37, 3, 189, 262, Routes.minX(), Routes.minY(), Integer.MAX_VALUE,
							GameData.labelTable[1], false));
			int outerLives = GameData.lives;
			int outerCoins = GameData.coins;
			int outerScore = GameData.score;
			GameData.coins = GameData.lives;
			GameData.lives = added;
			GameData.score = added;
			world.getSpriteLayer(GameData.score).loadRecords(GameData.frameTable1[3]);
			SpriteLoader.applyEntityScripts(added);
			GameData.lives = outerLives;
			GameData.coins = outerCoins;
			GameData.score = outerScore;
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Sets levelTimers[5] to 2880 when value's levelScores slot was marked by setLevelFlag. It
	 * never clears the flag itself.
	 */
	private static void setFlag(int id, long value) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (value == 2880L && GameData.levelScores[0] == 2880L)
			GameData.levelTimers[5] = 2880;
		if (value == 5760L && GameData.levelScores[1] == 2880L)
			GameData.levelTimers[5] = 2880;
		if (value == 8640L && GameData.levelScores[2] == 2880L)
			GameData.levelTimers[5] = 2880;
		if (value == 11520L && GameData.levelScores[3] == 2880L)
			GameData.levelTimers[5] = 2880;
		if (value == 14400L && GameData.levelScores[4] == 2880L)
			GameData.levelTimers[5] = 2880;
		if (value == 17280L && GameData.levelScores[5] == 2880L)
			GameData.levelTimers[5] = 2880;
		if (value == 20160L && GameData.levelScores[6] == 2880L)
			GameData.levelTimers[5] = 2880;
		if (value == 23040L && GameData.levelScores[7] == 2880L)
			GameData.levelTimers[5] = 2880;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Zooms group 29, sets captions, resets the number and row counter, then stacks four
	 * variant-38 items below sprite id. Their decorations run from 2880 to 11520.
	 */
	public static final void refreshQuattuordenary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		IntList group = SpriteWorld.groups[29];
		SpriteWorld.groupLocks[29] = SpriteWorld.groupLocks[29] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.score = group.values[index];
			GameFacade.setViewportZoom(world, GameData.score);
		}
		SpriteWorld.groupLocks[29] = SpriteWorld.groupLocks[29] - 1;
		if (SpriteWorld.groupLocks[29] < 0)
			SpriteWorld.groupLocks[29] = 0;
		world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[41]);
		world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[42]);
		GameData.quaternaryData.put(GameData.lives, new Integer(0));
		GameData.tertiaryData.put(GameData.lives, new Integer(0));
		for (int index = 0; index < 4; index = index + 1) {
			int item = SpriteLoader.createSprite(
					38, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, 7, true);
			int outerLives = GameData.lives;
			int outerCoins = GameData.coins;
			GameData.coins = GameData.lives;
			GameData.lives = item;
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitTarget(
					GameData.game,
					(int) (Routes.getX(world, GameData.coins) + 2880L * Routes.getWidth(world, GameData.coins) / 5760L
							- 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
					(int) (Routes.getY(world, GameData.coins) + 66240L
							+ ((Integer) GameData.tertiaryData.get(GameData.coins)).intValue()
							* (Routes.getHeight(world, GameData.lives) + 28800L) / 2880L));
			setDecoration(
					GameData.lives,
					(int) (((Integer) GameData.tertiaryData.get(GameData.coins)).intValue() + 2880L));
			GameData.lives = outerLives;
			GameData.coins = outerCoins;
			GameData.tertiaryData.put(
					GameData.lives,
					new Integer(((Integer) GameData.tertiaryData.get(GameData.lives)).intValue() + 2880));
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Stores value as the sprite's number. Frame 11 is shown only when value is 0. Other values
	 * keep the current frame.
	 */
	private static void rebuildGrid(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.quaternaryData.put(GameData.lives, new Integer((int) value));
		if (value == 0L) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.showUnitAt(world, GameData.game, 11);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	public static final void refreshQuindenary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		IntList first = SpriteWorld.groups[38];
		SpriteWorld.groupLocks[38] = SpriteWorld.groupLocks[38] + 1;
		for (int index = 0; index < first.size; index = index + 1) {
			if (first.values[index] == -1)
				continue;
			GameData.score = first.values[index];
			GameFacade.setViewportZoom(world, GameData.score);
		}
		SpriteWorld.groupLocks[38] = SpriteWorld.groupLocks[38] - 1;
		if (SpriteWorld.groupLocks[38] < 0)
			SpriteWorld.groupLocks[38] = 0;
		IntList second = SpriteWorld.groups[39];
		SpriteWorld.groupLocks[39] = SpriteWorld.groupLocks[39] + 1;
		for (int index = 0; index < second.size; index = index + 1) {
			if (second.values[index] == -1)
				continue;
			GameData.score = second.values[index];
			GameFacade.setViewportZoom(world, GameData.score);
		}
		SpriteWorld.groupLocks[39] = SpriteWorld.groupLocks[39] - 1;
		if (SpriteWorld.groupLocks[39] < 0)
			SpriteWorld.groupLocks[39] = 0;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Stores value as the sprite's tertiaryData state, and fires record effect 2 only when the
	 * state actually changes. Repeated calls with the same value are therefore silent. The
	 * unboxing requires an existing Integer entry.
	 */
	private static void restoreState(int id, long value) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		int previous = (Integer) GameData.tertiaryData.get(GameData.lives);
		int current = (int) value;
		GameData.tertiaryData.put(GameData.lives, new Integer(current));
		if (previous != current)
			HeartsGameScreen.instance.applyRecordEffects(2, id);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Refreshes group 7, then branches on the number. 2880 runs refreshBatchThirtySeven. 5760,
	 * 8640 and 11520 rebuild group 37 slots. 14400 runs action 7. 17280 first clears, then
	 * restacks. Other values only refresh the bar.
	 */
	public static final void refreshSexdenary(int id) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		IntList bars = SpriteWorld.groups[7];
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] + 1;
		for (int index = 0; index < bars.size; index = index + 1) {
			if (bars.values[index] == -1)
				continue;
			GameData.score = bars.values[index];
			checkStatusBar(GameData.score);
		}
		SpriteWorld.groupLocks[7] = SpriteWorld.groupLocks[7] - 1;
		if (SpriteWorld.groupLocks[7] < 0)
			SpriteWorld.groupLocks[7] = 0;
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 2880L) {
			refreshBatchThirtySeven(GameData.lives);
			GameData.levelTimers[3] = 2880;
		} else if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 5760L
				|| ((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 8640L
				|| ((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 11520L) {
			IntList group = SpriteWorld.groups[37];
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.score = group.values[index];
				updateTierCount(
						GameData.score,
						((Integer) GameData.quaternaryData.get(GameData.lives)).intValue());
			}
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] - 1;
			if (SpriteWorld.groupLocks[37] < 0)
				SpriteWorld.groupLocks[37] = 0;
		} else if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 14400L) {
			IntList group = SpriteWorld.groups[37];
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.score = group.values[index];
				refreshBatchEight(GameData.score);
			}
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] - 1;
			if (SpriteWorld.groupLocks[37] < 0)
				SpriteWorld.groupLocks[37] = 0;
		} else if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() == 17280L) {
			IntList group = SpriteWorld.groups[37];
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] + 1;
			for (int index = 0; index < group.size; index = index + 1) {
				if (group.values[index] == -1)
					continue;
				GameData.score = group.values[index];
				refreshQuindenary(GameData.score);
			}
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] - 1;
			if (SpriteWorld.groupLocks[37] < 0)
				SpriteWorld.groupLocks[37] = 0;
			// This is a second pass over the same group. refreshQuattuordenary has to run after
			// every member has been zoomed by refreshQuindenary.
			IntList again = SpriteWorld.groups[37];
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] + 1;
			for (int index = 0; index < again.size; index = index + 1) {
				if (again.values[index] == -1)
					continue;
				GameData.score = again.values[index];
				refreshQuattuordenary(GameData.score);
			}
			SpriteWorld.groupLocks[37] = SpriteWorld.groupLocks[37] - 1;
			if (SpriteWorld.groupLocks[37] < 0)
				SpriteWorld.groupLocks[37] = 0;
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Stores value as the sprite's number, and fires record effect 1 only on an actual change.
	 */
	private static void updateTierLevel(int id, long value) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		int previous = (Integer) GameData.quaternaryData.get(GameData.lives);
		int current = (int) value;
		GameData.quaternaryData.put(GameData.lives, new Integer(current));
		if (previous != current)
			HeartsGameScreen.instance.applyRecordEffects(1, id);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Adds a unit centred at x 345600, y 691200, then builds its fourth-slot contents under it.
	 */
	public static final void refreshSeptendenary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		int added = world.addSprite(Actor.create(
				GameData.bankTable[2], 51, 3, 207, 12, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, null, false));
		int outerLives = GameData.lives;
		int outerCoins = GameData.coins;
		int outerScore = GameData.score;
		GameData.coins = GameData.lives;
		GameData.lives = added;
		GameData.score = added;
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(GameData.game,
				(int) (345600L - 2880L * Routes.getWidth(world, GameData.lives) / 5760L), 691200);
		layoutFourthSlot(GameData.lives);
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		GameData.score = outerScore;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Zooms groups 38 and 39, stores the new number, then lays out the third slot. The number must
	 * be stored before layoutThirdSlot, which reads it.
	 */
	private static void updateTierCount(int id, long value) {
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		refreshQuindenary(id);
		GameData.quaternaryData.put(GameData.lives, new Integer((int) value));
		layoutThirdSlot(GameData.lives);
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Tries to move all of group 10 up by 57600. levelTimers[0] starts at 2880, and any blocked
	 * target clears it through clampNeighbors. The move happens only if every member passed. A
	 * completed move resets the start flag in levelTimers[1].
	 */
	private static void refreshOctodenaryAt(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.levelTimers[0] = 2880;
		IntList group = SpriteWorld.groups[10];
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.score = group.values[index];
			// Checks are done for all members before any member moves. A partial move can
			// therefore never split the group.
			clampNeighbors(GameData.score, 0L, -57600L);
		}
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
		if (SpriteWorld.groupLocks[10] < 0)
			SpriteWorld.groupLocks[10] = 0;
		// the move only happens when no neighbour check cleared the flag
		if (GameData.levelTimers[0] == 2880L) {
			IntList movers = SpriteWorld.groups[10];
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
			for (int index = 0; index < movers.size; index = index + 1) {
				if (movers.values[index] == -1)
					continue;
				GameData.score = movers.values[index];
				GameData.game = world.getSprite(GameData.score);
				GameFacade.moveUnitBy(GameData.game, 0, -57600);
			}
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
			if (SpriteWorld.groupLocks[10] < 0)
				SpriteWorld.groupLocks[10] = 0;
			GameData.levelTimers[1] = 0;
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Stores value on sprite id and sets captions for values 5760 through 17280. It then centres a
	 * variant-39 overlay on the sprite and registers the sprite in the overlay's tertiaryData
	 * list. Other values keep the existing captions.
	 */
	private static void setDecoration(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.quaternaryData.put(GameData.lives, new Integer((int) value));
		if (value == 5760L) {
			world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[45]);
			world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[46]);
		}
		if (value == 8640L) {
			world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[47]);
			world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[48]);
		}
		if (value == 11520L) {
			world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[49]);
			world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[50]);
		}
		if (value == 14400L) {
			world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[51]);
			world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[52]);
		}
		if (value == 17280L) {
			world.getSpriteLayer(GameData.lives).setText(1, ResourceManager.strings[53]);
			world.getSpriteLayer(GameData.lives).setText(0, ResourceManager.strings[54]);
		}
		int created = SpriteLoader
				.createSpriteVariant(39, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, false, true);
		int outerLives = GameData.lives;
		int outerCoins = GameData.coins;
		GameData.coins = GameData.lives;
		GameData.lives = created;
		SpriteLoader.applyEntityScripts(created);
		GameData.game = world.getSprite(GameData.lives);
		GameFacade.setUnitTarget(
				GameData.game,
				(int) (Routes.getX(world, GameData.coins) + 2880L * Routes.getWidth(world, GameData.coins) / 5760L
						- 2880L * Routes.getWidth(world, GameData.lives) / 5760L),
				(int) (Routes.getY(world, GameData.coins) + 2880L * Routes.getHeight(world, GameData.coins) / 5760L
						- 2880L * Routes.getHeight(world, GameData.lives) / 5760L));
		IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.lives);
		if (list.lockDepth > 0) {
			GameData.tertiaryData.put(GameData.lives, list.clone());
			list = (IndexedList) GameData.tertiaryData.get(GameData.lives);
		}
		list.findIndex(GameData.coins);
		GameData.lives = outerLives;
		GameData.coins = outerCoins;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Same as refreshOctodenaryAt, but the move is left by 57600.
	 */
	private static void refreshNovendenary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.levelTimers[0] = 2880;
		IntList group = SpriteWorld.groups[10];
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.score = group.values[index];
			clampNeighbors(GameData.score, -57600L, 0L);
		}
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
		if (SpriteWorld.groupLocks[10] < 0)
			SpriteWorld.groupLocks[10] = 0;
		if (GameData.levelTimers[0] == 2880L) {
			IntList movers = SpriteWorld.groups[10];
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
			for (int index = 0; index < movers.size; index = index + 1) {
				if (movers.values[index] == -1)
					continue;
				GameData.score = movers.values[index];
				GameData.game = world.getSprite(GameData.score);
				GameFacade.moveUnitBy(GameData.game, -57600, 0);
			}
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
			if (SpriteWorld.groupLocks[10] < 0)
				SpriteWorld.groupLocks[10] = 0;
			GameData.levelTimers[1] = 0;
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Makes the sprite relative once its threshold is at most value. The test is inclusive, so a
	 * threshold equal to value unlocks.
	 */
	private static void unlockAtLevel(int id, long value) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		if (((Integer) GameData.quaternaryData.get(GameData.lives)).intValue() <= value) {
			GameData.game = world.getSprite(GameData.lives);
			GameFacade.setUnitRelative(GameData.game, true);
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Same pattern, but the move is right by 57600.
	 */
	private static void refreshVicenary(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.levelTimers[0] = 2880;
		IntList group = SpriteWorld.groups[10];
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.score = group.values[index];
			clampNeighbors(GameData.score, 57600L, 0L);
		}
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
		if (SpriteWorld.groupLocks[10] < 0)
			SpriteWorld.groupLocks[10] = 0;
		if (GameData.levelTimers[0] == 2880L) {
			IntList movers = SpriteWorld.groups[10];
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
			for (int index = 0; index < movers.size; index = index + 1) {
				if (movers.values[index] == -1)
					continue;
				GameData.score = movers.values[index];
				GameData.game = world.getSprite(GameData.score);
				GameFacade.moveUnitBy(GameData.game, 57600, 0);
			}
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
			if (SpriteWorld.groupLocks[10] < 0)
				SpriteWorld.groupLocks[10] = 0;
			GameData.levelTimers[1] = 0;
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Same pattern, but the move is down by 57600.
	 */
	private static void refreshVicenaryOne(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		GameData.levelTimers[0] = 2880;
		IntList group = SpriteWorld.groups[10];
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.score = group.values[index];
			clampNeighbors(GameData.score, 0L, 57600L);
		}
		SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
		if (SpriteWorld.groupLocks[10] < 0)
			SpriteWorld.groupLocks[10] = 0;
		if (GameData.levelTimers[0] == 2880L) {
			IntList movers = SpriteWorld.groups[10];
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] + 1;
			for (int index = 0; index < movers.size; index = index + 1) {
				if (movers.values[index] == -1)
					continue;
				GameData.score = movers.values[index];
				GameData.game = world.getSprite(GameData.score);
				GameFacade.moveUnitBy(GameData.game, 0, 57600);
			}
			SpriteWorld.groupLocks[10] = SpriteWorld.groupLocks[10] - 1;
			if (SpriteWorld.groupLocks[10] < 0)
				SpriteWorld.groupLocks[10] = 0;
			GameData.levelTimers[1] = 0;
		}
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}

	/**
	 * Zooms every live member of group 18. applyScoreTier calls this first on each tier change.
	 */
	private static void refreshVicenaryTwo(int id) {
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		int savedLives = GameData.lives;
		int savedScore = GameData.score;
		IntList savedSound = GameData.sound;
		GameData.lives = id;
		IntList group = SpriteWorld.groups[18];
		SpriteWorld.groupLocks[18] = SpriteWorld.groupLocks[18] + 1;
		for (int index = 0; index < group.size; index = index + 1) {
			if (group.values[index] == -1)
				continue;
			GameData.score = group.values[index];
			GameFacade.setViewportZoom(world, GameData.score);
		}
		SpriteWorld.groupLocks[18] = SpriteWorld.groupLocks[18] - 1;
		if (SpriteWorld.groupLocks[18] < 0)
			SpriteWorld.groupLocks[18] = 0;
		GameData.lives = savedLives;
		GameData.score = savedScore;
		GameData.sound = savedSound;
	}
}
