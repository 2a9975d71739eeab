package app.screens;

import static com.cyverex.android.document.verificator.ResultScreensTest.launch;
import static com.cyverex.android.document.verificator.ResultScreensTest.stamp;
import static com.cyverex.android.document.verificator.ResultScreensTest.vaccine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyverex.android.document.verificator.ActivityResultAny;
import com.cyverex.android.document.verificator.ActivityResultSuccessful;
import com.cyverex.android.document.verificator.ActivityVirusVaccination;
import com.cyverex.android.document.verificator.R;
import com.cyverex.android.document.verificator.ResultScreensTest;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.dialog.CloseButtonDialogFragment;
import app.dialogs.BridgeDialog;
import app.dialogs.DevInfoDialog;
import app.dialogs.DocInfoDialog;
import app.dialogs.NotesDialog;
import app.dialogs.ThirdPartyDialog;
import app.dialogs.ThirdPartyExtras;
import app.dialogs.UserDialog;
import net.lorronia.ExtraKeys;

/** The result screens' rows and the dialogs they open, driven by touch as a user does. */
@RunWith(RobolectricTestRunner.class)
public class StampDetailRowsTest {
    @Rule public final TestRule zone = ResultScreensTest.tokyo();

    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(Activity a, int id) {
        touch(a.findViewById(id));
    }

    private static <D extends CloseButtonDialogFragment> D dialog(FragmentActivity a, Class<D> type) {
        return type.cast(a.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    private static <D extends CloseButtonDialogFragment> D open(FragmentActivity a, int rowId, Class<D> type) {
        touch(a, rowId);
        D d = dialog(a, type);
        assertNotNull(type.getSimpleName(), d);
        return d;
    }

    private static String text(CloseButtonDialogFragment d, int id) {
        return ((TextView) d.contentView.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String clip(Activity a) {
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void organisationRowOpensItsUrlAddingHttp() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        touch(a, R.id.layout_organization);
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://acme.example", i.getDataString());
        a = launch(ActivityResultSuccessful.class, 2, 0, true, ExtraKeys.EXTRA_CHECKSUM, "https://acme.example/a");
        touch(a, R.id.layout_organization);
        assertEquals("https://acme.example/a", next(a).getDataString());
    }

    @Test
    public void scanRowOpensImageWithReadGrantOnlyWithScan() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        assertEquals(a.getString(R.string.tv_yes), ((TextView) a.findViewById(R.id.tv_stamp_doc_available)).getText().toString());
        touch(a, R.id.layout_stamp_doc_available);
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("image/*", i.getType());
        assertEquals(a.getIntent().getData(), i.getData());
        assertEquals("content", i.getData().getScheme());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        a = launch(ActivityResultSuccessful.class, 2, 0, false);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_stamp_doc_available).getVisibility());
        touch(a, R.id.layout_stamp_doc_available);
        assertNull(next(a));
    }

    @Test
    public void locationRowOpensMapAtTheStamp() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        touch(a, R.id.layout_location);
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("geo:48.25,16.5?q=()@48.25,16.5", i.getDataString());
        assertEquals("com.google.android.apps.maps", i.getPackage());
    }

    @Test
    public void stampedByRowOpensUserDialogWhoseRowsBrowseDialAndMail() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        UserDialog d = open(a, R.id.layout_stamped_by, UserDialog.class);
        assertEquals("Ann Lee", text(d, R.id.dlg_tv_user));
        assertEquals("Acme Notary", text(d, R.id.dlg_tv_company));
        assertEquals("1 Main St\nSpringfield IL\n62701", text(d, R.id.dlg_tv_address));
        assertEquals("+4412345", text(d, R.id.dlg_tv_phone));
        assertEquals("ann@acme.example", text(d, R.id.dlg_tv_email));

