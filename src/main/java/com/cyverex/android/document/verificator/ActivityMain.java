/*
 * Serves as the entry screen: it sets up the log file, locks the screen orientation, and leads
 * through the intro, the camera permission and the dynamic-link check into the stamp process.
 * onCreate rotates the log, logs device and screen details, locks the current orientation, fills
 * in the version text and wires up the logo and the new-process button. Without a camera it shows
 * a toast and posts MainTask with code 0 after a second; with a camera it runs MainTask with code
 * 1 on a new thread. Request code 124 marks the intro and 125 the stamp process, and
 * onActivityResult routes both. processDynamicLink prefers link data already in the launch intent
 * over the resolver's lookup and passes the result to listener objects.
 */
package com.cyverex.android.document.verificator;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverex.android.document.verificator.scanner.ActivityProcessFailed;
import com.cyverex.verificator.common.android.ActivityIntro;

import app.util.ActionClickListener;

import links.LinkData;
import links.LinkRequest;
import links.LinkResolver;

import app.dialog.CommonActivity;
import app.dialog.DatabaseDialog;
import app.dialog.FtpDialog;
import app.dialog.HostPreferenceDialog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import app.screens.MainTask;
import app.screens.DialogFragmentState;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.scanner.DocumentActivity;

import app.instance.InstanceProvider;
import instance.PendingLink;

import core.FirebaseApp;

import app.fragment.delegate.PreferencesProvider;

import logging.LogUtil;

import handlers.ScannerClickHandler;

import detection.DetectionListener;

import tasks.ResultTask;

public class ActivityMain extends CommonActivity implements View.OnTouchListener, DialogFragmentState {

    public ImageView mainLogo = null;
    public Button newProcessButton = null;
    public View progressBar = null;
    public static final int INITIAL_VALUE = 0;
    /**
     * Chooses the dialog that the next triple tap on the logo opens. At 0 it opens
     * HostPreferenceDialog and sets 1; at 1 it opens FtpDialog and sets 0; any other value opens
     * DatabaseDialog and also sets 0.
     */
    public int fragmentIndex = INITIAL_VALUE;

    /**
     * Created with the looper of the thread that builds the activity. The logo tap timing posts to
     * it.
     */
    public final Handler handler = new Handler();
    /**
     * Counts logo presses in the current tap sequence. resetTouchTask (MainTask with code 3) is
     * posted one second after the first press and removed when the third press arrives.
     */
    public int touchCount = INITIAL_VALUE;
    public final MainTask resetTouchTask = new MainTask(this, 3);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        File root = getFilesDir();
        String fileName = getString(R.string.application_name) + ".log.txt";
        // Any DEBUG file left in the files directory is deleted on each launch.
        File testDebugFile = new File(root, "DEBUG");
        if (testDebugFile.exists()) {
            testDebugFile.delete();
        }
        // DocumentActivity.rootFolder becomes the log file, named from the application name plus
        // ".log.txt". LogUtil.rotateLog receives it together with the share folder, which is
        // created first.
        DocumentActivity.rootFolder = new File(root, fileName);
        try {
            File f = new File(getFilesDir(), getString(R.string.folder_share));
            f.mkdirs();
            LogUtil.rotateLog(f, DocumentActivity.rootFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("\t====\t" + root.getAbsolutePath());

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already starts with the manufacturer name, ignoring case, only the model
        // is logged. A model "Foo 5" from maker "foo" is therefore logged as "Foo 5", not "FOO Foo
        // 5".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            LogUtil.logMessage(model);
        } else {
            LogUtil.logMessage(manufacturer.toUpperCase() + " " + model);
        }
        LogUtil.logMessage("SDK version = " + Build.VERSION.SDK_INT);
        LogUtil.logMessage("Release version = " + Build.VERSION.RELEASE);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        // The mask keeps only the size bits of screenLayout, which the switch below compares with
        // the four size constants.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        LogUtil.logMessage("Screen Resolusion is " + metrics.widthPixels + "x" + metrics.heightPixels);
        LogUtil.logMessage("density is " + metrics.density);
        LogUtil.logMessage("densityDpi is " + metrics.densityDpi);
        LogUtil.logMessage("scaledDensity is " + metrics.scaledDensity);
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                LogUtil.logMessage("LARGE screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                LogUtil.logMessage("NORMAL screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                LogUtil.logMessage("SMALL screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                LogUtil.logMessage("XLARGE screen");
                break;
            default:
                LogUtil.logMessage("Screen size is neither XLARGE, LARGE, NORMAL or SMALL");
        }
        LogUtil.logMessage("App name = " + getFolderName());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Landscape at rotation 0 or 180, or portrait at 90 or 270, marks a device whose natural
        // orientation is landscape. Such devices use the first table and all others use the
        // second, so the locked orientation matches how the device is held now. A portrait phone
        // at rotation 0 locks PORTRAIT; a landscape tablet at rotation 0 locks LANDSCAPE.
        if (((config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
                || (config.orientation == Configuration.ORIENTATION_PORTRAIT
                && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)))) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }
        }

