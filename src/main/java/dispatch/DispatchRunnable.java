package dispatch;

import android.net.Uri;

import app.stamp.StampScannerActivity;

import detection.DetectionListener;

import support.UriUtils;

/**
 * Takes the stamp from the redirect location that RedirectResolverThread found for the short link,
 * on the UI thread, and goes on with handleStamp.
 */
public final class DispatchRunnable implements Runnable {

    public final DetectionListener listener;
    public final int kind;
    public final String[] locations;

    public DispatchRunnable(DetectionListener listener, int kind, String[] locations) {
        this.listener = listener;
        this.kind = kind;
        this.locations = locations;
    }

    @Override
    public final void run() {
        StampScannerActivity activity = (StampScannerActivity) listener.activity;
        String location = locations[0];
        if (location == null || location.isEmpty()) {
            activity.finishWithError("QR_CODE_READING", "No redirect location");
            return;
        }
        activity.stamp = location;
        if (location.startsWith("http")) {
            activity.stamp = UriUtils.decodeLink(Uri.parse(location).getQueryParameter("link"));
        }
        activity.handleStamp();
    }
}
