package relay;

import app.stamp.StampScannerActivity;

import detection.DetectionListener;

/** Ends the stamp flow with INTERNET_CONNECTION when the short link could not be resolved. */
public final class RelayRunnable implements Runnable {

    public final DetectionListener listener;
    public final String type;
    public final String message;
    public final int kind;

    public RelayRunnable(DetectionListener listener, String type, String message, int kind) {
        this.listener = listener;
        this.type = type;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ((StampScannerActivity) listener.activity).finishWithError("INTERNET_CONNECTION", type + " : " + message);
    }
}
