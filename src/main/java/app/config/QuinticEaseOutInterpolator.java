/*
 * Maps t to (t-1)^5+1, so 0 gives 0, 0.5 gives 0.96875 and 1 gives 1.
 */
package app.config;

import android.view.animation.Interpolator;

public final class QuinticEaseOutInterpolator implements Interpolator {

    @Override
    public final float getInterpolation(float input) {
        input -= 1.0F;
        return input * input * input * input * input + 1.0F;
    }
}
