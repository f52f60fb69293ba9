package app.engine;

import app.core.Actor;
import app.core.Background;
import app.core.GameData;
import app.core.IntHashMap;
import app.core.IntList;
import app.core.SceneLayer;
import app.core.Updatable;
import app.timer.TimerManager;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import platforms.Android.DrawSurface;
import platforms.Android.GlRenderer;
import platforms.engine.ResourceManager;

/**
 * SpriteWorld keeps the sprite slots, the sprite type groups, the draw order of the sprites
 * and the current view position.
 */
public final class SpriteWorld implements Updatable {
    /**
     * Created lazily by getInstance without synchronization, so first access is expected from a
     * single thread.
     */
    private static SpriteWorld instance = null;
    public static IntList[] groups = new IntList[71];
    static final int[] spriteFlags = GameData.intData[19];
    public static int viewX = 0;
    public static int viewY = 0;
    public static int viewChanges = 0;
    private static int marginLeft = 0;
    private static int marginTop = 0;
    private static int marginRight = 0;
    private static int marginBottom = 0;
    private static Actor focusSprite = null;
    private static boolean clampEnabled = true;
    public static int[] groupLocks;
    private Timer timer;
    private int lastFocusX;
    private int lastFocusY;
    public boolean runningRemovalHandlers;
    public static IntHashMap newSprites;

    // Minimal runtime cache for sprite lookups
    private int cachedIndex;
    private Actor cachedSprite;
    private static Object lock;
    public Vector sortedSprites;
    private Vector allSprites;
    private IntList animatedIndices;
    private Vector slots;
    private IntList freeSlots;
    private IntList markedForRemoval;
    private IntList pendingRemovalHandlers;
    private int keyHeld;
    private int pointerHeld;
    private Background background;
    private SpriteWorld self;

    static {
        lock = new Object();
    }

