/*
 * Robolectric tests for the failure screen that ActivityMain opens when a new process returns
 * result code 1. failedScreen presses the new-process button, answers the started process with a
 * FLAG_ERROR code, and builds the screen from the intent main starts next. The first test reads
 * the screen's passed and failed checks through rows and checks whether the QR section is hidden.
 * The send-log tests click the send button and inspect the chooser and its mail intent. size reads
 * each attached URI back through the app's FileProvider, and GrantRecorder collects the URI
 * grants.
 */
package com.cyverex.android.document.verificator.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyverex.android.document.verificator.ActivityMain;
import com.cyverex.android.document.verificator.R;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logging.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The config puts GrantRecorder in place of Robolectric's ContextImpl shadow for every test in
 * this class, so grantUriPermission calls land in its list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityProcessFailedTest.GrantRecorder.class)
public class ActivityProcessFailedTest {

    /** A new process started from ActivityMain ends with result 1 and code: the screen main opens. */
    private static ActivityController<ActivityProcessFailed> failedScreen(ActivityMain main, String code) {
        // The click makes main start the process screen; getNextStartedActivity takes that intent
        // off the queue, so the next call sees only later starts.
        main.findViewById(R.id.btn_new_process).performClick();
        Intent process = shadowOf(main).getNextStartedActivity();
        // Answering that intent with result code 1, a FLAG_ERROR code and an empty NOTE makes main
        // start the failure screen, which is taken off the queue next.
        shadowOf(main).receiveResult(process, 1, new Intent().putExtra("FLAG_ERROR", code).putExtra("NOTE", ""));
        Intent failed = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityProcessFailed.class.getName(), failed.getComponent().getClassName());
        // Building from the very intent main started carries its extras into the screen; setup
        // runs it through create, start and resume.
        return Robolectric.buildActivity(ActivityProcessFailed.class, failed).setup();
    }

    /** The panel's rows as "+text" (passed) and "-text" (failed), in order. */
    private static String rows(ActivityProcessFailed screen) {
        GridLayout grid = screen.findViewById(R.id.panel_detailed_error);
        StringBuilder sb = new StringBuilder();
        // Children come in pairs, an icon at the even index and its label right after it, so the
        // loop steps by two.
        for (int i = 0; i < grid.getChildCount(); i += 2) {
            int icon = shadowOf(((ImageView) grid.getChildAt(i)).getDrawable()).getCreatedFromResId();
            // Any icon that is neither ok nor ok_not writes '?', which no expected string
            // contains; a passed row followed by a failed row gives "+QR code readable|-QR code
            // content valid|".
            sb.append(icon == R.drawable.ok ? "+" : icon == R.drawable.ok_not ? "-" : "?")
                    .append(((TextView) grid.getChildAt(i + 1)).getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void eachCodeShowsItsPassedAndFailedChecks() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Each row pairs a FLAG_ERROR code with the rows its screen must show; an unknown code
        // such as SOMETHING_ELSE must leave the panel empty.
        String[][] cases = {
            {"INTERNET_CONNECTION", "-Internet connection|"},
            {"QR_CODE_READING", "-QR code readable|"},
            {"QR_CODE_CONTENT", "+QR code readable|-QR code content valid|"},
            {"DB_READING", "+QR code content valid|-Database readable|"},
            {"DOC_NOT_EXIST", "+QR code content valid|-Document exists|"},
            {"DOC_ERROR", "+QR code content valid|+Database readable|-Document data valid|"},
            {"HASH_ERROR", "+QR code content valid|+Database readable|-Document hash valid|"},
            {"SOMETHING_ELSE", ""},
        };
        for (String[] c : cases) {
            // One ActivityMain serves every case, because failedScreen takes each started intent
            // off the queue as it checks it.
            ActivityProcessFailed screen = failedScreen(main, c[0]).get();
            assertEquals(c[0], c[1], rows(screen));
            // Only INTERNET_CONNECTION hides the QR layout and the space above it; every other
            // code must leave both not GONE.
            boolean hidden = c[0].equals("INTERNET_CONNECTION");
            assertEquals(c[0], hidden, screen.findViewById(R.id.layout_qr_code).getVisibility() == View.GONE);
            assertEquals(c[0], hidden, screen.findViewById(R.id.space_qr_code_up).getVisibility() == View.GONE);
        }
    }

    @Test
    public void sendLogMailsDeviceDetailsAndBothLogs() throws Exception {
        // FileProvider keeps its roots per process, but each test has another files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // grants is static and outlives a single test, so it is emptied before this test compares
        // its entries.
        GrantRecorder.grants.clear();
        Robolectric.buildActivity(ActivityMain.class).setup();   // an earlier run leaves its log
        System.err.flush();
        ResolveInfo system = new ResolveInfo();   // the system's chooser, as on a device
        system.activityInfo = new ActivityInfo();
        system.activityInfo.packageName = "android";
        // The chooser's resolver carries the package "android", which is the package the grants
        // compared at the end are recorded for.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), system);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // DOC_ERROR leads to a screen whose send-log button must be visible.
        ActivityProcessFailed screen = failedScreen(main, "DOC_ERROR").get();
        View send = screen.findViewById(R.id.btn_send_log);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();

        // The click starts a chooser, and its EXTRA_INTENT holds the multi-file send.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The text names the SDK level and both log files, with the last log's name on the line
        // before the current log's.
        assertTrue(text, text.contains("SDK version = 35")
                && text.contains("'Document Verifier.log.last.txt'\n'Document Verifier.log.txt'\n"));
        ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        System.err.flush();
        // The lengths are joined into one string so that a mismatch shows both pairs; the first
        // URI must serve lastLogFile and the second logFile.
        assertEquals(LogUtil.lastLogFile.length() + " " + LogUtil.logFile.length(), size(screen, uris.get(0))
                + " " + size(screen, uris.get(1)));
        String last = new String(Files.readAllBytes(LogUtil.lastLogFile.toPath()));
        // The last log holds the first ActivityMain's onCreate entry, which shows that the second
        // ActivityMain rotated it out of the current log.
        assertTrue(last, last.contains("(ActivityMain.java:onCreate:"));
        String log = new String(Files.readAllBytes(LogUtil.logFile.toPath()));
        // The current log must hold the sendFile entry written during the click, including
        // "sendFile( 2 )".
        assertTrue(log, log.contains("(ActionClickListener.java:sendFile:") && log.contains("sendFile( 2 )"));
        // Each URI, in attach order, is granted to "android" with mode 1, the value of
        // FLAG_GRANT_READ_URI_PERMISSION.
        assertEquals("[android " + uris.get(0) + " 1, android " + uris.get(1) + " 1]", GrantRecorder.grants.toString());
    }

    @Test
    public void sendLogAfterProcessRestoreMailsWithoutLogs() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityController<ActivityProcessFailed> shown = failedScreen(main, "DB_READING");
        Bundle state = new Bundle();
        // The saved Bundle is what the system keeps for the screen before its process ends.
        shown.pause().saveInstanceState(state).stop().destroy();
        // The system ends the process in the background and later restores this screen alone:
        // ActivityMain, which rotates the log, does not run again.
        LogUtil.logFile = LogUtil.lastLogFile = null;
        // The screen comes back from the same intent and saved state, with no ActivityMain run in
        // between.
        ActivityProcessFailed screen = Robolectric.buildActivity(ActivityProcessFailed.class,
                shown.getIntent()).setup(state).get();
        screen.findViewById(R.id.btn_send_log).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("SDK version = 35"));
        // With both log files null, the mail still carries the device details but attaches no
        // stream.
        assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
    }

    /** The size the app's FileProvider reports for uri. */
    private static long size(ActivityProcessFailed screen, Uri uri) {
        // The URI must name the app's own FileProvider authority before it is queried.
        assertEquals(screen.getString(R.string.file_provider_authorities), uri.getAuthority());
        // A null projection asks for the provider's default columns; the first row must exist and
        // carry SIZE, and try-with-resources closes the cursor.
        try (Cursor c = screen.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE));
        }
    }

    /** Records Context.grantUriPermission, which Robolectric's ContextImpl passes to a silent system. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class GrantRecorder extends ShadowContextImpl {
        /**
         * The list is static, so the shadow instance Robolectric creates and the test share it;
         * only the test empties it.
         */
        static final List<String> grants = new ArrayList<>();

        @Implementation
        protected void grantUriPermission(String pkg, Uri uri, int modeFlags) {
            // Entries read "package uri flags", the form the send-log test compares.
            grants.add(pkg + " " + uri + " " + modeFlags);
        }
    }
}
