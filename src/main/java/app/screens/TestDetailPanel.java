/*
 * Fills the test fields of the detail screen: patient name and birthday, disease, result, test
 * type, test date and country. It also shows the expiry date and time, computed as stamp time plus
 * lifetime. After the base constructors have filled the shared rows, it turns the stamp date and
 * time red once expired and retitles those rows as test date and time. The result text gets a
 * colour and icon only for negative or positive, and all dates use UTC.
 */
package app.screens;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TestDetailPanel extends PatientDetailPanel {

    /**
     * Keys for the test values in the dataset; the test date is a millisecond long and the others
     * are strings.
     */
    public static final String EXTRA_TEST_DISEASE = androidx.activity.result.ExtraKey.of(TestDetailPanel.class, new StringBuilder(), ".extra.TEST_DISEASE");
    public static final String EXTRA_TEST_RESULT = androidx.activity.result.ExtraKey.of(TestDetailPanel.class, new StringBuilder(), ".extra.TEST_RESULT");
    public static final String EXTRA_TEST_TYPE = androidx.activity.result.ExtraKey.of(TestDetailPanel.class, new StringBuilder(), ".extra.TEST_TYPE");
    public static final String EXTRA_TEST_DATE = androidx.activity.result.ExtraKey.of(TestDetailPanel.class, new StringBuilder(), ".extra.TEST_DATE");
    public static final String EXTRA_TEST_COUNTRY = androidx.activity.result.ExtraKey.of(TestDetailPanel.class, new StringBuilder(), ".extra.TEST_COUNTRY");
    // The producer's names for the disease and country keys.
    public static final String EXTRA_TEST_NAME = EXTRA_TEST_DISEASE;
    /**
     * Because each alias is the same String object, it reads the very value stored under its
     * counterpart.
     */
    public static final String EXTRA_TEST_CENTER = EXTRA_TEST_COUNTRY;

    public TestDetailPanel(app.util.HostActivity activity, Bundle dataSet,
                           byte[] mcuId, double lat, double lng, long time,
                           long timeLife, long stamp_number, boolean hasScan, Uri imageUri) {
        super(activity, dataSet, mcuId, lat, lng, time, timeLife, stamp_number, hasScan, imageUri);

        // For example, time 5000 and timeLife 1000 give an expiry of 6000 ms; once the clock
        // passes it, the date and time rows turn red.
        long time_expiration = time + timeLife;
        String patientName = dataSet.getString(EXTRA_PATIENT_NAME_FIRST) + " " + dataSet.getString(EXTRA_PATIENT_NAME_SECOND);

        TextView tv = activity.findViewById(R.id.tv_virus_patient_name);
        tv.setText(patientName);
        if (time_expiration < new Date().getTime()) {
            // time has been expired
            stampDateView.setTextColor(Color.RED);
            stampTimeView.setTextColor(Color.RED);
        }
        // The birthday, like the test and expiry dates below, uses UTC.
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        tv = activity.findViewById(R.id.tv_virus_patient_bithday);
        // A missing birthday reads as 0 and shows the first day of 1970 in UTC.
        tv.setText(formatter.format(dataSet.getLong(EXTRA_PATIENT_BIRTHDAY)));
        tv = activity.findViewById(R.id.tv_virus_patient_agent);
        tv.setText(dataSet.getString(EXTRA_TEST_DISEASE));
        ImageView iv_result = activity.findViewById(R.id.iv_test_result);
        tv = activity.findViewById(R.id.tv_virus_patient_result);
        String resultTxt = dataSet.getString(EXTRA_TEST_RESULT);
        tv.setText(resultTxt);
        // Matching ignores case. Negative gives green text and the success icon, and positive
        // gives red text and the failure icon. Any other text keeps the layout's colour and icon.
        // The result string must be present, since toUpperCase is called on it.
        if ("NEGATIVE".equals(resultTxt.toUpperCase())) {
            tv.setTextColor(Color.GREEN);
            iv_result.setImageResource(R.drawable.success);
        } else if ("POSITIVE".equals(resultTxt.toUpperCase())) {
            tv.setTextColor(Color.RED);
            iv_result.setImageResource(R.drawable.failure);
        }
        tv = activity.findViewById(R.id.tv_virus_patient_type);
        tv.setText(dataSet.getString(EXTRA_TEST_TYPE));
        DateFormat dateLongFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        dateLongFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        tv = activity.findViewById(R.id.tv_virus_patient_test_date);
        tv.setText(dateLongFormat.format(dataSet.getLong(EXTRA_TEST_DATE)));
        tv = activity.findViewById(R.id.tv_virus_patient_country);
        tv.setText(dataSet.getString(EXTRA_TEST_COUNTRY));
        // The expiry uses LONG style, unlike the MEDIUM style of the patient dates above.
        dateLongFormat = DateFormat.getDateInstance(DateFormat.LONG);
        dateLongFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        tv = activity.findViewById(R.id.tv_stamp_date_expir);
        tv.setText(dateLongFormat.format(time_expiration));
        DateFormat timeLongFormat = DateFormat.getTimeInstance(DateFormat.LONG);
        timeLongFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        tv = activity.findViewById(R.id.tv_stamp_time_expir);
        tv.setText(timeLongFormat.format(time_expiration));
        // These titles replace the layout's own titles for the stamp date and time rows, which
        // here show the test date and time.
        tv = activity.findViewById(R.id.tv_stamp_date_title);
        tv.setText(R.string.virus_date_test);
        tv = activity.findViewById(R.id.tv_stamp_time_title);
        tv.setText(R.string.virus_time_test);
    }
}
