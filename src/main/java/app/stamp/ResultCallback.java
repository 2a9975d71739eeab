/*
 * Passes a server message to the activity's UI thread as an ErrorNotifier with code 5, so the
 * title and message are handled on the main thread.
 */
package app.stamp;

import net.lorronia.ServerCallback;
import ui.ErrorNotifier;

public final class ResultCallback implements ServerCallback {

    public final StampScannerActivity activity;

    public ResultCallback(StampScannerActivity scannerActivity) {
        activity = scannerActivity;
    }

    @Override
    public final void onMessage(String title, String message) {
        activity.runOnUiThread(new ErrorNotifier(this, title, message, 5));
    }
}
