package app.util;

import android.content.DialogInterface;

/**
 * What an alert dialog's item list does on a click: the listener told about the item, and whether
 * the dialog stays open afterwards (as for check-box lists).
 */
public class DialogListParams {

    public DialogInterface.OnClickListener onClickListener;
    public boolean keepOpen;

    public DialogListParams(DialogInterface.OnClickListener onClickListener, boolean keepOpen) {
        this.onClickListener = onClickListener;
        this.keepOpen = keepOpen;
    }
}
