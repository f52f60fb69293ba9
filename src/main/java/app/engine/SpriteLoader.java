package app.engine;

import app.core.Actor;
import app.core.Backgrounds;
import app.core.GameData;
import app.core.GameFacade;
import app.core.IndexedList;
import app.core.IntHashMap;
import app.core.IntList;
import app.core.Routes;
import platforms.engine.ResourceManager;

/**
 * Utility class for creating and initializing sprite entities.
 * <p>
 * This class provides factory methods for creating the game's sprites
 * and initialization methods for setting up the different regions.
 * </p>
 *
 * <p><b>Sprite Creation:</b></p>
 * <ul>
 *   <li>{@link #createSprite(int, int, int, int, boolean, int, boolean)} - Primary sprite factory</li>
 *   <li>{@link #createSpriteVariant(int, int, int, int, boolean, boolean)} - Alternative sprites</li>
 *   <li>{@link #createBasicSprite(int)} - Basic static sprites</li>
 * </ul>
 *
 * <p><b>Region Initialization:</b></p>
 * <ul>
 *   <li>{@link #initRegion13()} - initialise Region 13</li>
 *   <li>{@link #initRegion12()} - initialise Region 12</li>
 *   <li>{@link #initRegion11()} - initialise Region 11</li>
 *   <li>{@link #initRegion10()} - initialise Region 10</li>
 *   <li>{@link #initRegion9()} - initialise Region 9</li>
 *   <li>{@link #initRegion8()} - initialise Region 8</li>
 *   <li>{@link #initRegion7()} - initialise Region 7</li>
 *   <li>{@link #initRegion6()} - initialise Region 6</li>
 *   <li>{@link #initRegion5()} - initialise Region 5</li>
 *   <li>{@link #initRegion4()} - initialise Region 4</li>
 *   <li>{@link #initRegion3()} - initialise Region 3</li>
 *   <li>{@link #initRegion2()} - initialise Region 2</li>
 *   <li>{@link #initRegion1()} - initialise Region 1</li>
 *   <li>{@link #initRegion0()} - initialise Region 0</li>
 * </ul>
 *
 * <p><b>Sprite Type Handlers:</b></p>
 * <ul>
 *   <li>{@link #applyEntityScripts(int)} - Apply type-specific initialization</li>
 *   <li>{@link #initSpriteState(short, int)} - Initialize sprite-specific state</li>
 *   <li>{@link #resetSpriteState(short, int)} - Reset sprite-specific state</li>
 * </ul>
 *
 * @see SpriteWorld
 * @see Actor
 * @see GameFacade
 */
public final class SpriteLoader {
    
    /** Singleton instance reference */
	private static SpriteLoader instance = null;
    
    /** Game screen passed to the constructor */
	private static HeartsGameScreen client;
    
    /** Reference to the sprite world for sprite management */
	private static SpriteWorld spriteStore;
	
	/**
	 * Constructor for SpriteLoader.
	 * Initializes the singleton instance and sets up references.
	 * 
	 * @param client The game client instance
	 * @param spriteStore The sprite world instance
	 */
	public SpriteLoader(HeartsGameScreen client, SpriteWorld spriteStore) {
		// The constructor only stores its arguments in static fields, so each new SpriteLoader
		// replaces the game screen and sprite world that every static method in this class uses.
		SpriteLoader.client = client;
		SpriteLoader.spriteStore = spriteStore;
		// The singleton reference always points at the most recently constructed loader; an
		// earlier instance keeps working only because every method reads the static fields.
		instance = this;
	}
	
