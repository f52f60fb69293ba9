package app.engine;

import app.core.Actor;
import app.core.GameData;
import app.core.IndexedList;
import app.core.IntHashMap;
import app.core.IntHashMapEnumerator;
import app.core.IntList;
import app.core.Updatable;

import java.util.Enumeration;

/**
 * Detects interactions between the sprites every update - and fires events for all initial occurrences.
 */

public final class ThreatTracker implements Updatable {

    // Indicates that two sprites are not touching.
    private static Integer STATE_NONE = new Integer(1);

    // Indicates starting touch.
    private static Integer STATE_ENTER = new Integer(2);

    // Indicates separation.
    private static Integer STATE_EXIT = new Integer(3);

    // Flag that indicates that the two objects collided in at least one update - essentially means the 4th state.
    private static Integer STATE_HOLD = new Integer(4);

    /**
     * The fifth state is never produced by nextState, but it is still treated as a touching state
     * when advancing and when clearing pending counts.
     */
    private static Integer STATE_LOCKED = new Integer(5);
    
    // DataSource model object
    private SpriteWorld model;
    
    // Reference back to the HeartsGameScreen
    private HeartsGameScreen context;

    private static IndexedList tempEntry; // General record reference
    private static IntHashMap currentStates; // Stores collision states for last processed update.
    private static IntHashMap pendingCounts;
    private static IntHashMap nextStates; // States computed during the current update.
    private static IntList removalList; // Pair keys queued for removal.
    private static IntHashMap touchedKeys;
    private static int rowIndex; //Group list loop variable
    private static int colIndex; //Group list loop variable
    private static IntList rowList;
    private static IntList colList;
    private static Object lock = new Object();
    private static ThreatTracker tracker = null;
	private static int elapsedTime = 0;

    /**
     * Initializes data structures and resources.
     */
    public ThreatTracker(HeartsGameScreen screen, SpriteWorld world)
    {
    	model = world;
    	context = screen;
    	
        // Create the hashtables.
        currentStates = new IntHashMap(100, 100);
        pendingCounts = new IntHashMap(100, 100);
        nextStates = new IntHashMap(100, 100);
        removalList = new IntList();
        touchedKeys = new IntHashMap();
        

        if (ThreatTracker.tracker != null)
        {
            throw new RuntimeException("Only one instance is allowed");
        }
        ThreatTracker.tracker = this;
    }

    /**
     * Creates a 32-bit key that is used in the hashtable to identify a pair of intersection flags based on the
     * respective ids of the sprites.
     */
    private static int pairKey(int sourceID, int targetId)
    {
        // The larger id is shifted left by 1 and the smaller id by 17, so the key does not depend
        // on argument order. Example: ids 3 and 5 give 5<<1 + 3<<17 = 10 + 393216 = 393226. Ids
        // must fit in 16 bits for pairFirst and pairSecond to recover them.
        return (Math.max(sourceID, targetId) << 1) + (Math.min(sourceID, targetId) << 17) + 0x0;
    }
    /**
     * Extracts the first sprite id from the specified key.
     */
    private static int pairFirst(int key)
    {
        // Returns the smaller id of the pair, since it was stored in the high bits.
        return (key >> 17);
    }

    /**
     * Extracts the second sprite id from the specified key.
     */
    private static int pairSecond(int key)
    {
        // Returns the larger id of the pair, masked to 16 bits.
        return (key >> 1) & 0xFFFF;
    }

    /**
     * Determines the collision state of two sprites for the current update.
     */
    private static Integer computeState(SpriteWorld dataSource, int firstPid, int secondPid)
    {
        Integer state;

        // Looks up most recent stored collision state for this pair of sprites.
        int pairKey = pairKey(firstPid, secondPid);

        Actor first = dataSource.getSprite(firstPid);
        Actor second = dataSource.getSprite(secondPid);

        // A state already in nextStates means this pair was evaluated earlier in the same update,
        // so it is returned unchanged unless a sprite has since been destroyed.
        state = (Integer)nextStates.get(pairKey);

        // If the pair was already handled in this update.
        if (state != null)
        {
            // Checks for destroyed sprites.
            if (first.destroyed || second.destroyed)
            {
                state = (Integer)currentStates.get(pairKey);
                if (state == null)
                {
                    state = STATE_NONE;
                }

                
                // For a pair that has become destroyed, this records the advanced non-touching
                // state for the next update but returns the state from the last update.
                Integer newState = ThreatTracker.nextState(state, false);
                if (newState != state)
                {
                    nextStates.put(pairKey, newState);
                }
                return state;
            }
            else
            {
                return state;
            }
        }

        // Otherwise start from the state of the last update.
        Integer previous = (Integer)currentStates.get(pairKey);

        if (previous == null)
        {
            previous = STATE_NONE;
        }

        // If both sprites are alive.
        if (!first.destroyed && !second.destroyed)
        {
        
            // Get the state of the sprite interaction.
            boolean isIntersected = first.node.intersects(second.node, false);

            state = ThreatTracker.nextState(previous, isIntersected);
            // Pairs that stay apart return early while still recording NONE, so repeat lookups in
            // this update take the cached path.
            if (previous == state && state == STATE_NONE)
            {
                nextStates.put(pairKey, STATE_NONE);
                return STATE_NONE;
            }

            // Ending contact after a hold drops the accumulated pending count for the pair.
            if ((previous == STATE_HOLD || previous == STATE_LOCKED) && state == STATE_EXIT)
            {
                pendingCounts.remove(pairKey);
            }
        }
        else
        {
            // If either peer was destroyed, the pair advances as if not intersecting.
            state = ThreatTracker.nextState(previous, false);
        }

        nextStates.put(pairKey, state);
        return state;
    }

