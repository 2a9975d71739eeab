/*
 * Runs ActivityMain's start jobs under Robolectric against StubServer, which setUp restarts with
 * the default data before each test. launch marks the device as having a camera and can grant the
 * camera permission. await alternates idling the main looper with real sleeps, next skips started
 * intents that have no component, and dialog finds a fragment tagged with its simple class name.
 * The tests cover start logging and the version text, the store-update dialog, the camera
 * permission, links carrying a stamp, the intro shown only once, the new-process button and the
 * settings opened by logo taps.
 */
package com.cyverex.android.document.verificator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.dialog.FtpDialog;
import app.dialog.HostPreferenceDialog;
import app.screens.UpdateInfoDialog;

import com.cyverex.verificator.common.android.ActivityIntro;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import links.LinkData;
import logging.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The jobs of the start screen, from ActivityMain's start on, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Restarting with the default data also undoes any data swapped in by a previous test.
        StubServer.start(StubServer.DEFAULT_DATA);
    }

    /** ActivityMain on a device with a camera, the camera permission held or not. */
    private ActivityMain launch(boolean granted, Intent intent) {
        // The camera feature is always present here, so a launch is not closed for lack of a
        // camera. The camera permission is granted only on request.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    /** Lets the update check and the main looper run until the condition holds (30 s at most). */
    private static void await(BooleanSupplier done) {
        // Each round idles 100 ms of looper time and also sleeps 100 ms of real time, so work
        // outside the looper, such as the update check, can progress. The deadline is 30 seconds
        // of wall time.
        Instant end = Instant.now().plusSeconds(30);
        while (!done.getAsBoolean()) {
            assertTrue("timed out", Instant.now().isBefore(end));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next app screen ActivityMain starts (not a permission prompt or a web page), once it has. */
    private static ShadowActivity.IntentForResult next(ActivityMain main) {
        // A one-element array, because the lambda cannot assign a local variable.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        await(() -> {
            // Started intents without a component (permission prompts, web pages) are drained and
            // skipped. If the activity finishes first, the wait ends and the result may be null.
            while ((next[0] = shadowOf(main).getNextStartedActivityForResult()) != null) {
                if (next[0].intent.getComponent() != null) {
                    return true;
                }
            }
            return main.isFinishing();
        });
        return next[0];
    }

    private static void assertStarted(Class<?> screen, int request, ShadowActivity.IntentForResult started) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
    }

    private static <T extends DialogFragment> T dialog(ActivityMain main, Class<T> type) {
        // Idling first lets pending fragment transactions commit before the lookup by tag.
        shadowOf(getMainLooper()).idle();
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    @Test
    public void startLogsRotatesLocksOrientationShowsVersionAndClosesWithoutCamera() throws Exception {
        File log = new File(app.getFilesDir(), app.getString(R.string.application_name) + ".log.txt");
        // The log is pre-filled so the start can be seen moving it to LogUtil.lastLogFile and
        // writing a fresh log under the same name.
        Files.write(log.toPath(), "previous run".getBytes());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        System.err.flush();
        assertEquals("previous run", new String(Files.readAllBytes(LogUtil.lastLogFile.toPath())));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("SDK version = 35") && text.contains("Screen Resolusion is ")
                && text.contains("NORMAL screen") && text.contains("App name = "));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals("Version : 2023.11.14\nCopyright \u00A9 " + Calendar.getInstance().get(Calendar.YEAR)
                + " All rights reserved.", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressbar_indeterminate).getVisibility());
        // No camera feature was set for this launch, so a toast reports it while the activity
        // keeps running at first.
        assertEquals("No camera on this device", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The close is delayed: only after one second of looper time is the activity finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
    }

    /**
     * Serves a copy of the sample data with the store's version (null: the store has no page for the
     * app), so that the stamps stay as they are for others using the server.
     */
    private void store(String version) throws Exception {
        // The copy lives in a temp file under target, with the app's version marker replaced. null
        // puts an unrelated name there, so the store data holds no entry for the app.
        Path data = Files.createTempFile(Paths.get("target"), "store", ".txt");
        Files.writeString(data, Files.readString(Paths.get(StubServer.DEFAULT_DATA))
                .replace("verificator 2023.11.14", version == null ? "unknown 1" : "verificator " + version));
        StubServer.start(data.toString());
        String served;
        try {
            // Reads the version back through StoreVersion for this package. An IOException counts
            // as no version, which matches the null case.
            served = new update.StoreVersion(app.getPackageName()).latestVersion;
        } catch (IOException e) {
            served = null;
        }
        assertEquals("served by this JVM's stand-in (not another JVM's on port 443)", version, served);
    }

    @Test
    public void onlyANewerStoreVersionOffersTheUpdate() throws Exception {
        try {
            // This version is newer than the one the app shows, so the update dialog appears.
            store("2023.12.01");
            ActivityMain update = launch(true, null);
            await(() -> dialog(update, UpdateInfoDialog.class) != null);
            // The update button opens the store page for this package with a view intent and
            // finishes the activity.
            dialog(update, UpdateInfoDialog.class).updateButton.performClick();
            await(update::isFinishing);
            Intent page = shadowOf(update).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName() + "&hl=en",
                    page.getDataString());

            ActivityMain close = launch(true, null);
            await(() -> dialog(close, UpdateInfoDialog.class) != null);
            dialog(close, UpdateInfoDialog.class).contentView.findViewById(R.id.dlg_btn_close).performClick();
            // Closing the dialog goes on with the start. This is the first launch in the test to
            // get that far, so the intro is started first, with request code 124.
            assertStarted(ActivityIntro.class, 124, next(close));
            assertNull(dialog(close, UpdateInfoDialog.class));

            // back on the dialog goes on with the start too
            ActivityMain back = launch(true, null);
            await(() -> dialog(back, UpdateInfoDialog.class) != null);
            Dialog shown = dialog(back, UpdateInfoDialog.class).getDialog();
            // Both a press and a release of the back key are sent, so that the dialog sees a whole
            // key stroke.
            shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // The intro was already started by the previous launch, so this launch goes straight
            // to the stamp process with request code 125.
            assertStarted(ActivityStampProcess.class, 125, next(back));

            // a store page without the app's version: no update
            store(null);
            // With no store entry for the app no dialog appears, and the start goes straight to
            // the stamp process.
            assertStarted(ActivityStampProcess.class, 125, next(launch(true, null)));
        } finally {
            // Restores the default data even when an assertion fails, so later tests see the usual
            // stamps.
            StubServer.start(StubServer.DEFAULT_DATA);
        }
    }

    @Test
    public void cameraPermissionIsAskedGrantedGoesOnDeniedCloses() {
        ActivityMain granted = launch(false, null);
        await(() -> shadowOf(granted).getLastRequestedPermission() != null);
        // No update dialog is shown while the permission question is open.
        assertNull(dialog(granted, UpdateInfoDialog.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(granted).getLastRequestedPermission();
        assertEquals(4118, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The permission is granted before the result is delivered, so the activity finds it held
        // when it checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        granted.onRequestPermissionsResult(4118, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertStarted(ActivityIntro.class, 124, next(granted));

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityMain denied = launch(false, null);
        await(() -> shadowOf(denied).getLastRequestedPermission() != null);
        // The permission array from the first request is reused; only the denied result matters,
        // and it makes the activity finish.
        denied.onRequestPermissionsResult(4118, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }

    @Test
    public void dynamicLinkStartsItsStampOtherwiseTheIntroOnce() throws Exception {
        String stamp = StubServer.stampText("basic");
        // The stamp text from the stub server is URL-encoded into the link parameter of a view
        // intent.
        String link = "https://stamplink.example/?link=" + URLEncoder.encode(stamp, "UTF-8");
        ShadowActivity.IntentForResult started = next(launch(true, new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        assertStarted(ActivityStampProcess.class, 125, started);
        assertEquals(stamp, started.intent.getStringExtra(ActivityStampProcess.EXTRA_STAMP));

        // The second form carries the link as marshalled LinkData bytes under the dynamic-link
        // extra, and it must yield the same stamp.
        Parcel parcel = Parcel.obtain();
        new LinkData(link).writeToParcel(parcel, 0);
        Intent linkData = new Intent().putExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA", parcel.marshall());
        parcel.recycle();
        assertEquals(stamp, next(launch(true, linkData)).intent.getStringExtra(ActivityStampProcess.EXTRA_STAMP));

        // The two link launches skipped the intro, so this plain launch is the first to start it.
        ActivityMain first = launch(true, null);
        ShadowActivity.IntentForResult intro = next(first);
        assertStarted(ActivityIntro.class, 124, intro);
        // A cancelled intro still goes on with the stamp process, this time without a stamp extra.
        // receiveResult delivers the result at once, so no await is needed.
        shadowOf(first).receiveResult(intro.intent, ActivityIntro.RESULT_CANCELED, null);
        started = shadowOf(first).getNextStartedActivityForResult();
        assertStarted(ActivityStampProcess.class, 125, started);
        assertFalse(started.intent.hasExtra(ActivityStampProcess.EXTRA_STAMP));
        // The intro has now been shown, so the next plain launch skips it.
        assertStarted(ActivityStampProcess.class, 125, next(launch(true, null)));
    }

    @Test
    public void newProcessButtonStartsTheProcessAgain() {
        // Marking the intro as already seen lets this launch go straight to the stamp process.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ActivityMain.Intro", false).commit();
        ActivityMain main = launch(true, null);
        assertStarted(ActivityStampProcess.class, 125, next(main));
        // The progress bar stays visible for 500 ms of looper time after the start, and then the
        // button replaces it.
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, main.progressBar.getVisibility());
        assertEquals(View.VISIBLE, main.newProcessButton.getVisibility());
        // A click shows the progress bar again, hides the button, starts the stamp process again,
        // and brings the button back after 500 ms.
        main.newProcessButton.performClick();
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, main.newProcessButton.getVisibility());
        assertStarted(ActivityStampProcess.class, 125, shadowOf(main).getNextStartedActivityForResult());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, main.newProcessButton.getVisibility());
    }

    private static void tapLogo(ActivityMain main, int times) {
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            // Each tap is a single ACTION_DOWN at the current uptime, which is enough for the logo
            // to count it.
            main.mainLogo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
    }

    private static void press(DialogFragment fragment, int button) {
        ((AlertDialog) fragment.getDialog()).getButton(button).performClick();
        // Idling runs whatever the button click posts, such as saving the preferences, before the
        // test reads them.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void threeLogoTapsOpenHostThenFtpSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The current host and two history entries are stored, so the dialog opens with a filled
        // input and a two-item suggestion list.
        prefs.edit().putString(HostPreferenceDialog.KEY_HOST, "localhost").putInt(HostPreferenceDialog.KEY_AMOUNT, 2)
                .putString("HostPreferenceDialog.Host_0", "localhost").putString("HostPreferenceDialog.Host_1", "a.example")
                .commit();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // two taps, a pause of a second, two taps: not three quick ones
        tapLogo(main, 2);
        // A pause longer than a second resets the count, so the four taps never make three quick
        // ones until the fifth tap below.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        tapLogo(main, 2);
        assertNull(dialog(main, HostPreferenceDialog.class));
        tapLogo(main, 1);
        HostPreferenceDialog host = dialog(main, HostPreferenceDialog.class);
        assertEquals("localhost", host.hostInput.getText().toString());
        ListAdapter history = host.hostInput.getAdapter();
        assertEquals(2, history.getCount());
        assertEquals("a.example", history.getItem(1));
        host.hostInput.setText("b.example");
        // Confirming stores the new host, raises the history count from 2 to 3, and leaves
        // a.example at entry 2.
        press(host, AlertDialog.BUTTON_POSITIVE);
        assertEquals("b.example", prefs.getString(HostPreferenceDialog.KEY_HOST, null));
        assertEquals(3, prefs.getInt(HostPreferenceDialog.KEY_AMOUNT, 0));
        assertEquals("a.example", prefs.getString("HostPreferenceDialog.Host_2", null));

        // Three more quick taps open the FTP dialog instead, with its port field showing 21.
        tapLogo(main, 3);
        assertEquals("21", dialog(main, FtpDialog.class).portInput.getText().toString());
    }
}