	/**
	 * Creates and adds a new sprite to the game.
	 * 
	 * <p>This method uses a switch statement to create different sprite types.
	 * Each case block configures sprite properties specific to that type,
	 * then adds the sprite to the world and optionally applies grid data to its layer.</p>
	 * 
	 * @param spriteType The type/variant of sprite to create
	 * @param x The x-coordinate for sprite placement
	 * @param y The y-coordinate for sprite placement
	 * @param depth The draw order key (Integer.MAX_VALUE appends the sprite unsorted)
	 * @param flipDisplay Whether to flip the sprite horizontally
	 * @param animation The initial animation passed on to the created actor
	 * @param applyGrid Whether to apply the type's grid data to the sprite's layer
	 * @return The ID of the newly created sprite, or -1 if creation failed
	 */
	public static int createSprite(int spriteType, int x, int y, int depth, boolean flipDisplay, int animation, boolean applyGrid) {
		// GameData.targetId is borrowed as scratch space for the new sprite's id; the caller's value
		// is saved here and put back before a successful return.
		int savedTargetId = GameData.targetId;
		// Starting from -1 means a type that creates nothing, such as -2, returns -1 through the
		// normal exit.
		GameData.targetId = -1;
		// Each case fixes the sprite data slot, the two size values and, for some types, an extra
		// int table and a grid table; types with no case fall to the default.
		switch (spriteType) {
			case -2: /* Placeholder type; no sprite is created. */ {
				break;
			}
			case 5: {
				// Types 5 and 6 pass the same sizes and the same intData entry but differ in
				// sprite data slot and grid table.
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[23], 5, animation, 138, 53, x, y, depth, GameData.intData[2], flipDisplay));
				// The grid is applied to the layer of the id just stored in GameData.targetId, so
				// this must follow addSprite.
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[9]);
				break;
			}
			case 6: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[24], 6, animation, 138, 53, x, y, depth, GameData.intData[2], flipDisplay));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[10]);
				break;
			}
			case 9: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[28], 9, animation, 20, 20, x, y, depth, null, flipDisplay));
				break;
			}
			case 10: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[19], 10, animation, 20, 20, x, y, depth, null, flipDisplay));
				break;
			}
			case 11: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[29], 11, animation, 20, 20, x, y, depth, null, flipDisplay));
				break;
			}
			case 16: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[36], 16, animation, 40, 40, x, y, depth, null, flipDisplay));
				break;
			}
			case 19: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[14], 19, animation, 57, 57, x, y, depth, GameData.intData[1], flipDisplay));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[5]);
				break;
			}
			case 22: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[10], 22, animation, 164, 60, x, y, depth, null, flipDisplay));
				break;
			}
			case 23: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[11], 23, animation, 95, 125, x, y, depth, null, flipDisplay));
				break;
			}
			case 24: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[12], 24, animation, 167, 60, x, y, depth, null, flipDisplay));
				break;
			}
			case 25: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[13], 25, animation, 164, 93, x, y, depth, null, flipDisplay));
				break;
			}
			case 27: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[49], 27, animation, 92, 43, x, y, depth, GameData.intData[1], flipDisplay));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[15]);
				break;
			}
			case 28: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[9], 28, animation, 50, 50, x, y, depth, null, flipDisplay));
				break;
			}
			case 30: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[8], 30, animation, 29, 28, x, y, depth, null, flipDisplay));
				break;
			}
			case 34: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[17], 34, animation, 40, 40, x, y, depth, null, flipDisplay));
				break;
			}
			case 35: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[16], 35, animation, 40, 40, x, y, depth, null, flipDisplay));
				break;
			}
			case 37: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[6], 37, animation, 189, 262, x, y, depth, GameData.intData[1], flipDisplay));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[3]);
				break;
			}
			case 38: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[5], 38, animation, 120, 46, x, y, depth, GameData.intData[1], flipDisplay));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[2]);
				break;
			}
			case 40: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[18], 40, animation, 100, 100, x, y, depth, null, flipDisplay));
				break;
			}
			case 49: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[0], 49, animation, 21, 12, x, y, depth, null, flipDisplay));
				break;
			}
			case 50: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[1], 50, animation, 21, 12, x, y, depth, null, flipDisplay));
				break;
			}
			case 51: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[2], 51, animation, 207, 12, x, y, depth, null, flipDisplay));
				break;
			}
			case 52: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[48], 52, animation, 206, 60, x, y, depth, null, flipDisplay));
				break;
			}
			case 55: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[39], 55, animation, 14, 14, x, y, depth, null, flipDisplay));
				break;
			}
			case 56: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[40], 56, animation, 23, 23, x, y, depth, null, flipDisplay));
				break;
			}
			case 57: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[41], 57, animation, 34, 34, x, y, depth, null, flipDisplay));
				break;
			}
			case 58: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[42], 58, animation, 19, 19, x, y, depth, null, flipDisplay));
				break;
			}
			case 59: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[43], 59, animation, 31, 31, x, y, depth, null, flipDisplay));
				break;
			}
			case 60: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[44], 60, animation, 47, 47, x, y, depth, null, flipDisplay));
				break;
			}
			case 61: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[45], 61, animation, 28, 28, x, y, depth, null, flipDisplay));
				break;
			}
			case 62: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[46], 62, animation, 47, 47, x, y, depth, null, flipDisplay));
				break;
			}
			case 63: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[47], 63, animation, 71, 71, x, y, depth, null, flipDisplay));
				break;
			}
			default: {
				// This exit skips the restore below, so GameData.targetId is left at -1 for unknown
				// types.
				return -1;
			}
		}
		/* Obtain and return the new sprite's identifier. */
		int id = GameData.targetId;
		// The caller's targetId is put back only after the new id has been copied into a local.
		GameData.targetId = savedTargetId;
		return id;
	}
	
	/**
	 * Creates a sprite variant with detailed parameter specification.
	 * 
	 * <p>This method creates sprite variants not available through
	 * {@link #createSprite(int, int, int, int, boolean, int, boolean)}.</p>
	 * 
	 * @param variant The sprite variant type identifier
	 * @param x The x-coordinate for sprite placement
	 * @param y The y-coordinate for sprite placement
	 * @param depth The draw order key (Integer.MAX_VALUE appends the sprite unsorted)
	 * @param reversed Whether the sprite should be reversed/mirrored
	 * @param applyGrid Whether to apply the variant's grid data to the sprite's layer
	 * @return The ID of the newly created sprite, or -1 if creation failed
	 */
	public static int createSpriteVariant(int variant, int x, int y, int depth, boolean reversed, boolean applyGrid) {
		// Uses the same save, scratch and restore pattern on GameData.targetId as createSprite.
		int savedTargetId = GameData.targetId;
		GameData.targetId = -1;
		switch (variant) {
			case -2: /* Placeholder type; no sprite is created. */ {
				break;
			}
			case 3: {
				// Unlike createSprite, this Actor.create overload takes no type or animation argument;
				// the size pair directly follows the sprite data.
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[21], 232, 33, x, y, depth, GameData.intData[1], reversed));
				// The variant's grid table goes onto the new sprite's layer only when the caller
				// asks for it, and only after the id has been stored.
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[7]);
				break;
			}
			case 4: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[22], 10, 11, x, y, depth, GameData.intData[0], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[8]);
				break;
			}
			case 7: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[25], 20, 20, x, y, depth, GameData.intData[0], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[11]);
				break;
			}
			case 13: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[32], 122, 36, x, y, depth, GameData.intData[9], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[12]);
				break;
			}
			case 15: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[35], 256, 90, x, y, depth, GameData.intData[1], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[13]);
				break;
			}
			case 17: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[38], 166, 213, x, y, depth, GameData.intData[1], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[14]);
				break;
			}
			case 20: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[7], 35, 35, x, y, depth, GameData.intData[0], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[4]);
				break;
			}
			case 21: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[53], 8, 8, x, y, depth, GameData.intData[0], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[40]);
				break;
			}
			case 26: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[50], 205, 199, x, y, depth, GameData.intData[1], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[16]);
				break;
			}
			case 29: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[4], 160, 120, x, y, depth, GameData.intData[1], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[1]);
				break;
			}
			case 33: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[15], 20, 20, x, y, depth, GameData.intData[0], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[6]);
				break;
			}
			case 39: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[3], 100, 20, x, y, depth, GameData.intData[0], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[0]);
				break;
			}
			case 42: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[51], 107, 38, x, y, depth, GameData.intData[9], reversed));
				if (applyGrid)
					spriteStore.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[17]);
				break;
			}
			default: {
				/* Unknown variant. */
				return -1;
			}
		}
		/* Obtain and return the new sprite's identifier. */
		int id = GameData.targetId;
		// Restores the caller's targetId once the id is held in a local.
		GameData.targetId = savedTargetId;
		return id;
	}
	
	/**
	 * Initializes region 13.
	 */
	public static final void initRegion13() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		// Every region follows the same order: background, world size, background colour, view, then sprites, and
		// finally a screen refresh.
		world.setBackground(Backgrounds.get(13));
		GameFacade.setWorldSize(500, 500);
		// Regions 1 to 13 pass -1 here, while region 0 passes a different value.
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		// The view is reset before any sprite is decoded, so sprites are created against
		// the new view.
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[13];
			// Sprite ids are returned in the same order as the records in the layout, so the index
			// i below picks a specific record.
			final int[] arr = decodeSpriteIds(definition);
			// The first pass applies grid data to every sprite before any startup script runs, so
			// scripts always see the grids already in place.
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply the sprite's grid data. */
				switch (i) {
					case 0: {
						world.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[14]);
						break;
					}
				}
			}
			// The second pass runs startup scripts only for the indices listed in the switch.
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				switch (i) {
					case 0: {
						// applyEntityScripts restores currentId and targetId itself, but this loop sets
						// them again on each pass anyway.
						applyEntityScripts(GameData.targetId);
						break;
					}
				}
			}
		}
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}
	
	/**
	 * Applies type-specific initialization scripts to a sprite.
	 * <p>
	 * This method configures sprite-specific behavior and initial state
	 * based on the sprite's type identifiers.
	 * </p>
	 * 
	 * @param id The sprite identifier to configure
	 */
	public static final void applyEntityScripts(int id) {
		/* Obtain and preserve user defined properties to restore them at the end of this method. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		// currentId, targetId and activeGroup are restored at the end; GameData.currentEntity and GameData.parentId are
		// not, so callers must not rely on them after this call.
		final int savedCurrentId = GameData.currentId;
		final int backupTargetId = GameData.targetId;
		final IntList backupActiveGroup = GameData.activeGroup;
		/* Apply type-specific initialization scripts. */
		GameData.currentId = id;
		Actor sprite = world.getSprite(GameData.currentId);
		// Types are visited from the last entry to the first, so when a sprite has several flagged
		// types, the later ones run their scripts first.
		for (int i = sprite.groupIds.length - 1; i >= 0; --i) {
			/* Obtain the sprite's type. */
			short type = sprite.groupIds[i];
			/* Only types flagged for initialisation are processed. */
			if ((SpriteWorld.spriteFlags[type] & 4) != 0) {
				// Every case reads the current Actor through GameData.currentEntity, so it is set before
				// the switch.
				GameData.currentEntity = sprite;
				/* Apply type-specific initialization scripts. */
				switch (type) {
					case 1: {
						// The sprite made here is built straight from Actor.create with type 52
						// and animation 3, and then runs its own scripts recursively.
						final int panelId = world.addSprite(Actor.create(GameData.spriteGroups[48], 52, 3, 206, 60, Routes.randomX(), Routes.randomY(), Integer.MAX_VALUE, null, false));
						// The recursive call saves and restores currentId and targetId, so GameData.currentId
						// still holds the parent id on the next line.
						applyEntityScripts(panelId);
						SceneController.addLoadingBar(GameData.currentId);
						break;
					}
					case 4: {
						GameFacade.addAction(10, GameData.currentId, GameData.currentEntity.id, 1660, true);
						// The same intData entry is passed for both arguments.
						world.getSpriteLayer(GameData.currentId).setColors(GameData.intData[14], GameData.intData[14]);
						break;
					}
					case 5: {
						// The offset is multiplied before it is divided, in long arithmetic, so
						// precision is kept until the final truncation. For example, an offset of
						// 5760 gives 345600 − 2880 = 342720, and an offset of 2880 gives 345600 −
						// 1440 = 344160.
						GameFacade.setUnitX(GameData.currentEntity, (int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L));
						break;
					}
					case 6: {
						GameFacade.setUnitX(GameData.currentEntity, (int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L));
						break;
					}
					case 7: {
						world.getSpriteLayer(GameData.currentId).setColors(GameData.intData[14], GameData.intData[14]);
						break;
					}
					case 8: {
						/* Update region data. */
						SceneController.buildControls(GameData.currentId);
						// Values in vars are written as a count times 2880; this one is set to 1 ×
						// 2880.
						GameData.vars[3] = (int) (1L * 2880L);
						final int captionId = createSpriteVariant(42, Routes.randomX(), Routes.randomY(), Integer.MAX_VALUE, false, true);
						// The parent id and the current parentId are saved so the child can run with
						// parentId holding the parent and currentId holding the child.
						final int currentIdBeforeCaption = GameData.currentId;
						final int parentIdBeforeCaption = GameData.parentId;
						GameData.parentId = GameData.currentId;
						GameData.currentId = captionId;
						// The child's scripts run before the caption is set, and the caption is
						// attached to the child id still held in currentId.
						applyEntityScripts(captionId);
						// The caption value is vars[4] minus one 2880 step; for example, 8640
						// becomes 5760.
						SceneController.setCaption(GameData.currentId, (int)(GameData.vars[4] - 1L * 2880L));
						// currentId and parentId must go back to the parent values before the outer loop
						// reads the next type of this sprite.
						GameData.currentId = currentIdBeforeCaption;
						GameData.parentId = parentIdBeforeCaption;
						break;
					}
					case 9: {
						GameFacade.setUnitDepth(world, GameData.currentEntity, 0);
						break;
					}
					case 10: {
						GameFacade.setUnitDepth(world, GameData.currentEntity, 0);
						// This runs only once: after the sound is played, vars[1] is no
						// longer 0, so later type 10 sprites skip it while it stays set.
						if (GameData.vars[1] == 0L && GameData.vars[2] == 1L * 2880) {
							GameFacade.playSound(4, 10, 0, false);
							GameData.vars[1] = (int) (1L * 2880L);
						}
						break;
					}
					case 11: {
						GameFacade.setUnitDepth(world, GameData.currentEntity, 0);
						break;
					}
					case 12: {
						/* Create and run the first variant sprite with the current sprite as parent. */
						final int variantId = createSpriteVariant(7, Routes.randomX(), Routes.randomY(), Integer.MAX_VALUE, false, true);
						final int currentIdBeforeVariant = GameData.currentId;
						final int parentIdBeforeVariant = GameData.parentId;
						GameData.parentId = GameData.currentId;
						GameData.currentId = variantId;
						applyEntityScripts(variantId);
						// The click sound is prepared after the child's scripts and before currentId is
						// restored.
						GameFacade.prepareClick();
						GameData.currentId = currentIdBeforeVariant;
						GameData.parentId = parentIdBeforeVariant;
						SceneController.addPageArrows(GameData.currentId);
						/* Create and configure a page button for the current sprite. */
						final int pageButtonId = world.addSprite(Actor.create(GameData.spriteGroups[49], 27, 7, 92, 43, Routes.randomX(), Routes.randomY(), Integer.MAX_VALUE, GameData.intData[1], false));
						final int currentIdBeforePageButton = GameData.currentId;
						final int parentIdBeforePageButton = GameData.parentId;
						final int targetIdBeforePageButton = GameData.targetId;
						GameData.parentId = GameData.currentId;
						GameData.currentId = pageButtonId;
						// targetId is pointed at the page button because the grid call below reads
						// the layer through targetId.
						GameData.targetId = pageButtonId;
						world.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[15]);
						// GameData.currentEntity is reassigned to the page button and is not restored
						// afterwards, so later cases see the page button actor in GameData.currentEntity.
						GameFacade.setUnitPosition(GameData.currentEntity = world.getSprite(GameData.currentId), (int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L), 927360);
						GameData.currentId = currentIdBeforePageButton;
						GameData.parentId = parentIdBeforePageButton;
						GameData.targetId = targetIdBeforePageButton;
						/* Prepare the page number label. */
						GameData.values.put(GameData.currentId, new Integer(2880));
						SceneController.showHelpPage(GameData.currentId, ((Integer)GameData.values.get(GameData.currentId)).intValue());
						final IntList labels = SpriteWorld.groups[13];
						// groupLocks[13] is raised while the group's labels are walked, then
						// lowered. The clamp below keeps it from going under 0 if something else
						// has already lowered it.
						++SpriteWorld.groupLocks[13];
						for (int j = 0; j < labels.size; ++j) {
							// Entries of -1 in the group are empty slots and are skipped.
							if (labels.values[j] != -1) {
								// GameData.targetId is overwritten with each label id here and
								// restored only when the method returns.
								GameData.targetId = labels.values[j];
								SceneController.setLabelText(GameData.targetId, ((Integer)GameData.values.get(GameData.currentId)).intValue());
							}
						}
						--SpriteWorld.groupLocks[13];
						if (SpriteWorld.groupLocks[13] < 0) {
							SpriteWorld.groupLocks[13] = 0;
						}
						/* Create and configure a text panel for the current sprite. */
						final int textPanelId = createSpriteVariant(26, Routes.randomX(), Routes.randomY(), Integer.MAX_VALUE, false, true);
						final int currentIdBeforeTextPanel = GameData.currentId;
						final int parentIdBeforeTextPanel = GameData.parentId;
						GameData.parentId = GameData.currentId;
						GameData.currentId = textPanelId;
						// The text panel's scripts are not run; only its page is set, using one
						// 2880 step.
						SceneController.showHelpText(textPanelId, 2880L);
						GameData.currentId = currentIdBeforeTextPanel;
						GameData.parentId = parentIdBeforeTextPanel;
						break;
					}
					case 14: {
						// Same child pattern as case 12, but without the page button and the
						// text panel.
						final int variantId = createSpriteVariant(7, Routes.randomX(), Routes.randomY(), Integer.MAX_VALUE, false, true);
						final int currentIdBeforeVariant = GameData.currentId;
						final int parentIdBeforeVariant = GameData.parentId;
						GameData.parentId = GameData.currentId;
						GameData.currentId = variantId;
						applyEntityScripts(variantId);
						GameFacade.prepareClick();
						GameData.currentId = currentIdBeforeVariant;
						GameData.parentId = parentIdBeforeVariant;
						/* Demarcate the region's level. */
						SceneController.addLevelItems(GameData.currentId);
						/* Configure the level caption. */
						GameData.currentEntity = world.getSprite(GameData.currentId);
						GameFacade.addAction(3, GameData.currentId, GameData.currentEntity.id, 300, false);
						break;
					}
					case 15: {
						GameFacade.setUnitX(GameData.currentEntity, (int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L));
						break;
					}
					case 17: {
						GameFacade.addAction(9, GameData.currentId, GameData.currentEntity.id, 100, true);
						break;
					}
					case 20: {
						world.getSpriteLayer(GameData.currentId).setColors(GameData.intData[14], GameData.intData[14]);
						break;
					}
					case 21: {
						world.getSpriteLayer(GameData.currentId).setColors(GameData.intData[14], GameData.intData[14]);
						break;
					}
					case 32: {
						// This type takes a value from the resource string table instead of an
						// intData entry.
						world.getSpriteLayer(GameData.currentId).setText(0, ResourceManager.strings[36]);
						break;
					}
					case 33: {
						world.getSpriteLayer(GameData.currentId).setColors(GameData.intData[14], GameData.intData[14]);
						break;
					}
					case 34: {
						GameFacade.setUnitDepth(world, GameData.currentEntity, 28800);
						break;
					}
					case 35: {
						GameFacade.setUnitDepth(world, GameData.currentEntity, 0);
						break;
					}
					case 37: {
						// Resets vars[3], which case 8 sets to one 2880
						// step.
						GameData.vars[3] = 0;
						GameFacade.setUnitPosition(GameData.currentEntity, (int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L), 112320);
						SceneController.addPauseItems(GameData.currentId);
						break;
					}
					case 39: {
						world.getSpriteLayer(GameData.currentId).setColor(GameData.intData[14]);
						break;
					}
					case 40: {
						GameFacade.setUnitDepth(world, GameData.currentEntity, 43200000);
						/* Pick a random value that selects the unit's pose. */
						final IntHashMap poseMap = GameData.values;
						final int poseKey = GameData.currentId;
						// setRange must come before each nextValue call, because the range is
						// shared state in Routes.
						Routes.setRange(1152000L);
						final int pose = (int) Routes.nextValue();
						// The random value is stored in the sprite's map entry, replacing the 0
						// written by initSpriteState, and the checks below read it back from
						// there.
						poseMap.put(poseKey, new Integer(pose));
						GameFacade.addAction(8, GameData.currentId, GameData.currentEntity.id, 1500, true);
						// The four pose bands split 1152000 into quarters of 288000, which is 100
						// × 2880.
						if (((Integer)GameData.values.get(GameData.currentId)).intValue() < 288000L) {
							GameData.currentEntity = world.getSprite(GameData.currentId);
							GameFacade.setUnitAnimation(world, GameData.currentEntity, 3);
							GameFacade.playSound(0, 40, 0, false);
						}
						if (((Integer)GameData.values.get(GameData.currentId)).intValue() > 288000L && ((Integer)GameData.values.get(GameData.currentId)).intValue() <= 576000L) {
							GameData.currentEntity = world.getSprite(GameData.currentId);
							GameFacade.setUnitAnimation(world, GameData.currentEntity, 16);
							GameFacade.playSound(1, 40, 0, false);
						}
						if (((Integer)GameData.values.get(GameData.currentId)).intValue() > 576000L && ((Integer)GameData.values.get(GameData.currentId)).intValue() <= 864000L) {
							GameData.currentEntity = world.getSprite(GameData.currentId);
							GameFacade.setUnitAnimation(world, GameData.currentEntity, 17);
							GameFacade.playSound(1, 40, 0, false);
						}
						if (((Integer)GameData.values.get(GameData.currentId)).intValue() > 864000L) {
							GameData.currentEntity = world.getSprite(GameData.currentId);
							GameFacade.setUnitAnimation(world, GameData.currentEntity, 18);
							GameFacade.playSound(0, 40, 0, false);
						}
						/* Pick a random value that selects the unit's movement. */
						final IntHashMap movementMap = GameData.values;
						final int movementKey = GameData.currentId;
						// With a range of 576000, only the lower two movement bands can be
						// reached.
						Routes.setRange(576000L);
						final int movement = (int) Routes.nextValue();
						movementMap.put(movementKey, new Integer(movement));
						if (((Integer)GameData.values.get(GameData.currentId)).intValue() < 288000L) {
							GameFacade.setUnitPosition(GameData.currentEntity = world.getSprite(GameData.currentId), -288000, 316800);
							final Actor actor = GameData.currentEntity;
							Routes.setRange(2304000L);
							// The offset's second part is centred on zero: it is -1152000 plus a
							// draw from a range of 2304000, which is twice 1152000.
							GameFacade.setUnitSpeed(actor, 1152000, (int) (-1152000L + Routes.nextValue()));
						}
						if (((Integer)GameData.values.get(GameData.currentId)).intValue() > 288000L && ((Integer)GameData.values.get(GameData.currentId)).intValue() <= 576000L) {
							final Actor actor = GameData.currentEntity = world.getSprite(GameData.currentId);
							Routes.setRange(2304000L);
							GameFacade.setUnitSpeed(actor, -1152000, (int) (-1152000L + Routes.nextValue()));
							GameFacade.setUnitPosition(GameData.currentEntity, 691200, 316800);
							GameFacade.setUnitY(GameData.currentEntity, 2);
						}
						break;
					}
					case 42: {
						GameFacade.setUnitPosition(GameData.currentEntity, (int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L), 0);
						break;
					}
					case 52: {
						// The second coordinate applies the same scaling to the column offset and
						// then subtracts 72000, which is 25 × 2880.
						GameFacade.setUnitPosition(GameData.currentEntity, (int) (345600L - 2880L * Routes.getWidth(world, GameData.currentId) / 5760L), (int) (576000L - 2880L * Routes.getHeight(world, GameData.currentId) / 5760L - 72000L));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
		/* Restore user defined properties. */
		GameData.currentId = savedCurrentId;
		GameData.targetId = backupTargetId;
		GameData.activeGroup = backupActiveGroup;
	}
	
	/**
	 * Initializes sprite-specific state data.
	 * <p>
	 * This method prepares the state maps required by
	 * different sprite types.
	 * </p>
	 * 
	 * @param type The sprite type identifier
	 * @param id The sprite instance identifier
	 */
	public static final void initSpriteState(short type, int id) {
		/* Obtain and preserve user defined properties to restore them at the end of this method. */
		final int savedCurrentId = GameData.currentId;
		/* Apply type-specific initialization scripts. */
		GameData.currentId = id;
		// Every type that gets state here must get the matching removals in resetSpriteState, or
		// the map entries outlive the sprite.
		switch (type) {
			case 1: {
				GameData.values.put(id, new Integer(0));
				break;
			}
			case 5: {
				GameData.values.put(id, new Integer(0));
				break;
			}
			case 6: {
				GameData.values.put(id, new Integer(0));
				break;
			}
			case 8: {
				// Type 8 starts at one 2880 step rather than at 0.
				GameData.values.put(id, new Integer(2880));
				break;
			}
			case 11: {
				GameData.values.put(id, new Integer(0));
				break;
			}
			case 12: {
				GameData.values.put(id, new Integer(0));
				// Each IndexedList created here is tied to the current game world.
				GameData.secondaryData.put(id, new IndexedList(HeartsGameScreen.current.gameWorld));
				GameData.tertiaryData.put(id, new IndexedList(HeartsGameScreen.current.gameWorld));
				break;
			}
			case 14: {
				GameData.values.put(id, new Integer(0));
				GameData.tertiaryData.put(id, new Integer(0));
				GameData.secondaryData.put(id, new Integer(0));
				break;
			}
			case 19: {
				GameData.values.put(id, new Integer(0));
				break;
			}
			case 20: {
				GameData.tertiaryData.put(id, new IndexedList(HeartsGameScreen.current.gameWorld));
				break;
			}
			case 21: {
				GameData.tertiaryData.put(id, new IndexedList(HeartsGameScreen.current.gameWorld));
				GameData.secondaryData.put(id, new Integer(0));
				break;
			}
			case 27: {
				GameData.values.put(id, new Integer(0));
				break;
			}
			case 28: {
				GameData.values.put(id, new Integer(0));
				// Type 28 starts its tertiary entry at minus one 2880 step.
				GameData.tertiaryData.put(id, new Integer(-2880));
				break;
			}
			case 33: {
				GameData.values.put(id, new Integer(0));
				GameData.secondaryData.put(id, new IndexedList(HeartsGameScreen.current.gameWorld));
				break;
			}
			case 34: {
				GameData.values.put(id, new Integer(0));
				break;
			}
			case 35: {
				GameData.values.put(id, new Integer(0));
				break;
			}
			case 37: {
				GameData.values.put(id, new Integer(0));
				GameData.tertiaryData.put(id, new Integer(0));
				break;
			}
			case 38: {
				GameData.values.put(id, new Integer(0));
				break;
			}
			case 39: {
				GameData.tertiaryData.put(id, new IndexedList(HeartsGameScreen.current.gameWorld));
				break;
			}
			case 40: {
				GameData.values.put(id, new Integer(0));
				break;
			}
			case 44: {
				GameData.values.put(id, new Integer(0));
				break;
			}
			case 51: {
				GameData.values.put(id, new Integer(0));
				GameData.tertiaryData.put(id, new Integer(0));
				break;
			}
			default: {
				break;
			}
		}
		/* Restore user defined properties. */
		GameData.currentId = savedCurrentId;
	}
	
	/**
	 * Decodes a compressed region definition into an array of sprite IDs.
	 * 
	 * <p>Region definitions are encoded as arrays of shorts with format:</p>
	 * <ol>
	 *   <li>First element: Number of sprites</li>
	 *   <li>Subsequent elements: Sprite creation parameters</li>
	 * </ol>
	 * <p>
	 * Each sprite definition begins with a marker:
	 * </p>
	 * <ul>
	 *   <li>0: Basic sprite (type, then one unused entry)</li>
	 *   <li>2: Sprite variant (type, x, y, depth, flip, grid flag)</li>
	 *   <li>3: Full sprite (type, x, y, depth, flip, animation, grid flag)</li>
	 * </ul>
	 * 
	 * @param definition The region definition array
	 * @return Array of sprite IDs for the loaded entities
	 * @throws RuntimeException if the definition is invalid
	 */
	private static int[] decodeSpriteIds(short[] definition) {
		int[] arr;
		// Fewer than three entries cannot hold the count plus even the shortest record, so an
		// empty array is returned and nothing is created.
		if (definition.length < 3) {
			/* Too short to hold any sprite. */
			arr = new int[0];
		} else {
			/* Decode the region definition. */
			arr = new int[definition[0]];
			int count = 0;
			// i is advanced only inside the cases, and count goes up once per record.
			for (int i = 1; i < definition.length; ++count) {
				switch (definition[i]) {
					case 0: {
						/* Basic sprite. */
						final int type = definition[++i];
						arr[count] = createBasicSprite(type);
						// A basic record takes three entries: the marker, the type and one unused
						// entry. From the type, += 2 lands on the next marker.
						i += 2;
						break;
					}
					case 2: {
						/* Sprite variant. */
						final int variant = definition[++i];
						final int sx = definition[++i];
						final int sy = definition[++i];
						final int depth = definition[++i];
						final int flip = definition[++i];
						final int grid = definition[++i];
						// Positions and depths are stored in units and multiplied by 2880; for
						// example, 5 becomes 14400. Flags are true only when they equal 1.
						arr[count] = createSpriteVariant(variant, sx * 2880, sy * 2880, depth * 2880, flip == 1, grid == 1);
						// A variant record takes seven entries, marker included.
						++i;
						break;
					}
					case 3: {
						/* Regular sprite. */
						final int type = definition[++i];
						final int sx = definition[++i];
						final int sy = definition[++i];
						final int depth = definition[++i];
						final int flip = definition[++i];
						final int animation = definition[++i];
						final int grid = definition[++i];
						// A full record takes eight entries. The sixth value, animation, is passed
						// through without scaling.
						arr[count] = createSprite(type, sx * 2880, sy * 2880, depth * 2880, flip == 1, animation, grid == 1);
						++i;
						break;
					}
					default: {
						// Any other marker stops the whole region load; sprites already created
						// stay in the world.
						throw new RuntimeException("Error: Invalid sprite collection definition");
					}
				}
			}
		}
		return arr;
	}
	
	/**
	 * Creates a sprite from its sprite data alone, without position.
	 * 
	 * @param type The sprite type identifier
	 * @return The ID of the created sprite, or -1 if creation failed
	 */
	private static int createBasicSprite(int type) {
		// Uses the same borrowing of GameData.targetId as the other factories.
		int spriteId = -1;
		int backupTargetId = GameData.targetId;
		GameData.targetId = -1;
		switch (type) {
			case -2: /* Placeholder type; no sprite is created. */ {
				break;
			}
			case 1: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[20]));
				break;
			}
			case 8: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[27]));
				break;
			}
			case 12: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[31]));
				break;
			}
			case 14: {
				GameData.targetId = spriteStore.addSprite(Actor.create(GameData.spriteGroups[34]));
				break;
			}
			default: {
				// Unknown types return -1 here and leave GameData.targetId at -1.
				return spriteId;
			}
		}
		/* Obtain and return the new sprite's identifier. */
		spriteId = GameData.targetId;
		GameData.targetId = backupTargetId;
		return spriteId;
	}

	/**
	 * Initializes region 12.
	 */
	public static final void initRegion12() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		// Regions 11 and 12 use a 300 by 500 world instead of 500 by 500.
		world.setBackground(Backgrounds.get(12));
		GameFacade.setWorldSize(300, 500);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[12];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply the sprite's grid data. */
				switch (i) {
					case 1: {
						// Here the grid goes onto the second sprite, not the first.
						world.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[13]);
						break;
					}
				}
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				switch (i) {
					case 0: {
						applyEntityScripts(GameData.targetId);
						break;
					}
					case 1: {
						applyEntityScripts(GameData.targetId);
						break;
					}
					case 2: {
						applyEntityScripts(GameData.targetId);
						break;
					}
				}
			}
		}
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}
	
	/**
	 * Removes sprite state data.
	 * <p>
	 * Used for cleanup when sprites are destroyed.
	 * </p>
	 * 
	 * @param type The sprite type identifier
	 * @param id The sprite instance identifier
	 */
	public static final void resetSpriteState(short type, int id) {
		// The removals must match what initSpriteState added for the same type.
		switch (type) {
			case 1: {
				GameData.values.remove(id);
				break;
			}
			case 5: {
				GameData.values.remove(id);
				break;
			}
			case 6: {
				GameData.values.remove(id);
				break;
			}
			case 8: {
				GameData.values.remove(id);
				break;
			}
			case 11: {
				GameData.values.remove(id);
				break;
			}
			case 12: {
				GameData.values.remove(id);
				// Removing keys that are absent is expected for sprites whose state was never set
				// up.
				GameData.secondaryData.remove(id);
				GameData.tertiaryData.remove(id);
				break;
			}
			case 14: {
				GameData.values.remove(id);
				GameData.tertiaryData.remove(id);
				GameData.secondaryData.remove(id);
				break;
			}
			case 19: {
				GameData.values.remove(id);
				break;
			}
			case 20: {
				GameData.tertiaryData.remove(id);
				break;
			}
			case 21: {
				GameData.tertiaryData.remove(id);
				GameData.secondaryData.remove(id);
				break;
			}
			case 27: {
				GameData.values.remove(id);
				break;
			}
			case 28: {
				GameData.values.remove(id);
				GameData.tertiaryData.remove(id);
				break;
			}
			case 33: {
				GameData.values.remove(id);
				GameData.secondaryData.remove(id);
				break;
			}
			case 34: {
				GameData.values.remove(id);
				break;
			}
			case 35: {
				GameData.values.remove(id);
				break;
			}
			case 37: {
				GameData.values.remove(id);
				GameData.tertiaryData.remove(id);
				break;
			}
			case 38: {
				GameData.values.remove(id);
				break;
			}
			case 39: {
				GameData.tertiaryData.remove(id);
				break;
			}
			case 40: {
				GameData.values.remove(id);
				break;
			}
			case 44: {
				GameData.values.remove(id);
				break;
			}
			case 51: {
				GameData.values.remove(id);
				GameData.tertiaryData.remove(id);
				break;
			}
			default: {
				break;
			}
		}
	}
	
	/**
	 * Initializes region 11.
	 */
	public static final void initRegion11() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		world.setBackground(Backgrounds.get(11));
		GameFacade.setWorldSize(300, 500);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[11];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply the sprite's grid data. */
				switch (i) {
					case 1: {
						world.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[12]);
						break;
					}
				}
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				switch (i) {
					case 0: {
						applyEntityScripts(GameData.targetId);
						break;
					}
					case 1: {
						applyEntityScripts(GameData.targetId);
						break;
					}
				}
			}
		}
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}
	
	/**
	 * Initializes region 10.
	 */
	public static final void initRegion10() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		world.setBackground(Backgrounds.get(10));
		GameFacade.setWorldSize(500, 500);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[10];
			final int[] arr = decodeSpriteIds(definition);
			// This pass only sets targetId and currentId and applies no grid data.
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Identify and process the sprite. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				if (i >= 0 && i <= 66) {
					applyEntityScripts(GameData.targetId);
				}
			}
		}
		// Regions 3 to 10 play this sound after their scripts have run and before the refresh.
		GameFacade.playSound(5,Integer.MAX_VALUE, 1, true);
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}

	/**
	 * Initializes region 9.
	 */
	public static final void initRegion9() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		world.setBackground(Backgrounds.get(9));
		GameFacade.setWorldSize(500, 500);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[9];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Identify and process the sprite. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				if (i >= 0 && i <= 56) {
					applyEntityScripts(GameData.targetId);
				}
			}
		}
		GameFacade.playSound(5,Integer.MAX_VALUE, 1, true);
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}

	/**
	 * Initializes region 8.
	 */
	public static final void initRegion8() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		world.setBackground(Backgrounds.get(8));
		GameFacade.setWorldSize(500, 500);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[8];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Identify and process the sprite. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				if (i >= 0 && i <= 56) {
					applyEntityScripts(GameData.targetId);
				}
			}
		}
		GameFacade.playSound(5,Integer.MAX_VALUE, 1, true);
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}

	/**
	 * Initializes region 7.
	 */
	public static final void initRegion7() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		world.setBackground(Backgrounds.get(7));
		GameFacade.setWorldSize(500, 500);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[7];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Identify and process the sprite. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				if (i >= 0 && i <= 63) {
					applyEntityScripts(GameData.targetId);
				}
			}
		}
		GameFacade.playSound(5,Integer.MAX_VALUE, 1, true);
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}

	/**
	 * Initializes region 6.
	 */
	public static final void initRegion6() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		world.setBackground(Backgrounds.get(6));
		GameFacade.setWorldSize(500, 500);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[6];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Identify and process the sprite. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				if (i >= 0 && i <= 44) {
					applyEntityScripts(GameData.targetId);
				}
			}
		}
		GameFacade.playSound(5,Integer.MAX_VALUE, 1, true);
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}

	/**
	 * Initializes region 5.
	 */
	public static final void initRegion5() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		world.setBackground(Backgrounds.get(5));
		GameFacade.setWorldSize(500, 500);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[5];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Identify and process the sprite. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				if (i >= 0 && i <= 41) {
					applyEntityScripts(GameData.targetId);
				}
			}
		}
		GameFacade.playSound(5,Integer.MAX_VALUE, 1, true);
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}

	/**
	 * Initializes region 4.
	 */
	public static final void initRegion4() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		world.setBackground(Backgrounds.get(4));
		GameFacade.setWorldSize(500, 500);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[4];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Identify and process the sprite. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				if (i >= 0 && i <= 44) {
					applyEntityScripts(GameData.targetId);
				}
			}
		}
		GameFacade.playSound(5,Integer.MAX_VALUE, 1, true);
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}

	/**
	 * Initializes region 3.
	 */
	public static final void initRegion3() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		world.setBackground(Backgrounds.get(3));
		GameFacade.setWorldSize(500, 500);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[3];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Identify and process the sprite. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				if (i >= 0 && i <= 44) {
					applyEntityScripts(GameData.targetId);
				}
			}
		}
		GameFacade.playSound(5,Integer.MAX_VALUE, 1, true);
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}

	/**
	 * Initializes region 2.
	 */
	public static final void initRegion2() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		world.setBackground(Backgrounds.get(2));
		GameFacade.setWorldSize(240, 400);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[2];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply the sprite's grid data. */
				switch (i) {
					// The first three sprites each get their own grid table before any script
					// runs.
					case 0: {
						world.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[9]);
						break;
					}
					case 1: {
						world.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[10]);
						break;
					}
					case 2: {
						world.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[11]);
						break;
					}
				}
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				switch (i) {
					case 0: {
						applyEntityScripts(GameData.targetId);
						break;
					}
					case 1: {
						applyEntityScripts(GameData.targetId);
						break;
					}
					case 2: {
						applyEntityScripts(GameData.targetId);
						break;
					}
				}
			}
		}
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}

	/**
	 * Initializes region 1.
	 */
	public static final void initRegion1() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		world.setBackground(Backgrounds.get(1));
		GameFacade.setWorldSize(500, 500);
		GameFacade.setBackgroundColor(-1);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[1];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply the sprite's grid data. */
				switch (i) {
					case 0: {
						world.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[8]);
						break;
					}
				}
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				switch (i) {
					case 0: {
						applyEntityScripts(GameData.targetId);
						break;
					}
				}
			}
		}
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}

	/**
	 * Initializes region 0.
	 */
	public static final void initRegion0() {
		/* Initialise base state. */
		final SpriteWorld world = HeartsGameScreen.current.gameWorld;
		// Region 0 sets no background and uses a different background colour from every other region.
		GameFacade.setWorldSize(240, 400);
		GameFacade.setBackgroundColor(0xFF000000);
		GameFacade.resetViewX(world);
		GameFacade.resetViewY(world);
		/* Decode the region definition. */
		{
			final short[] definition = GameData.levels[0];
			final int[] arr = decodeSpriteIds(definition);
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply the sprite's grid data. */
				switch (i) {
					case 1: {
						world.getSpriteLayer(GameData.targetId).loadRecords(GameData.intGrids[7]);
						break;
					}
				}
			}
			for (int i = 0; i < arr.length; ++i) {
				/* Obtain the sprite's identifer. */
				GameData.targetId = GameData.currentId = arr[i];
				/* Apply type-specific startup scripts. */
				switch (i) {
					case 0: {
						applyEntityScripts(GameData.targetId);
						break;
					}
					case 1: {
						applyEntityScripts(GameData.targetId);
						/* Disable relative positioning for this sprite. */
						GameFacade.setUnitRelative(GameData.currentEntity = world.getSprite(GameData.currentId), false);
						break;
					}
				}
			}
		}
		/* Finish loading the region into memory. */
		HeartsGameScreen.current.refreshScreen();
	}
}