    /**
     * Advances the state of a pair by whether its sprites intersect in the current update.
     *
     * @param currentState     The current state.
     * @param intersectionFlag Indicates whether an intersection was detected for the current update.
     */
    private static Integer nextState(Integer currentState, boolean intersectionFlag)
    {
        // The states are shared Integer instances compared by identity, so only the static
        // constants may be passed in. Any other Integer, even with an equal value, throws.
        if (currentState == STATE_NONE || currentState == STATE_EXIT)
        {
            return intersectionFlag
                ? STATE_ENTER
                : STATE_NONE;
        }
        if (currentState == STATE_ENTER || currentState == STATE_HOLD || currentState == STATE_LOCKED)
        {
            // touching status
            return intersectionFlag
                ? STATE_HOLD
                : STATE_EXIT;
        }

        throw new RuntimeException("Unknown state");
    }

    /**
     * Runs through the sprites on the screen to find any collisions.
     *
     */
    public static final void trackCursorOverItems()
    {	    	
		// Pairs every live sprite of group 21 with every live sprite of group 20. Entries of -1
		// and sprites held in newSprites are skipped. The groupLocks counters are raised while a
		// group is being iterated and are floored at zero afterwards.
		SpriteWorld dataSource = HeartsGameScreen.instance.gameWorld;
		
		rowList = dataSource.groups[21];
		dataSource.groupLocks[21]++;

		for (rowIndex = 0; rowIndex < rowList.size; rowIndex++){
			if (rowList.values[rowIndex] == -1 || dataSource.newSprites.containsKey(rowList.values[rowIndex]))
				continue;

			GameData.currentId = rowList.values[rowIndex];
			// Get the Sprites that need to be checked
			colList = dataSource.groups[20];
			dataSource.groupLocks[20]++;
			
			for (colIndex = 0; colIndex < colList.size; colIndex++){
				if (colList.values[colIndex] == -1 || dataSource.newSprites.containsKey(colList.values[colIndex]))
					continue;

				GameData.otherId = colList.values[colIndex];

				// Make sure that we don't try and interact with it
				if (GameData.otherId != GameData.currentId){
					// skip pairs of destroyed sprites when the world ignores them
					if (dataSource.runningRemovalHandlers && dataSource.getSprite(GameData.otherId).destroyed && dataSource.getSprite(GameData.currentId).destroyed) 
						continue;
				}else {
					// skip a sprite paired with itself
					continue;
				}
				
				
				Integer state = computeState(dataSource, GameData.currentId, GameData.otherId);
				if (state == ThreatTracker.STATE_ENTER) {
					IntHashMap obj = GameData.tertiaryData;
					tempEntry = (IndexedList)obj.get(GameData.currentId);
					// A list with outstanding references is cloned and re-stored before it is
					// modified, so other holders keep the old contents.
					if (tempEntry.lockDepth > 0) {
						obj.put(GameData.currentId, tempEntry.clone());
						obj = GameData.tertiaryData;
						tempEntry = (IndexedList)obj.get(GameData.currentId);
					}
					tempEntry.add(GameData.otherId);
					
					SceneController.highlightOverlaidItems(GameData.otherId);
				}
				
				// On exit the sprite's list is cleared after the same copy-before-write step.
				if (state == ThreatTracker.STATE_EXIT) {
					IntHashMap objectCollection = GameData.tertiaryData;
					tempEntry = (IndexedList)objectCollection.get(GameData.currentId);
					
					if (tempEntry.lockDepth > 0) {
						objectCollection.put(GameData.currentId, tempEntry.clone());
						objectCollection = GameData.tertiaryData;
						tempEntry = (IndexedList)objectCollection.get(GameData.currentId);
					}
					
					tempEntry.clear();
					
					SceneController.unhighlightOverlaidItems(GameData.otherId);
				}
			}//End Loop (colRow)
			dataSource.groupLocks[20]--;
			if( dataSource.groupLocks[ 20 ] < 0 )
				dataSource.groupLocks[ 20 ] = 0;			

		}// End Loop (mainRow)
		dataSource.groupLocks[21]--;
        if( dataSource.groupLocks[ 21 ] < 0 )
            dataSource.groupLocks[ 21 ] = 0;	
    }

    /**
     * Removes all intersection flags for a specific Actor matched by its id.
     *
     * @param id
     */
    public static void removePairsFor(int id)
    {
        // Keys are only queued here; flushRemovals deletes them at the start of the next update,
        // so removal during this enumeration never happens.
        for (Enumeration keys = currentStates.keys(); keys.hasMoreElements();)
        {
            final int key = (Integer)keys.nextElement();
            if (ThreatTracker.pairFirst(key) == id || ThreatTracker.pairSecond(key) == id)
            {
                removalList.add(key);
            }
        }
    }

