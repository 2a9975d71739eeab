/*
 * Handles a location fix and the user-server replies of the stamp flow for a StampScannerActivity.
 * A non-null location is queued with the tag id on PhpServerThread as a waiting-flag request, and
 * the reply goes to a StatusCallback. A null location or any failure logs the exception and calls
 * onPermissionDenied. FTP parameters or an error from the user server schedule UI step 10 or 11 on
 * the main thread.
 */
package app.stamp;

import android.location.Location;

import logging.LogUtil;
import net.lorronia.GeoResult;
import net.lorronia.PhpServerThread;
import net.lorronia.UserServerThread;
import mcu.McuIdDecoder;
import tasks.FailureListener;
import tasks.SuccessListener;

public final class LocationListener implements SuccessListener, FailureListener {

    public final StampScannerActivity activity;

    public LocationListener(StampScannerActivity scannerActivity) {
        activity = scannerActivity;
    }

    @Override
    public void onSuccess(Object result) {
        Location location = (Location) result;
        // A null location is handled as a failure.
        if (location != null) {
            LogUtil.logMessage("longitude = " + location.getLongitude() + ", latitude " + location.getLatitude());
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            StatusCallback resultListener = new StatusCallback(activity);
            McuIdDecoder tagId = activity.tagId;
            GeoResult geoRequest = new GeoResult();
            geoRequest.callback = resultListener;
            geoRequest.action = PhpServerThread.setWaitingFlagAction;
            geoRequest.mcu = tagId;
            geoRequest.latitude = latitude;
            geoRequest.longitude = longitude;
            // The server thread is created lazily and shared through its static instance, so all
            // requests go through one thread.
            if (PhpServerThread.instance == null) {
                (PhpServerThread.instance = new PhpServerThread()).start();
            }
            PhpServerThread instance = PhpServerThread.instance;
            try {
                // If put is interrupted, the geo request is lost and only the stack trace is
                // printed.
                instance.requests.put(geoRequest);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            onFailure(new IllegalStateException("No last location"));
        }
    }

    @Override
    public void onFailure(Exception exception) {
        // Reached from the task's failure callback and from onSuccess when the location is null.
        LogUtil.logException(exception);
        activity.onPermissionDenied();
    }

    /**
     * Called on the user-server thread with the FTP parameters. The SFTP image download is absent,
     * so the image stays empty; the block data is asked for next, from the same host.
     */
    public void onFtpParams(int port, String host, String login, String password) {
        LogUtil.logMessage("FTP params: " + login + "@" + host + ":" + port);
        // The host is a static field, so every user of PhpServerThread shares this assignment.
        PhpServerThread.host = UserServerThread.host;
        // The follow-up is posted as UI step 10 because views can only be touched on the main
        // thread.
        activity.runOnUiThread(new androidx.activity.UiStep(10, this));
    }

    public void onError(int errorCode, String title, String message, String details) {
        // The error code and texts are not used; only UI step 11 is posted.
        activity.runOnUiThread(new androidx.activity.UiStep(11, this));
    }
}