    private SpriteWorld() {
        this.runningRemovalHandlers = false;
        this.cachedIndex = -1;
        this.cachedSprite = null;
        this.sortedSprites = new Vector();
        this.allSprites = new Vector();
        this.animatedIndices = new IntList();
        this.slots = new Vector();
        this.freeSlots = new IntList(256);
        this.markedForRemoval = new IntList(128);
        this.pendingRemovalHandlers = new IntList(128);
        this.keyHeld = 0;
        this.pointerHeld = 0;
        this.background = null;
        this.self = this;
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new IntList(32);
        }
        newSprites = new IntHashMap();
        setTimer(new Timer());
        // clearAll runs while slots is still empty, so it removes nothing and only puts the null
        // placeholder at index 0; groupLocks is allocated after it, which is fine only because no
        // group is touched here.
        clearAll(); // init state
        groupLocks = new int[groups.length];
    }

    public static SpriteWorld getInstance() {
        if (instance == null) {
            instance = new SpriteWorld();
        }
        return instance;
    }

    private void setTimer(Timer timer) {
        this.timer = timer;
    }

    private static void insertSorted(Vector vector, Actor sprite) {
        // A key of Integer.MAX_VALUE is appended without searching, so such sprites stay after
        // every sorted one.
        if (vector.size() == 0 || sprite.node.getSortKey() == Integer.MAX_VALUE) { // Empty vector or unsorted key - just add
            vector.addElement(sprite);
        } else {
            int upper = vector.size(); // upper bound of the search
            int key = sprite.node.getSortKey();
            int i = 0;
            int probeKey = 0;
            // Keys are ascending; a key below the first goes to the front and one not below the
            // last goes to the end, so the binary search only runs when the key lies strictly
            // inside the range.
            if (key < ((Actor) vector.elementAt(0)).node.getSortKey()) { // New object is smallest
                vector.insertElementAt(sprite, 0);
            } else if (key < ((Actor) vector.elementAt(vector.size() - 1)).node.getSortKey()) { // Search via divide&conquer
                int lower = 0;
                while (lower < upper) {
                    i = (lower + upper) / 2;
                    probeKey = ((Actor) vector.elementAt(i)).node.getSortKey();
                    if (key < probeKey) {
                        upper = i;
                    } else if (key > probeKey) {
                        lower = i + 1;
                    } else {
                        // On an equal key the search keeps moving right past the run of equal
                        // keys, so a new sprite lands after existing ones with the same key and is
                        // drawn after them. Reading i + 1 stays in range because this branch is
                        // only reached when the key is below the last element's key.
                        if (key == ((Actor) vector.elementAt(i + 1)).node.getSortKey())
                            lower = i + 1;
                        else {
                            break; // Found, go on
                        }
                    }
                }
                // Example: keys [1,3,3,5] with new key 3 first probes i=2 (3), sees the next key 5
                // differs, stops, and inserts at i + 1 = 3, giving [1,3,3,3,5].
                vector.insertElementAt(sprite, key < probeKey ? i : i + 1); // Insert into correct Z-sorted slot
            } else {
                vector.addElement(sprite); // Key is not below the last one, add at the end
            }
        }
    }

    private static final void renderSprites(DrawSurface g, Vector vector) {
        Enumeration enumeration = vector.elements();
        while (enumeration.hasMoreElements()) {
            ((Actor) enumeration.nextElement()).node.draw(g);
        }
    }

    private boolean setViewX(int x, boolean refresh) {
        if (viewX != x) {
            viewX = x;
            viewChanges++;
            if (refresh) refreshPositions();
        }
        return false;
    }

    private void setView(int x, int y) {
        setViewX(x, false);
        setViewY(y, false);
        refreshPositions();
    }

    private void removeFinished(long currentTime) {
        int size = animatedIndices.size;
        for (int i = 0; i < size; i++) // Check each animated sprite
        {
            if (animatedIndices.values[i] != -1) {
                Actor s = getSprite(animatedIndices.values[i]);
                if (s != null && !s.node.sprite.update(currentTime))
                    animatedIndices.remove(animatedIndices.values[i]); // Remove from list
            }
        }
    }

    private void paintBackground(DrawSurface g, int backgroundColor) {
        // The screen is filled with the colour only when no background exists or the background is
        // opaque.
        if (background == null || background.isOpaque()) {
            // Fill the screen with the background color
            g.setColor(backgroundColor);
            g.fillRect(0, 0, Display.width, Display.height);
        }

        // Render background from the Background component if it exists
        if (background != null) {
            background.getRenderer().render();
        }

        // Render game sprites and other scene elements
        renderSprites(g, sortedSprites);
        renderSprites(g, allSprites);

        // Flush after rendering game sprites
        GlRenderer.batchPainter.flush();
    }

    private boolean setViewY(int y, boolean refresh) {
        if (viewY != y) {
            viewY = y;
            viewChanges++;
            if (refresh) refreshPositions();
        }
        return false;
    }

    private void notifyUpdatables(long currentTime) {
        int size = slots.size();
        for (int i = 0; i < size; i++) {
            Updatable u = (Updatable) slots.elementAt(i);
            if (u == null)
                continue;

            u.update(currentTime);
        }
    }

    private void addToAnimated(int index) {
        animatedIndices.add(index);
    }

    public static int getViewX() {
        if (focusSprite == null)
            return viewX;

        // The view follows the focus sprite with a dead zone: it moves only when the sprite leaves
        // [viewX + marginLeft, viewX + marginLeft + marginRight]. Example: viewX=100,
        // marginLeft=20, marginRight=200; a sprite at x=90 gives 90-20=70, one whose right edge is
        // 350 gives 350-20-200=130.
        HeartsGameScreen screen = HeartsGameScreen.instance;

        int objectLeft = focusSprite.node.getX();
        int objectRight = objectLeft + focusSprite.node.getWidth();
        int left = viewX + marginLeft;
        int right = viewX + marginLeft + marginRight;
        int newViewX = viewX;
        if (objectLeft < left)
            newViewX = objectLeft - marginLeft;
        else if (objectRight > right)
            newViewX = objectRight - marginLeft - marginRight;
        // With clamping off and a large enough level, the result is kept between 0 and sceneWidth
        // - 691200.
        if (!clampEnabled && (screen.sceneWidth >= 691200)) {
            if ((newViewX + 691200) > screen.sceneWidth)
                newViewX = screen.sceneWidth - 691200;
            if (newViewX < 0)
                newViewX = 0;
        }
        return newViewX;
    }

    private void removeSprite(int pid) {
        Actor s = getSprite(pid);
        if (s == null)
            throw new IllegalArgumentException("element does not exist in sprite vector");
        if (s.node != null) {
            if (s.node.sprite != null)
                ResourceManager.recycle(s.node.sprite, 1);
            ResourceManager.recycle(s.node, 0);
        }
        if (s.layer != null)
            ResourceManager.recycle(s.layer, 3);
        ResourceManager.recycle(s, 2);
        allSprites.removeElement(s);
        sortedSprites.removeElement(s);
        if (s.node != null) {
            if (s.node.sprite != null)
                animatedIndices.remove(pid);
        }
        if (focusSprite == s)
            releaseFocus();
        slots.setElementAt(null, pid);
        cachedIndex = -1; // the getSprite cache may still hold the removed sprite
        // The pid goes back to freeSlots; addSprite takes the most recently freed pid first.
        freeSlots.add(pid); // PID and slot in the Vector can be recycled
        // Pending timer events for this pid are cancelled so they cannot fire against a sprite
        // later placed in the same slot.
        TimerManager.getInstance().cancelAll(pid);
        short[] groups = s.groupIds;
        if (groups != null) {

            // Ensures ThreatTracker.removePairsFor runs at most once per sprite, even when several
            // of its groups carry flag 0x10.
            boolean pairsRemoved = false;
            for (int i = groups.length - 1; i >= 0; i--) {
                short spriteKey = groups[i];
                if ((spriteFlags[spriteKey] & 2) != 0) {
                    if (SpriteWorld.groups[groups[i]] == null)
                        throw new RuntimeException("Group " + groups[i] + " doesn't exist although it should!");

                    // A group marked dirty is replaced by its clone before being changed and its
                    // flag reset; addSprite follows the same rule.
                    if (SpriteWorld.groupLocks[spriteKey] > 0) {
                        SpriteWorld.groups[spriteKey] = SpriteWorld.groups[spriteKey].clone();
                        groupLocks[spriteKey] = 0;
                    }
                    SpriteWorld.groups[groups[i]].remove(pid); // Remove sprite from its dedicated type group
                }
                if ((spriteFlags[spriteKey] & 1) != 0) {
                    SpriteLoader.resetSpriteState(spriteKey, pid);
                }
                if (!pairsRemoved && ((spriteFlags[spriteKey] & 0x10) != 0)) {
                    ThreatTracker.removePairsFor(pid);
                    pairsRemoved = true;
                }
                if ((spriteFlags[spriteKey] & 0x20) != 0) {
                    if (spriteKey == 8)
                        TimeoutTrigger.firstConditionTimes.remove(pid);
                    if (spriteKey == 8)
                        TimeoutTrigger.secondConditionTimes.remove(pid);
                }
            }
        }
        if (s.node != null)
            s.node.dispose();
    }

    public static int getViewY() {
        if (focusSprite == null)
            return viewY;
        HeartsGameScreen screen = HeartsGameScreen.instance;
        int objectTop = focusSprite.node.getY();
        int objectBottom = (objectTop + focusSprite.node.getHeight());
        // Same dead-zone rule as getViewX, using marginTop and marginBottom on the vertical axis.
        int top = viewY + marginTop;
        int bottom = (viewY + marginTop + marginBottom);
        int newViewY = viewY;
        if (objectTop < top)
            newViewY = objectTop - marginTop;
        else if (objectBottom > bottom)
            newViewY = objectBottom - marginTop - marginBottom;
        // With clamping off, the result is kept between 0 and sceneHeight - 1152000.
        if (!clampEnabled && (screen.sceneHeight >= 1152000)) {
            if ((newViewY + 1152000) > screen.sceneHeight)
                newViewY = screen.sceneHeight - 1152000;
            if (newViewY < 0)
                newViewY = 0;
        }
        return newViewY;
    }

    private void refreshPositions() {
        int length = slots.size();
        // Lay out the background and the sprites again for the new viewX/viewY
        if (background != null)
            background.layout(0, 0);
        for (int i = 0; i < length; i++) {
            Updatable component = (Updatable) slots.elementAt(i);
            if (component != null) {
                // The focus sprite is skipped here; updateView lays it out itself after the view
                // has moved.
                if (component == focusSprite) {
                    continue;
                }
                if (component instanceof Actor) {
                    Actor a = (Actor) component;
                    if (a.node != null) {
                        a.node.layout(0, 0);
                    }
                }
            }
        }
    }

    public final void markForRemoval(int pid) {
        // A first entry of Integer.MAX_VALUE means every sprite is marked, so single pids are
        // not added; removeMarked then clears everything instead of removing pid by pid.
        if (markedForRemoval.count != 0 && markedForRemoval.values[0] == Integer.MAX_VALUE)
            return;
        if (markedForRemoval.count == 0 || !markedForRemoval.contains(pid))
            markedForRemoval.add(pid);
    }

    @Override
    public final void update(long currentTime) {
        // Clear newSprites map for this frame
        newSprites.clear();

        // Updatables run first; the pending additions and removals they cause in the lists are
        // flushed afterwards, so lists are not changed in the middle of the loop.
        notifyUpdatables(currentTime);
        removeFinished(currentTime);
        freeSlots.flushAdditions();
        freeSlots.flushRemovals();

        animatedIndices.flushAdditions();
        animatedIndices.flushRemovals();

        int length = groups.length;
        for (int i = 0; i < length; i++) {
            if (groups[i] != null) {
                groups[i].flushAdditions();
                groups[i].flushRemovals();
            }
        }
    }

    public final void setBackground(Background background) {
        // Release old background if exists
        if (this.background != null) {
            this.background.release();
        }

        this.background = background;
        // Slot 0 is reserved by clearAll and holds the background, so notifyUpdatables also
        // updates it.
        slots.setElementAt(this.background, 0);
    }

    public final void reinsertSprite(Actor s) {
        // Removing from both vectors before the sorted insert keeps the sprite present exactly
        // once, at the position of its current sort key.
        allSprites.removeElement(s);
        sortedSprites.removeElement(s);
        insertSorted(sortedSprites, s);
    }

    public final void setSpriteState(Actor s, int frame, boolean add, boolean loop) {
        boolean wasAnimated = false;
        boolean isAnimated = true;
        if (s.node.sprite.isActive()) {
            wasAnimated = s.node.sprite.getFrameCount() > 1 || s.node.sprite.resumePending;
            if (add)
                s.node.sprite.playAnimation(frame, loop);
            else {
                s.node.sprite.setAnimation(frame);
                isAnimated = s.node.sprite.getFrameCount() > 1;
            }
            if (wasAnimated && !isAnimated)
                animatedIndices.remove(indexOf(s));
            else {
                if (!wasAnimated && isAnimated)
                    addToAnimated(indexOf(s));
            }
        }
    }

    public final void paint(DrawSurface g, int backgroundColor) {
        // Restrict drawing to the screen
        g.setClip(0, 0, Display.width, Display.height);
        // Paint background (GL rendering or background color)
        paintBackground(g, backgroundColor);
    }


    public final boolean hasSerial(int pid, int serial) {
        Actor s = (Actor) slots.elementAt(pid);
        return s == null ? false : s.id == serial;
    }

    public final int addSprite(Actor s) {
        int pid;
        // A count of zero is taken to mean no recycled pid is available, so the sprite gets a
        // new slot at the end.
        if (freeSlots.count == 0) {
            slots.addElement(s); // Doesnt exist yet -> just add to end of vector
            pid = slots.size() - 1; // index of added sprite
        } else { // pid and slot in Vector already existed once -> recycle/reuse them
            // Recycled pids are reused last-freed first.
            pid = freeSlots.values[freeSlots.size - 1]; // PID to be recycled
            freeSlots.removeAt(freeSlots.size - 1); // Remove used pid
            slots.setElementAt(s, pid); // Set sprite to recycled slot
            cachedIndex = -1; // the getSprite cache may still hold the freed slot
        }
        if (s.node != null) {
            insertSorted(sortedSprites, s);
            if (s.node.sprite != null) {
                if (s.node.sprite.getFrameCount() > 1)
                    addToAnimated(pid);
            }
        }
        for (int i = s.groupIds.length - 1; i >= 0; i--) {
            short id = s.groupIds[i];
            // Flag 2 puts the sprite in its type group, flag 1 initialises per-type state;
            // removeSprite undoes both using the same flags.
            if ((spriteFlags[id] & 2) != 0) {
                if (groups[id] == null)
                    groups[id] = new IntList(32);

                if (groupLocks[id] > 0) {
                    groups[id] = groups[id].clone();
                    groupLocks[id] = 0;
                }

                groups[id].add(pid); // Enter sprite in its dedicated group
            }
            if ((spriteFlags[id] & 1) != 0) {
                SpriteLoader.initSpriteState(id, pid);
            }
        }

        // Add to newSprites if not already there
        if (!newSprites.containsKey(pid))
            newSprites.put(pid, lock);

        return pid;
    }

    public final void clearAll() {
        // Release background first
        if (background != null) {
            background.release();
            background = null;
        }

        // Index 0 holds the background placeholder and is never passed to removeSprite.
        for (int i = 1; i < slots.size(); i++) { // Process from index 1 because 0 is reserved
            if (slots.elementAt(i) != null)
                removeSprite(i);
        }
        slots.removeAllElements();
        freeSlots.clear(); // Remove recycleable PIDs
        animatedIndices.clear();
        markedForRemoval.clear();
        slots.addElement(null); // Index 0 reserved
        // Slot contents have changed, so the getSprite cache is cleared to avoid returning a
        // removed sprite.
        cachedSprite = null;
        cachedIndex = -1;
    }

    public final void scheduleRemovalHandlers(int pid) {
        if (!pendingRemovalHandlers.contains(pid)) {
            pendingRemovalHandlers.add(pid);
        }
    }

    public final int indexOf(Actor actor) {
        return this.slots.indexOf(actor);
    }

    public final Actor getSprite(int pid) {
        // A single-entry cache; any code that replaces slots must reset cachedIndex to -1, as
        // clearAll and removeMarked do.
        if (pid == cachedIndex)
            return cachedSprite;
        // A pid beyond the slot vector yields null instead of an exception; a pid inside it may
        // still yield null for a freed slot.
        if (slots.size() <= pid)
            return null;
        cachedIndex = pid;
        cachedSprite = (Actor) slots.elementAt(cachedIndex);
        return cachedSprite;
    }

    public final void removeMarked() {
        if (markedForRemoval.count > 0) {
            if (markedForRemoval.values[0] != Integer.MAX_VALUE) {
                // Remove only the marked sprites
                for (int i = 0; i < markedForRemoval.size; i++) {
                    if (markedForRemoval.values[i] != -1)
                        removeSprite(markedForRemoval.values[i]);
                }
            } else
                clearAll();
        }
        // Reset state for next successive call
        markedForRemoval.clear();
        cachedSprite = null;
        cachedIndex = -1;
    }


    public final SceneLayer getSpriteLayer(int pid) {
        return getSprite(pid).layer;
    }

    public final void runRemovalHandlers() {
        runningRemovalHandlers = true;
        for (int i = 0; i < pendingRemovalHandlers.size; i++) {
            if (pendingRemovalHandlers.values[i] == -1)
                continue;
            Actor s = getSprite(pendingRemovalHandlers.values[i]);
            s.destroyed = true;
        }
        // GameData.currentId is overwritten with each pid as the current sprite while the group
        // handlers run, so its old value is saved here and restored at the end.
        int savedCurrentId = GameData.currentId;
        for (int i = 0; i < pendingRemovalHandlers.size; i++) {
            if (pendingRemovalHandlers.values[i] == -1)
                continue;
            int pid = pendingRemovalHandlers.values[i];
            if (pendingRemovalHandlers.values[i] == -1)
                continue;
            Actor s = getSprite(pendingRemovalHandlers.values[i]);
            s.destroyed = true;

            for (int j = s.groupIds.length - 1; j >= 0; j--) {
                // The handlers read the current sprite from GameData.currentId and GameData.currentEntity, so
                // both are set before every call.
                GameData.currentId = pid;
                GameData.currentEntity = s;
                switch (s.groupIds[j]) {
                    case 20:
                        ThreatTracker.trackCursorOverItems();
                        break;
                    case 21:
                        ThreatTracker.trackCursorOverBack();
                        break;
                }

            }

            // Update loops for the sprite
            for (int j = s.groupIds.length - 1; j >= 0; j--) {
                GameData.currentEntity = s;
                GameData.currentId = pid;

                int spriteKey = s.groupIds[j];
                // Only group keys with flag 8 take part in this second pass.
                if ((spriteFlags[spriteKey] & 8) != 0) {
                    switch (spriteKey) {
                        case 37:
                            SceneController.removePauseItems(GameData.currentId);
                            break;
                    }
                }
            }
        }

        GameData.currentId = savedCurrentId;
        // Each scheduled pid is handled once per call; the list is emptied so the next call starts
        // fresh.
        pendingRemovalHandlers.clear();
        runningRemovalHandlers = false;
    }

    public final void clearRemovalHandlers() {
        pendingRemovalHandlers.clear();
    }

    public final void updateView() {
        if (focusSprite != null) {
            // The view is recomputed only when the focus sprite has moved since the last call.
            if (lastFocusX != focusSprite.node.getX() || lastFocusY != focusSprite.node.getY()) {
                lastFocusX = focusSprite.node.getX();
                lastFocusY = focusSprite.node.getY();
            } else
                return; // Sprite hasn't moved so don't bother
            int newViewX = getViewX();
            int newViewY = getViewY();
            if (viewX != newViewX || viewY != newViewY)
                setView(newViewX, newViewY);
            focusSprite.node.layout(0, 0);
        } else {
            resetKeyState();
            resetPointerState();
        }
    }

    public final void resetViewX() {
        setViewX(0, true);
    }

    public final void resetViewY() {
        setViewY(0, true);
    }

    public final void resetKeyState() {
        keyHeld = 0;
    }

    public final void resetPointerState() {
        pointerHeld = 0;
    }

    public final void releaseFocus() {
        focusSprite = null;
        clampEnabled = false;
        // Setting the last position to Integer.MAX_VALUE makes the next updateView with a focus
        // sprite always recompute the view.
        this.lastFocusX = Integer.MAX_VALUE;
        this.lastFocusY = Integer.MAX_VALUE;
    }
}
