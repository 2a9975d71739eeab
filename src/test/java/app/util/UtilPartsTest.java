/*
 * Tests small helper classes under Robolectric, each test standing on its own. The areas covered
 * are locale copying and defaults, notification and content-info builders, item and action click
 * listeners on dialogs, a spinner popup and a toolbar, the main-thread check and the instance
 * lookup, tint drawing, and the signed record reader. Helper methods build configurations from
 * language tags, paint a drawable into one pixel, and encode a record that the reader accepts or
 * refuses depending on its mark letter and CRC.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.LocaleList;
import android.os.Looper;
import android.util.Base64;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.LocaleListCompat;

import app.dialog.ContentInfoHelper;
import app.instance.InstanceProvider;
import app.threads.AppTaskExecutor;
import drawable.TintState;
import links.LinkResolver;
import net.lorronia.SignedRecord;
import net.lorronia.SignedRecordReader;
import widget.SpinnerPopup;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class UtilPartsTest {

    /**
     * Builds a Configuration that carries only the given comma-separated language tags.
     */
    private static Configuration locales(String tags) {
        Configuration configuration = new Configuration();
        configuration.setLocales(LocaleList.forLanguageTags(tags));
        return configuration;
    }

    @Test
    public void localeCompatCopiesChangedLocalesAndSetsTheDefault() {
        Configuration delta = new Configuration();
        // Equal old and new locales leave delta untouched, so its locale list stays empty.
        LocaleCompat.copyLocalesIfChanged(locales("en-US"), locales("en-US"), delta);
        assertTrue(delta.getLocales().isEmpty());
        // On a change, delta takes the whole new list and its locale field becomes the first
        // entry, de-DE.
        LocaleCompat.copyLocalesIfChanged(locales("en-US"), locales("de-DE,fr"), delta);
        assertEquals(Locale.GERMANY, delta.locale);
        assertEquals("de-DE,fr", LocaleCompat.fromConfiguration(delta).toLanguageTags());
        // The process default list is saved and restored in finally, so the Italian default set
        // here does not leak into other tests.
        LocaleList saved = LocaleList.getDefault();
        try {
            LocaleCompat.setDefaultLocales(LocaleListCompat.forLanguageTags("it-IT,en"));
            assertEquals("it-IT,en", LocaleList.getDefault().toLanguageTags());
            // setDefaultLocales also makes the list's first entry, it-IT, the default Locale.
            assertEquals(Locale.ITALY, Locale.getDefault());
        } finally {
            LocaleList.setDefault(saved);
        }
    }

    @Test
    public void notificationAndContentBuildersTakeTheValuesPassedThrough() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // No channel exists before it is created, so the lookup returns null.
        assertNull(NotificationHelper.getAvailabilityChannel(manager));
        manager.createNotificationChannel(NotificationHelper.createAvailabilityChannel("Play services"));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, NotificationHelper.getAvailabilityChannel(manager).getImportance());
        Notification.Builder builder = NotificationHelper.createBuilder(app, "c").setTimeoutAfter(5);
        // clearTimeout resets the timeout of 5 set above back to 0, and setBadgeIconNone then
        // applies to the same builder.
        Notification notification = NotificationHelper.setBadgeIconNone(NotificationHelper.clearTimeout(builder)).build();
        assertEquals(0, notification.getTimeoutAfter());
        assertEquals(Notification.BADGE_ICON_NONE, notification.getBadgeIconType());

        ContentInfo.Builder content = ContentInfoHelper.newContentInfoBuilder(ClipData.newPlainText("l", "t"),
                ContentInfo.SOURCE_INPUT_METHOD);
        ContentInfoHelper.setLinkUri(content, Uri.parse("https://stamps.example/x"));
        assertEquals("https://stamps.example/x", content.build().getLinkUri().toString());
        Notification.Action.Builder action = new Notification.Action.Builder(null, "open", null);
        ContentInfoHelper.setAuthRequired(action, true);
        assertTrue(action.build().isAuthenticationRequired());
    }

    @Test
    public void clickListenersPickDismissSelectAndCollapse() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        Toolbar toolbar = new Toolbar(activity);
        Spinner spinner = new Spinner(activity);
        screen.addView(toolbar);
        screen.addView(spinner);
        activity.setContentView(screen);

        // Item lists: the listener hears the pick; only a list that is not kept open closes.
        List<Integer> picked = new ArrayList<>();
        // The items are built with no listener; the test installs its own item listener on the
        // list afterwards.
        AlertDialog dialog = new AlertDialog.Builder(activity).setItems(new String[] {"a", "b", "c"}, null).show();
        ListView list = dialog.getListView();
        // With the flag true the dialog stays open: the pick of item 1 is reported and the dialog
        // is still showing.
        list.setOnItemClickListener(new ItemClickListener(new DialogListParams((d, which) -> picked.add(which), true), 0, dialog));
        list.performItemClick(null, 1, 1);
        assertTrue(dialog.isShowing());
        // With the flag false the pick of item 2 is reported and then the dialog closes.
        list.setOnItemClickListener(new ItemClickListener(new DialogListParams((d, which) -> picked.add(which), false), 0, dialog));
        list.performItemClick(null, 2, 2);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(1, 2), picked);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"x", "y", "z"});
        spinner.setAdapter(adapter);
        // Picking position 2 in the popup list sets the spinner's selection to 2 and dismisses the
        // popup.
        SpinnerPopup popup = new SpinnerPopup(activity, spinner);
        popup.setAdapter(adapter);
        popup.show();
        popup.getListView().performItemClick(null, 2, 2);
        assertEquals(2, spinner.getSelectedItemPosition());
        assertFalse(popup.isShowing());

        // Buttons: kind 0 closes its dialog after the click, kind 1 collapses an expanded action view.
        AlertDialog question = new AlertDialog.Builder(activity).setMessage("?").setPositiveButton("ok", null).show();
        View ok = question.getButton(DialogInterface.BUTTON_POSITIVE);
        // Kind 0 dismisses the dialog by way of the main looper. The dialog is therefore still
        // showing right after the click and is gone only after the looper idles.
        ok.setOnClickListener(new ActionClickListener(0, question));
        ok.performClick();
        assertTrue(question.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isShowing());

        MenuItem search = toolbar.getMenu().add("search").setActionView(new View(activity));
        // The action view is collapsible and is expanded first, so that the collapse can be
        // observed.
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        assertTrue(search.expandActionView());
        View collapse = new View(activity);
        // Kind 1 collapses the toolbar's expanded action view when clicked.
        collapse.setOnClickListener(new ActionClickListener(1, toolbar));
        collapse.performClick();
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void appTaskExecutorTellsTheMainThreadAndTheDefaultAppHoldsTheLinkResolver() throws Exception {
        AppTaskExecutor executor = new AppTaskExecutor();
        // Under Robolectric the test thread is the main-looper thread, so the check gives true
        // here and false on a newly started thread.
        assertTrue(executor.isMainThread());
        FutureTask<Boolean> elsewhere = new FutureTask<>(executor::isMainThread);
        new Thread(elsewhere).start();
        assertFalse(elsewhere.get());

        // The default app instance yields a LinkResolver, while a newly constructed app yields
        // nothing.
        assertTrue(InstanceProvider.getInstance(core.FirebaseApp.getInstance()) instanceof LinkResolver);
        assertNull(InstanceProvider.getInstance(new core.FirebaseApp()));
    }

    /**
     * Draws the drawable into a 1x1 ARGB bitmap and returns the color of that single pixel.
     */
    private static int paint(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 1, 1);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
    }

    /**
     * Native graphics mode is needed so that the canvas really paints pixels that can be read
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tintStateDrawsItsTintInItsMode() {
        // The shared state pairs a white color drawable with a red tint. Each newDrawable comes
        // from a TintState built from this state, so changing tintMode affects the next drawable.
        TintState state = new TintState(null);
        state.drawableState = new ColorDrawable(Color.WHITE).getConstantState();
        state.tintList = ColorStateList.valueOf(Color.RED);
        // The default mode keeps the tint wherever the drawable is opaque, so the white pixel
        // turns red.
        assertEquals(Color.RED, paint(new TintState(state).newDrawable()));   // SRC_IN by default
        // DST keeps the drawable's own pixel and ignores the tint, so the pixel stays white.
        state.tintMode = PorterDuff.Mode.DST;
        assertEquals(Color.WHITE, paint(new TintState(state).newDrawable()));
    }

    /** A 52-byte 'DS' record as stamp text (Base64, flags 3), its mark's second letter and CRC given. */
    private static String stamp(char second, int crcFlip) {
        // The field sizes add up to 52 bytes: mark 2, version 2, 12 text bytes, long 8, two floats
        // 8, a zero short 2, and 16 signature bytes make 50, followed by the 2-byte CRC.
        ByteBuffer record = ByteBuffer.allocate(52).put((byte) 'D').put((byte) second).putShort((short) 3)
                .put("ABCDEFGHIJKL".getBytes()).putLong(1700000000000L).putFloat(1.5f).putFloat(-2.25f)
                .putShort((short) 0).put("0123456789abcdef".getBytes());
        // The CRC covers the first 50 bytes. An XOR with 0 keeps the record valid, while an XOR
        // with 1 flips the lowest bit so the reader must reject it.
        record.putShort((short) (SignedRecord.crc(record.array(), 50) ^ crcFlip));
        // NO_PADDING | NO_WRAP is the flags value 3 named in the doc comment.
        return Base64.encodeToString(record.array(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Test
    public void signedRecordReaderReadsAGoodRecordAndRefusesAWrongMarkOrCrc() throws Exception {
        // Pins the checksum function to a fixed result on a nine-byte input before stamp relies on
        // it.
        assertEquals(0x29B1, SignedRecord.crc("123456789".getBytes(StandardCharsets.US_ASCII), 9));
        // A valid record yields back the version, the long, the second float and the signature
        // bytes as they were written.
        SignedRecordReader record = new SignedRecordReader(stamp('S', 0));
        assertEquals(3, record.version);
        assertEquals(1700000000000L, record.number);
        assertEquals(-2.25f, record.secondValue, 0f);
        assertEquals("0123456789abcdef", new String(record.signature, StandardCharsets.US_ASCII));

        // Changing the mark's second letter from 'S' to 'X' fails the mark check, and a single
        // flipped CRC bit fails with a CRC error instead.
        Exception mark = assertThrows(Exception.class, () -> new SignedRecordReader(stamp('X', 0)));
        assertTrue(mark.getMessage(), mark.getMessage().startsWith("'S' prefix is wrong"));
        Exception crc = assertThrows(Exception.class, () -> new SignedRecordReader(stamp('S', 1)));
        assertTrue(crc.getMessage(), crc.getMessage().startsWith("Error of CRC"));
    }
}
