/*
 * Launches the five result screens with intents shaped like those ActivityStampProcess.processTag
 * writes, then checks the rows they show and the dialogs, intents and clipboard text those rows
 * produce. stamp() builds each intent from a common set of user params, a patient block for
 * versions 3 to 6 and per-test key/value pairs added last, so they can override the common ones.
 * Every test runs with the device set to Tokyo, so any value shown in UTC is told apart from local
 * time; some switch to New York to check a UTC-midnight birthday. The helpers launch a screen, tap
 * a row with real touch events, find a dialog fragment by its class name, and match view text
 * against a regex or a string resource.
 */
package com.cyverex.android.document.verificator;

import static app.dialogs.ThirdPartyExtras.*;
import static app.screens.BaseResultActivity.*;
import static app.screens.RecoveryDetailPanel.*;
import static app.screens.TestDetailPanel.*;
import static app.screens.VaccineCard.*;
import static com.cyverex.android.document.verificator.R.id.*;
import static net.lorronia.ExtraKeys.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.dialog.CloseButtonDialogFragment;
import app.dialogs.BridgeDialog;
import app.dialogs.DevInfoDialog;
import app.dialogs.DocInfoDialog;
import app.dialogs.NotesDialog;
import app.dialogs.ThirdPartyDialog;
import app.dialogs.UserDialog;
import app.screens.PatientInfoDialog;
import app.screens.ProductInfoDialog;
import app.screens.StampDetailPanel;

