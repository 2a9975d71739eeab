package com.cyverex.android.document.verificator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialogs.ThirdPartyExtras;
import app.screens.BaseResultActivity;
import app.screens.RecoveryDetailPanel;
import app.screens.StampDetailPanel;
import app.screens.TestDetailPanel;
import app.screens.VaccineCard;
import net.lorronia.ExtraKeys;

/** The five result screens, launched with the extras ActivityStampProcess.processTag writes. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
    /** 2023-11-14 22:13:20 UTC. */
    public static final long T = 1_700_000_000_000L;
    public static final long DAY = 86_400_000L, CENTURY = 36_500 * DAY;
    public static final byte[] HEADER = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0, 1, 2, 3, 4};
    public static final byte[] HASH = new byte[32];
    static { for (int i = 0; i < 32; i++) HASH[i] = (byte) (0xA0 + i); }

    /** Puts the device in Tokyo, so that a time shown in UTC differs from the local one. */
    public static TestRule tokyo() {
        return new ExternalResource() {
            private TimeZone zone;

            @Override protected void before() {
                zone = TimeZone.getDefault();
                TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            }

            @Override protected void after() {
                TimeZone.setDefault(zone);
            }
        };
    }

    @Rule public final TestRule zone = tokyo();

    /**
     * The intent processTag builds for a record of this version: the user params (record fields, the
     * patient block from version 3 on), then kv (the record type's keys, producer names) and the
     * intent extras, with the scan written to ImageDatabase.png and the Uri FileProvider gives it
     * (built here: FileProvider caches its roots statically, and each test has another files dir).
     */
    public static Intent stamp(Class<? extends Activity> screen, int version, long validity, boolean photo, Object... kv) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle u = new Bundle();
        u.putInt(BaseResultActivity.EXTRA_ACTION, version);
        u.putByteArray(ExtraKeys.EXTRA_HEADER, HEADER);
        // device info: 2023.05.17 09:05:00, series 0, model 1, white
        u.putByteArray(ExtraKeys.EXTRA_SIGNATURE, new byte[] {0x07, (byte) 0xE7, 5, 17, 9, 5, 0, 0, 1, 1});
        Object[] fields = {ExtraKeys.EXTRA_AUTHOR, "Acme Notary", ExtraKeys.EXTRA_DESCRIPTION, "1 Main St",
            ExtraKeys.EXTRA_REFERENCE, "", ExtraKeys.EXTRA_LOCATION, "Springfield", ExtraKeys.EXTRA_STATUS, "IL",
            ExtraKeys.EXTRA_NOTES, "Signed in person", ExtraKeys.EXTRA_OWNER, "", ExtraKeys.EXTRA_CATEGORY, "62701",
            ExtraKeys.EXTRA_NAME, "Ann", ExtraKeys.EXTRA_CODE, "Lee", ExtraKeys.EXTRA_CHECKSUM, "acme.example",
            ExtraKeys.EXTRA_LABEL, "4412345", ExtraKeys.EXTRA_COMMENT, "ann@acme.example"};
        put(u, fields);
        if (version >= 3 && version <= 6) {
            File photoFile = new File(app.getExternalFilesDir(null), "PatientPhoto.png");
            File idFile = new File(app.getExternalFilesDir(null), "PatientPhotoId.png");
            Files.copy(Paths.get("src/main/res/drawable/ok.png"), photoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.copy(Paths.get("src/main/res/drawable/failure.png"), idFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            put(u, new Object[] {StampDetailPanel.EXTRA_PATIENT_BIRTHDAY, 315_619_200_000L, BaseResultActivity.EXTRA_TYPE, validity,
                BaseResultActivity.EXTRA_FIRST_NAME, "Bob", BaseResultActivity.EXTRA_LAST_NAME, "Ray",
                BaseResultActivity.EXTRA_NAME_PHOTO, photoFile.getAbsolutePath(), BaseResultActivity.EXTRA_ID_PHOTO, idFile.getAbsolutePath()});
        }
        put(u, kv);
        File img = new File(app.getFilesDir(), "ImageDatabase.png");
        Files.write(img.toPath(), photo ? new byte[] {1, 2, 3} : new byte[0]);
        return new Intent(app, screen).putExtra(BaseResultActivity.EXTRA_USER_PARAMS, u)
            .putExtra(BaseResultActivity.EXTRA_MCU_ID, HEADER)
            .putExtra(BaseResultActivity.EXTRA_LATITUDE, 48.25).putExtra(BaseResultActivity.EXTRA_LONGITUDE, 16.5)
            .putExtra(BaseResultActivity.EXTRA_TIME, T).putExtra(BaseResultActivity.EXTRA_HOST_NUMBER, 4711L)
            .putExtra(BaseResultActivity.EXTRA_IS_PHOTO, photo).putExtra(BaseResultActivity.EXTRA_HASH, HASH)
            .setData(new Uri.Builder().scheme("content").authority(app.getString(R.string.file_provider_authorities))
                .path("files/ImageDatabase.png").build());
    }

    private static void put(Bundle b, Object[] kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof String) b.putString(k, (String) v);
            else if (v instanceof Long) b.putLong(k, (Long) v);
            else if (v instanceof Integer) b.putInt(k, (Integer) v);
            else if (v instanceof Boolean) b.putBoolean(k, (Boolean) v);
            else b.putByteArray(k, (byte[]) v);
        }
    }

    public static <A extends Activity> A launch(Class<A> screen, int version, long validity, boolean photo, Object... kv) throws Exception {
        return Robolectric.buildActivity(screen, stamp(screen, version, validity, photo, kv)).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean red(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor() == 0xFFFF0000;
    }

    /** Whether the image view shows the bitmap of this drawable resource. */
    private static boolean shows(Activity a, int viewId, int res) {
        ImageView iv = a.findViewById(viewId);
        return ((BitmapDrawable) iv.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(a.getResources(), res));
    }

    @Test
    public void successfulScreenShowsStampDataAndMarksExpiredVersion3() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        assertEquals("November 14, 2023", text(a, R.id.tv_stamp_date));
        assertTrue(text(a, R.id.tv_stamp_time), text(a, R.id.tv_stamp_time).matches("10:13:20\\sPM UTC"));
        assertEquals("4711", text(a, R.id.tv_stamp_number));
        assertEquals("Acme Notary", text(a, R.id.tv_organization));
        assertEquals("Ann Lee", text(a, R.id.tv_stamped_by));
        assertEquals("1234-5678-9ABC-DEF0-0102-0304", text(a, R.id.tv_mcu_id));
        assertEquals("48.250000, 16.500000", text(a, R.id.tv_location));
        assertTrue(shows(a, R.id.iv_result_result, R.drawable.success));
        assertEquals(a.getString(R.string.tv_check_result), text(a, R.id.tv_check_result));
        assertEquals(View.GONE, a.findViewById(R.id.layout_patient).getVisibility());
        assertTrue(!red(a, R.id.tv_stamp_date));

        // version 3, expired: failure image, the expired title, red dates, the patient row
        a = launch(ActivityResultSuccessful.class, 3, DAY, true);
        assertTrue(shows(a, R.id.iv_result_result, R.drawable.failure));
        assertEquals(a.getString(R.string.codid_title_err_time), text(a, R.id.tv_check_result));
        assertTrue(red(a, R.id.tv_stamp_date) && red(a, R.id.tv_stamp_time));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_patient).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_check_result_info).getVisibility());
        assertEquals("Bob Ray", text(a, R.id.tv_patient));
        assertEquals(a.getString(R.string.codid_authorized_organization), text(a, R.id.tv_organization_title));

        // version 3, valid, no photo: success image, the basic text, black dates; no name -> NoName
        a = launch(ActivityResultSuccessful.class, 3, CENTURY, false, ExtraKeys.EXTRA_AUTHOR, "");
        assertTrue(shows(a, R.id.iv_result_result, R.drawable.success));
        assertEquals(a.getString(R.string.tv_check_true_basic), text(a, R.id.tv_check_result));
        assertTrue(!red(a, R.id.tv_stamp_date) && !red(a, R.id.tv_stamp_time));
        assertEquals("NoName", text(a, R.id.tv_organization));
    }

    @Test
    public void anyScreenShowsStampDataAndPhotoChoosesText() throws Exception {
        ActivityResultAny a = launch(ActivityResultAny.class, 2, 0, true);
        assertEquals(a.getString(R.string.tv_check_result), text(a, R.id.tv_check_result));
        assertEquals("Acme Notary", text(a, R.id.tv_organization));
        assertEquals("4711", text(a, R.id.tv_stamp_number));
        assertEquals("November 14, 2023", text(a, R.id.tv_stamp_date));
        a = launch(ActivityResultAny.class, 2, 0, false);
        assertEquals(a.getString(R.string.tv_check_true_basic), text(a, R.id.tv_check_result));
    }

    public static Object[] vaccine(String batch2) {
        return new Object[] {VaccineCard.EXTRA_VACCINE_DISEASE, "COVID-19", VaccineCard.EXTRA_VACCINE_DOSE, "2/2",
            VaccineCard.EXTRA_VACCINE_NAME, "mRNA", VaccineCard.EXTRA_VACCINE_MED_PRODUCT, "Comirnaty",
            VaccineCard.EXTRA_VACCINE_MANUFACTURE, "BioNTech", VaccineCard.EXTRA_VACCINE_DATE, T - DAY,
            VaccineCard.EXTRA_VACCINE_COUNTRY, "AT", VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_1, "AB123",
            VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_1_EXPIRATION, T + 30 * DAY, VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_2, batch2,
            VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_2_EXPIRATION, T + 60 * DAY,
            ThirdPartyExtras.TYPE_KEY, 1, ThirdPartyExtras.PUBLIC_KEY, new byte[32]};
    }

    @Test
    public void vaccinationScreenShowsRecordAndMarksOnlyExpired() throws Exception {
        ActivityVirusVaccination a = launch(ActivityVirusVaccination.class, 4, CENTURY, true, vaccine(""));
        assertTrue(shows(a, R.id.iv_result_result, R.drawable.success));
        assertEquals(a.getString(R.string.virus_title_valid), text(a, R.id.tv_title_2));
        assertTrue(!red(a, R.id.tv_stamp_date));
        assertEquals("Bob Ray", text(a, R.id.tv_virus_patient_name));
        assertEquals("Jan 2, 1980", text(a, R.id.tv_virus_patient_bithday));
        assertEquals("COVID-19", text(a, R.id.tv_virus_patient_agent));
        assertEquals("2/2", text(a, R.id.tv_virus_patient_dose));
        assertEquals("mRNA", text(a, R.id.tv_virus_patient_vaccine));
        assertEquals("Comirnaty", text(a, R.id.tv_virus_patient_med_product));
        assertEquals("BioNTech", text(a, R.id.tv_virus_patient_manufacture));
        assertEquals("Nov 13, 2023", text(a, R.id.tv_virus_patient_dose_date));
        assertEquals("AT", text(a, R.id.tv_virus_patient_country));
        assertEquals(a.getString(R.string.virus_date_vaccine), text(a, R.id.tv_stamp_date_title));
        assertEquals("Acme Notary", text(a, R.id.tv_organization));

        a = launch(ActivityVirusVaccination.class, 4, DAY, true, vaccine(""));
        assertTrue(shows(a, R.id.iv_result_result, R.drawable.failure));
        assertEquals(a.getString(R.string.virus_title_expired), text(a, R.id.tv_title_2));
        assertTrue(red(a, R.id.tv_stamp_date) && red(a, R.id.tv_stamp_time));
        assertEquals("November 15, 2023", text(a, R.id.tv_stamp_date_expir));
    }

    @Test
    public void testScreenColoursResultAndMarksExpired() throws Exception {
        Object[] negative = {TestDetailPanel.EXTRA_TEST_NAME, "COVID-19", TestDetailPanel.EXTRA_TEST_TYPE, "PCR",
            TestDetailPanel.EXTRA_TEST_RESULT, "negative", TestDetailPanel.EXTRA_TEST_DATE, T,
            TestDetailPanel.EXTRA_TEST_CENTER, "Vienna Lab"};
        ActivityVirusTest a = launch(ActivityVirusTest.class, 5, CENTURY, false, negative);
        assertEquals(0xFF00FF00, ((TextView) a.findViewById(R.id.tv_virus_patient_result)).getCurrentTextColor());
        assertTrue(shows(a, R.id.iv_test_result, R.drawable.success));
        assertEquals(a.getString(R.string.virus_title_valid), text(a, R.id.tv_title_2));
        assertEquals("COVID-19", text(a, R.id.tv_virus_patient_agent));
        assertEquals("PCR", text(a, R.id.tv_virus_patient_type));
        assertEquals("Nov 14, 2023", text(a, R.id.tv_virus_patient_test_date));
        assertEquals("Vienna Lab", text(a, R.id.tv_virus_patient_country));
        assertEquals(a.getString(R.string.virus_date_test), text(a, R.id.tv_stamp_date_title));

        negative[5] = "POSITIVE";
        a = launch(ActivityVirusTest.class, 5, DAY, false, negative);
        assertTrue(red(a, R.id.tv_virus_patient_result));
        assertTrue(shows(a, R.id.iv_test_result, R.drawable.failure));
        assertTrue(shows(a, R.id.iv_result_result, R.drawable.failure));
        assertEquals(a.getString(R.string.virus_title_expired), text(a, R.id.tv_title_2));
    }

    @Test
    public void recoveryScreenShowsRecordAndMarksExpired() throws Exception {
        Object[] rec = {RecoveryDetailPanel.EXTRA_DISEASE, "COVID-19", RecoveryDetailPanel.EXTRA_DATE, T - DAY,
            RecoveryDetailPanel.EXTRA_COUNTRY, "DE"};
        ActivityVirusRecovery a = launch(ActivityVirusRecovery.class, 6, DAY, true, rec);
        assertEquals("Bob Ray", text(a, R.id.tv_virus_patient_name));
        assertEquals("COVID-19", text(a, R.id.tv_virus_patient_agent));
        assertEquals("Nov 13, 2023", text(a, R.id.tv_virus_patient_recovery_date));
        assertEquals("DE", text(a, R.id.tv_virus_patient_country));
        assertTrue(shows(a, R.id.iv_result_result, R.drawable.failure));
        assertEquals(a.getString(R.string.virus_title_expired), text(a, R.id.tv_title_2));
        assertTrue(red(a, R.id.tv_stamp_date));
        a = launch(ActivityVirusRecovery.class, 6, CENTURY, true, rec);
        assertTrue(shows(a, R.id.iv_result_result, R.drawable.success));
        assertNotEquals(a.getString(R.string.virus_title_expired), text(a, R.id.tv_title_2));
    }
}
