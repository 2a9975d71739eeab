package app.screens;

import com.cyverex.android.document.verificator.ActivityMain;

import activityutil.ActivityHelper;
import contextutil.PermissionHelper;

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
                // Every kind except 0 goes to the camera or permission path.
                openCameraOrRequestPermission(task);
                break;
        }
    }

    private void showUpdateInfo(MainTask task){
        ActivityMain activity = task.activity;
        new UpdateInfoDialog().V(activity.k(), UpdateInfoDialog.class.getSimpleName());
        activity.screenState = 1;
        activity.applyScreenState();
    }

    private void openCameraOrRequestPermission(MainTask task){
        ActivityMain activity = task.activity;
        // A result of -1 means the permission is denied.
        if (PermissionHelper.checkPermission(activity, "android.permission.CAMERA") == -1) {
            // The grant result comes back with this same request code.
            ActivityHelper.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 4118);
        } else {
            activity.startCamera();
        }
    }
}