        String versionText = getString(R.string.tv_version)
                + " : 2023.11.14";
        versionText += "\n";
        versionText += getString(R.string.copyright1);
        Calendar c = Calendar.getInstance();
        versionText += c.get(Calendar.YEAR);
        versionText += " ";
        versionText += getString(R.string.copyright2);
        ((TextView) findViewById(R.id.tv_version)).setText(versionText);
        mainLogo = findViewById(R.id.iv_main_logo);
        // Logo touches go to onTouch, which counts taps to open the dialogs.
        mainLogo.setOnTouchListener(this);
        progressBar = findViewById(R.id.progressbar_indeterminate);

        newProcessButton = findViewById(R.id.btn_new_process);
        newProcessButton.setOnClickListener(new ActionClickListener(4, this));
        PackageManager pm = getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast toast = Toast.makeText(this, "No camera on this device", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // getView can return null, and then the toast is shown without the icon.
            LinearLayout toastContentView = (LinearLayout) toast.getView();
            if (toastContentView != null) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.mipmap.icon);
                toastContentView.addView(imageView, 0);
            }
            toast.show();
            Handler handler = new Handler(Looper.getMainLooper());
            // MainTask with code 0 runs on the main looper one second after the toast. With a
            // camera, MainTask with code 1 runs at once on a background thread instead.
            handler.postDelayed(new MainTask(this, 0), 1000);
        } else {
            Thread thread = new Thread(new MainTask(this, 1));
            thread.start();
        }
    }

    /**
     * The intro flag in shared preferences defaults to true. The intro therefore opens once with
     * request code 124, and later calls start the stamp process directly with an empty stamp.
     */
    public static void showIntroThenStart(ActivityMain main) {
        // First, show Intro (if needed), then start the stamp process
        SharedPreferences pref = PreferencesProvider.getPreferences(main);
        if (pref.getBoolean(ActivityMain.class.getSimpleName() + ".Intro", true)) {
            main.startActivityForResult(new Intent(main, ActivityIntro.class), 124);

            // The flag is cleared as soon as the intro starts, not when it returns, so an intro
            // that is left early is not shown again.
            SharedPreferences.Editor edt = pref.edit();
            edt.putBoolean(ActivityMain.class.getSimpleName() + ".Intro", false);
            edt.apply();
        } else {
            main.startStampProcess("");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result from the intro, cancel included, goes on to the stamp process.
        if (requestCode == 124) {   // INTRO is shown, then
            startStampProcess("");
        } else if (requestCode == 125) {
            // Result of the stamp process
            String docError = "";
            // RESULT_CANCELED and RESULT_OK do nothing. Code 5 finishes this screen.
            // RESULT_FIRST_USER opens ActivityProcessFailed with the error flag, the file provider
            // authority and the app name. Other codes are ignored.
            if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK) {
                docError = "";
            } else if (resultCode == 5) {
                finish();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                // data is read without a null check, so the stamp process must return an intent
                // together with RESULT_FIRST_USER.
                docError = data.getStringExtra("FLAG_ERROR");
                LogUtil.logMessage("ActivityStampProcess Note = " + data.getStringExtra("NOTE"));
                String fileProviderAuthority = getString(R.string.file_provider_authorities);

                String appName = getFolderName();
                Intent intent1 = new Intent(this, ActivityProcessFailed.class);
                intent1.putExtra("DOC_ERROR", docError);
                intent1.putExtra("File_Provider", fileProviderAuthority);
                intent1.putExtra("APP_NAME", appName);
                startActivity(intent1);
            }
        } else {
            // Any other request code goes to the superclass, and then this activity finishes.
            super.onActivityResult(requestCode, resultCode, data);
            finish();
        }
    }

    @Override
    public final void onPrepare() {
        // Hides the main_central layout with the CommonActivity animation; showContent animates
        // the same layout back in.
        animateOutAndHide(R.id.main_central);
    }

    @Override
    public final void showContent() {
        showWithAnimation(R.id.main_central);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4118:                          // CAMERA
                // A granted permission continues with processDynamicLink. A denial, an empty
                // result array or an unknown request code finishes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    processDynamicLink();
                } else {
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                finish();
        }
    }

    @Override
    public final void showResultDialog(int which) {
        LogUtil.logMessage("ActivityRoot.resultDlg( " + which + " )");
        // Only choice 1 is handled here. When resultShown is true, the store listing for this
        // package opens and the activity finishes. Otherwise the camera permission is requested
        // with code 4118 if it is denied, or processDynamicLink runs at once. Every choice still
        // reaches super.showResultDialog.
        if (which == 1) {
            if (resultShown) {
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse(String
                                .format("http://play.google.com/store/apps/details?id=%s&hl=en",
                                        getPackageName()))));
                finish();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            4118);
                } else {
                    processDynamicLink();
                }
            }
        }
        super.showResultDialog(which);
    }

    @Override
    public final String getFolderName() {
        return getString(R.string.application_name);
    }

    /*
    Handle click on primary logo of the app.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (v == mainLogo) {
            // Only ACTION_DOWN counts. The first press sets the count to 1 and posts
            // resetTouchTask for 1000 ms later, and the second makes it 2. The third makes it 3,
            // resets it to 0, cancels the pending task and opens the dialog chosen by
            // fragmentIndex.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (touchCount == 0) {
                        touchCount++;
                        handler.postDelayed(resetTouchTask, 1000);
                    } else {
                        if (3 == ++touchCount) {
                            touchCount = 0;
                            handler.removeCallbacks(resetTouchTask);
                            switch (fragmentIndex) {
                                case 0:
                                    Bundle hostArgs = new Bundle();
                                    hostArgs.putInt("ID_ICON", R.mipmap.icon);
                                    HostPreferenceDialog dlg1 = new HostPreferenceDialog();
                                    dlg1.setArguments(hostArgs);
                                    dlg1.show(getSupportFragmentManager(),
                                            HostPreferenceDialog.class.getSimpleName());
                                    fragmentIndex = 1;
                                    break;
                                case 1:
                                    Bundle ftpArgs = new Bundle();
                                    ftpArgs.putInt("ID_ICON", R.mipmap.icon);
                                    FtpDialog dlg2 = new FtpDialog();
                                    dlg2.setArguments(ftpArgs);
                                    dlg2.show(getSupportFragmentManager(), FtpDialog.class.getSimpleName());
                                    fragmentIndex = INITIAL_VALUE;
                                    break;
                                default:
                                    Bundle databaseArgs = new Bundle();
                                    databaseArgs.putInt("ID_ICON", R.mipmap.icon);
                                    DatabaseDialog dlg3 = new DatabaseDialog();
                                    dlg3.setArguments(databaseArgs);
                                    dlg3.show(getSupportFragmentManager(), DatabaseDialog.class.getSimpleName());
                                    fragmentIndex = INITIAL_VALUE;
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Touches from any other view are only logged with that view's class name.
            LogUtil.logMessage("onTouch() - view:" + v.getClass().getSimpleName());
        }
        // Returning false leaves the touch unconsumed in every case.
        return false;
    }

    public final void startStampProcess(String stamp) {
        Intent intent = new Intent(this, ActivityStampProcess.class);
        // An empty stamp means the EXTRA_STAMP extra is left out. Every caller in this class
        // passes an empty string.
        if (!stamp.isEmpty()) {
            intent.putExtra(ActivityStampProcess.EXTRA_STAMP, stamp);
        }
        startActivityForResult(intent, 125);
        Handler handler = new Handler(Looper.getMainLooper());
        // MainTask with code 2 is posted on the main looper 500 ms after the stamp activity is
        // started.
        handler.postDelayed(new MainTask(this, 2), 500);
    }

    public final void processDynamicLink() {
        InstanceProvider instanceProvider;
        // The lookup holds the InstanceProvider class lock, the same monitor that the static
        // synchronized getInstance uses. The component is cast to LinkResolver, so the registered
        // instance must be of that type.
        synchronized (InstanceProvider.class) {
            instanceProvider =
                    InstanceProvider.getInstance(FirebaseApp.getInstance());
        }
        Intent intent = getIntent();
        LinkResolver linkResolver = (LinkResolver) instanceProvider;
        PendingLink pendingLink = null;
        String dataString;
        // A null intent gives a null data string in the link request.
        if (intent != null) {
            dataString = intent.getDataString();
        } else {
            dataString = null;
        }
        LinkRequest linkRequest = new LinkRequest(linkResolver.provider, dataString);
        // The resolver's lookup starts with code 1 even when the intent already carries link data.
        // In that case its task is replaced below.
        ResultTask task = linkResolver.api.execute(1, linkRequest);
        if (intent != null) {
            // Link data already delivered in the intent replaces the remote lookup
            Parcelable.Creator<LinkData> creator = LinkData.CREATOR;
            // The bytes hold a parceled LinkData. They are unmarshalled into a fresh Parcel, read
            // from position 0 with LinkData.CREATOR, and the parcel is then recycled.
            byte[] linkBytes = intent.getByteArrayExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
            LinkData linkData;
            if (linkBytes == null) {
                linkData = null;
            } else {
                PreferencesProvider.checkNotNull(creator);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(linkBytes, 0, linkBytes.length);
                parcel.setDataPosition(0);
                linkData = creator.createFromParcel(parcel);
                parcel.recycle();
            }
            if (linkData != null) {
                pendingLink = new PendingLink(linkData);
            }
            if (pendingLink != null) {
                // A new ResultTask that already holds the PendingLink takes the place of the
                // lookup task, so the listeners below receive this link.
                task = new ResultTask();
                task.setResult(pendingLink);
            }
        }
        // Success goes to ScannerClickHandler with code 19 and failure to DetectionListener with
        // code 20, both registered with this activity.
        task.addOnSuccessListener(this, new ScannerClickHandler(19, this));
        task.addOnFailureListener(this, new DetectionListener(20, this));
    }
}
