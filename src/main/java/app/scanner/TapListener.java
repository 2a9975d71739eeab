/*
 * Gesture listener whose only override reports every confirmed single tap as not handled.
 */
package app.scanner;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class TapListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
