/*
 * Builds each dialog of this family as an AlertDialog around the view from getContentView, so a
 * subclass must set contentView or override that method before onCreateDialog runs. The dialog is
 * not cancelable, and back presses go through DialogKeyListener in mode 0 instead. The vibrator is
 * looked up at creation so subclasses can use it later, and the window is made transparent with
 * the dlg_anim animations.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.cyverex.android.document.verificator.R;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Always true; DialogKeyListener reads it before letting a back release dismiss the dialog.
     */
    public final boolean cancelOnBack = true;
    public View contentView = null;
    public Vibrator vibrator = null;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(getContentView())
                .setCancelable(false)
                .setOnKeyListener(new DialogKeyListener(this, 0));

        // VibratorManager exists from API 31; older releases return the Vibrator service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            vibrator = ((VibratorManager)requireContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
        } else {
            vibrator = (Vibrator)requireContext().getSystemService(Context.VIBRATOR_SERVICE);
        }

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dlg_anim;
        return dialog;
    }

    public View getContentView() {
        return contentView;
    }
}
