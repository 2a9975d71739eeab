/*
 * Applies one server-driven step to the activity held by a ResultCallback; it must be posted to
 * the UI thread because it updates views. Code 0 moves progress to 70. Code 1 logs the call and
 * finishes the activity with HASH_ERROR. Any other code checks both location permissions, requests
 * the denied ones with request code 4116, or calls requestLocationAccess right away when both are
 * granted.
 */
package app.stamp;

import com.cyverex.android.document.verificator.ActivityStampProcess;
import com.cyverex.android.document.verificator.R;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import logging.LogUtil;

import java.util.ArrayList;

public final class StepTask implements Runnable {

    public final ResultCallback callback;

    public final int action;

    public StepTask(ResultCallback resultCallback, int actionCode) {

        action = actionCode;
        callback = resultCallback;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                callback.activity.progressText.setText(R.string.loading_info4);
                callback.activity.progressBar.setProgress(70);
                return;
            case 1:
                StampScannerActivity hashActivity = callback.activity;
                LogUtil.logMessage("ActivityMain.hashError()");
                // HASH_ERROR is passed with an empty detail string.
                hashActivity.finishWithError("HASH_ERROR", "");
                return;
            default:
                // The cast throws ClassCastException unless the callback's activity is an
                // ActivityStampProcess.
                StampScannerActivity stampActivity = (ActivityStampProcess) callback.activity;
                LogUtil.logMessage("ActivityStampScanner.onWaitingFlag()");
                ArrayList<String> missingPermissions = new ArrayList<>(8);
                // Only denied permissions are requested.
                if (ContextCompat.checkSelfPermission(stampActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add("android.permission.ACCESS_FINE_LOCATION");
                }
                if (ContextCompat.checkSelfPermission(stampActivity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
                }
                // Example: with fine granted and coarse denied, a one-element array is requested.
                // The answer comes later in the activity's permission callback under code 4116,
                // not here.
                if (missingPermissions.size() > 0) {
                    String[] requested = missingPermissions.toArray(new String[missingPermissions.size()]);
                    ActivityCompat.requestPermissions(stampActivity, requested, 4116);
                } else {
                    stampActivity.requestLocationAccess();
                }
                return;
        }
    }
}
