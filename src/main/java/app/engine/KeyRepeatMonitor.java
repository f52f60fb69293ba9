package app.engine;

import app.core.TimeScale;
import app.core.Updatable;

/**
 * Input Processing - Monitor input by recording state of key presses and controls repeat keys.
 */
public final class KeyRepeatMonitor implements Updatable  {
	
    private SpriteWorld model;
    private HeartsGameScreen context;
    
    // Indicates whether a <key_Press_> event continues after the key is pressed.
    private boolean repeatEnabled = true;
    private static KeyRepeatMonitor instance;
    private boolean menuOpen = false;
    private boolean paused = false;
    private int previousMask;
    private int currentMask;
    private int pressedMask;
    private int combinedMask;
    private long elapsedTime = 0;
    
	// Time at which each key went down, or -1 while it is up.
    private long[] holdStartTimes;
    
    public KeyRepeatMonitor(HeartsGameScreen screen, SpriteWorld world){
    	model = world;
    	context = screen;
    	
		// Re-initialize the hold start time array.
		holdStartTimes = new long[32];
		// A value of -1 marks a key as up, and the 32 entries match the 32 bits of the key mask.
		for (int index = 0; index < 32; index++)
		{
			holdStartTimes[index] = -1;
		}
		
        if (KeyRepeatMonitor.instance != null)
        {
            throw new RuntimeException("Only one instance is allowed");
        }
        KeyRepeatMonitor.instance = this;
    }
    
    // Clears the bits of TimeScale.ignoredKeys from the mask.
	private static int filterMask(int mask)
	{
		// Bits set in TimeScale.ignoredKeys are removed, so those keys never start a hold timer.
		return ~TimeScale.ignoredKeys & mask;
	}
	
	public static KeyRepeatMonitor getInstance() {
		return instance;
	}
	/**
	 * Updates the <code>pressedMask</code> for hold_time keys.
	 *
	 * @param mask mask of keys that require a hold_time validation.
	 *
	 */
	private void updateHoldTimers(int mask)
	{
		// loop through 32 bit flags.
		for (int index = 0; index < 32; index++)
		{
			// Test the index:th bit of the mask
			if ((mask >>> index) % 2 == 1)
			{
				if (holdStartTimes[index] != -1L)
				{
					// After 100 ms of holding, the pressed bit is cleared once and the start time
					// moves forward 100, so the check repeats every 100 ms. Example: down at 0 ms,
					// the check passes at 100 ms and the next one at 200 ms.
					if (elapsedTime - holdStartTimes[index] >= 100L)
					{
						// Held past the delay: clear the flag and advance the hold start.
						pressedMask &= ~(1 << index);
						holdStartTimes[index] += 100L;
					}
					else
					{
						// Still within the delay: keep the flag set.
						pressedMask |= (1 << index);
					}

				}
				else
				{
					// Runs once when the key:th-flag is down for the first time.
					holdStartTimes[index] = elapsedTime;
				}
			}
			else
			{
				// Unlock for the next key press
				holdStartTimes[index] = -1L;
			}
		}
	}
	   
	// Snapshot of key input
	private void captureMask()
	{
		previousMask = currentMask;
		currentMask = context.getKeyMask();
	}
	
	private void resetMasks()
	{
		previousMask = 0;
		currentMask = 0;
		pressedMask = 0xFFFFFFFF;
	}
	
	private void combineMasks()
	{
		combinedMask = currentMask | previousMask;
	}
	
	private void restorePrevious()
	{
		previousMask = combinedMask;
	}
    
	/**
	 * Updates the key to a press state, and updates hold times of all keys.
	 *
	 */
	@Override
	public final void update(long delta)
	{
        elapsedTime += delta;

		// The filter mask is set before capture, so keys in nextIgnoredKeys are excluded this update.
		TimeScale.ignoredKeys = TimeScale.nextIgnoredKeys;

		captureMask();
		updateHoldTimers(filterMask(currentMask));

		if (context.getMenu() != null && context.getMenu().isShown()) // if a menu is up
		{
			repeatEnabled = true;
			// We need to detect every new menu
			if (!menuOpen)
			{
				menuOpen = true;
				// Previous and current keys are merged only on the update where a menu first
				// opens, and the merged value becomes previousMask when it closes.
				combineMasks();
			}
		}
		else
		{	
			if (menuOpen)
			{
				menuOpen = false;
				restorePrevious();
			}
			// Capture new phase flag
			if (!TimeScale.enabled)
			{
				repeatEnabled = true;
			}
			else
			{
				repeatEnabled = false;
			}
		}
	}
	
	public final void shutdown() {
        HeartsGameScreen.instance.resetState();
		
		// Resetting sets every bit of pressedMask, so all keys read as pressed until hold timing
		// clears them.
		this.resetMasks();
	}
}
