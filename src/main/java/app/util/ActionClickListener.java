/*
 * Runs one of several click actions, chosen by the integer kind, on the object held in owner,
 * which is cast to the type that kind expects. Kind 0 closes an AlertDialog and kind 1 collapses a
 * Toolbar action view. Kinds 3 and 5 dismiss dialog fragments and notify their host activity, and
 * kind 4 restarts the main process flow. Kind 2 and any other value build a share intent that
 * attaches existing log files and a device summary. Each caller must pair the kind with a matching
 * owner, because a mismatch throws ClassCastException only when the view is clicked.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.dialog.CloseButtonDialogFragment;
import app.dialog.DialogHost;
import app.screens.DialogFragmentState;
import app.screens.UpdateInfoDialog;
import com.cyverex.android.document.verificator.ActivityMain;
import com.cyverex.android.document.verificator.scanner.ActivityProcessFailed;

import java.io.File;
import java.util.ArrayList;

import logging.LogUtil;

public final class ActionClickListener implements View.OnClickListener
{
    /**
     * Selects the branch in onClick: 0, 1, 3, 4 and 5 each have their own branch, and every other
     * value reaches sendFile.
     */
    public final int kind;
    /**
     * Must be an AlertDialog for kind 0, a Toolbar for 1, a CloseButtonDialogFragment for 3, an
     * ActivityMain for 4, an UpdateInfoDialog for 5, and an ActivityProcessFailed otherwise.
     */
    public final Object owner;

    public ActionClickListener(int kind, Object owner)
    {
        this.kind  = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        switch (kind)
        {
            case 0 :
            {
                final AlertDialog alertDialog = (AlertDialog)owner;

                // The dismiss goes to the view's queue, so the handling happens after this click
                // returns.
                view.post(alertDialog::dismiss);

                return;
            }

            case 1 :
            {
                final Toolbar toolbar = ((Toolbar)owner);

                // A click while no action view is expanded does nothing.
                if (toolbar.hasExpandedActionView())
                    toolbar.collapseActionView();

                return;
            }

            case 3 :
            {
                final CloseButtonDialogFragment dialog = (CloseButtonDialogFragment)owner;

                // API 29 and later use the predefined click effect; older devices fall back to a
                // fixed 200 ms vibration through the older long overload.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                {
                    final VibrationEffect effect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);

                    dialog.vibrator.vibrate(effect);
                }
                else
                {
                    dialog.vibrator.vibrate(200L);
                }

                // Dismissal and onDialogClosed run only when the hosting activity implements
                // DialogHost; a detached fragment returns null here, so the click then only
                // vibrates and the dialog stays open.
                if (dialog.getActivity() instanceof DialogHost)
                {
                    dialog.dismiss();

                    final DialogHost dialogHost = (DialogHost)dialog.getActivity();

                    dialogHost.onDialogClosed();
                }

                return;
            }

            case 4 :
            {
                final ActivityMain activityMain = (ActivityMain)owner;

                activityMain.progressBar.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button's layout space, so the screen does not shift while
                // the progress bar shows.
                activityMain.newProcessButton.setVisibility(View.INVISIBLE);

                activityMain.startStampProcess("");

                return;
            }

            case 5 :
            {
                final UpdateInfoDialog updateDialog = (UpdateInfoDialog)owner;

                // Uses the same guard as kind 3, but the host is then cast to ActivityMain, so
                // that activity must be ActivityMain as well as DialogFragmentState.
                if (updateDialog.getActivity() instanceof DialogFragmentState)
                {
                    updateDialog.dismiss();
                    final DialogFragmentState host = (DialogFragmentState)updateDialog.getActivity();
                    final ActivityMain activityMain = (ActivityMain)host;

                    activityMain.resultShown = true;
                    activityMain.pendingResult = 1;

                    activityMain.showContent();
                }

                return;
            }

            // Unknown kinds share this branch, so they also cast owner to ActivityProcessFailed.
            case 2 :
            default :
            {
                sendFile((ActivityProcessFailed)owner);

                return;
            }
        }
    }

    /**
     * Builds a mail body from the device model, OS versions and real display metrics, and collects
     * each log file that exists. It turns every file into a content URI through the activity's
     * FileProvider authority, grants read access to each app that resolves the chooser, and then
     * starts the chooser.
     */
    private void sendFile(ActivityProcessFailed activity)
    {
        final ArrayList<File>    files       = new ArrayList<>();
        final ArrayList<File>    filesToSend = new ArrayList<>();
        final StringBuilder      infoString  = new StringBuilder();

        final String manufacturer = android.os.Build.MANUFACTURER;
              String model        = android.os.Build.MODEL;

        // The manufacturer is prefixed only when the model does not already start with it,
        // ignoring case: manufacturer "abc" with model "ABC 5" gives "ABC 5", while model "Z5"
        // gives "ABC Z5".
        if (!model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            infoString.append(manufacturer.toUpperCase()).append(" ");

        infoString.append(model).append("\nSDK version = ").append(android.os.Build.VERSION.SDK_INT).append("\nRelease version = ").append(android.os.Build.VERSION.RELEASE).append("\n");

        {
            final DisplayMetrics metrics = new DisplayMetrics();
            {
                final WindowManager wm      = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                final Display       display = wm.getDefaultDisplay();

                // Real metrics give the full display size without subtracting system decorations
                // such as the navigation bar.
                display.getRealMetrics(metrics);
            }
            infoString.append("Screen Resolusion is " + metrics.widthPixels + "x" + metrics.heightPixels).append("\ndensity is ").append(metrics.density).append("\ndensityDpi is ").append(metrics.densityDpi).append("\nscaledDensity is ").append(metrics.scaledDensity).append("\n\n");
        }

        // last log (both names are null when the process was restored straight into this screen)
        if (LogUtil.lastLogFile != null && LogUtil.lastLogFile.exists())
        {
            // Each file goes into the attachment list and is also named in quotes in the body, so
            // the text lists exactly what is attached.
            filesToSend.add(LogUtil.lastLogFile);

            infoString.append("'").append(LogUtil.lastLogFile.getName()).append("'\n");
        }

        // log
        if (LogUtil.logFile != null && LogUtil.logFile.exists())
        {
            filesToSend.add(LogUtil.logFile);

            infoString
                .append("'").append(LogUtil.logFile.getName()).append("'\n");
        }

        // additional attachments; none are collected at present
        for (final File file : files)
        {
            if ((file != null) && (file.exists()))
            {
                filesToSend.add(file);

                infoString.append("'").append(file.getName()).append("'\n");
            }
        }

        final String errorMailText = infoString.toString();
        final String[] sendTo = new String[] { "developer@mail.example", "developer.backup@mail.example" };

        LogUtil.logMessage("ActivityLogger.sendFile( " + filesToSend.size() + " )");

        // SEND_MULTIPLE lets EXTRA_STREAM carry a list of URIs; when no log file exists, the
        // chooser still opens with an empty list.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL  , sendTo);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "LOG-files");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT   , errorMailText);

        //attach multiple files
        {
            final ArrayList<Uri> uris = new ArrayList<Uri>(filesToSend.size());

            for (int i = 0; i < filesToSend.size(); i++)
            {
                // Each file must lie under a path that this authority's provider declares,
                // otherwise getUriForFile throws IllegalArgumentException and nothing is sent.
                uris.add(FileProvider.getUriForFile(activity, activity.getFileProvider(), filesToSend.get(i)));

                if (LogUtil.toStdout)
                {
                    LogUtil.logMessage("Sent Uri [" + i + "] = " + uris.get(i));
                    LogUtil.logMessage("Sent file[" + i + "] = " + filesToSend.get(i).getPath());
                }
            }

            //has to be an ArrayList
            emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);

            final Intent sendIntent = Intent.createChooser(emailIntent, "Send email...");

            // FileProvider content URIs are unreadable by other apps without a grant, so every URI
            // is granted to each package that resolves the intent.
            for (final ResolveInfo info : activity.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY))
            {
                for (int i = 0; i < filesToSend.size(); i++)
                {
                    final String packageName = info.activityInfo.packageName;

                    activity.grantUriPermission(packageName, uris.get(i), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            activity.startActivity(sendIntent);
        }
    }
}
