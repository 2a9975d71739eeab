/*
 * Runnable that does one of two follow-ups for a MainTask and reaches the activity through
 * task.activity; MainTask posts it to the UI thread. Kind 0 shows UpdateInfoDialog, then sets
 * pendingResult to 1 and calls onPrepare on the activity. Any other kind requests the camera
 * permission if it is denied, and otherwise calls processDynamicLink.
 */
package app.screens;

import com.cyverex.android.document.verificator.ActivityMain;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class ActivityAction implements Runnable{

    public final MainTask task;
    public final int kind;

    public ActivityAction(MainTask task, int kind){
        this.kind = kind;
        this.task = task;
    }

    public final void run(){
        switch (kind) {
            case 0:
                showUpdateInfo(task);
                break;
            default:
                openCameraOrRequestPermission(task);
                break;
        }
    }

    private void showUpdateInfo(MainTask task){
        ActivityMain activity = task.activity;
        UpdateInfoDialog dialog = new UpdateInfoDialog();
        // setupCloseButton reads BUTTON_CLOSE from the arguments; an empty bundle keeps the default.
        dialog.setArguments(new Bundle());
        dialog.show(activity.getSupportFragmentManager(), UpdateInfoDialog.class.getSimpleName());
        activity.pendingResult = 1;
        activity.onPrepare();
    }

    private void openCameraOrRequestPermission(MainTask task){
        ActivityMain activity = task.activity;
        if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_DENIED) {
            // The outcome reaches the activity's onRequestPermissionsResult with request code
            // 4118, and processDynamicLink is not called on this path.
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 4118);
        } else {
            activity.processDynamicLink();
        }
    }
}
