/*
 * Extends the stamp detail screen with a patient row. For version 3 data it also retitles the
 * shared rows with Codid strings, shows the check result notice and the patient's name, and turns
 * the stamp date and time red once the stamp's lifetime has passed. A tap on the patient row
 * reaches onPanelClick through the base touch handler and opens a patient dialog built from the
 * host intent's user parameters; this needs the host to be an ActivityResultSuccessful.
 */
package app.screens;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyverex.android.document.verificator.ActivityResultSuccessful;
import com.cyverex.android.document.verificator.R;

import java.util.Date;

import logging.LogUtil;

public final class CodidDetailPanel extends StampDetailPanel {
    public View patientLayout = null;


    public CodidDetailPanel(app.util.HostActivity activity, Bundle dataSet,
                            byte[] mcuId, double lat, double lng, long time,
                            long stamp_number, boolean hasScan, Uri imageUri) {
        super(activity
                , dataSet, mcuId, lat, lng, time, stamp_number, hasScan, imageUri);

        // A missing version key reads as 2, which skips the whole version 3 block below.
        int dataVersion = dataSet.getInt(StampDetailPanel.EXTRA_VERSION, 2);
        LogUtil.logMessage("dataVersion = " + dataVersion);

        // The patient row gets a listener for every version, but only version 3 makes it visible
        // here; otherwise its visibility stays as the layout sets it.
        patientLayout = activity.findViewById(R.id.layout_patient);
        patientLayout.setOnTouchListener(this);
        TextView tvPatient = activity.findViewById(R.id.tv_patient);
        if (dataVersion == 3) {
            ((TextView) activity.findViewById(R.id.tv_check_result_info)).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.tv_organization_title)).setText(R.string.codid_authorized_organization);
            ((TextView) activity.findViewById(R.id.tv_stamped_by_title)).setText(R.string.codid_stamped_by);
            ((TextView) activity.findViewById(R.id.tv_mcu_id_title)).setText(R.string.codid_device_id);
            ((TextView) activity.findViewById(R.id.tv_location_title)).setText(R.string.codid_location_coordinates);
            ((TextView) activity.findViewById(R.id.tv_stamp_date_title)).setText(R.string.codid_stamp_date);
            ((TextView) activity.findViewById(R.id.tv_stamp_time_title)).setText(R.string.codid_stamp_time);
            ((TextView) activity.findViewById(R.id.tv_stamp_doc_available_title)).setText(R.string.codid_document_scan_available);
            // v.3 -------------------------------------------------------------
            patientLayout.setVisibility(View.VISIBLE);
            // String concatenation turns a missing name part into the text null, so a first name
            // Ann with no second name shows as Ann null.
            tvPatient.setText(dataSet.getString(StampDetailPanel.EXTRA_PATIENT_NAME_FIRST) + " "
                    + dataSet.getString(StampDetailPanel.EXTRA_PATIENT_NAME_SECOND));
            // The lifetime comes from the dataset and reads as 0 when absent, in which case the
            // stamp expires at its own time. For time 1000 and lifetime 500, any clock past 1500
            // ms turns both views red.
            if (dataSet.getLong(StampDetailPanel.EXTRA_TIME_LIFE) + time < new Date().getTime()) {
                // time has been expired
                stampDateView.setTextColor(Color.RED);
                stampTimeView.setTextColor(Color.RED);
            }
        }
    }

    @Override
    public final void onPanelClick(View v) {
        if (v == patientLayout) {
            final ActivityResultSuccessful resultActivity = (ActivityResultSuccessful) activity;
            // This is null when the intent lacks the extra, and the dialog then receives null
            // under USER_PARAMS.
            final Bundle userParams = resultActivity.getIntent().getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
            final Bundle arguments = new Bundle();
            arguments.putBundle("USER_PARAMS", userParams);
            final PatientInfoDialog patientInfoDialog = new PatientInfoDialog();
            patientInfoDialog.setArguments(arguments);
            patientInfoDialog.show(resultActivity.getSupportFragmentManager(), patientInfoDialog.getClass().getSimpleName());
            resultActivity.onPrepare();
        } else {
            // Only the patient row is handled; every other unmatched view is just logged.
            LogUtil.logMessage("PanelDetail.onDlg()");
        }
    }
}
