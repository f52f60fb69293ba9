/*
 * Loads and caches the game's resources and drives sound playback. init stores the context,
 * decrypts the string table, resets the sound slots and copies sound assets into local files.
 * initResources then picks data tables for the current display size and builds the sprite,
 * animation and level tables that the getters read. Textures are reference-counted in a map, and
 * freeMemory disposes the least recently touched unreferenced ones under a memory budget. Eight
 * MediaPlayer slots share parallel arrays guarded by lock; claimSlot binds a sound to a slot,
 * queueSound starts it on an active position, and pauseAll and resumeAll save and replay playback
 * as pending events.
 */
package platforms.engine;

import app.engine.Display;
import app.LoadingScreen;
import app.core.Actor;
import app.core.PixelMask;
import app.core.GameData;
import app.core.IntHashMap;
import app.core.IntHashMapEnumerator;
import app.core.IntList;
import app.core.RecordStore;
import app.core.SceneLayer;
import app.ui.TileGrid;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Debug;
import android.os.PowerManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import platforms.Android.AnimatedSprite;
import platforms.Android.SolonGame;
import platforms.Android.tools.EvictingMap;
import platforms.Android.tools.QuadBatch;
import platforms.Android.tools.ShapeMesh;
import platforms.Android.tools.Texture;

public final class ResourceManager {
	
	/**
	 * Channel numbers: they index channelLimit and are the values stored in priority[] and in
	 * pending events.
	 */
	static final int SFX = 0;
	static final int MUSIC = 1;
	
	/**
	 * Number of sound slots and active positions; slot indices are packed into the low byte of the
	 * ranking scores, so this must stay below 256.
	 */
	private static final int MAX_CHANNELS = 8;
	
	/**
	 * One pool per pooled class id 0 to 3, in the same order as the switch in obtainPooled.
	 */
	private static final Stack[] stackPools = new Stack[]{
		new Stack(), new Stack(), new Stack(), new Stack(),
	};
	
	/**
	 * Budget compared against memoryUsed; tryAllocate lowers it to three quarters of current use
	 * when a load fails on its first attempt.
	 */
	private static int memoryLimit = 13290700;
	
	/**
	 * Counts only sound bindings: tryBind adds soundInfo[id][4] and evictSlot subtracts the same
	 * amount.
	 */
	public static int memoryUsed = 0;
	private static boolean paused = false;
	
	/**
	 * Saved playback requests; pushEvent inserts at index 0 and pop takes from the end, so
	 * drainEvents sees the oldest event first.
	 */
	private static Stack pendingEvents = new Stack();
	/**
	 * Per-channel value that is both an on/off switch (zero makes queueSound store requests
	 * instead of playing) and the volume percentage passed to setVolume.
	 */
	private static int[] channelLimit = new int[2];

	/**
	 * Guards the slot arrays below and activeSlots.
	 */
	protected static final Object lock = new Object();
	/**
	 * The slot arrays are aliased by the fields below; priority sits at index 3 and inUse at index
	 * 4.
	 */
	private static final Object[] slotTemplates = new Object[]{
		new Object[MAX_CHANNELS],  // players
		new long[MAX_CHANNELS],  // lastUsed
		new int[MAX_CHANNELS],  // soundId
		new int[MAX_CHANNELS],	// priority
		
		new boolean[MAX_CHANNELS],	// inUse
		new boolean[MAX_CHANNELS],	// looped
		
		new int[MAX_CHANNELS]  // seekPosition
	};

	/**
	 * Holds MediaPlayer objects typed as Object and cast on each use; null means no player is
	 * bound.
	 */
	protected static final Object[] players = (Object[])slotTemplates[0];
	/**
	 * Long.MAX_VALUE means claimed but not started since, and the ranking code treats it as the
	 * largest idle time.
	 */
	private static long[] lastUsed = (long[])slotTemplates[1];
	/**
	 * The low 16 bits index soundInfo; -10 marks a slot with no sound bound.
	 */
	protected static final int[] soundIds = (int[])slotTemplates[2];
	
	protected static final boolean[] inUse = (boolean[])slotTemplates[4];
	private static int[] priority = (int[])slotTemplates[3];
	protected static final boolean[] looped = (boolean[])slotTemplates[5];
	protected static final int[] seekPositions = (int[])slotTemplates[6]; // start positions requested when playback began with a seek

	/**
	 * Per-sound rows: column 0 equal to 2 marks sounds handled as looping, column 1 names the
	 * asset file, and column 4 is both the memory cost and half the replay duration.
	 */
	private static int[][] soundInfo = GameData.intGrids[39];
	
	/**
	 * Maps each playing position to a slot index, with -2 for an empty position; queueSound and
	 * findVictim work with positions, not slots.
	 */
	private static int[] activeSlots = new int[MAX_CHANNELS];
	
	private static int[][] displayTable = null;
	
	/**
	 * Key 0 holds animation ids to load; key 1 is read by updateAnimations as flat (sound,
	 * channel) pairs.
	 */
	private static IntHashMap requestLists = new IntHashMap();
	/**
	 * Evicted first whenever freeMemory runs.
	 */
	private static EvictingMap meshCache = new EvictingMap(new SizeLimitedPool()); 
	private static final ResourceManager instance = new ResourceManager();
	
	/**
	 * Maps an image id to a CacheEntry holding the texture, its reference count and its
	 * last-touched time.
	 */
	private static final IntHashMap images = new IntHashMap();
	private static int loadCount = 0;
	
	/**
	 * Every texture created by loadImage, so flushListeners can invalidate all of them.
	 */
	private static Vector imageListeners = new Vector(1000);
	private static Vector updaters = new Vector(1000);
	private static LevelData[] levels = null;
	/**
	 * Set by init; copyAssets and ensureWakeLock need it.
	 */
	static Context context;
	
	/**
	 * Cells per sprite: each sprite maps to an IntHashMap keyed by frame,
	 * whose values are arrays of eight Cell objects.
	 */
	private static Hashtable cellMap = new Hashtable();
	
	/**
	 * Created on first use by ensureWakeLock and reused afterwards.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Filled by loadStrings during init; acquireImage uses entry 131 in its error message.
	 */
	public static String[] strings;
	
	/**
	 * These tables start empty and are replaced in initResources by the set that matches the
	 * display size.
	 */
	private static short[][] spriteParts;
	private static int[][] partCoords;
	private static short[][][] partRects;
	private static int[][] animationDefs;
	private static short[][] animationParts;
	
	private static int[][] tileMapInfo;
	private static int[][] segmentSets;
	private static int[][] tileSetInfo;
	private static int[][][] tileTables;
	private static short[][][] segmentCoords;
	private static int[][][] tileGrid;
	private static int[][] fontInfo;
	private static int[][][] fontGlyphs;
	
