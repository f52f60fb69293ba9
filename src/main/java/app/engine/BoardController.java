/*
 * Holds eight Navigator slots, feeds pointer input to them by pointer index, advances them each
 * frame, and on refresh rebuilds the board node from the backdrop table before resetting every
 * slot. The constructor records itself as the static instance that getInstance returns.
 * updateSlot, update and refresh are synchronized on this object, so input, per-frame updates and
 * relayout never interleave.
 */
package app.engine;

import app.core.Actor;
import app.core.GameData;
import app.core.Node;
import app.core.TimeScale;
import app.core.Updatable;
import platforms.Android.AnimatedSprite;
import platforms.engine.ResourceManager;

public final class BoardController implements Updatable {
	private static BoardController instance;
	
	private static final int[][] backdrops = GameData.intGrids[18];
	static int[] triggerMasks = GameData.intData[18];
	
    int centerX;
    int centerY;
    
    Navigator[] slots = new Navigator[8];
    
    SpriteWorld model;
    HeartsGameScreen context;
    
    Node board;
    
    private final int MODE_VERTICAL = 2;
	private final int SLOT_COUNT = 4;
    
    public BoardController(HeartsGameScreen screen, SpriteWorld world){
    	model = world;
    	context = screen;
        
    	// Register reference
    	BoardController.instance = this;
    	
        for (int i = 0; i < slots.length; i++)
        {
            slots[i] = new Navigator(this, i);
        }
    }
    
    public static BoardController getInstance(){
    	return instance;
    }
    
    /**
     * Scans every slot and returns true on the first whose lastRouteId equals the actor's id.
     */
    boolean hasSlotFor(Actor actor)
    {
        boolean bound = false;
        
    	// Check whether any slot is bound to the route id of the given actor
        for(int i=0; i < this.slots.length; i++)
        {
            if (this.slots[i].lastRouteId == actor.id){
                bound = true;
                break;
            }
        }
        return bound;
    } 
	
	private void layoutBoard() {
		// Pick the backdrop whose scaled width or height is closest to 690
		int[] data = backdrops[0];
		int currentDiff = Integer.MAX_VALUE;
		for (int j = 0; j < backdrops.length; j++) {
			int width = TimeScale.toInt((long) backdrops[j][3]) * (int) TimeScale.pixelScaleX / Display.density;
			int height = TimeScale.toInt((long) backdrops[j][4]) * (int) TimeScale.pixelScaleY / Display.density;
			 
			// The closer of width or height to 690 decides, so a 700 by 400 backdrop scores 10;
			// strict less-than keeps the earlier backdrop on ties.
			int diff = Math.min(Math.abs(690 - width), Math.abs(690 - height));
			if (diff < currentDiff){
				currentDiff = diff;
				data = backdrops[j];
			}
		}
		
		AnimatedSprite sprite = (AnimatedSprite) ResourceManager.obtainPooled(1);
		sprite.init(data[1], data[2], null);
		
		board = (Node) ResourceManager.obtainPooled(0);
		// The node is sized by the raw entries 3 and 4, not the scaled ones compared above.
		board.initialize(sprite, data[3], data[4], null, false);
		
		// Center the board
		centerX = data[3] / 2;
		// Integer halving truncates, so a width of 691 gives a centerX of 345.
		centerY = data[4] / 2;
	}
	
    public final synchronized void updateSlot(int x, int y, int state, int pointer)
    {
        // Pointers at or above the slot count are dropped silently. A negative pointer is not
        // checked.
        if (pointer < slots.length) {
            slots[pointer].submit(x, y, state);
        }
    }
    
    @Override
    public final synchronized void update(long elapsedTime)
    {
        for (int num = 0; num < this.slots.length; num++) {
        	this.slots[num].update(elapsedTime);
        }
    }
	
    public final synchronized void refresh()
    {
    	// A new board node replaces the old one on every refresh, before the slots reset.
    	layoutBoard();
        for (int index = 0; index < this.slots.length; index++) {
        	this.slots[index].reset();
        }
    }
}
