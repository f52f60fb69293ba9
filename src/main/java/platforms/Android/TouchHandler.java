/*
 * Base for handlers that receive a GameView's motion events through onTouchEvent.
 */
package platforms.Android;

import android.view.MotionEvent;

abstract class TouchHandler {

	private GameView view;
	
	TouchHandler(GameView view) {
		this.view = view;
	}

	public abstract void onTouchEvent(MotionEvent event);
}
