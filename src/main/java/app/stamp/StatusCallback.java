package app.stamp;

import net.lorronia.ServerCallback;
import ui.ErrorNotifier;

/**
 * Like ResultCallback, but passes mode 8 to ErrorNotifier.
 */
public final class StatusCallback implements ServerCallback {

    public final StampScannerActivity activity;

    public StatusCallback(StampScannerActivity scannerActivity) {
        activity = scannerActivity;
    }

    @Override
    public final void onMessage(String readTitle, String errorMsg) {
        StampScannerActivity activityProcess = activity;
        // Runs on the UI thread, whichever thread calls onMessage.
        activityProcess.runOnUiThread(new ErrorNotifier(this, readTitle, errorMsg, 8));
    }
}
