/*
 * Animation listener that, when the animation finishes, asks its CommonActivity to show the result
 * dialog for pendingResult as read at that moment.
 */
package app.dialog;

import android.view.animation.Animation;

public final class ResultOnAnimationEnd implements Animation.AnimationListener {
    public final CommonActivity owner;

    public ResultOnAnimationEnd(CommonActivity owner) {
        this.owner = owner;
    }

    @Override
    public  void onAnimationStart(Animation animation) {
    }

    @Override public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.showResultDialog(owner.pendingResult);
    }
}
