/*
 * Handles key events for dialogs, switching on a mode fixed at construction. Only mode 0 acts: a
 * back release dismisses a BaseDialogFragment and notifies a DialogHost activity, and the back
 * press itself is consumed. Modes 1, 2 and any other value leave every key to the dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final int mode;
    public final DialogFragment fragment;

    public DialogKeyListener(DialogFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Returning true consumes the event.
     */
    @Override
    public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
        boolean result;
        switch (mode) {
            case 0: {
                // Back key release closes the dialog and is forwarded to the hosting activity.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    result = false;
                } else {
                    // Mode 0 requires a BaseDialogFragment; pairing it with any other
                    // DialogFragment throws ClassCastException here.
                    BaseDialogFragment fragment = (BaseDialogFragment) this.fragment;
                    // Example: pressing back first gives ACTION_DOWN, which returns true and is
                    // swallowed; the following ACTION_UP dismisses the dialog and returns false.
                    if(fragment.cancelOnBack && event.getAction() == KeyEvent.ACTION_UP) {
                        if (fragment.getActivity() instanceof DialogHost) {
                            // The dialog is dismissed before the host is told, so the host's
                            // handler runs with the dialog already closing.
                            fragment.dismiss();
                            ((DialogHost)fragment.getActivity()).onDialogBackPressed();
                            result = false;
                        } else {
                            result = false;
                        }
                    } else {
                        result = true;
                    }
                }
                return result;
            }
            case 1: {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return false;
            }
            case 2: {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return false;
            }
            default: {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return false;
            }
        }
    }
}