/**
 * The five result screens, launched with the extras ActivityStampProcess.processTag writes, their
 * rows and the dialogs the rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
    /** 2023-11-14 22:13:20 UTC. */
    public static final long T = 1_700_000_000_000L, DAY = 86_400_000L, CENTURY = 36_500 * DAY;
    /**
     * Passed both as EXTRA_HEADER and as EXTRA_MCU_ID; the screens show these 12 bytes in hex, in
     * dash-separated groups of two bytes on the main screen and ungrouped in the device dialog.
     */
    public static final byte[] HEADER = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0, 1, 2, 3, 4};

    /**
     * Captured when the test instance is built, before deviceInTokyo changes it, so restoreZone
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Puts the device in Tokyo, so that a time shown in UTC differs from the local one. */
    @Before
    public void deviceInTokyo() {
        // Tokyo is UTC+9, so T (22:13 UTC) already falls on the next day there, and a date shown
        // in local time would differ from the UTC one.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The intent processTag builds for a record of this version: user params (patient block for
     * 3-6), kv (the type's keys, producer names), extras, the scan and the Uri FileProvider gives it
     * (built here: FileProvider caches its roots statically, and each test has another files dir).
     */
    private static Intent stamp(Class<? extends Activity> screen, int version, long validity, boolean photo, Object... kv) throws Exception {
        // Every screen reads its data from the EXTRA_USER_PARAMS bundle u plus the top-level
        // extras added at the end.
        Context app = RuntimeEnvironment.getApplication();
        Bundle u = new Bundle();
        // device info: 2023.05.17 09:05:00, series 0, model 1, white
        put(u, StampDetailPanel.EXTRA_VERSION, version, EXTRA_HEADER, HEADER,
            EXTRA_SIGNATURE, new byte[] {0x07, (byte) 0xE7, 5, 17, 9, 5, 0, 0, 1, 1},
            EXTRA_AUTHOR, "Acme Notary", EXTRA_DESCRIPTION, "1 Main St", EXTRA_REFERENCE, "",
            EXTRA_LOCATION, "Springfield", EXTRA_STATUS, "IL", EXTRA_NOTES, "Signed in person",
            EXTRA_OWNER, "", EXTRA_CATEGORY, "62701", EXTRA_NAME, "Ann", EXTRA_CODE, "Lee",
            EXTRA_CHECKSUM, "acme.example", EXTRA_LABEL, "4412345", EXTRA_COMMENT, "ann@acme.example");
        // Only versions 3 to 6 carry a patient, so version 2 and 7 screens hide the patient row.
        if (version >= 3 && version <= 6) {
            File photoFile = new File(app.getExternalFilesDir(null), "PatientPhoto.png");
            File idFile = new File(app.getExternalFilesDir(null), "PatientPhotoId.png");
            // Two different images, copied fresh each time, so the patient dialog can tell the
            // name photo from the id photo.
            Files.copy(Paths.get("src/main/res/drawable/ok.png"), photoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.copy(Paths.get("src/main/res/drawable/failure.png"), idFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The validity is added to the stamp time: with DAY the expiry is T + DAY, long before
            // the clock of the run, so the screen marks it expired, while CENTURY puts it about
            // 100 years later.
            put(u, StampDetailPanel.EXTRA_PATIENT_BIRTHDAY, 315_619_200_000L, StampDetailPanel.EXTRA_TIME_LIFE, validity,
                EXTRA_FIRST_NAME, "Bob", EXTRA_LAST_NAME, "Ray", EXTRA_NAME_PHOTO, photoFile.getAbsolutePath(), EXTRA_ID_PHOTO, idFile.getAbsolutePath());
        }
        // Added after the common keys, so a key passed here replaces its common value, as
        // EXTRA_AUTHOR "" and EXTRA_NOTES "" do below.
        put(u, kv);
        byte[] hash = new byte[32];
        // The bytes run from 0xA0 to 0xBF, so the hash is shown as A0A1A2A3...BCBDBEBF and copied
        // as 64 hex digits.
        for (int i = 0; i < 32; i++) hash[i] = (byte) (0xA0 + i);
        // The files-dir image is written non-empty or empty to match EXTRA_IS_PHOTO.
        Files.write(new File(app.getFilesDir(), "ImageDatabase.png").toPath(), photo ? new byte[] {1, 2, 3} : new byte[0]);
        return new Intent(app, screen).putExtra(EXTRA_USER_PARAMS, u).putExtra(EXTRA_MCU_ID, HEADER)
            .putExtra(EXTRA_LATITUDE, 52.229676).putExtra(EXTRA_LONGITUDE, 21.012229).putExtra(EXTRA_TIME, T)
            .putExtra(EXTRA_HOST_NUMBER, 4711L).putExtra(EXTRA_IS_PHOTO, photo).putExtra(EXTRA_HASH, hash)
            .setData(Uri.parse("content://" + app.getString(R.string.file_provider_authorities) + "/files/ImageDatabase.png"));
    }

    private static void put(Bundle b, Object... kv) {
        // Keys and values alternate; an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            // The boxed type picks the Bundle setter, so 1 and 1L are stored as int and long; any
            // other value is cast to byte[], and a Double would throw.
            if (v instanceof String) b.putString(k, (String) v);
            else if (v instanceof Long) b.putLong(k, (Long) v);
            else if (v instanceof Integer) b.putInt(k, (Integer) v);
            else if (v instanceof Boolean) b.putBoolean(k, (Boolean) v);
            else b.putByteArray(k, (byte[]) v);
        }
    }

    private static <A extends Activity> A launch(Class<A> screen, int version, long validity, boolean photo, Object... kv) throws Exception {
        return Robolectric.buildActivity(screen, stamp(screen, version, validity, photo, kv)).setup().get();
    }

    /** Asserts that each view id under root shows its text: a String (a regex) or a string resource. */
    private static void shows(View root, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) {
            Object want = idText[i + 1];
            // An Integer is read as a string resource, anything else as a regex, so dots and
            // parentheses in literal text need escaping.
            String re = want instanceof Integer ? root.getContext().getString((Integer) want) : (String) want;
            String got = ((TextView) root.findViewById((Integer) idText[i])).getText().toString();
            // matches() must cover the whole text, not just a part of it.
            assertTrue(got + " !~ " + re, got.matches(re));
        }
    }

    private static void shows(Activity a, Object... idText) {
        shows(a.getWindow().getDecorView(), idText);
    }

    private static boolean red(Activity a, int id) {
        // An exact colour match against opaque red, so a different shade of red counts as not red.
        return ((TextView) a.findViewById(id)).getCurrentTextColor() == 0xFFFF0000;
    }

    /** Whether the image view shows the bitmap of this drawable. */
    private static boolean image(Activity a, int viewId, int res) {
        ImageView iv = a.findViewById(viewId);
        // sameAs compares pixels, so this holds only if the view shows exactly the decoded
        // resource.
        return ((BitmapDrawable) iv.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(a.getResources(), res));
    }

    @Test
    public void successfulScreenShowsStampDataAndMarksExpiredVersion3() throws Exception {
        // Version 2 with validity 0 and a photo: no patient and no expiry check.
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        // The stamp time is shown in UTC although the device is in Tokyo; \s accepts whatever
        // space the formatter puts before PM.
        shows(a, tv_stamp_date, "November 14, 2023", tv_stamp_time, "10:13:20\\sPM UTC", tv_stamp_number, "4711",
            tv_organization, "Acme Notary", tv_stamped_by, "Ann Lee", tv_mcu_id, "1234-5678-9ABC-DEF0-0102-0304",
            tv_location, "52.229676, 21.012229", tv_check_result, R.string.tv_check_result);
        assertTrue(image(a, iv_result_result, R.drawable.success) && !red(a, tv_stamp_date));
        assertEquals(View.GONE, a.findViewById(layout_patient).getVisibility());

        // version 3, expired: failure image, the expired title, red dates, the patient row
        a = launch(ActivityResultSuccessful.class, 3, DAY, true);
        assertTrue(image(a, iv_result_result, R.drawable.failure));
        assertTrue(red(a, tv_stamp_date) && red(a, tv_stamp_time));
        assertEquals(View.VISIBLE, a.findViewById(layout_patient).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(tv_check_result_info).getVisibility());
        shows(a, tv_check_result, R.string.codid_title_err_time, tv_patient, "Bob Ray",
            tv_organization_title, R.string.codid_authorized_organization);
        // without a photo too, the time error stays
        shows(launch(ActivityResultSuccessful.class, 3, DAY, false), tv_check_result, R.string.codid_title_err_time);

        // version 3, valid, no photo: success image, the basic text, black dates; no name -> NoName
        a = launch(ActivityResultSuccessful.class, 3, CENTURY, false, EXTRA_AUTHOR, "");
        assertTrue(image(a, iv_result_result, R.drawable.success));
        assertTrue(!red(a, tv_stamp_date) && !red(a, tv_stamp_time));
        shows(a, tv_check_result, R.string.tv_check_true_basic, tv_organization, "NoName");
    }

    @Test
    public void anyScreenShowsStampDataAndPhotoChoosesText() throws Exception {
        ActivityResultAny a = launch(ActivityResultAny.class, 2, 0, true);
        shows(a, tv_check_result, R.string.tv_check_result, tv_organization, "Acme Notary", tv_stamp_number, "4711");
        // Without a photo the screen shows the basic text instead of the full check text.
        shows(launch(ActivityResultAny.class, 2, 0, false), tv_check_result, R.string.tv_check_true_basic);
    }

    /**
     * Batch 2 is an empty string, which the product dialog shows as dashes for both the batch and
     * its expiry; TYPE_KEY is an int.
     */
    private static final Object[] VACCINE = {EXTRA_VACCINE_DISEASE, "COVID-19", EXTRA_VACCINE_DOSE, "2/2",
        EXTRA_VACCINE_NAME, "mRNA", EXTRA_VACCINE_MED_PRODUCT, "Comirnaty",
        EXTRA_VACCINE_MANUFACTURE, "BioNTech", EXTRA_VACCINE_DATE, T - DAY,
        EXTRA_VACCINE_COUNTRY, "AT", EXTRA_VACCINE_BATCH_NUMBER_1, "AB123",
        EXTRA_VACCINE_BATCH_NUMBER_1_EXPIRATION, T + 30 * DAY, EXTRA_VACCINE_BATCH_NUMBER_2, "",
        EXTRA_VACCINE_BATCH_NUMBER_2_EXPIRATION, T + 60 * DAY,
        TYPE_KEY, 1, PUBLIC_KEY, new byte[32]};

    @Test
    public void vaccinationScreenShowsRecordAndMarksOnlyExpired() throws Exception {
        ActivityVirusVaccination a = launch(ActivityVirusVaccination.class, 4, CENTURY, true, VACCINE);
        assertTrue(image(a, iv_result_result, R.drawable.success) && !red(a, tv_stamp_date));
        shows(a, tv_title_2, R.string.virus_title_valid, tv_virus_patient_name, "Bob Ray",
            tv_virus_patient_bithday, "Jan 2, 1980", tv_virus_patient_agent, "COVID-19", tv_virus_patient_dose, "2/2",
            tv_virus_patient_vaccine, "mRNA", tv_virus_patient_med_product, "Comirnaty",
            tv_virus_patient_manufacture, "BioNTech", tv_virus_patient_dose_date, "Nov 13, 2023",
            tv_virus_patient_country, "AT", tv_stamp_date_title, R.string.virus_date_vaccine, tv_organization, "Acme Notary");

        a = launch(ActivityVirusVaccination.class, 4, DAY, true, VACCINE);
        assertTrue(image(a, iv_result_result, R.drawable.failure));
        assertTrue(red(a, tv_stamp_date) && red(a, tv_stamp_time));
        // The expiry row shows T + DAY as a date in UTC.
        shows(a, tv_title_2, R.string.virus_title_expired, tv_stamp_date_expir, "November 15, 2023");

        // the birthday, a UTC midnight, keeps its day west of UTC
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        shows(launch(ActivityVirusVaccination.class, 4, DAY, true, VACCINE), tv_virus_patient_bithday, "Jan 2, 1980");
    }

    @Test
    public void testScreenColoursResultAndMarksExpired() throws Exception {
        Object[] test = {EXTRA_TEST_NAME, "COVID-19", EXTRA_TEST_TYPE, "PCR",
            EXTRA_TEST_RESULT, "negative", EXTRA_TEST_DATE, T, EXTRA_TEST_CENTER, "Lab"};
        ActivityVirusTest a = launch(ActivityVirusTest.class, 5, CENTURY, false, test);
        // A negative result is shown in opaque green.
        assertEquals(0xFF00FF00, ((TextView) a.findViewById(tv_virus_patient_result)).getCurrentTextColor());
        assertTrue(image(a, iv_test_result, R.drawable.success));
        shows(a, tv_title_2, R.string.virus_title_valid, tv_virus_patient_agent, "COVID-19",
            tv_virus_patient_type, "PCR", tv_virus_patient_test_date, "Nov 14, 2023",
            tv_virus_patient_country, "Lab", tv_stamp_date_title, R.string.virus_date_test);

        // test[5] is the value paired with EXTRA_TEST_RESULT; an upper-case POSITIVE must still
        // turn the result red and the image to failure.
        test[5] = "POSITIVE";
        a = launch(ActivityVirusTest.class, 5, DAY, false, test);
        assertTrue(red(a, tv_virus_patient_result) && image(a, iv_test_result, R.drawable.failure));
        assertTrue(image(a, iv_result_result, R.drawable.failure));
        shows(a, tv_title_2, R.string.virus_title_expired);

        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        shows(launch(ActivityVirusTest.class, 5, DAY, false, test), tv_virus_patient_bithday, "Jan 2, 1980");
    }

    @Test
    public void recoveryScreenShowsRecordAndMarksExpired() throws Exception {
        Object[] rec = {EXTRA_DISEASE, "COVID-19", EXTRA_DATE, T - DAY, EXTRA_COUNTRY, "DE"};
        // Recovery is checked expired first with DAY, then valid with CENTURY.
        ActivityVirusRecovery a = launch(ActivityVirusRecovery.class, 6, DAY, true, rec);
        shows(a, tv_virus_patient_name, "Bob Ray", tv_virus_patient_agent, "COVID-19",
            tv_virus_patient_recovery_date, "Nov 13, 2023", tv_virus_patient_country, "DE",
            tv_title_2, R.string.virus_title_expired);
        assertTrue(image(a, iv_result_result, R.drawable.failure) && red(a, tv_stamp_date));
        a = launch(ActivityVirusRecovery.class, 6, CENTURY, true, rec);
        assertTrue(image(a, iv_result_result, R.drawable.success));
        shows(a, tv_title_2, R.string.virus_title_valid);

        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        shows(launch(ActivityVirusRecovery.class, 6, DAY, true, rec), tv_virus_patient_bithday, "Jan 2, 1980");
    }

    // ---- the rows and the dialogs they open, driven by touch as a user does

    private static void touch(View v) {
        // A press and a release at the same point 50 ms apart make a tap, so the row's own touch
        // handling runs as a user's would.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling runs the posted click and any fragment transaction it commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <D extends CloseButtonDialogFragment> D dialog(FragmentActivity a, Class<D> type) {
        // Each dialog is shown under the tag of its class's simple name; null means it was never
        // shown.
        return type.cast(a.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    private static <D extends CloseButtonDialogFragment> D open(FragmentActivity a, int rowId, Class<D> type) {
        touch(a.findViewById(rowId));
        D d = dialog(a, type);
        assertNotNull(type.getSimpleName(), d);
        return d;
    }

    /** Touches the row and returns the intent it started. */
    private static Intent opens(Activity a, View row) {
        touch(row);
        // Null when the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent opens(Activity a, int rowId) {
        return opens(a, a.findViewById(rowId));
    }

    private static String clip(Activity a) {
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void organisationRowOpensItsUrlAddingHttpAndLocationRowTheMap() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        Intent i = opens(a, layout_organization);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://acme.example", i.getDataString());
        i = opens(a, layout_location);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The location opens as a geo URI with the same coordinates twice, aimed at the Google
        // Maps package.
        assertEquals("geo:52.229676,21.012229?q=()@52.229676,21.012229", i.getDataString());
        assertEquals("com.google.android.apps.maps", i.getPackage());
        a = launch(ActivityResultSuccessful.class, 2, 0, true, EXTRA_CHECKSUM, "https://acme.example/a");
        assertEquals("https://acme.example/a", opens(a, layout_organization).getDataString());
    }

    @Test
    public void scanRowOpensImageWithReadGrantOnlyWithScan() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        shows(a.findViewById(layout_stamp_doc_available), tv_stamp_doc_available, R.string.tv_yes);
        Intent i = opens(a, layout_stamp_doc_available);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("image/*", i.getType());
        assertEquals(a.getIntent().getData(), i.getData());
        // The viewer gets read access to the content Uri through this flag.
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        a = launch(ActivityResultSuccessful.class, 2, 0, false);
        assertEquals(View.INVISIBLE, a.findViewById(iv_stamp_doc_available).getVisibility());
        // With no scan the indicator is invisible and the row starts nothing.
        assertNull(opens(a, layout_stamp_doc_available));
    }

    @Test
    public void stampedByRowOpensUserDialogWhoseRowsBrowseDialAndMail() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        UserDialog d = open(a, layout_stamped_by, UserDialog.class);
        // The address joins the street, the city with the state and the code on separate lines;
        // the phone gets a leading plus.
        shows(d.contentView, dlg_tv_user, "Ann Lee", dlg_tv_company, "Acme Notary",
            dlg_tv_address, "1 Main St\nSpringfield IL\n62701", dlg_tv_phone, "\\+4412345", dlg_tv_email, "ann@acme.example");

        assertEquals("http://acme.example", opens(a, d.companyLayout).getDataString());
        Intent dial = opens(a, d.phoneLayout);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4412345", dial.getData().getScheme() + ":" + dial.getData().getSchemeSpecificPart());
        Intent chooser = opens(a, d.emailLayout);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail app is offered through a chooser wrapping an ACTION_SEND intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ann@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void deviceIdRowOpensDevInfoDialogDecodingTheDevice() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        // A regex, so the dots and parentheses are escaped.
        shows(open(a, layout_mcu_id, DevInfoDialog.class).contentView, tv_dev_info_mcu_id, "123456789ABCDEF001020304",
            tv_dev_info_date, "2023\\.05\\.17", tv_dev_info_time, "09:05:00",
            tv_dev_info_type, "PrintBrush XDR \\(white\\)", tv_dev_info_item_code, "153122");
    }

    @Test
    public void notesRowOpensNotesDialogOnlyWithNotes() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        shows(open(a, layout_notes_available, NotesDialog.class).contentView, dlg_notes_tv, "Signed in person",
            dlg_notes_tv_date, "11/14/23", dlg_notes_tv_name, "Ann Lee");

        a = launch(ActivityResultSuccessful.class, 2, 0, true, EXTRA_NOTES, "");
        assertEquals(View.INVISIBLE, a.findViewById(iv_notes_available).getVisibility());
        // With empty notes the icon is hidden and a tap opens no dialog.
        touch(a.findViewById(layout_notes_available));
        assertNull(dialog(a, NotesDialog.class));
    }

    @Test
    public void thirdPartyRowOpensDialogOnlyWithKeyAndCopiesIdAndHash() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        // Version 2 carries no PUBLIC_KEY here, so the third-party row opens nothing.
        touch(a.findViewById(layout_3nd_party_verification_available));
        assertNull(dialog(a, ThirdPartyDialog.class));

        // a counted record (version 7) carries a key; showVerifyResult adds the TXID and VERIFY flag
        String txid = "a1b2c3d4e5f60718293a4b5c6d7e8f90a1b2c3d4e5f60718293a4b5c6d7e8f90";
        a = launch(ActivityResultSuccessful.class, 7, 0, true, TYPE_KEY, 3,
            PUBLIC_KEY, new byte[32], TXID_KEY, txid, VERIFY_KEY, true);
        ThirdPartyDialog d = open(a, layout_3nd_party_verification_available, ThirdPartyDialog.class);
        // Long values are shown upper-case as the first and last 8 hex digits with dots between
        // them.
        shows(d.contentView, dlg_3rd_party_transaction, "A1B2C3D4\\.\\.\\.6D7E8F90",
            dlg_3rd_party_hash_data, "A0A1A2A3\\.\\.\\.BCBDBEBF", dlg_3rd_party_verified_sign, R.string.tv_yes);
        d.contentView.findViewById(layout_3rd_party_transaction).performClick();
        assertEquals(txid, clip(a));
        d.contentView.findViewById(layout_3rd_party_hash_data).performClick();
        // The full hash is copied: 10 + 50 + 4 = 64 hex digits, one pair for each of the 32 bytes.
        assertTrue(clip(a), clip(a).matches("A0A1A2A3A4[0-9A-F]{50}BEBF"));
    }

    private static int width(CloseButtonDialogFragment d, int id) {
        return ((BitmapDrawable) ((ImageView) d.contentView.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void patientRowOpensPatientInfoWithBothPhotos() throws Exception {
        // NATIVE graphics decode the real PNGs, so the two photos are told apart by bitmap width.
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 3, 0, true);
        PatientInfoDialog d = open(a, layout_patient, PatientInfoDialog.class);
        shows(d.contentView, tv_dlg_patient_name, "Bob Ray");
        assertEquals(48, width(d, iv_dlg_patient_name));
        assertEquals(96, width(d, iv_dlg_patient_id));
        ActivityVirusVaccination v = launch(ActivityVirusVaccination.class, 4, 0, true, VACCINE);
        shows(open(v, layout_patient, PatientInfoDialog.class).contentView, tv_dlg_patient_name, "Bob Ray");
    }

    @Test
    public void medProductRowOpensProductInfoWithBatches() throws Exception {
        ActivityVirusVaccination a = launch(ActivityVirusVaccination.class, 4, 0, true, VACCINE);
        // Batch 1's expiry is T + 30 days in short form.
        shows(open(a, layout_patient_med_product, ProductInfoDialog.class).contentView,
            tv_dlg_med_product_batch_1, "AB123", tv_dlg_med_product_batch_1_expiration, "12/14/23",
            tv_dlg_med_product_batch_2, "----", tv_dlg_med_product_batch_2_expiration, "----");
    }

    @Test
    public void anyScreenRowsOpenPageDocInfoAndBridgeDialogs() throws Exception {
        ActivityResultAny a = launch(ActivityResultAny.class, 2, 0, true);
        // The any row opens a fixed page, not one taken from the extras.
        assertEquals("https://verifier.example/authenticator/", opens(a, layout_any).getDataString());
        shows(open(a, layout_date, DocInfoDialog.class).contentView, dlg_doc_info_tv,
            "Document number 4711 was stamped on Tuesday, November 14, 2023 at 10:13\\sPM \\(UTC\\)\\.");

        BridgeDialog b = open(a, layout_bridge_blockchain_public, BridgeDialog.class);
        shows(b.contentView, dlg_bridge_transaction, "003388FF\\.\\.\\.28F3E0EF", dlg_bridge_verified_sign, R.string.tv_yes);
        touch(b.transactionIcon);
        // The copied transaction is 8 + 16 + 8 = 32 hex digits.
        assertTrue(clip(a), clip(a).matches("003388FF[0-9A-F]{16}28F3E0EF"));
        touch(b.hashIcon);
        // The copied hash is 6 + 26 = 32 hex digits.
        assertTrue(clip(a), clip(a).matches("005DF8[0-9A-F]{26}"));
        assertEquals("https://blockchair.com/", opens(a, b.verifiedLayout).getDataString());
    }

    @Test
    public void dialogHidesContentAndCloseButtonVibratesAndBringsItBack() throws Exception {
        Activity[] screens = {launch(ActivityResultSuccessful.class, 2, 0, true), launch(ActivityResultAny.class, 2, 0, true)};
        int[] content = {layout_result_successful, layout_result_any};
        for (int s = 0; s < 2; s++) {
            FragmentActivity a = (FragmentActivity) screens[s];
            View view = a.findViewById(content[s]);
            UserDialog d = open(a, layout_stamped_by, UserDialog.class);
            // 500 ms of virtual time let the dialog's display finish, after which the screen's
            // content is hidden.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.INVISIBLE, view.getVisibility());

            d.contentView.findViewById(dlg_btn_close).performClick();
            // Closing vibrates through the dialog's vibrator, read here through its shadow.
            assertTrue(shadowOf(d.vibrator).isVibrating());
            // After another 500 ms the dialog is gone and the content is shown again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertNull(dialog(a, UserDialog.class));
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        // a virus screen recreated (e.g. rotated) with a dialog open hides its content until the close
        ActivityController<ActivityVirusVaccination> ctl = Robolectric.buildActivity(ActivityVirusVaccination.class,
            stamp(ActivityVirusVaccination.class, 4, 0, true, VACCINE)).setup();
        open(ctl.get(), layout_stamped_by, UserDialog.class);
        // recreate() rebuilds the activity, and the dialog fragment is restored with it.
        ActivityVirusVaccination v = ctl.recreate().get();
        assertEquals(View.INVISIBLE, v.findViewById(layout_result_successful).getVisibility());
        dialog(v, UserDialog.class).contentView.findViewById(dlg_btn_close).performClick();
        // Idles so the close and the content's return are carried out before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, v.findViewById(layout_result_successful).getVisibility());
    }
}
