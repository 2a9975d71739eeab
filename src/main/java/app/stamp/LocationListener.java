package app.stamp;

import android.app.Activity;
import android.location.Location;

import logging.LogUtil;
import net.lorronia.GeoResult;
import net.lorronia.PhpServerThread;
import tag.McuIdDecoder;
import tasks.FailureListener;
import tasks.SuccessListener;

/**
 * Receives the location result and sends a geo request for the scanned tag.
 */
public final class LocationListener implements SuccessListener, FailureListener {

    public final StampScannerActivity activity;

    public LocationListener(StampScannerActivity scannerActivity) {
        activity = scannerActivity;
    }

    @Override
    public void onSuccess(Object result) {
        Location location = (Location) result;
        // A null location sends nothing.
        if (location != null) {
            LogUtil.logMessage("longitude = " + location.getLongitude() + ", latitude " + location.getLatitude());
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            StampScannerActivity activityProcess = activity;
            ResultCallback resultListener = new ResultCallback(activityProcess);
            McuIdDecoder tagId = activityProcess.tagId;
            String baseUrl = PhpServerThread.baseUrl;
            GeoResult geoRequest = new GeoResult();
            geoRequest.callback = resultListener;
            geoRequest.action = PhpServerThread.geoAction;
            geoRequest.tagId = tagId;
            geoRequest.latitude = latitude;
            geoRequest.longitude = longitude;
            // The server thread is started on first use.
            if (PhpServerThread.instance == null) {
                (PhpServerThread.instance = new PhpServerThread()).start();
            }
            PhpServerThread instance = PhpServerThread.instance;
            try {
                // If interrupted, the request is dropped and only the stack trace is printed.
                instance.queue.put(geoRequest);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Exception exception) {
        // Any location failure ends up in the permission-denied path.
        LogUtil.logException(exception);
        activity.onPermissionDenied();
    }

    /**
     * The arguments are ignored; work is posted to the UI thread.
     */
    public void onError(int errorCode, String title, String message, String details) {
        Activity activityProcess = activity;
        activityProcess.runOnUiThread(new androidx.activity.e_2(11, this));
    }
}
