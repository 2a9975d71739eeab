/*
 * Animation listener that hides its target view once the animation finishes; it ignores start and
 * repeat.
 */
package app.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public final class HideOnAnimationEnd implements Animation.AnimationListener {
    public final ViewGroup target;

    public HideOnAnimationEnd(ViewGroup target) {
        this.target = target;
    }

    @Override
    public  void onAnimationStart(Animation animation) {
    }

    @Override public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        target.setVisibility(View.INVISIBLE);
    }
}