        touch(d.companyLayout);
        assertEquals("http://acme.example", next(a).getDataString());
        touch(d.phoneLayout);
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+4412345", dial.getData().getSchemeSpecificPart());
        touch(d.emailLayout);
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ann@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Dear Ann,\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deviceIdRowOpensDevInfoDialogDecodingTheDevice() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        DevInfoDialog d = open(a, R.id.layout_mcu_id, DevInfoDialog.class);
        assertEquals("123456789ABCDEF001020304", text(d, R.id.tv_dev_info_mcu_id));
        assertEquals("2023.05.17", text(d, R.id.tv_dev_info_date));
        assertEquals("09:05:00", text(d, R.id.tv_dev_info_time));
        assertEquals("PrintBrush XDR (white)", text(d, R.id.tv_dev_info_type));
        assertEquals("153122", text(d, R.id.tv_dev_info_item_code));
    }

    @Test
    public void notesRowOpensNotesDialogOnlyWithNotes() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        NotesDialog d = open(a, R.id.layout_notes_available, NotesDialog.class);
        assertEquals("Signed in person", text(d, R.id.dlg_notes_tv));
        assertEquals("11/14/23", text(d, R.id.dlg_notes_tv_date));
        assertEquals("Ann Lee", text(d, R.id.dlg_notes_tv_name));

        a = launch(ActivityResultSuccessful.class, 2, 0, true, ExtraKeys.EXTRA_NOTES, "");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_notes_available).getVisibility());
        touch(a, R.id.layout_notes_available);
        assertNull(dialog(a, NotesDialog.class));
    }

    @Test
    public void thirdPartyRowOpensDialogOnlyWithKeyAndCopiesIdAndHash() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 2, 0, true);
        touch(a, R.id.layout_3nd_party_verification_available);
        assertNull(dialog(a, ThirdPartyDialog.class));

        // a counted record (version 7) carries a key; showVerifyResult adds the TXID and VERIFY flag
        String txid = "a1b2c3d4e5f60718293a4b5c6d7e8f90a1b2c3d4e5f60718293a4b5c6d7e8f90";
        a = launch(ActivityResultSuccessful.class, 7, 0, true, ThirdPartyExtras.TYPE_KEY, 3,
            ThirdPartyExtras.PUBLIC_KEY, new byte[32], ThirdPartyExtras.TXID_KEY, txid, ThirdPartyExtras.VERIFY_KEY, true);
        ThirdPartyDialog d = open(a, R.id.layout_3nd_party_verification_available, ThirdPartyDialog.class);
        assertEquals("A1B2C3D4...6D7E8F90", text(d, R.id.dlg_3rd_party_transaction));
        assertEquals("A0A1A2A3...BCBDBEBF", text(d, R.id.dlg_3rd_party_hash_data));
        assertEquals(a.getString(R.string.tv_yes), text(d, R.id.dlg_3rd_party_verified_sign));
        d.contentView.findViewById(R.id.layout_3rd_party_transaction).performClick();
        assertEquals(txid, clip(a));
        d.contentView.findViewById(R.id.layout_3rd_party_hash_data).performClick();
        assertEquals(64, clip(a).length());
        assertTrue(clip(a).startsWith("A0A1A2A3A4") && clip(a).endsWith("BEBF"));
    }

    private static int width(CloseButtonDialogFragment d, int id) {
        return ((BitmapDrawable) ((ImageView) d.contentView.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void patientRowOpensPatientInfoWithBothPhotos() throws Exception {
        ActivityResultSuccessful a = launch(ActivityResultSuccessful.class, 3, 0, true);
        PatientInfoDialog d = open(a, R.id.layout_patient, PatientInfoDialog.class);
        assertEquals("Bob Ray", text(d, R.id.tv_dlg_patient_name));
        assertEquals(48, width(d, R.id.iv_dlg_patient_name));
        assertEquals(96, width(d, R.id.iv_dlg_patient_id));
        ActivityVirusVaccination v = launch(ActivityVirusVaccination.class, 4, 0, true, vaccine(""));
        assertEquals("Bob Ray", text(open(v, R.id.layout_patient, PatientInfoDialog.class), R.id.tv_dlg_patient_name));
    }

    @Test
    public void medProductRowOpensProductInfoWithBatches() throws Exception {
        ActivityVirusVaccination a = launch(ActivityVirusVaccination.class, 4, 0, true, vaccine(""));
        ProductInfoDialog d = open(a, R.id.layout_patient_med_product, ProductInfoDialog.class);
        assertEquals("AB123", text(d, R.id.tv_dlg_med_product_batch_1));
        assertEquals("12/14/23", text(d, R.id.tv_dlg_med_product_batch_1_expiration));
        assertEquals("----", text(d, R.id.tv_dlg_med_product_batch_2));
        assertEquals("----", text(d, R.id.tv_dlg_med_product_batch_2_expiration));
        a = launch(ActivityVirusVaccination.class, 4, 0, true, vaccine("CD456"));
        d = open(a, R.id.layout_patient_med_product, ProductInfoDialog.class);
        assertEquals("CD456", text(d, R.id.tv_dlg_med_product_batch_2));
        assertEquals("1/13/24", text(d, R.id.tv_dlg_med_product_batch_2_expiration));
    }

    @Test
    public void anyScreenRowsOpenPageDocInfoAndBridgeDialogs() throws Exception {
        ActivityResultAny a = launch(ActivityResultAny.class, 2, 0, true);
        touch(a, R.id.layout_any);
        assertEquals("https://verifier.example/authenticator/", next(a).getDataString());

        DocInfoDialog doc = open(a, R.id.layout_date, DocInfoDialog.class);
        String info = text(doc, R.id.dlg_doc_info_tv);
        assertTrue(info, info.matches("Document number 4711 was stamped on Tuesday, November 14, 2023 at 10:13\\sPM \\(UTC\\)\\."));

        BridgeDialog b = open(a, R.id.layout_bridge_blockchain_public, BridgeDialog.class);
        assertEquals("003388FF...28F3E0EF", text(b, R.id.dlg_bridge_transaction));
        assertEquals(a.getString(R.string.tv_yes), text(b, R.id.dlg_bridge_verified_sign));
        touch(b.transactionIcon);
        assertTrue(clip(a), clip(a).startsWith("003388FF") && clip(a).length() == 32);
        touch(b.hashIcon);
        assertTrue(clip(a), clip(a).startsWith("005DF8") && clip(a).length() == 32);
        touch(b.verifiedLayout);
        assertEquals("https://blockchair.com/", next(a).getDataString());
    }

    @Test
    public void dialogHidesContentAndCloseButtonVibratesAndBringsItBack() throws Exception {
        Activity[] screens = {launch(ActivityResultSuccessful.class, 2, 0, true), launch(ActivityResultAny.class, 2, 0, true)};
        int[] content = {R.id.layout_result_successful, R.id.layout_result_any};
        for (int s = 0; s < 2; s++) {
            FragmentActivity a = (FragmentActivity) screens[s];
            View view = a.findViewById(content[s]);
            UserDialog d = open(a, R.id.layout_stamped_by, UserDialog.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.INVISIBLE, view.getVisibility());

            d.contentView.findViewById(R.id.dlg_btn_close).performClick();
            assertTrue(shadowOf(d.vibrator).isVibrating());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertNull(dialog(a, UserDialog.class));
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        // a virus screen recreated (e.g. rotated) with a dialog open hides its content until the close
        ActivityController<ActivityVirusVaccination> ctl = Robolectric.buildActivity(ActivityVirusVaccination.class,
            stamp(ActivityVirusVaccination.class, 4, 0, true, vaccine(""))).setup();
        open(ctl.get(), R.id.layout_stamped_by, UserDialog.class);
        ActivityVirusVaccination v = ctl.recreate().get();
        assertEquals(View.INVISIBLE, v.findViewById(R.id.layout_result_successful).getVisibility());
        dialog(v, UserDialog.class).contentView.findViewById(R.id.dlg_btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_result_successful).getVisibility());
    }
}
