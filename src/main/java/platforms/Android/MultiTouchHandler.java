/*
 * Maps Android multi-touch events to the game's pointer callbacks, converting each position
 * through TimeScale.toContent and passing the pointer id so the game can tell fingers apart.
 */
package platforms.Android;

import android.view.MotionEvent;

import app.core.TimeScale;

final class MultiTouchHandler extends TouchHandler {
    private GameView view;

    MultiTouchHandler(GameView view) {
        super(view);
        this.view = view;
    }

    @Override
    public final void onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // The index of the pointer that went down or up is packed into the action value; if those
        // bits hold 1, it is the second pointer.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            TimeScale.toContent((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
            view.game.onPointerDown(TimeScale.converted[0], TimeScale.converted[1], pointerId);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            TimeScale.toContent((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
            view.game.onPointerUp(TimeScale.converted[0], TimeScale.converted[1], pointerId);
            break;

        case MotionEvent.ACTION_MOVE:
            // A move event carries every active pointer, so each is reported with its own id
            // rather than the one decoded from the action.
            for (pointerIndex = 0; pointerIndex < pointerCount; ++pointerIndex) {
                TimeScale.toContent((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
                view.game.onPointerMove(TimeScale.converted[0], TimeScale.converted[1], event.getPointerId(pointerIndex));
            }

            break;

        default:
            break;
        }
    }
}