	/**
	 * Indexed by sprite part number; animation frames point into this array.
	 */
	private static Sprite[] parts;
	/**
	 * Keyed by the packed id from the animation definitions, and only created when that table is
	 * not empty.
	 */
	private static IntHashMap animations;
    private static IntHashMap sequences;
	
	/**
	 * Stores the context, loads the strings, resets the sound slots and
	 * copies the sound assets into local files.
	 * @param ctx = application context
	 */
	public static final void init(Context ctx) {
		context = ctx;
		ResourceManager.loadStrings();
		ResourceManager.clearSlots();
		// copyAssets also reads the saved volumes into channelLimit, so until init has run every
		// channel limit is zero and queueSound only stores requests.
		ResourceManager.copyAssets();
	}
	
	public static void removeImageListener(
			Texture texture) {
		imageListeners.remove(texture);
	}

	public static void addUpdater(
			QuadBatch batch) {
		updaters.add(batch);
	}

	public static void removeUpdater(
			QuadBatch batch) {
		updaters.remove(batch);
	}

	/**
	 * Returns null when the sprite, the frame or the rotation has not been stored yet; rotation
	 * indexes an eight-entry array, so it must be 0 to 7.
	 */
	public static PixelMask getCell(Sprite sprite, int frame, int rotation) {
		PixelMask cell = null;
		if (cellMap.containsKey(sprite)) {
			// cells are grouped by frame
			IntHashMap frames = (IntHashMap)cellMap.get(sprite);
			if (frames.containsKey(frame)) {
				cell = ((PixelMask[])frames.get(frame))[rotation];
			}
		}
		return cell;
	}

	/**
	 * Creates the per-sprite frame map and the eight-entry mask array on first use; a rotation
	 * outside 0 to 7 throws ArrayIndexOutOfBoundsException.
	 */
	public static void putCell(Sprite sprite, int frame, int rotation, 
			PixelMask cell) {
		// creates the cell map on demand
		IntHashMap frames;
		if (cellMap.containsKey(sprite)) {
			frames = (IntHashMap)cellMap.get(sprite);
		} else {
			cellMap.put(sprite, frames = new IntHashMap());
		}
		PixelMask[] masks;
		if (frames.containsKey(frame)) {
			masks = (PixelMask[])frames.get(frame);
		} else {
			frames.put(frame, masks = new PixelMask[8]);
		}
		masks[rotation] = cell;
	}
	
	/**
	 * Inserting at the front while drainEvents pops from the back lets drainEvents push kept
	 * events back without meeting them again in the same pass.
	 */
	private static void pushEvent(Stopwatch event) {
		pendingEvents.insertElementAt(event, 0);
	}
	
	/**
	 * Pops a pooled instance or creates a new one, calling reset in both cases; clsid must be 0 to
	 * 3 because it indexes stackPools before the switch runs.
	 */
	public static final Updatable obtainPooled(int clsid) {
		Updatable instance;
		if (!stackPools[clsid].isEmpty()) {
			instance = (Updatable)stackPools[clsid].pop();
			instance.reset();
		} else {
			switch (clsid) {
			case 0:
				instance = new app.core.Node();
				instance.reset();
				break;
			case 1:
				instance = new AnimatedSprite();
				instance.reset();
				break;
			case 2:
				instance = new Actor();
				instance.reset();
				break;
			case 3:
				instance = new SceneLayer();
				instance.reset();
				break;
			default:
				throw new IllegalArgumentException(
						"I don't pool objects of type: " + clsid);
			}
		}
		return instance;
	}
	
	/**
	 * Null models are ignored, and each pool keeps at most 20 entries, so extra models are
	 * dropped; the model is reset when it is next obtained, not here.
	 */
	public static final void recycle(Updatable model, int clsid) {
		if (model != null && stackPools[clsid].size() < 20) {
			stackPools[clsid].push(model);
		}
	}
	
	/**
	 * Returns the texture of the given image, loading it if needed, and
	 * holds one more reference to it.
	 */
	public static final Texture acquireImage(short imgId, String category) {
		CacheEntry entry = (CacheEntry)images.get(imgId);
		if (entry != null && entry.texture != null) {
			// A cached texture just gains a reference; otherwise loadImage with caching true
			// creates the entry with refCount 1, so two acquires give refCount 2 until
			// releaseImage decrements it.
			entry.refCount++;
		} else {
			loadImage(imgId, category, true);
			entry = (CacheEntry)images.get(imgId);
			if (entry == null || entry.texture == null) {
				throw new IllegalArgumentException("ERROR: ResourceManager "
						+ strings[131] + " " + (int)imgId);
			}
		}
		// Refreshing the timestamp puts this image last in freeMemory's oldest-first eviction.
		entry.timestamp = System.currentTimeMillis();
		return entry.texture;
	}
	
	/**
	 * Builds the path from category and id, so image 12 in "images" becomes "/images/12.png";
	 * entries made with caching false start at refCount 0, so freeMemory may dispose them at any
	 * time.
	 */
	private static final void loadImage(short imgId, String category
			, boolean caching) {
		
		CacheEntry entry = (CacheEntry)images.get(imgId);
		if (entry == null) {
			String path = "/" + category + "/" + (int)imgId + ".png";
			Texture texture;
			try {
                texture = Texture.load(path);
				texture.bind();
			} catch (IOException e) {
				throw new RuntimeException(
						"Can't load image " + (int)imgId);
			}
			// Registered so flushListeners can invalidate it later.
			addImageListener(texture);
			if (caching) {
				images.put(imgId, new CacheEntry(texture, 1));
			} else {
				images.put(imgId, new CacheEntry(texture, 0));
			}
		} else {
			entry.timestamp = System.currentTimeMillis();
			// An existing entry gains a reference only when caching is requested.
			if (caching) entry.refCount++;
		}
	}
	
	/**
	 * Disposes every cached texture whatever its reference count, then empties the map.
	 */
	public static void releaseAllImages() {
		Enumeration cached = images.elements();
		while (cached.hasMoreElements()) {
			CacheEntry entry = (CacheEntry)cached.nextElement();
			entry.texture.dispose();
		}
		images.clear();
	}
	
	/**
	 * Resets the cache state of every sprite part, so initResources must have built parts first;
	 * it also empties the cell masks and the object pools.
	 */
	public static void clearCaches() {
		meshCache.clear();
		Sprite[] all = parts;
		int length = all.length;
		for (int i = 0; i < length; i++) {
			all[i].cacheState = 0;
		}
		cellMap.clear();
		clearQueues();
	}
	
