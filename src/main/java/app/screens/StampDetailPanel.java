/*
 * Binds the stamp data, passed as a Bundle and constructor arguments, to the rows of a detail
 * screen and turns taps on those rows into actions. The constructor looks up each row and fills
 * its text. It registers this object as touch listener only on rows that have something to open,
 * such as a scan, a third-party key or notes. onTouch shades a row while it is pressed. On release
 * it starts an activity (web page, image viewer, maps), shows a dialog fed from the host intent,
 * or hands the view to the subclass's onPanelClick. The dialog rows need a BaseResultActivity
 * host, and the layout must contain every row that is used without a null check.
 */
package app.screens;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import net.lorronia.ExtraKeys;
import app.dialogs.DevInfoDialog;
import app.dialogs.NotesDialog;
import app.dialogs.ThirdPartyDialog;
import app.dialogs.ThirdPartyExtras;
import app.dialogs.UserDialog;
import mcu.McuIdDecoder;
import logging.LogUtil;

public abstract class StampDetailPanel implements View.OnTouchListener {
    /**
     * Bundle keys shared with the subclasses; each is built by ExtraKey.of from this class and a
     * suffix.
     */
    public static final String EXTRA_VERSION = androidx.activity.result.ExtraKey.of(StampDetailPanel.class, new StringBuilder(), ".extra.VERSION");
    public static final String EXTRA_TIME_LIFE = androidx.activity.result.ExtraKey.of(StampDetailPanel.class, new StringBuilder(), ".extra.TIME_LIFE");
    public static final String EXTRA_PATIENT_NAME_FIRST = androidx.activity.result.ExtraKey.of(StampDetailPanel.class, new StringBuilder(), ".extra.PATIENT_NAME_FIRST");
    public static final String EXTRA_PATIENT_NAME_SECOND = androidx.activity.result.ExtraKey.of(StampDetailPanel.class, new StringBuilder(), ".extra.PATIENT_NAME_SECOND");
    public static final String EXTRA_PATIENT_NAME_PHOTO = androidx.activity.result.ExtraKey.of(StampDetailPanel.class, new StringBuilder(), ".extra.PATIENT_NAME_PHOTO");
    public static final String EXTRA_PATIENT_NAME_PHOTO_ID = androidx.activity.result.ExtraKey.of(StampDetailPanel.class, new StringBuilder(), ".extra.PATIENT_NAME_PHOTO_ID");
    public static final String EXTRA_PATIENT_BIRTHDAY = androidx.activity.result.ExtraKey.of(StampDetailPanel.class, new StringBuilder(), ".extra.PATIENT_BIRTHDAY");

    /**
     * The host whose views are looked up and which starts activities; subclasses cast it to their
     * own host types.
     */
    public final app.util.HostActivity activity;

    /**
     * Kept for onTouch: the organization URL, coordinates and scan URI are read again when the
     * matching row is released.
     */
    public String organizationUrl = "";
    public double latitude = 0;
    public double longitude = 0;
    public Uri imageUri = null;

    public View organizationLayout = null;
    public View stampedByLayout = null;
    public View mcuIdLayout = null;
    public View locationLayout = null;
    public View notesLayout = null;
    public View thirdPartyLayout = null;
    public View stampDocLayout = null;

    /**
     * Exposed so that subclasses can recolour the stamp date and time after this constructor has
     * filled them.
     */
    public TextView stampDateView = null;
    public TextView stampTimeView = null;

