package app.dialog;

/**
 * An activity whose dialogs report back to it when they are closed or left with the back key.
 */
public interface DialogHost {
    void onDialogClosed();

    void onDialogBackPressed();
}
