/*
 * Fills the recovery fields of the detail screen: patient name, birthday, disease, recovery date
 * and country. It also shows the expiry date and time, computed as stamp time plus lifetime. The
 * shared rows and the patient tap handling come from the base classes, whose constructors run
 * first, so stampDateView and stampTimeView are already set when the expiry check colours them.
 * All dates and times are formatted in UTC, so the day shown does not depend on the device's zone.
 */
package app.screens;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class RecoveryDetailPanel extends PatientDetailPanel {
    /**
     * Keys for the recovery values read from the dataset; the recovery date is stored as a
     * millisecond long and the rest as strings.
     */
    public static final String EXTRA_RECOVERY_DISEASE = androidx.activity.result.ExtraKey.of(RecoveryDetailPanel.class, new StringBuilder(), ".extra.RECOVERY_DISEASE");
    public static final String EXTRA_RECOVERY_DATE = androidx.activity.result.ExtraKey.of(RecoveryDetailPanel.class, new StringBuilder(), ".extra.RECOVERY_DATE");
    public static final String EXTRA_RECOVERY_COUNTRY = androidx.activity.result.ExtraKey.of(RecoveryDetailPanel.class, new StringBuilder(), ".extra.RECOVERY_COUNTRY");
    // The producer's names for the same keys.
    public static final String EXTRA_DISEASE = EXTRA_RECOVERY_DISEASE;
    /**
     * Because each alias is the same String object, a value put under either name is read by this
     * panel.
     */
    public static final String EXTRA_DATE = EXTRA_RECOVERY_DATE;
    public static final String EXTRA_COUNTRY = EXTRA_RECOVERY_COUNTRY;


    public RecoveryDetailPanel(app.util.HostActivity activity, Bundle dataSet,
                               byte[] mcuId, double lat, double lng, long time,
                               long timeLife, long stamp_number, boolean hasScan, Uri imageUri) {
        super(activity
                , dataSet, mcuId, lat, lng, time, timeLife, stamp_number, hasScan, imageUri);

        // For time 1000000 and timeLife 86400000 the expiry is 87400000 ms; once the clock passes
        // that instant, the stamp date and time are shown in red.
        long time_expiration = time + timeLife;
        String patientName = dataSet.getString(EXTRA_PATIENT_NAME_FIRST) + " " + dataSet.getString(EXTRA_PATIENT_NAME_SECOND);

        TextView tv = activity.findViewById(R.id.tv_virus_patient_name);
        tv.setText(patientName);
        if (time_expiration < new Date().getTime()) {
            // time has been expired
            stampDateView.setTextColor(Color.RED);
            stampTimeView.setTextColor(Color.RED);
        }
        // The birthday, like the recovery and expiry dates below, uses UTC.
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        tv = activity.findViewById(R.id.tv_virus_patient_bithday);
        // Bundle.getLong yields 0 for a missing key, which formats as the first day of 1970 in
        // UTC.
        tv.setText(formatter.format(dataSet.getLong(EXTRA_PATIENT_BIRTHDAY)));
        tv = activity.findViewById(R.id.tv_virus_patient_agent);
        tv.setText(dataSet.getString(EXTRA_RECOVERY_DISEASE));
        DateFormat dateLongFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        dateLongFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        tv = activity.findViewById(R.id.tv_virus_patient_recovery_date);
        tv.setText(dateLongFormat.format(dataSet.getLong(EXTRA_RECOVERY_DATE)));
        tv = activity.findViewById(R.id.tv_virus_patient_country);
        tv.setText(dataSet.getString(EXTRA_RECOVERY_COUNTRY));
        // The expiry uses LONG style rather than the MEDIUM style of the patient dates, matching
        // the base class's stamp date row.
        dateLongFormat = DateFormat.getDateInstance(DateFormat.LONG);
        dateLongFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        tv = activity.findViewById(R.id.tv_stamp_date_expir);
        tv.setText(dateLongFormat.format(time_expiration));
        DateFormat timeLongFormat = DateFormat.getTimeInstance(DateFormat.LONG);
        timeLongFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        tv = activity.findViewById(R.id.tv_stamp_time_expir);
        tv.setText(timeLongFormat.format(time_expiration));
    }
}