    public StampDetailPanel(final app.util.HostActivity activity,
                            final Bundle dataSet, final byte[] mcuId, double lat, double lng, long time, long stamp_number, boolean hasScan, final Uri imageUri) {
        this.activity = activity;
        this.imageUri = imageUri;
        organizationUrl = dataSet.getString(ExtraKeys.ORGANIZATION_URL);
        latitude = lat;
        longitude = lng;

        // Данние на экране DETAIL
        organizationLayout = activity.findViewById(R.id.layout_organization);
        // Rows get this listener so that onTouch can tell them apart by reference to these fields.
        organizationLayout.setOnTouchListener(this);
        TextView tvOrganization = activity.findViewById(R.id.tv_organization);
        stampedByLayout = activity.findViewById(R.id.layout_stamped_by);
        stampedByLayout.setOnTouchListener(this);
        TextView tvStampedBy = activity.findViewById(R.id.tv_stamped_by);
        mcuIdLayout = activity.findViewById(R.id.layout_mcu_id);
        mcuIdLayout.setOnTouchListener(this);
        TextView tvMcuId = activity.findViewById(R.id.tv_mcu_id);

        // Кодирование ID устройства
        McuIdDecoder mcuIdDecoder = new McuIdDecoder(mcuId);
        // Only the decoder's codidString field is used; the conversion of the raw id bytes is
        // defined in McuIdDecoder.
        tvMcuId.setText(mcuIdDecoder.codidString);
        locationLayout = activity.findViewById(R.id.layout_location);
        locationLayout.setOnTouchListener(this);
        TextView tvLocation = activity.findViewById(R.id.tv_location);
        // The coordinates are printed with six decimals in the default locale, so the separator
        // may be a comma.
        tvLocation.setText(String.format("%f, %f", lat, lng));
        String organizationName = dataSet.getString(ExtraKeys.ORGANIZATION_NAME);
        tvOrganization.setText(organizationName);
        // An empty name is replaced by NoName; the name must be present, since isEmpty is called
        // on it directly.
        if (organizationName.isEmpty())
            tvOrganization.setText("NoName");
        // A missing first or last name part becomes the text null through concatenation.
        tvStampedBy.setText(dataSet.getString(ExtraKeys.USER_FIRST_NAME) + " " + dataSet.getString(ExtraKeys.USER_LAST_NAME));
        TextView tvStampNumber = activity.findViewById(R.id.tv_stamp_number);
        tvStampNumber.setText(Long.toString(stamp_number));

        // These lines only log the stamp time with pattern and full-style formatters, with and
        // without UTC; nothing they produce reaches the screen.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        LogUtil.logMessage("Time UTC = " + dateFormat.format(time));
        dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z");
        LogUtil.logMessage("Time     = " + dateFormat.format(time));

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
        LogUtil.logMessage("Time UTC = " + df.format(time));
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        LogUtil.logMessage("Time     = " + df.format(time));

        // The date and time views are optional in the layout, so both are null-checked; when
        // present, they show the stamp time in UTC in long style.
        stampDateView = activity.findViewById(R.id.tv_stamp_date);
        if (null != stampDateView) {
            DateFormat dateLongFormat = DateFormat.getDateInstance(DateFormat.LONG);
            dateLongFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            stampDateView.setText(dateLongFormat.format(time));
        }
        stampTimeView = activity.findViewById(R.id.tv_stamp_time);
        if (null != stampTimeView) {
            DateFormat timeLongFormat = DateFormat.getTimeInstance(DateFormat.LONG);
            timeLongFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            stampTimeView.setText(timeLongFormat.format(time));
        }
        // Наличие скана штамп.документа
        stampDocLayout = activity.findViewById(R.id.layout_stamp_doc_available);
        TextView tvStampDocAvailable = activity.findViewById(R.id.tv_stamp_doc_available);
        // Without a scan the row gets no listener, so it cannot open the image viewer, and its
        // icon is hidden but still takes up its space.
        if (hasScan) {
            stampDocLayout.setOnTouchListener(this);
            tvStampDocAvailable.setText(R.string.tv_yes);
        } else {
            tvStampDocAvailable.setText(R.string.tv_no);
            activity.findViewById(R.id.iv_stamp_doc_available).setVisibility(View.INVISIBLE);
        }
        // Наличие функции 3 Party Verification
        thirdPartyLayout = activity.findViewById(R.id.layout_3nd_party_verification_available);
        // Some layouts lack this row; the field then stays null, and no tapped view can match it
        // in onTouch.
        if (null != thirdPartyLayout) {
            // такой layout есть на экране
            TextView tv3ndPartyAvailable = activity.findViewById(R.id.tv_3nd_party_verification_available);
            byte[] pKey = dataSet.getByteArray(ThirdPartyExtras.PUBLIC_KEY);
            // A null key and a zero-length key both count as having no key.
            if (null != pKey && pKey.length != 0) {
                // есть ключ 3nd Party Verification
                thirdPartyLayout.setOnTouchListener(this);
                tv3ndPartyAvailable.setText(R.string.tv_yes);
            } else {
                // нет ключа 3nd Party Verification - нет такой функции
                tv3ndPartyAvailable.setText(R.string.tv_no);
                activity.findViewById(R.id.iv_3nd_party_verification_available).setVisibility(View.INVISIBLE);
            }
        }
        // Наличие некоторых примечаний
        notesLayout = activity.findViewById(R.id.layout_notes_available);
        TextView tvNotesAvailable = activity.findViewById(R.id.tv_notes_available);
        // The notes string must be present. When it is empty, the icon is hidden and the row gets
        // no listener, and the text keeps the layout's default because only the non-empty case
        // sets yes.
        if (dataSet.getString(ExtraKeys.NOTES).isEmpty()) {
            activity.findViewById(R.id.iv_notes_available).setVisibility(View.INVISIBLE);
        } else {
            notesLayout.setOnTouchListener(this);
            tvNotesAvailable.setText(R.string.tv_yes);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event, DOWN included, keeps this listener receiving the rest of
        // the gesture, so UP arrives here and the view's own click handling does not run.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Alpha 0x20 is 32 of 255, about 12.5 percent, so the row gets a faint light grey
                // tint while pressed.
                v.setBackgroundColor(Color.argb(0x20, 0xE0, 0xE0, 0xE0));
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only clears the tint and starts nothing.
                v.setBackgroundColor(Color.TRANSPARENT);
                break;
            case MotionEvent.ACTION_UP:
                // Each branch below either returns after acting or, for the organization and scan
                // rows, falls through to start shareIntent after the chain.
                v.setBackgroundColor(Color.TRANSPARENT);
                Intent shareIntent;
                if (v == this.organizationLayout) {
                    String url = organizationUrl;
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        url = "http://" + url;
                    }
                    shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else if (v == this.stampDocLayout) {
                    shareIntent = new Intent(Intent.ACTION_VIEW);
                    // The read permission flag lets the receiving viewer read imageUri.
                    shareIntent.setDataAndType(imageUri, "image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else if (v == this.locationLayout) {
                    LogUtil.logMessage("Location layout has ben pressed...");
                    // The doubles are concatenated with Double.toString, so the separator is
                    // always a dot: lat 1.5 and lng 2.25 give geo:1.5,2.25?q=()@1.5,2.25.
                    Uri gmmIntentUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=()@" + latitude + "," + longitude);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricting the intent to one maps package means no other app can handle it,
                    // and the early return skips the shared startActivity below.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    activity.startActivity(mapIntent);
                    return true;
                } else if (v == this.stampedByLayout) {
                    // The dialog branches cast the host to BaseResultActivity, so any other host
                    // type throws ClassCastException here.
                    final BaseResultActivity resultActivity = (BaseResultActivity) activity;
                    // Missing user parameters come through as null and are passed on as such.
                    final Bundle userParams = resultActivity.getIntent().getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
                    final Bundle arguments = new Bundle();
                    arguments.putBundle("USER_PARAMS", userParams);
                    arguments.putBoolean("BUTTON_CLOSE", true);
                    arguments.putBoolean("VUZIX", false);
                    final UserDialog userDialog = new UserDialog();
                    userDialog.setArguments(arguments);
                    userDialog.show(resultActivity.getSupportFragmentManager(), UserDialog.class.getSimpleName());
                    resultActivity.onPrepare();
                    return true;
                } else if (v == this.mcuIdLayout) {
                    final BaseResultActivity resultActivity = (BaseResultActivity) activity;
                    final Bundle userParams = resultActivity.getIntent().getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
                    final Bundle arguments = new Bundle();
                    arguments.putBundle("USER_PARAMS", userParams);
                    arguments.putBoolean("BUTTON_CLOSE", true);
                    final DevInfoDialog devInfoDialog = new DevInfoDialog();
                    devInfoDialog.setArguments(arguments);
                    devInfoDialog.show(resultActivity.getSupportFragmentManager(), DevInfoDialog.class.getSimpleName());
                    resultActivity.onPrepare();
                    return true;
                } else if (v == this.notesLayout) {
                    final BaseResultActivity resultActivity = (BaseResultActivity) activity;
                    final Bundle userParams = resultActivity.getIntent().getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
                    // The stamp time from the intent falls back to 0 and reaches the dialog under
                    // the key Time.
                    final long time = resultActivity.getIntent().getLongExtra(BaseResultActivity.EXTRA_TIME, 0);
                    final Bundle arguments = new Bundle();
                    arguments.putBundle("USER_PARAMS", userParams);
                    arguments.putLong("Time", time);
                    arguments.putBoolean("BUTTON_CLOSE", true);
                    final NotesDialog notesDialog = new NotesDialog();
                    notesDialog.setArguments(arguments);
                    notesDialog.show(resultActivity.getSupportFragmentManager(), NotesDialog.class.getSimpleName());
                    resultActivity.onPrepare();
                    return true;
                } else if (v == this.thirdPartyLayout) {
                    final BaseResultActivity resultActivity = (BaseResultActivity) activity;
                    final Bundle userParams = resultActivity.getIntent().getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
                    // The hash extra is null when the intent lacks it.
                    final byte[] hash = resultActivity.getIntent().getByteArrayExtra(BaseResultActivity.EXTRA_HASH);
                    final Bundle arguments = new Bundle();
                    arguments.putBundle("USER_PARAMS", userParams);
                    arguments.putByteArray("HASH", hash);
                    arguments.putBoolean("BUTTON_CLOSE", true);
                    final ThirdPartyDialog thirdPartyDialog = new ThirdPartyDialog();
                    thirdPartyDialog.setArguments(arguments);
                    thirdPartyDialog.show(resultActivity.getSupportFragmentManager(), ThirdPartyDialog.class.getSimpleName());
                    resultActivity.onPrepare();
                    return true;
                } else {
                    // Views not matched above, such as subclass rows, go to onPanelClick; the base
                    // rows are checked first, so a subclass cannot take over their taps.
                    onPanelClick(v);
                    return true;
                }
                // This is reached only from the organization and scan branches, the only ones that
                // leave shareIntent assigned.
                activity.startActivity(shareIntent);
                break;
        }
        return true;
    }

    /**
     * Called on release for any listened view that the base rows do not match; subclasses dispatch
     * on their own view fields.
     */
    public abstract void onPanelClick(View view);
}