	/**
	 * Releases every bound player first, then under the lock marks those slots unbound and empties
	 * the active positions; unlike clearSlots it keeps inUse, priority, looped and the pending
	 * events.
	 */
	public static final void resetSlots() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) releaseSlot(i);
		}
		synchronized (lock) {
			for (int i = 0; i < players.length; i++) {
				if (soundIds[i] != -10) {
					players[i] = null;
					soundIds[i] = -10;
					lastUsed[i] = Long.MAX_VALUE;
				}
			}
			for (int i = 0; i < activeSlots.length; i++) {
				activeSlots[i] = -2;
			}
		}
	}
	
	/**
	 * Full reset: priority -2 lets every slot pass the priority tests in findSlot and rankSlots
	 * for any channel.
	 */
	public static final void clearSlots() {
		synchronized (lock) {
			for (int i = 0; i < players.length; i++) {
				players[i] = null;
				inUse[i] = false;
				priority[i] = -2;
				looped[i] = false;
				soundIds[i] = -10;
				lastUsed[i] = Long.MAX_VALUE;
			}
			for (int i = 0; i < activeSlots.length; i++) {
				activeSlots[i] = -2;
			}
			pendingEvents.removeAllElements();
		}
	}
	
	private static void releaseSlot(int slotId) {
		releasePlayer(slotId);
	}
	
	/**
	 * Only decrements the count; the texture stays cached until freeMemory finds it unreferenced,
	 * and an unknown id is ignored.
	 */
	public static void releaseImage(short index) {
		CacheEntry entry = (CacheEntry)images.get(index);
		if (entry != null) entry.refCount--;
	}
	
	/**
	 * Column 0 of a font's info row is its image id, loaded without taking a reference.
	 */
	public static final void loadFonts(short[] fonts) {
		for (short font : fonts) {
			loadImage((short)getFontInfo(font)[0] 
			         , "fonts", false);
		}
	}

	private static void addImageListener(
			Texture listener) {
		imageListeners.add(listener);
	}
	
	/**
	 * Each pass of the outer loop scans all images for the oldest unreferenced one and disposes
	 * it; the loop ends when no image qualifies.
	 */
	private static void freeMemory(boolean reclaim, int margin) {
		// expand margin 5%, in case a second allocation occurs before GC
		margin = (margin * 21) / 20;
		loadCount++;
		CacheEntry entry = null;
		int id = -1;
		// let the mesh cache evict what it can first
		meshCache.evict();
		// Disposing images does not change memoryUsed, so while the budget is exceeded or reclaim
		// is set the loop keeps going until no image qualifies.
		while (reclaim
				|| memoryUsed >= memoryLimit
				|| Debug.getNativeHeapFreeSize() < margin) {
			int index = -1;
			entry = null;
			for (IntHashMapEnumerator keys = images.keys(); ;) {
				if (keys.hasMoreElements()) {
					index = keys.nextKey();
					CacheEntry candidate = (CacheEntry)images.get(index);
					// can't dispose of referenced images
					if (candidate.refCount > 0) continue;
					// images with negative ids are kept for a second after use
					if (index < 0) {
						if (System.currentTimeMillis() - candidate.timestamp < 1000) {
							continue;
						}
					}
					if (entry == null || candidate.timestamp < entry.timestamp) {
						entry = candidate;
						id = index;
					}
					// In reclaim mode the scan takes the first eligible image rather than the
					// oldest, since every eligible image will be removed anyway.
					if (reclaim && entry != null) {
						break;
					}
				} else {
					break;
				}
			}
			// When nothing qualifies the loop stops, even if memory is still short.
			if (entry != null) {
				images.remove(id);
				entry.texture.dispose();
			} else {
				break;
			}
		}
	}
	
	/**
	 * Invalidates every loaded texture, marks every registered quad batch dirty and clears the
	 * shape and font caches.
	 */
	public static void flushListeners() {
		for (Texture texture : (Vector<Texture>)imageListeners) {
			texture.invalidate();
		}
		for (QuadBatch updater
				: (Vector<QuadBatch>)updaters) {
			updater.markDirty();
		}
		ShapeMesh.clearCaches();
		Font.clearCaches();
	}
	
	/**
	 * Release all of the currently pooled objects.
	 */
	private static void clearQueues() {
		for (int i = 0; i < stackPools.length; i++) {
			stackPools[i].removeAllElements();
		}
	}

	/**
	 * Local file name for a sound index, so index 3 gives "sound-3"; copyAssets writes under this
	 * name.
	 */
	static String soundName(int index) {
		return "sound-" + index;
	}
	
	/**
	 * Only queues the ids; updateAnimations does the loading.
	 */
	public static final void requestAnimations(int[] array) {
		getRequestList().addAll(array);
	}
	
	private static final IntList getRequestList() {
		IntList animationRequests;
		if (!requestLists.containsKey(0)) {
			requestLists.put(0, animationRequests = new IntList());
		} else {
			animationRequests = (IntList)requestLists.get(0);
		} 
		return animationRequests;
	}
	
	/**
	 * Layout: an 8-byte multiplier, an 8-byte addend, a 1-byte shift and an 8-byte seed form a
	 * 25-byte plain header. Each later byte is XORed with bits of a linear congruential state
	 * advanced once per byte. The decrypted body is a count, a length-prefixed charset name, then
	 * count length-prefixed strings.
	 */
	private static final void loadStrings() {
		try {
			byte[] binary = SolonGame.readAsset("/data/strings.bin");
			DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(binary));
			long multiplier = dis.readLong(), addend = dis.readLong();
			int shift = dis.readByte(), mask = 0xFF;
			// the 25-byte header is stored unencrypted
			long seed = dis.readLong();
			for (int i = 25; i < binary.length; i++) {
				seed = seed * multiplier + addend;
				binary[i] ^= (seed >> shift) & mask;
			}
			DataInputStream input = new DataInputStream(
					new ByteArrayInputStream(binary));
			// The first 25 bytes were left unchanged by the XOR pass, so they are skipped here.
			input.skip(25);
			short header = input.readShort();
			short length = input.readShort();
			byte[] temp = new byte[length];
			input.read(temp);
			String encoding = new String(temp, "ISO8859_1");
			strings = new String[header];
			for (short i = 0; i < header; i++) {
				length = input.readShort();
				temp = new byte[length];
				input.read(temp);
				strings[i] = new String(temp, encoding);
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot file strings file: "
					+ "/data/strings.bin");
		}
	}
	
	/**
	 * Every table is first reset to empty and then replaced when the display is 192x320, 288x480
	 * or 480x800; any other size leaves all tables empty. Display.width and Display.height must be
	 * set before this runs.
	 */
	public static final void initResources() {
		spriteParts = new short[0][];
		partCoords = new int[0][];
		partRects = new short[0][][];
		animationDefs = new int[0][];
		animationParts = new short[0][];
		tileMapInfo = new int[0][];
		segmentSets = new int[0][];
		tileSetInfo = new int[0][];
		tileTables = new int[0][][];
		segmentCoords = new short[0][][];
		tileGrid = new int[0][][];
		fontInfo = new int[0][];
		fontGlyphs = new int[0][][];
		if (Display.width == 192 && Display.height == 320) {
			tileMapInfo = GameData.intGrids[37];
		}
		if (Display.width == 192 && Display.height == 320) {
			segmentSets = GameData.intGrids[35];
		}
		if (Display.width == 192 && Display.height == 320) {
			tileSetInfo = GameData.intGrids[36];
		}
		if (Display.width == 192 && Display.height == 320) {
			segmentCoords = GameData.shortTableSets[5];
		}
		if (Display.width == 192 && Display.height == 320) {
			tileTables = GameData.intTableSets[8];
		}
		if (Display.width == 288 && Display.height == 480) {
			tileMapInfo = GameData.intGrids[34];
		}
		if (Display.width == 288 && Display.height == 480) {
			segmentSets = GameData.intGrids[32];
		}
		if (Display.width == 288 && Display.height == 480) {
			tileSetInfo = GameData.intGrids[33];
		}
		if (Display.width == 288 && Display.height == 480) {
			segmentCoords = GameData.shortTableSets[4];
		}
		if (Display.width == 288 && Display.height == 480) {
			tileTables = GameData.intTableSets[7];
		}
		if (Display.width == 480 && Display.height == 800) {
			tileMapInfo = GameData.intGrids[31];
		}
		if (Display.width == 480 && Display.height == 800) {
			segmentSets = GameData.intGrids[29];
		}
		if (Display.width == 480 && Display.height == 800) {
			tileSetInfo = GameData.intGrids[30];
		}
		if (Display.width == 480 && Display.height == 800) {
			segmentCoords = GameData.shortTableSets[3];
		}
		if (Display.width == 480 && Display.height == 800) {
			tileTables = GameData.intTableSets[6];
		}
		if (Display.width == 192 && Display.height == 320) {
			spriteParts = GameData.shortTables[5];
		}
		if (Display.width == 192 && Display.height == 320) {
			partCoords = GameData.intGrids[27];
		}
		if (Display.width == 192 && Display.height == 320) {
			partRects = GameData.shortTableSets[2];
		}
		if (Display.width == 192 && Display.height == 320) {
			animationDefs = GameData.intGrids[28];
		}
		if (Display.width == 192 && Display.height == 320) {
			animationParts = GameData.shortTables[4];
		}
		if (Display.width == 288 && Display.height == 480) {
			spriteParts = GameData.shortTables[3];
		}
		if (Display.width == 288 && Display.height == 480) {
			partCoords = GameData.intGrids[25];
		}
		if (Display.width == 288 && Display.height == 480) {
			partRects = GameData.shortTableSets[1];
		}
		if (Display.width == 288 && Display.height == 480) {
			animationDefs = GameData.intGrids[26];
		}
		if (Display.width == 288 && Display.height == 480) {
			animationParts = GameData.shortTables[2];
		}
		if (Display.width == 480 && Display.height == 800) {
			spriteParts = GameData.shortTables[1];
		}
		if (Display.width == 480 && Display.height == 800) {
			partCoords = GameData.intGrids[23];
		}
		if (Display.width == 480 && Display.height == 800) {
			partRects = GameData.shortTableSets[0];
		}
		if (Display.width == 480 && Display.height == 800) {
			animationDefs = GameData.intGrids[24];
		}
		if (Display.width == 480 && Display.height == 800) {
			animationParts = GameData.shortTables[0];
		}
		if (Display.width == 192 && Display.height == 320) {
			tileGrid = GameData.intTableSets[4];
		}
		if (Display.width == 192 && Display.height == 320) {
			fontInfo = GameData.intGrids[22];
		}
		if (Display.width == 192 && Display.height == 320) {
			fontGlyphs = GameData.intTableSets[5];
		}
		if (Display.width == 288 && Display.height == 480) {
			tileGrid = GameData.intTableSets[2];
		}
		if (Display.width == 288 && Display.height == 480) {
			fontInfo = GameData.intGrids[21];
		}
		if (Display.width == 288 && Display.height == 480) {
			fontGlyphs = GameData.intTableSets[3];
		}
		if (Display.width == 480 && Display.height == 800) {
			tileGrid = GameData.intTableSets[0];
		}
		if (Display.width == 480 && Display.height == 800) {
			fontInfo = GameData.intGrids[20];
		}
		if (Display.width == 480 && Display.height == 800) {
			fontGlyphs = GameData.intTableSets[1];
		}
		// buildTables must run before buildDescriptors and Font.initFonts, which rely on the
		// tables chosen above.
		buildTables();
		buildDescriptors();
		Font.initFonts();
		TileGrid.tilesetId = ResourceManager.loadTilesetId();
	}
	
	/**
	 * Goes through the level group, so buildDescriptors must have run.
	 */
	public static final int[][] getTileTable(int id) {
		return getGroup(id).tileTable;
	}
	
	/**
	 * Returns the raw tileMapInfo row; getGroup gives the converted form.
	 */
	public static final int[] getLevelData(int id) {
		return tileMapInfo[id];
	}
	
	public static final int[] getFontInfo(short font) {
		return fontInfo[font];
	}
	
	public static final int[][] getFontGlyphs(short font) {
		return fontGlyphs[font];
	}
	
	public static final int[][][] getTileGrid() {
		return tileGrid;
	}

	/**
	 * Returns the LevelData object for the specified level group ID.
	 * @param levelId = level group ID
	 * @return level group instance
	 */
	public static final LevelData getGroup(int levelId) {
		return levels[levelId];
	}
	/**
	 * Columns 0 to 3 and 5 to 7 of a tileMapInfo row go to LevelData, and column 4 is the number
	 * of tile sets.
	 */
	private static void buildDescriptors() {
		// tileSetInfo and segmentCoords are read in one sequence across all levels, taking
		// tileMapInfo[i][4] entries per level.
		levels = new LevelData[tileMapInfo.length];
		int index = 0;
		// With counts 2 and 3, level 0 takes rows 0 and 1 and level 1 takes rows 2 to 4.
		for (int i = 0; i < tileMapInfo.length; i++) {
			// convert source form to runtime form
			int size = tileMapInfo[i][4];
			TileSet[] descriptors = new TileSet[size];
			for (int j = 0; j < size; j++) {
				int[] info = tileSetInfo[index];
				descriptors[j] = new TileSet(
						info[0], info[1], (short)info[2], segmentCoords[index]);
				index++;
			}
			levels[i] = new LevelData(tileMapInfo[i][0], 
					tileMapInfo[i][1], tileMapInfo[i][2], 
					tileMapInfo[i][3], tileTables[i], 
					descriptors, segmentSets[i], tileMapInfo[i][5]
					, tileMapInfo[i][6], tileMapInfo[i][7]);
		}
	}
	
	/**
	 * Builds the sprite parts from seven columns plus a coordinate row and rectangle set per
	 * index, then the animations that reference those parts, then the sequences from a table that
	 * does not depend on the display size.
	 */
	private static final void buildTables() {
		short[][] partInfo = spriteParts;
		int[][] coords = partCoords;
		short[][][] rects = partRects;
		parts = new Sprite[partInfo.length];
		
		if (partInfo.length > 0) {
			for (int i = 0; i < partInfo.length; i++) {
				parts[i] = new Sprite(
					partInfo[i][0],
					coords[i],
					partInfo[i][1],
					partInfo[i][2],
					partInfo[i][3],
					partInfo[i][4],
					partInfo[i][5],
					partInfo[i][6],
					rects[i]
				);
			}
		}
		int[][] animationDefinition = animationDefs;
		short[][] animationSource = animationParts;
		if (animationDefinition.length > 0) {
			animations = new IntHashMap(animationDefinition.length);
			Sprite[] animatedFrames;
			for (int i = 0; i < animationDefinition.length; i++) {
				animatedFrames = null;
				// A row starting with -1 gives an animation with no frames.
				if (animationSource[i][0] != -1) {
					animatedFrames = new Sprite[animationSource[i].length];
					for (int j = 0; j < animatedFrames.length; j++) {
						animatedFrames[j] = parts[animationSource[i][j]];
					}
				}
				// The high 16 bits of the key are passed in, which getAnimation treats as the
				// index.
				Animation animation = new Animation(
					(animationDefinition[i][0] >> 16) & 0xFFFF
					, (short)animationDefinition[i][1]
					, (short)animationDefinition[i][2]
					, animatedFrames);
				
				animations.put(animationDefinition[i][0], animation);
			}
		}
		short[][] sequenceDefinition = GameData.shortTables[6];
		if (sequenceDefinition.length > 0) {
			sequences = new IntHashMap(sequenceDefinition.length);
			for (int i = 0; i < sequenceDefinition.length; i++) {
				platforms.engine.Texture sequence = 
						new platforms.engine.Texture(
								sequenceDefinition[i][0]
					, sequenceDefinition[i][1]
					, sequenceDefinition[i][2]
							);
				sequences.put(sequenceDefinition[i][0], sequence);
			}
		}
	}
	
	public static Animation getAnimation(int sequence, int index) {
		// Animation keys pack the index into the high 16 bits and the sequence into the low 16;
		// sequence 5, index 1 gives key 65541.
		return (Animation)animations.get(65536 * index + sequence);
	}
	
	public static platforms.engine.Texture getSequence(int index) {
		return (platforms.engine.Texture)sequences.get(index);
	}
	
	/**
	 * Takes column 2 of the first displayTable row matching the display width and height, or 0
	 * when no row matches.
	 */
	private static int loadTilesetId() {
		int defaultValue = 0;
		displayTable = GameData.intGrids[38];
		for (int i = 0; i < displayTable.length; i++) {
			if (displayTable[i][0] == Display.width
					&& displayTable[i][1] == Display.height
					) {
				defaultValue = displayTable[i][2];
				break;
			}
		}
		return defaultValue;
	}
	
	/**
	 * Loads the images of the requested animations and claims the requested
	 * sounds, reporting progress to the loading screen.
	 */
	public static final void updateAnimations() {
		// length counts the requested animations plus the sound pairs; after 2 of 4 steps the
		// progress passed is 2 * 100 * 2880 / 4 = 144000, computed in long so the product cannot
		// overflow an int. When length is 0 neither loop runs, so there is no division by zero.
		int progress = 0;
		int length;
		IntList animationRequests;
		if (requestLists.containsKey(0)) {
			animationRequests = (IntList)requestLists.get(0);
			length = animationRequests.count;
		} else {
			animationRequests = null;
			length = 0;
		}
		IntList soundRequests;
		if (requestLists.containsKey(1)) {
			soundRequests = (IntList)requestLists.get(1);
			length += soundRequests.count / 2;
		} else {
			soundRequests = null;
		}
		if (animationRequests != null) {
			for (int i = 0; i < animationRequests.count; i++) {
				Animation animation = 
						getAnimation(animationRequests.get(i), 0);
				// Each id must name an animation stored under index 0.
				if (animation == null) {
					throw new RuntimeException(animationRequests.get(i) + " is not a valid concrete animation identifier!");
				}
				if (animation.frames != null) {
					for (int j = 0; j < animation.frames.length; j++) {
						// Frames are loaded without taking references, so freeMemory may later
						// dispose them.
						loadImageFile(animation.frames[j].imageId);
					}
				}
				LoadingScreen.instance.setProgress((int)((long)(++progress * 100 * 2880) / length));
			}
			// Cleared so the next call only handles requests made after this one.
			animationRequests.clear();
		}
		if (soundRequests != null) {
			// entries are (sound, channel) pairs
			for (int i = 0; i < soundRequests.count; i += 2) {
				// Claims are made with captive false, so only slots that are idle and within the
				// channel's priority are considered.
				claimSlot(soundRequests.get(i), 
						soundRequests.get(i + 1), false);
				LoadingScreen.instance.setProgress((int)((long)(++progress * 100 * 2880) / length));
			}
			soundRequests.clear();
		}
	}
	
	private static void loadImageFile(short fileId) {
		loadImage(fileId, "images", false);
	}
	
	/**
	 * Copies each sound asset into a private local file named by soundName; a sound whose copy
	 * throws IOException is skipped and the loop goes on.
	 */
	private static final void copyAssets() {
		AssetManager assets = context.getAssets();
        for (int i = 0; i < soundInfo.length; i++) {
            try {
                InputStream input = assets.open(soundPath(i));
                FileOutputStream output = context.openFileOutput(soundName(i), Context.MODE_PRIVATE);
                byte[] temp = new byte[1024];
                while(input.available()>0) {
                	output.write(temp,0,input.read(temp));
                }
                output.close();
                input.close();
            }
            catch (IOException e) {
            }
        }
		// Volumes saved in the record store become the channel limits.
		channelLimit[SFX] = RecordStore.getEffectsVolume();
		channelLimit[MUSIC] = RecordStore.getMusicVolume();
	}
	
	/**
	 * With a column 1 value of 7 and a "/" separator this gives "sounds/7.bin".
	 */
	private static String soundPath(int index) {
		return "sounds" + File.separator
		       + soundInfo[index][1] + ".bin";
	}
	
	/**
	 * Pauses each active position that is playing and saves its sound, channel, looping flag and
	 * current position as a pending event, then empties the position. paused makes drainEvents
	 * resume from the saved position without adding the elapsed time.
	 */
	public static final void pauseAll() {
		synchronized (lock) {
			for (int i = 0; i < activeSlots.length; i++) {
				final int slotId = activeSlots[i];
				if (-2 != slotId && inUse[slotId] && players[slotId] != null) {
					int sound = soundIds[slotId];
					pausePlayer(slotId);
					Stopwatch event = new Stopwatch();
					event.resourceId = sound;
					event.channel = priority[slotId];
					event.looped = looped[slotId];
					event.position = getPlayerPosition(slotId);
					pushEvent(event);
					looped[slotId] = false;
					activeSlots[i] = -2;
				}
			}
			paused = true;
		}
	}
	
	private static void rewindPlayer(int slotId) {
		MediaPlayer player = (MediaPlayer)players[slotId];
		if (player != null) player.seekTo(0);
	}
	
	/**
	 * Returns -2 when no player is bound.
	 */
	private static int getPlayerPosition(int slotId) {
		return players[slotId] != null
			? ((MediaPlayer)players[slotId]).getCurrentPosition() 
					: -2;
	}
	
	/**
	 * Releases the player and returns the sound's memory cost to the budget, leaving the slot
	 * unbound with priority 0.
	 */
	private static void evictSlot(int index) {
		if (soundIds[index] != -10) {
			if (inUse[index] && players[index] != null) {
				inUse[index] = false;
			}
			int objectId = soundIds[index] & 0xFFFF;
			int duration = soundInfo[objectId][4] * 2;
			if (duration == 0) {
				duration = getPlayerDuration(index);
			}
			releasePlayer(index);
			memoryUsed -= soundInfo[objectId][4];
			soundIds[index] = -10;
			priority[index] = 0;
		}
	}
	
	private static int getPlayerDuration(
			int slotId) {
		return ((MediaPlayer)players[slotId]).getDuration();
	}
	
	/**
	 * Maps a 0 to 100 volume onto MediaPlayer's 0.0 to 1.0 range, so 75 becomes 0.75 on both
	 * sides; any error from the player is ignored.
	 */
	private static void setVolume(
			int slotId, int volume) {
		MediaPlayer player = (MediaPlayer)players[slotId];
		if (player != null) {
			float leftVolume = volume / 100F, 
				  rightVolume = volume / 100F;
			try {
				player.setVolume(leftVolume, rightVolume);
			} catch (Throwable out) {
			}
		}
	}

	/**
	 * Result 6 means a player was created and its cost is charged; result 5 also counts as
	 * success, with no charge.
	 */
	private static boolean tryBind(int defId, int index) {
		int result = bindPlayer(defId, index);
		if (result == 6) {
			memoryUsed += soundInfo[defId][4];
			return true;
		} else {
			return result == 5;
		}
	}
	
	/**
	 * Creates the player through tryAllocate with force set, so busy sound slots may be evicted;
	 * returns 6 when the slot now has a player and -7 otherwise.
	 */
	protected static final int bindPlayer(int definition,
			final int index) {
		tryAllocate(
				"bindPlayer(" + definition + ")"
				, soundInfo[definition][4]
				, new PlayerLoader(definition, index), true);
		return players[index] != null ? 6 : -7;
	}
	
	/**
	 * Runs the loader, freeing images and then sound slots between attempts
	 * while it fails.
	 * @return whether the loader eventually succeeded
	 */
	public static boolean tryAllocate(String tag, int size,
			Runnable loader, boolean force) {
		// Attempt 1 frees unreferenced images and attempt 2 frees images in reclaim mode. Attempt 3
		// evicts ranked sound slots (busy ones only when force is set), and the last attempt runs
		// the loader once more.
		int attempt = 1;
		while (true) {
			// When the budget is already exceeded the loader is not run in attempts 1 and 2, but
			// attempt 3 and the last attempt run it regardless of the budget.
			if (memoryUsed + size < memoryLimit) {
				try {
					loader.run();
					return true;
				} catch (Throwable error) {
					if (attempt == 1 && memoryUsed < memoryLimit) {
						// Example: a failure with 8000000 bytes in use lowers the limit to
						// 6000000.
						memoryLimit = memoryUsed * 3 / 4;
					}
				}
			}
			switch (attempt) {
			case 1:
				freeMemory(false, size * 4);
				break;
			case 2:
				freeMemory(true, size * 4);
				break;
			case 3: {
				// Candidates are slots of priority 1 or lower, or any idle slot, best victim
				// first.
				int[] ranked = rankSlots(1, false);
				int i = 0;
				while (i < ranked.length && ranked[i] != -2) {
					if (players[ranked[i]] != null) {
						if (!force && inUse[ranked[i]]) {
							i++;
							continue;
						}
						evictSlot(ranked[i]);
					}
					try {
						loader.run();
						return true;
					} catch (Throwable error) {
						i++;
					}
				}
				break;
			}
			default:
				try {
					loader.run();
					return true;
				} catch (Throwable error) {
					System.out.println("Cannot free enough memory for " + tag + " - giving up");
					return false;
				}
			}
			attempt++;
		}
	}
	
	/**
	 * Expects a bound player; callers ignore the returned -8.
	 */
	private static int releasePlayer(int slotId) {
		((MediaPlayer)players[slotId]).release();
		players[slotId] = null;
		return -8;
	}
	
	/**
	 * Returns the active position, not the slot, that a new sound should take over, or -2 when
	 * none can be used.
	 */
	private static int findVictim(int prio, boolean captive) {
		// empty active slots are candidates unless music is already playing
		boolean allowEmpty = true;
		if (captive) {
			int count = 0;
			for (int i = 0; i < activeSlots.length; i++) {
				if (activeSlots[i] != -2) {
					int slotId = activeSlots[i], 
						objectId = soundIds[slotId] & 0xFFFF;
					if (inUse[slotId] 
							&& soundInfo[objectId][0] == 2) {
						count++;
					}
				}
			}
			// If any looping sound is playing, a looping request may only replace another looping
			// position and never takes an empty one.
			allowEmpty = count <= 0;
		}
		long weight = -2, currentTime = System.currentTimeMillis(), slotWeight;
		for (int i = 0; i < MAX_CHANNELS; i++) {
			int slotId = activeSlots[i];
			if (slotId != -2) {
				int objectId = soundIds[slotId] & 0xFFFF;
				// Positions playing a higher-priority sound are skipped.
				if (priority[slotId] > prio && inUse[slotId]
						|| !allowEmpty && soundInfo[objectId][0] != 2) {
					continue;
				}
			} else if (!allowEmpty) {
				continue;
			}
			// Packs a victim score: bit 61 marks an empty active slot, the lower priority value
			// sets bits 59 and 60 and the idle time in milliseconds is masked to 21 bits at bit 8.
			// Example: priority 1 gives (3 - 1) & 3 = 2 in the priority field.
			slotWeight = allowEmpty && slotId == -2 ? 
					(1L << 61) : 0;
			if (slotId != -2) {
				slotWeight |= (long)(3 - priority[slotId] & 3) << 59;
				long lruFootprint = ((lastUsed[slotId] < Long.MAX_VALUE
						? (currentTime - lastUsed[slotId])
						: (2 << 20) - 1) & ((2 << 20) - 1));
				slotWeight |= lruFootprint << 8;
			}
			// the low byte holds the index of the active slot
			slotWeight |= i & 0xFF;
			// The highest score wins: empty positions first, then lower priority values, then the
			// longest idle time; a slot never started counts as the largest idle time of 2097151
			// ms.
			if (slotWeight > weight) {
				weight = slotWeight;
			}
		}
		return weight != -2 ? (int)(weight & 0xFF) : -2;
	}
	
	/**
	 * Bubble sort; unused entries are -2 and valid scores are never negative, so unused entries
	 * end up last.
	 */
	private static void sortDescending(long[] array) {
		boolean swapped;
		do {
			swapped = false;
			for (int i = 1; i < array.length; i++) {
				if (array[i - 1] < array[i]) {
					long temp = array[i - 1];
					array[i - 1] = array[i];
					array[i] = temp;
					swapped = true;
				}
			}
		} while (swapped);
	}
	
	/**
	 * Returns slot indices best eviction candidate first, padded with -2; only bound slots with
	 * priority at most prio, or not in use, qualify, and captive limits this to looping sounds.
	 */
	private static int[] rankSlots(int prio, boolean captive) {
		long[] fused = new long[MAX_CHANNELS];
		long currentTime = System.currentTimeMillis();
		for (int i = 0; i < MAX_CHANNELS; i++) {
			fused[i] = -2;
			if ( (priority[i] <= prio || !inUse[i])
					&& soundIds[i] != -10) {
				int objectId = soundIds[i] & 0xFFFF;
				if (captive && soundInfo[objectId][0] != 2) continue;
				long lruFootprint = lastUsed[i] < currentTime
						? (currentTime - lastUsed[i])
						: (2 << 20) - 1;
				// The priority field sits at bits 60 and 61, above the idle bit 59 and the LRU bits.
				long priorityFootprint = (long)(3 - priority[i] & 3) << 60;
				// the low byte holds the slot index
				fused[i] = priorityFootprint 
						| ((!inUse[i] ? 1L : 0L) << 59)
						| ((lruFootprint & ( (2 << 20) - 1)) << 8)
						| (i & 0xFF);
			}
		}
		sortDescending(fused);
		int[] result = new int[fused.length];
		for (int i = 0; i < fused.length; i++) {
			if (fused[i] == -2) {
				result[i] = -2;
			} else {
				result[i] = (int)(fused[i] & 0xFF);
			}
		}
		return result;
	}
	
	/**
	 * Returns the best slot to hold the given sound, or -2 if none fits.
	 */
	private static int findSlot(int prio, boolean captive, int sound) {
		// Non-captive requests need a slot that is idle and of priority at most prio; captive
		// requests accept a slot of priority at most prio even while it plays.
		int weight = -2;
		long tempWeight, weightMax = weight, 
				currentTime = System.currentTimeMillis();
		long lruFootprint;
		for (int i = 0; i < MAX_CHANNELS; i++) {
			if ((captive || priority[i] <= prio && !inUse[i])
					&& (!captive || priority[i] <= prio)) {
				tempWeight = 0;
				// An idle slot that already holds this sound scores highest (bit 61), so the sound
				// is reused instead of reloaded. Next come unbound slots (bit 60).
				if (captive 
						&& (soundIds[i] & 0xFFFF) == sound && !inUse[i]) {
					// Example: a captive request for sound 4 prefers an idle slot already holding
					// sound 4 over an unbound slot, because bit 61 outranks bit 60.
					tempWeight |= 1L << 61;
				}
				if (soundIds[i] == -10) {
					tempWeight |= 1L << 60;
				}
				// then the priority field at bits 58 and 59, above the LRU bits
				tempWeight |= (long)(3 - priority[i] & 3) << 58;
				// The idle time is capped at 20 bits here, 1048575 ms, against 21 bits in the
				// other rankings.
				lruFootprint = lastUsed[i] < currentTime
						? (currentTime - lastUsed[i])
						: (2 << 19) - 1;
				tempWeight |= (lruFootprint & ((2 << 19) - 1)) << 8;
				tempWeight |= i & 0xFF;
				weightMax = tempWeight > weightMax ? tempWeight : weightMax;
			}
		}
		if (weightMax != -2) {
			weight = (int)(weightMax & 0xFF);
		}
		return weight;
	}
	
	/**
	 * Returns -2 when the value is absent.
	 */
	private static int indexOf(int[] array, int sound) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == sound) return i;
		}
		return -2;
	}



	/**
	 * Returns the slot now holding the sound, idle with lastUsed Long.MAX_VALUE until queueSound
	 * starts it, or -2 when the channel limit is zero, no slot fits or binding fails. The priority
	 * parameter hides the field, hence the qualified writes.
	 */
	public static final int claimSlot(int sound, int priority, boolean captive) {
		int index = 0xFFFF & sound, slot = -2;
		if (channelLimit[priority] != 0) {
			// ensure exclusive access
			synchronized (lock) {
				int candidate = 
						findSlot(priority, captive, index);
				if (candidate != -2) {
					if ((soundIds[candidate] & 0xFFFF) == index) {
						// the sound is already bound to this slot
						if (inUse[candidate]) rewindPlayer(candidate);
						inUse[candidate] = false;
						lastUsed[candidate] = Long.MAX_VALUE;
						ResourceManager.priority[candidate] = priority;
						slot = candidate;
					} else {
						if (players[candidate] != null) evictSlot(candidate);
						// now bind the new player
						if (tryBind(index, candidate)) {
							soundIds[candidate] = sound;
							inUse[candidate] = false;
							lastUsed[candidate] = Long.MAX_VALUE;
							ResourceManager.priority[candidate] = priority;
							slot = candidate;
						}
					}
				}
			}	
		}
		return slot;
	}
	
	/**
	 * Returns the active position the sound plays on, or -2.
	 */
	public static final int queueSound(int sound, int channel
			, boolean looped, final int startPos) {
		// -10 is the unbound sound id, so there is nothing to play.
		if (sound == -10) return -2;
		final int index = 0xFFFF & sound
				, chLimit = channelLimit[channel];
		int playerId = -2;
		if (chLimit == 0) {
			// With enqueue false only looped events survive, so finished one-shot requests are
			// dropped before this one is stored for replay.
			drainEvents(SFX, false);
			drainEvents(MUSIC, false);
			Stopwatch event = new Stopwatch();
			event.resourceId = sound;
			event.looped = looped;
			event.channel = channel;
			// position to resume from
			event.position = startPos;
			pushEvent(event);
			return playerId;
		}
		synchronized (lock) {
			// if allocation fails, let's try to evict a dying sound
			int slot = claimSlot(index, channel, true);
			if (slot == -2) {
				boolean looping = soundInfo[index][0] == 2;
				// Evicts ranked slots one at a time and retries the claim after each eviction
				// until one succeeds.
				int[] seq = rankSlots(channel, looping);
				for (int i = 0; i < seq.length; i++) {
					if (seq[i] != -2) {
						evictSlot(seq[i]);
						if ( (slot = claimSlot(index, channel, true))
								!= -2) break;
					}
				}
			} 
			if (slot != -2) {
				// find the active slot to take over
				int activeSlot = findVictim(channel,
						soundInfo[index][0] == 2);
				playerId = activeSlot;
				if (activeSlot != -2) {
					int slotId = activeSlots[activeSlot];
					// The previous occupant is stopped and prepared again so its slot can be
					// restarted later.
					if (slotId != -2 && inUse[slotId]
							&& players[slotId] != null) {
						inUse[slotId] = false;
						stopPlayer(slotId);
					}
					setVolume(slot, chLimit);
					// A positive start position only seeks and records seekPositions[slot]; start
					// is called only when starting from the beginning.
					playOrSeek(slot, startPos, looped);
					activeSlots[activeSlot] = slot;
					lastUsed[slot] = System.currentTimeMillis();
					inUse[slot] = true;
					soundIds[slot] = sound;
					ResourceManager.looped[slot] = looped;
					priority[slot] = channel;
				}
			}
			return playerId;
		
		}
	}
	
	private static void playOrSeek(int slotId, int seekPos,
			boolean looped) {
		MediaPlayer player = (MediaPlayer)players[slotId];
		if (player != null) {
			if (seekPos <= 0) {
				player.setLooping(looped);
				player.start();
			} else {
				seekPositions[slotId] = seekPos;
				player.seekTo(seekPos);
			}
		}
	}
	
	private static void stopPlayer(int slotId) {
		try {
			((MediaPlayer)players[slotId]).stop();
			((MediaPlayer)players[slotId]).prepare();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Looks at each event once: events of the other channel or with no sound are pushed back.
	 * Column 4 doubled gives the duration, or the bound player's duration when that is zero; a
	 * matching slot with no player is reset and removed from the active positions.
	 */
	private static void drainEvents(int channel, boolean enqueue) {
		int count = pendingEvents.size();
		for (int i = 0; i < count; i++) {
			Stopwatch event = (Stopwatch)pendingEvents.pop();
			int id = event.resourceId & 0xFFFF;
			// empty events and events of the other channel are kept
			if (event.resourceId == -10
					|| event.channel != channel) {
				pushEvent(event);
			} else {
				int duration = soundInfo[id][4] * 2;
				if (duration == 0) {
					int slot = indexOf(soundIds, event.resourceId);
					if (-2 != slot) {
						if (players[slot] != null) {
							duration = getPlayerDuration(slot);
						} else {
							inUse[slot] = false;
							priority[slot] = -2;
							looped[slot] = false;
							soundIds[slot] = -10;
							lastUsed[slot] = Long.MAX_VALUE;
							int activeSlot = indexOf(activeSlots, slot);
							if (activeSlot != -2) {
								activeSlots[activeSlot] = -2;
							}
						}
					}
				}
				long elapsedTime = System.currentTimeMillis() - event.startTime;
				if (enqueue) {
					// While paused the saved position is used as is; otherwise the time since the
					// event began is added. Example: position 3000 while paused replays from 3000
					// if the event loops or 3000 is below the duration.
					final int startPos = (int)(paused ? 
								event.position : (elapsedTime + event.position));
					// event is still pending, queue again
					if (event.looped || startPos < duration) {
						queueSound(event.resourceId, event.channel, 
								event.looped, startPos);
					}
				} else {
					if (event.looped) {
						// event is still pending
						pushEvent(event);
					}
				}
			}
		}
	}
	
	/**
	 * Runs while paused is still true, so replays use the saved positions; channels with a zero
	 * limit keep their events.
	 */
	public static final void resumeAll() {
		if (channelLimit[SFX] > 0) {
			drainEvents(SFX, true);
		}
		if (channelLimit[MUSIC] > 0) {
			drainEvents(MUSIC, true);
		}
		paused = false;
	}

	/**
	 * Applies the new volume to in-use sounds already playing on that channel, then stores it;
	 * zero makes later queueSound calls store requests instead of playing.
	 */
	public static final void setChannelLimit(int channel, int value) {
		synchronized (lock) {
			for (int i = 0; i < activeSlots.length; i++) {
				final int slotId = activeSlots[i];
				if (-2 != slotId
						&& (0xFFFF & soundIds[slotId]) != -10
						&& priority[slotId] == channel
						&& inUse[slotId]) {
					setVolume(slotId, value);
				}	
			}
			channelLimit[channel] = value;	
		}
	}

	/**
	 * Returns whether sound 2 is currently playing on channel 0.
	 */
	public static final boolean isClickPlaying() {
		synchronized (lock) {
			for (int i = 0; i < MAX_CHANNELS; i++) {
				int index = soundIds[i] & 0xFFFF;
				if (index == 2
						&& priority[i] == 0
						&& inUse[i]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Expects a bound player; looping is turned off before pausing.
	 */
	private static void pausePlayer(int slotId) {
		MediaPlayer player = (MediaPlayer)players[slotId];
		if (player.isPlaying()) {
			player.setLooping(false);
			player.pause();
		}
	}
	
	public static final void allowSleep() {
		releaseWakeLock();
	}
	
	public static final void keepAwake() {
		acquireWakeLock();
	}
	
	/**
	 * Returns true only when a held lock was released.
	 */
	public static boolean releaseWakeLock() {
		if (ensureWakeLock() && wakeLock.isHeld()) {
			wakeLock.release();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only when the lock was newly acquired.
	 */
	public static boolean acquireWakeLock() {
		if (ensureWakeLock() && !wakeLock.isHeld()) {
			wakeLock.acquire();
			return true;
		}
		return false;
	}
	
	/**
	 * Without a context no lock can be created and this returns false; "power" is the PowerManager
	 * service name.
	 */
	private static boolean ensureWakeLock() {
		if (context != null && wakeLock == null) {
			PowerManager powerManager = (PowerManager)context.getSystemService("power");
			if (powerManager != null) {
				// The lock is created once and then reused.
				wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "SolonGameWakeLock");
			}
		}
		return wakeLock != null;
	}
}
