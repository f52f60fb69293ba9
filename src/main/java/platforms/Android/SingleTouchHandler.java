package platforms.Android;

import android.view.MotionEvent;

import app.core.TimeScale;

final class SingleTouchHandler extends TouchHandler {

    private GameView view;

    SingleTouchHandler(GameView view) {
        super(view);
        this.view = view;
    }

    @Override
    public final void onTouchEvent(MotionEvent event) {
        // The raw view coordinates go through TimeScale.toContent first, and the handlers below
        // read the mapped result from converted slots 0 and 1.
        TimeScale.toContent((int) event.getX(), (int) event.getY());

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // This handler tracks a single pointer, so every event is reported with pointer id 0.
            view.game.onPointerDown(TimeScale.converted[0], TimeScale.converted[1], 0);
            break;

        case MotionEvent.ACTION_UP:
            view.game.onPointerUp(TimeScale.converted[0], TimeScale.converted[1], 0);
            break;

        case MotionEvent.ACTION_MOVE:
            view.game.onPointerMove(TimeScale.converted[0], TimeScale.converted[1], 0);
            break;

        default:
            break;
        }
    }
}
