package ui;

import app.stamp.LocationListener;
import app.stamp.ResultCallback;
import app.stamp.StampScannerActivity;
import app.stamp.StatusCallback;
import app.stamp.TransactionVerifier;

/**
 * Reports a server error of the stamp flow on the UI thread. Modes 5, 7 and 8 (block data, FTP
 * parameters, waiting flag and location) end the flow with DB_READING; mode 9 (third-party check)
 * is not fatal and shows the stamp as unverified.
 */
public final class ErrorNotifier implements Runnable {

    public final Object owner;
    public final String title;
    public final String message;
    public final int mode;

    public ErrorNotifier(Object owner, String title, String message, int mode) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.mode = mode;
    }

    @Override
    public final void run() {
        StampScannerActivity activity;
        if (owner instanceof ResultCallback) {
            activity = ((ResultCallback) owner).activity;
        } else if (owner instanceof StatusCallback) {
            activity = ((StatusCallback) owner).activity;
        } else if (owner instanceof LocationListener) {
            activity = ((LocationListener) owner).activity;
        } else {
            activity = ((TransactionVerifier) owner).activity;
        }

        if (mode == 9) {
            activity.showVerifyResult("- - - - -", false);
        } else {
            activity.finishWithError("DB_READING", title + " : " + message);
        }
    }
}