    /**
     * Checks group 16 against group 21 and updates the pressed look and secondary data on enter and exit.
     */
    public static final void trackCursorOverBack()
    {
    	SpriteWorld dataSource = HeartsGameScreen.instance.gameWorld;
    	
		rowList = dataSource.groups[16];
		dataSource.groupLocks[16]++;
		
		for (rowIndex = 0; rowIndex < rowList.size; rowIndex++){
			if (rowList.values[rowIndex] == -1 || dataSource.newSprites.containsKey(rowList.values[rowIndex]))
				continue;

			GameData.currentId = rowList.values[rowIndex];
			// Get the Sprites that need to be checked
			colList = dataSource.groups[21];
			dataSource.groupLocks[21]++;
			
			for (colIndex = 0; colIndex < colList.size; colIndex++){
				if (colList.values[colIndex] == -1 || dataSource.newSprites.containsKey(colList.values[colIndex]))
					continue;

				GameData.otherId = colList.values[colIndex];

				// Make sure that we don't try and interact with it
				if (GameData.otherId != GameData.currentId){
					// skip pairs of destroyed sprites when the world ignores them
					if (dataSource.runningRemovalHandlers && dataSource.getSprite(GameData.otherId).destroyed && dataSource.getSprite(GameData.currentId).destroyed) 
						continue;
				}else {
					// skip a sprite paired with itself
					continue;
				}
				
				Integer state = computeState(dataSource, GameData.currentId, GameData.otherId);
				
				if (state == ThreatTracker.STATE_ENTER) {
					// Entering contact shows the group-16 sprite pressed and records 2880
					// for the group-21 sprite. Exiting resets both to 0.
					SceneController.setBackPressed(GameData.currentId, 2880L);
					GameData.secondaryData.put(GameData.otherId, new Integer(2880));
				}
				
				if (state == ThreatTracker.STATE_EXIT) {
					SceneController.setBackPressed(GameData.currentId, 0L);
					GameData.secondaryData.put(GameData.otherId, new Integer(0));
				}
			}//End Loop (colRow)
			dataSource.groupLocks[21]--;
			if( dataSource.groupLocks[ 21 ] < 0 )
				dataSource.groupLocks[ 21 ] = 0;			

		}// End Loop (mainRow)
		dataSource.groupLocks[16]--;
        if( dataSource.groupLocks[ 16 ] < 0 )
            dataSource.groupLocks[ 16 ] = 0;	
    }

    /**
     * Gets the singleton implementation.
     */
    public static ThreatTracker getInstance()
    {
        return ThreatTracker.tracker;
    }

    /**
     * Clears the collision data structures.
     */
    public static void clearTables()
    {
        if (currentStates != null)
        {
            currentStates.clear();
        }
        if (pendingCounts != null)
        {
            pendingCounts.clear();
        }

        if (nextStates != null)
        {
            nextStates.clear();
        }

        if (removalList != null)
        {
            removalList.clear();
        }
    }

    /**
     * Makes all the necessary removals from the collision tables.
     */
    private static void flushRemovals()
    {
        if (removalList.count != 0)
        {
            // Entries of -1 are skipped. The list is walked by size but emptied only when count is
            // nonzero.
            for (int rowIndex=0; rowIndex < removalList.size; rowIndex++){
                if (removalList.values[rowIndex] == -1)
                continue;
                
                currentStates.remove(removalList.values[rowIndex]);
                pendingCounts.remove(removalList.values[rowIndex]);
            }
            removalList.clear();
        }
    }

    /*
     * Handles the updating each frame.
     * @param delta elapsed time
     */
    @Override
    public final void update(long delta)
    {
        // Queued removals must be applied before new states are computed, otherwise stale pairs
        // would survive into this update.
        ThreatTracker.flushRemovals();

        elapsedTime += delta;
        
        if(SpriteWorld.groups[20].size > 0 && SpriteWorld.groups[21].size > 0)
        	ThreatTracker.trackCursorOverItems();

        if(SpriteWorld.groups[21].size > 0 && SpriteWorld.groups[16].size > 0)
        	ThreatTracker.trackCursorOverBack();
        
        for (IntHashMapEnumerator collection = touchedKeys.keys(); collection.hasMoreElements(); )
        {
            final int key = collection.nextKey();

            // Accumulate time for each touched pair.
            Integer count = (Integer)pendingCounts.get(key);

            if (count == null)
                count = new Integer(0);

            // Each touched pair gains 100 per update, whatever the elapsed time.
            pendingCounts.put(key, new Integer(count + 100));
        }

        touchedKeys.clear();

        // Switch the states pointers
        IntHashMap obj = currentStates;
   
        // The maps are swapped instead of copied. The old current map is reused as the next map
        // after being cleared.
        currentStates = nextStates;
        nextStates = obj;

        // Clear out the next list for the next update for this method to use.
        nextStates.clear();
    }    
}
