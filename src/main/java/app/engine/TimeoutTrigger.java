package app.engine;

import app.core.GameData;
import app.core.GameFacade;
import app.core.IntHashMap;
import app.core.IntList;
import app.core.Updatable;

/**
 * Monitors the timer objects and triggers the timer events.
 */
public final class TimeoutTrigger implements Updatable {
    // Stores the time of the last start or beat of the first condition for each sprite.
    public static IntHashMap firstConditionTimes = new IntHashMap();
    
    // Stores the time of the last start or beat of the second condition for each sprite.
    public static IntHashMap secondConditionTimes = new IntHashMap();

    private SpriteWorld model;
    private HeartsGameScreen context;
    
    private long elapsed;
    
    public TimeoutTrigger(HeartsGameScreen screen, SpriteWorld world) {
    	// Default Elapsed Time
    	this.elapsed = 0;
    	model = world;
    	context = screen;
    }

    // Responsible for the action when the first condition starts, beats, and stops.
    private void onFirstCondition(int triggerType) {
        switch (triggerType) {
            case 0:
                // Fires only when the sprite's stored value is 2880. It then resets that value to
                // 0, queues an action for the sprite, and sets a level flag on every sprite
                // in group 8 using vars[4] - 2880.
                int timerState = (Integer)GameData.values.get(GameData.currentId);
                if(timerState == 2880) {

                	GameData.values.put(GameData.currentId, new Integer(0));
                    GameData.currentEntity = model.getSprite(GameData.currentId);
                    
                	GameFacade.addAction(0, GameData.currentId, GameData.currentEntity.id, 1000, true);

					IntList collection = SpriteWorld.groups[8];
					SpriteWorld.groupLocks[8]++;

					for (int rowIndex = 0; rowIndex < collection.size; rowIndex++)
					{
						if (collection.values[rowIndex] == -1)
							continue;

						GameData.targetId = collection.values[rowIndex];
						SceneController.setLevelFlag(GameData.targetId, (int)(GameData.vars[4] - 2880L));
					}

					SpriteWorld.groupLocks[8]--;

					if (SpriteWorld.groupLocks[8] < 0)
						SpriteWorld.groupLocks[8] = 0;
				}
                break;

            case 1:
                break;

            case 2:
                break;

            default:
                break;
        }
    }

    // Responsible for the action when the second condition starts, beats, and stops.
    private static void onSecondCondition(int triggerType) {
        switch (triggerType) {
            case 0:
                GameData.vars[2] = 2880;
                break;

            case 1:
                break;

            case 2:
                break;

            default:
                break;
        }
    }

    /**
     * Checks both conditions for each sprite of group 8 and fires start, beat and stop events.
     */
    @Override
    public final void update(long delta) {
    	// Both passes walk group 8. Each sprite gets start once, a beat when more than 100 ms has
    	// passed since the last stored time, and stop once when its condition ends.
    	elapsed += delta;

        // Check the first condition.
        if((GameData.activeGroup = SpriteWorld.groups[8]).count != 0){
	        for (int index = 0; index < GameData.activeGroup.size; index++)
	        {
	            if (GameData.activeGroup.values[index] == -1 || SpriteWorld.newSprites.containsKey(GameData.activeGroup.values[index])){
	            	continue;
	            }
	            
	            GameData.targetId = GameData.activeGroup.values[index];
            
			GameData.currentId = GameData.targetId;

                // While group 11 is empty: start once, then beat every 100 ms.
	            if (SpriteWorld.groups[11].count * 2880 == 0) {
	                if (!firstConditionTimes.containsKey(GameData.targetId)) {
	                    firstConditionTimes.put(GameData.targetId, new Long(elapsed));
	                    onFirstCondition(0);
	                }
	                else if (elapsed - (Long)(firstConditionTimes.get(GameData.targetId)) > 100L) {
	                    firstConditionTimes.put(GameData.targetId, new Long(elapsed));
	                    onFirstCondition(1);
	                }
	            }
	            // Otherwise stop once.
	            else {
	                if (firstConditionTimes.containsKey(GameData.targetId)) {
	                    firstConditionTimes.remove(GameData.targetId);
	                    onFirstCondition(2);
	                }
	            }
	        }
        }
        // Check the second condition.
        if((GameData.activeGroup = SpriteWorld.groups[8]).count != 0){
	        for (int index = 0; index < GameData.activeGroup.size; index++)
	        {
	            if (GameData.activeGroup.values[index] == -1 || SpriteWorld.newSprites.containsKey(GameData.activeGroup.values[index])){
	            	continue;
	            }
	            
	            GameData.targetId = GameData.activeGroup.values[index];
            
			GameData.currentId = GameData.targetId;

	            // While group 10 holds more than two entries: start once, then beat every 100 ms.
	            if (SpriteWorld.groups[10].count * 2880 > 5760) {
	                if (!secondConditionTimes.containsKey(GameData.targetId)) {
	                    secondConditionTimes.put(GameData.targetId, new Long(elapsed));
	                    onSecondCondition(0);
	                }
	                else if (elapsed - (Long)(secondConditionTimes.get(GameData.targetId)) > 100L) {
	                    secondConditionTimes.put(GameData.targetId, new Long(elapsed));
	                    onSecondCondition(1);
	                }
	            }
	            // Otherwise stop once.
	            else {
	                if (secondConditionTimes.containsKey(GameData.targetId)) {
	                    secondConditionTimes.remove(GameData.targetId);
	                    onSecondCondition(2);
	                }
	            }
	        }
        }
    }
}
