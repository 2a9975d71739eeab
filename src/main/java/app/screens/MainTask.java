/*
 * Runnable that does one of four things to an ActivityMain, chosen by the action code. Code 0
 * finishes the activity, 1 runs the update check, 2 swaps the progress bar for the new-process
 * button, and any other value resets touchCount. The update check posts an ActivityAction through
 * runOnUiThread, so its follow-up runs on the UI thread whichever thread ran the check.
 */
package app.screens;

import android.view.View;

import com.cyverex.android.document.verificator.ActivityMain;

import logging.LogUtil;

public final class MainTask implements Runnable{

    public final ActivityMain activity;
    public final int action;

    public MainTask(ActivityMain activity, int action){
        this.action = action;
        this.activity = activity;
    }

    public final void run(){
        switch (action){
            case 0:
                finishActivity(activity);
                break;
            case 1:
                checkForUpdate(activity);
                break;
            case 2:
                showNewProcessButton(activity);
                break;
            default:
                resetTouchCount(activity);
                break;
        }
    }

    private void finishActivity(ActivityMain activity){
        activity.finish();
    }

    private void checkForUpdate(ActivityMain activity){
        try{
            update.StoreVersion updateInfo = new update.StoreVersion(activity.getPackageName());
            String newVersion = updateInfo.latestVersion;
            LogUtil.logMessage("Curr app version   = 2023.11.14");
            LogUtil.logMessage("New  app version   = " + newVersion);
            // A null latestVersion makes compareTo throw here, which sends control to the catch
            // block; that block also chooses kind 1.
            LogUtil.logMessage("Version comparison = " + "2023.11.14".compareTo(newVersion));
            // String.compareTo compares character by character, so a segment with fewer digits can
            // sort later: 1.9 compares above 1.10.
            if ("2023.11.14".compareTo(newVersion) < 0) {
                activity.runOnUiThread(new ActivityAction(this,0));
            } else {
                activity.runOnUiThread(new ActivityAction(this,1));
            }
        } catch (Exception e){
            LogUtil.logException(e);
            activity.runOnUiThread(new ActivityAction(this,1));
        }
    }

    private void showNewProcessButton(ActivityMain activity){
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.newProcessButton.setVisibility(View.VISIBLE);
    }

    private void resetTouchCount(ActivityMain activity){
        activity.touchCount = 0;
    }
}
