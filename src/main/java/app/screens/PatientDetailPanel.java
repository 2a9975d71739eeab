/*
 * Abstract base for detail panels that show a patient. It wires the patient row's touch listener,
 * and a tap on that row opens a patient dialog with the user parameters from the host intent.
 * Concrete subclasses fill in the patient fields, and the host must be a SecureResultActivity for
 * the tap to work.
 */
package app.screens;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import logging.LogUtil;

public abstract class PatientDetailPanel extends StampDetailPanel {
    public View patientLayout = null;

    public PatientDetailPanel(final app.util.HostActivity activity, final Bundle dataSet, final byte[] mcuId,
                              double lat, double lng, final long time, long timeLife, final long stamp_number,
                              final boolean hasScan, final Uri imageUri) {
        // The lifetime is not passed up; subclasses compute expiry from their own timeLife
        // argument.
        super(activity, dataSet, mcuId, lat, lng, time, stamp_number, hasScan, imageUri);

        patientLayout = activity.findViewById(R.id.layout_patient);
        patientLayout.setOnTouchListener(this);
        TextView tvPatient = activity.findViewById(R.id.tv_patient);
    }

    /**
     * Not final, so subclasses may override it; the base onTouch calls it only for views it does
     * not handle itself.
     */
    @Override
    public void onPanelClick(View v) {
        if (v == patientLayout) {
            // Requires a SecureResultActivity host; other views are only logged.
            final SecureResultActivity resultActivity = (SecureResultActivity) activity;
            final Bundle userParams = resultActivity.getIntent().getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
            final Bundle arguments = new Bundle();
            arguments.putBundle("USER_PARAMS", userParams);
            final PatientInfoDialog patientInfoDialog = new PatientInfoDialog();
            patientInfoDialog.setArguments(arguments);
            patientInfoDialog.show(resultActivity.getSupportFragmentManager(), patientInfoDialog.getClass().getSimpleName());
        } else {
            LogUtil.logMessage("PanelDetail.onDlg()");
        }
    }
}
