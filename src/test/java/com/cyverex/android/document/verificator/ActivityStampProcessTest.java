/*
 * Drives ActivityStampProcess under Robolectric against StubServer, from a stamp extra or a
 * scanned value to the result screen it starts or the error code it returns, and also checks the
 * record reader and request classes that flow relies on. Each test starts StubServer with its
 * default data, points the host preference at localhost and clears FileProvider's static root
 * cache before and after. The helpers launch the process, answer its scanner request and pump the
 * main looper in virtual time while sleeping in real time, so worker threads can finish.
 * Round-trip tests build ActivityMain, let it start the process with request 125 and hand the
 * process's result back to it.
 */
package com.cyverex.android.document.verificator;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_FIRST_USER;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import app.dialog.HostPreferenceDialog;
import app.dialogs.ThirdPartyExtras;
import app.screens.BaseResultActivity;
import app.screens.RecoveryDetailPanel;
import app.screens.StampDetailPanel;
import app.screens.TestDetailPanel;
import app.screens.VaccineCard;

import com.cyverex.android.document.verificator.scanner.ActivityProcessFailed;
import com.cyverex.xdrprinter.android.ActivityBarCodeScanner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.lorronia.ExtraKeys;
import net.lorronia.FtpParamsRequest;
import net.lorronia.HttpPostRequest;
import net.lorronia.LocatedRecord;
import net.lorronia.UserServerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The stamp process from a stamp link to its result screen or error, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStampProcessTest {

    /**
     * 24 hex digits, so 12 bytes; each StubServer stamp used here must resolve to this id,
     * compared as text with tagId.mcuId and as bytes with EXTRA_MCU_ID.
     */
    private static final String MCU = "3F2A9C0B7D14E5A6B8C90D1E";

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Restarting with DEFAULT_DATA gives every test the same stamps and links, whatever an
        // earlier test changed.
        StubServer.start(StubServer.DEFAULT_DATA);
        // The app reads its server host from this key; localhost is the machine StubServer.start
        // runs on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(HostPreferenceDialog.KEY_HOST, "localhost").commit();
        // Also cleared before the test, since another test class may have left roots that point at
        // its own files dir.
        forgetFileProviderRoots();
    }

    /** FileProvider caches its roots statically, and each test has another files dir. */
    @After
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reflection on a private static field: get(null) needs no instance, and this breaks if
        // FileProvider renames sCache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Started-activity records are shared by all activities: take the old ones off first. */
    private static void drainStarted() {
        // Each call pops one record and returns null once none are left, so the loop ends with the
        // list empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    private static ActivityStampProcess start(Intent intent) {
        // Drained first so that a later getNextStartedActivity returns what this process started,
        // not an older record.
        drainStarted();
        // setup() runs create, start and resume, so the process has begun its flow when this
        // returns.
        return Robolectric.buildActivity(ActivityStampProcess.class, intent).setup().get();
    }

    /** Starts the process with the stamp as EXTRA_STAMP, or without one (null) to scan. */
    private static ActivityStampProcess launch(String stamp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityStampProcess.class);
        // With no EXTRA_STAMP the process opens ActivityBarCodeScanner instead.
        return start(stamp == null ? intent : intent.putExtra(ActivityStampProcess.EXTRA_STAMP, stamp));
    }

    /** Answers the scanner the process opens with the code, or cancels it (null). */
    private static ActivityStampProcess scan(ActivityStampProcess process, String code) {
        // 150 ms of virtual time let the process post and start its scanner request before it is
        // read on the next line.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent scanner = shadowOf(process).getNextStartedActivityForResult().intent;
        assertEquals(ActivityBarCodeScanner.class.getName(), scanner.getComponent().getClassName());
        // A null code gives RESULT_CANCELED, and the BarCodeValue extra is then null.
        shadowOf(process).receiveResult(scanner, code == null ? RESULT_CANCELED : RESULT_OK,
                new Intent().putExtra("BarCodeValue", code));
        // The scanner's own start record is dropped so that resultScreen later finds the result
        // screen.
        drainStarted();
        return process;
    }

    /** Lets the worker threads and the main looper run until the condition holds (20 s at most). */
    private static void await(BooleanSupplier done) {
        // The deadline is wall-clock because worker threads run in real time, while the looper
        // only moves in virtual steps.
        Instant end = Instant.now().plusSeconds(20);
        while (!done.getAsBoolean() && Instant.now().isBefore(end)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives network threads time; each round costs 100 ms virtual and
                // at least 20 ms real, so about 1000 rounds at most fit in 20 s.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the process to its end and gives the result screen it started. */
    private static Intent resultScreen(ActivityStampProcess process) {
        await(process::isFinishing);
        Intent result = shadowOf(process).getResultIntent();
        // The NOTE extra is the assertion message, so an unexpected result code shows the
        // process's own note.
        assertEquals(result == null ? "" : result.getStringExtra("NOTE"), RESULT_OK, shadowOf(process).getResultCode());
        // After finishing with RESULT_OK, the next started activity is the result screen.
        return shadowOf(process).getNextStartedActivity();
    }

    private static Bundle userParams(String stamp) {
        // stampText(name) returns the stamp text StubServer holds under that name.
        return resultScreen(launch(StubServer.stampText(stamp))).getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
    }

    private static void assertError(String code, ActivityStampProcess process) {
        await(process::isFinishing);
        // Error exits use RESULT_FIRST_USER and name the error in the FLAG_ERROR extra.
        assertEquals(code, RESULT_FIRST_USER, shadowOf(process).getResultCode());
        assertEquals(code, shadowOf(process).getResultIntent().getStringExtra("FLAG_ERROR"));
    }

    /** ActivityMain, started up. */
    private static ActivityMain main() {
        // without a camera ActivityMain closes itself after a second
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The camera feature set just above keeps it open after the first second.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // its update check ends by asking for the camera; wait for it, so that it posts nothing later
        await(() -> shadowOf(main).getLastRequestedPermission() != null);
        // ActivityMain's own start records are dropped before the process is started from it.
        drainStarted();
        return main;
    }

    /** ActivityMain starts the process (request 125) for the stamp. */
    private static ActivityStampProcess startFromMain(ActivityMain main, String stamp) {
        main.startStampProcess(stamp);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request 125 is what ActivityMain's onActivityResult is fed back with in returnToMain.
        assertEquals(125, started.requestCode);
        // The recorded intent is built into a real activity here; Robolectric does not start it on
        // its own.
        return start(started.intent);
    }

    private static void returnToMain(ActivityMain main, ActivityStampProcess process) {
        // Passes the process's own intent, result code and result intent, as the framework would
        // on return.
        shadowOf(main).receiveResult(process.getIntent(), shadowOf(process).getResultCode(),
                shadowOf(process).getResultIntent());
    }

    /** Runs the waiting stamp's process until it asks for the location permissions (4116). */
    private static String[] askedForLocation(ActivityStampProcess process) {
        // Also stops on finishing, so a process that ends without asking does not wait out the
        // full 20 s.
        await(() -> shadowOf(process).getLastRequestedPermission() != null || process.isFinishing());
        ShadowActivity.PermissionsRequest asked = shadowOf(process).getLastRequestedPermission();
        // 4116 is the request code the process uses for its location permissions.
        assertEquals(4116, asked.requestCode);
        return asked.requestedPermissions;
    }

    @Test
    public void everyKindOfScannedValueReachesHandleStamp() throws Exception {
        String basic = StubServer.stampText("basic");
        // Each case pairs a scanned value with the stamp it must yield; a null value means the
        // stamp is given directly as EXTRA_STAMP.
        String[][] cases = {
                {"https://scan.example/basic", basic},
                {"https://stamplink.example/?link=" + URLEncoder.encode(basic, "UTF-8"), basic},
                {"https://stamplink.example/patient", StubServer.stampText("patient")},
                {null, basic},
        };
        for (String[] c : cases) {
            ActivityStampProcess process = c[0] == null ? launch(c[1]) : scan(launch(null), c[0]);
            // run to the end, so that no thread of this flow outlives the test
            await(process::isFinishing);
            // A link form carrying the stamp URL-encoded in a link parameter must decode to
            // exactly the stamp text.
            assertEquals(c[0], c[1], process.stamp);
            assertEquals(c[0], MCU, process.tagId.mcuId);
            assertEquals(c[0], RESULT_OK, shadowOf(process).getResultCode());
        }
    }

    @Test
    public void eachRecordVersionStartsItsResultScreenWithExtras() throws Exception {
        Intent vaccine = resultScreen(launch(StubServer.stampText("vaccine")));
        assertEquals(ActivityVirusVaccination.class.getName(), vaccine.getComponent().getClassName());
        Bundle v = vaccine.getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
        assertEquals(4, v.getInt(StampDetailPanel.EXTRA_VERSION));
        assertEquals("Pieter", v.getString(BaseResultActivity.EXTRA_FIRST_NAME));
        assertEquals("Comirnaty", v.getString(VaccineCard.EXTRA_VACCINE_MED_PRODUCT));
        assertEquals(Instant.parse("2024-09-30T00:00:00Z").toEpochMilli(),
                v.getLong(VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_1_EXPIRATION));
        assertEquals(1, v.getInt(ThirdPartyExtras.TYPE_KEY));
        // The public key extra is 32 bytes long.
        assertEquals(32, v.getByteArray(ThirdPartyExtras.PUBLIC_KEY).length);
        assertTrue(new File(v.getString(BaseResultActivity.EXTRA_NAME_PHOTO)).length() > 0);

        Intent test = resultScreen(launch(StubServer.stampText("test")));
        assertEquals(ActivityVirusTest.class.getName(), test.getComponent().getClassName());
        assertEquals("Not detected", test.getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS)
                .getString(TestDetailPanel.EXTRA_TEST_RESULT));

        Intent recovery = resultScreen(launch(StubServer.stampText("recovery")));
        assertEquals(ActivityVirusRecovery.class.getName(), recovery.getComponent().getClassName());
        assertEquals("IT", recovery.getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS)
                .getString(RecoveryDetailPanel.EXTRA_RECOVERY_COUNTRY));

        Intent basic = resultScreen(launch(StubServer.stampText("basic")));
        assertEquals(ActivityResultSuccessful.class.getName(), basic.getComponent().getClassName());
        // The id travels as bytes, so the hex text is parsed back to 12 bytes to compare.
        assertArrayEquals(HexFormat.of().parseHex(MCU), basic.getByteArrayExtra(BaseResultActivity.EXTRA_MCU_ID));
        assertEquals(1L, basic.getLongExtra(BaseResultActivity.EXTRA_HOST_NUMBER, 0));
        assertEquals(48.858370, basic.getDoubleExtra(BaseResultActivity.EXTRA_LATITUDE, 0), 1e-9);
        // The hash extra is 64 bytes long.
        assertEquals(64, basic.getByteArrayExtra(BaseResultActivity.EXTRA_HASH).length);
        assertEquals("Northwind Logistics", basic.getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS)
                .getString(ExtraKeys.ORGANIZATION_NAME));
        assertTrue(basic.getBooleanExtra(BaseResultActivity.EXTRA_IS_PHOTO, false));
        Context app = RuntimeEnvironment.getApplication();
        // The result screen gets the photo as a FileProvider Uri under the app's authority, not as
        // a file path.
        assertEquals(app.getString(R.string.file_provider_authorities), basic.getData().getAuthority());
        assertEquals("ImageDatabase.png", basic.getData().getLastPathSegment());
        byte[] png = Files.readAllBytes(new File(app.getFilesDir(), "ImageDatabase.png").toPath());
        // Bytes 1 to 3 of any PNG file are the ASCII letters PNG of its signature, so this proves
        // a real image was written.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        // A scanned value that is no stamp link leads to ActivityResultAny.
        Intent any = resultScreen(scan(launch(null), "https://stamps.example/any1"));
        assertEquals(ActivityResultAny.class.getName(), any.getComponent().getClassName());
    }

    @Test
    public void thirdPartyCheckIsStoredInUserParams() {
        Bundle verified = userParams("counted");
        assertTrue(verified.getBoolean(ThirdPartyExtras.VERIFY_KEY));
        assertEquals(64, verified.getString(ThirdPartyExtras.TXID_KEY).length());
        Bundle impostor = userParams("test");
        // The default is true, so a missing VERIFY_KEY would fail here rather than pass as false.
        assertFalse(impostor.getBoolean(ThirdPartyExtras.VERIFY_KEY, true));
        assertEquals(64, impostor.getString(ThirdPartyExtras.TXID_KEY).length());
        Bundle noKey = userParams("basic");
        assertFalse(noKey.getBoolean(ThirdPartyExtras.VERIFY_KEY, true));
        // Without a key no transaction is looked up, and the TXID holds this placeholder.
        assertEquals("- - - - -", noKey.getString(ThirdPartyExtras.TXID_KEY));
    }

    @Test
    public void waitingFlagSendsTheLocationAndFetchesAgain() {
        // The waiting stamp changes StubServer's data when its flag is cleared, so it starts from
        // a fresh copy.
        StubServer.reset();
        ActivityStampProcess process = launch(StubServer.stampText("waiting"));
        String[] asked = askedForLocation(process);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.376887);
        fix.setLongitude(8.541694);
        // The last known GPS location is set before the grant, so the process reads it as soon as
        // it is allowed to.
        shadowOf((LocationManager) process.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(process.getApplication()).grantPermissions(asked);
        // new int[n] is all zeros, and 0 is PERMISSION_GRANTED, so this reports every permission
        // granted.
        process.onRequestPermissionsResult(4116, asked, new int[asked.length]);
        Intent screen = resultScreen(process);
        // Reset before any assertion can fail, so the next test never sees this run's changes.
        StubServer.reset();
        assertEquals(ActivityResultSuccessful.class.getName(), screen.getComponent().getClassName());
        // the block appears once the location is sent and carries it; the flow went on, so the flag
        // was cleared (UiStep(10) is posted only after SETWAITINGFLAG succeeded)
        assertEquals(47.376887, screen.getDoubleExtra(BaseResultActivity.EXTRA_LATITUDE, 0), 1e-9);
        assertEquals(8.541694, screen.getDoubleExtra(BaseResultActivity.EXTRA_LONGITUDE, 0), 1e-9);
    }

    @Test
    public void deniedLocationShowsCheckingErrorAndClosesMain() {
        StubServer.reset();
        ActivityMain main = main();
        ActivityStampProcess process = startFromMain(main, StubServer.stampText("waiting"));
        String[] asked = askedForLocation(process);
        shadowOf(process.getApplication()).denyPermissions(asked);
        int[] denied = new int[asked.length];
        // Every entry set to PERMISSION_DENIED reports a full refusal.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        process.onRequestPermissionsResult(4116, asked, denied);
        assertEquals(ActivityCheckingError.class.getName(),
                shadowOf(process).getNextStartedActivity().getComponent().getClassName());
        // Result code 5 is what makes ActivityMain finish once it receives it.
        assertEquals(5, shadowOf(process).getResultCode());
        returnToMain(main, process);
        assertTrue(main.isFinishing());
    }

    @Test
    public void everyErrorExitReturnsItsCode() {
        // Each pair is a StubServer stamp name and the FLAG_ERROR code its process must end with.
        String[][] cases = {{"badcrc", "QR_CODE_CONTENT"}, {"noftp", "DB_READING"},
                {"missing", "DOC_NOT_EXIST"}, {"tampered", "HASH_ERROR"}};
        for (String[] c : cases) {
            assertError(c[1], launch(StubServer.stampText(c[0])));
        }
        // Text that is no stamp at all fails on content, before any request.
        assertError("QR_CODE_CONTENT", launch("not-a-stamp"));
        // A link with only an id parameter, not the stamp itself, is a content error too.
        assertError("QR_CODE_CONTENT", scan(launch(null), "https://stamplink.example/?id=basic"));
        // Port 1 on loopback refuses the connection, which maps to INTERNET_CONNECTION.
        assertError("INTERNET_CONNECTION", scan(launch(null), "http://127.0.0.1:1/x"));
        // A scan link StubServer has no entry for fails while reading the code.
        assertError("QR_CODE_READING", scan(launch(null), "https://scan.example/gone"));

        // the whole way: ActivityMain -> process -> ActivityMain -> ActivityProcessFailed
        ActivityMain main = main();
        ActivityStampProcess broken = startFromMain(main, StubServer.stampText("broken"));
        assertError("DOC_ERROR", broken);
        returnToMain(main, broken);
        // ActivityMain reacts to the error result by starting ActivityProcessFailed with the same
        // code.
        Intent failed = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityProcessFailed.class.getName(), failed.getComponent().getClassName());
        assertEquals("DOC_ERROR", failed.getStringExtra("DOC_ERROR"));
    }

    /** A stream that hands out one byte per read, as a slow network or file stream may. */
    private static DataInputStream trickling(byte[] bytes) {
        return new DataInputStream(new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps every read at one byte, so a reader that trusts a single read to fill its
                // buffer would get truncated fields.
                return super.read(b, off, Math.min(len, 1));
            }
        });
    }

    private static void text(DataOutputStream out, String s) throws IOException {
        // Length-prefixed text as the record reader expects: an int count, then one byte per char,
        // since writeBytes keeps only the low byte.
        out.writeInt(s.length());
        out.writeBytes(s);
    }

    @Test
    public void recordIsReadWholeFromAStreamThatDeliversFewerBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The layout below is written in the order LocatedRecord reads it: an int, the 12-byte id,
        // two doubles, two longs, then text, longs and a final int count before the last text.
        out.writeInt(3);
        out.write(HexFormat.of().parseHex(MCU));
        out.writeDouble(48.85837);
        out.writeDouble(2.294481);
        out.writeLong(1_000L);
        out.writeLong(1L);
        for (int i = 0; i < 12; i++) {
            text(out, "field" + i);
        }
        text(out, "extra");
        text(out, "checksum");
        text(out, "payload");
        out.writeLong(7L);
        text(out, "Bob");
        text(out, "Ray");
        text(out, "photo");
        text(out, "photo id");
        out.writeLong(315_619_200_000L);
        text(out, "topic");
        text(out, "place");
        text(out, "detail");
        out.writeLong(2_000L);
        text(out, "message");
        out.writeInt(2);
        text(out, "extension");
        LocatedRecord record = new LocatedRecord(bytes.toByteArray());
        // Read again from the one-byte stream; the checks cover fields from the middle to the very
        // last one, so any short read would shift them.
        record.readFrom(trickling(bytes.toByteArray()));
        assertEquals("field11", record.comment);
        assertEquals("payload", new String(record.payload, "US-ASCII"));
        assertEquals("photo id", new String(record.photoId, "US-ASCII"));
        assertEquals(315_619_200_000L, record.birthday);
        assertEquals("message", record.testCenter);
        assertEquals("extension", new String(record.publicKey, "US-ASCII"));
    }

    @Test
    public void serverErrorBodyIsKeptAndAFailingRequestLeavesTheWorkerRunning() throws Exception {
        // The anonymous subclass is needed to instantiate it; the request has already run when the
        // constructor returns, as responseText is read right after.
        HttpPostRequest request = new HttpPostRequest("https://localhost/nothing", "", false) { };
        assertEquals("{\"error\":\"no such path\"}", request.responseText);

        UserServerThread thread = new UserServerThread("localhost");
        thread.start();
        for (int i = 0; i < 2; i++) {
            // Requests with only an action set, put twice, so the worker must survive a failure
            // and then take the next request.
            FtpParamsRequest failing = new FtpParamsRequest();
            failing.action = UserServerThread.checkUserAction;
            thread.requests.put(failing);
        }
        // An empty queue shows both were taken; isAlive then shows neither failure ended the
        // thread.
        await(thread.requests::isEmpty);
        assertTrue(thread.isAlive());
        // Stops the worker so it does not outlive the test.
        thread.interrupt();
    }

    @Test
    public void cancelledScanReturnsQuietly() {
        ActivityMain main = main();
        // An empty stamp from ActivityMain opens the scanner, which is then cancelled.
        ActivityStampProcess process = scan(startFromMain(main, ""), null);
        assertTrue(process.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(process).getResultCode());
        returnToMain(main, process);
        // A cancel starts no screen and leaves ActivityMain open.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
