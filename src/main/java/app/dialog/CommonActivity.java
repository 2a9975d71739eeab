/*
 * Activity base that hosts this package's dialogs: it slides overlay layouts in and out, and when
 * the slide-in animation ends, ResultOnAnimationEnd calls showResultDialog with pendingResult.
 * Back releases and close buttons in dialogs both lead to showContent, which subclasses override
 * together with onPrepare.
 */
package app.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cyverex.android.document.verificator.R;

import app.scanner.DocumentActivity;
import logging.LogUtil;

public abstract class CommonActivity extends DocumentActivity implements DialogHost {
    /**
     * ResultOnAnimationEnd reads this when the slide-in finishes, so a value set after
     * showWithAnimation starts is still used; showResultDialog resets it to 0.
     */
    public int pendingResult = 0;

    public boolean resultShown = false;

    public final void showWithAnimation(int layoutId) {
        // The id must name a view in the current layout; otherwise findViewById returns null and
        // the next line throws.
        ViewGroup contentView = findViewById(layoutId);
        contentView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dlg_down_background);
        animation.setAnimationListener(new ResultOnAnimationEnd(this));
        contentView.startAnimation(animation);
    }

    public final void animateOutAndHide(int layoutId) {
        ViewGroup contentView = findViewById(layoutId);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dlg_up_background);
        animation.setAnimationListener(new HideOnAnimationEnd(contentView));
        contentView.startAnimation(animation);
    }

    @Override
    public final int getIconResource() {
        return R.mipmap.icon;
    }

    public void onPrepare() {
    }

    public void showContent() {
    }

    // Called by a dialog's close button: brings back the content hidden by onPrepare().
    public void onDialogClosed() {
        showContent();
    }

    @Override public String getFolderName() {
        return null;
    }

    // Called when the back key is released in one of this activity's dialogs.
    public void onDialogBackPressed() {
        showContent();
    }

    public void showResultDialog(int mode) {
        LogUtil.logMessage("ActivityCommon.resultDlg( "+mode+", "+resultShown+" )");

        pendingResult = 0;
        resultShown = false;

    }
}
