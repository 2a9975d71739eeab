/*
 * Fills the vaccine card views from the extras bundle and from the stamp time and validity passed
 * to the constructor. The expiration instant, time plus validity, decides whether the stamp date
 * and time turn red and is also shown as a long date and a long time. Every date is formatted in
 * UTC. Touches on the medicinal product row are routed by onPanelClick to a product info dialog,
 * and all other views go to the superclass.
 */
package app.screens;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyverex.android.document.verificator.ActivityVirusVaccination;
import com.cyverex.android.document.verificator.R;

import app.util.HostActivity;

import java.text.DateFormat;
import java.util.TimeZone;

/**
 * Represents the detail panel used to render vaccine cards.
 */
public final class VaccineCard extends PatientDetailPanel {

    /** Bundle keys of the vaccine details. */
    public static final String
            EXTRA_VACCINE_DISEASE = VaccineCard.class.getName() + ".extra.VACCINE_DISEASE",
            EXTRA_VACCINE_DOSE    = VaccineCard.class.getName() + ".extra.VACCINE_DOSE",
            EXTRA_VACCINE_NAME    = VaccineCard.class.getName() + ".extra.VACCINE_NAME",

                                    EXTRA_VACCINE_MED_PRODUCT = VaccineCard.class.getName() + ".extra.VACCINE_MED_PRODUCT",
                                                                EXTRA_VACCINE_MANUFACTURE = VaccineCard.class.getName() + ".extra.VACCINE_MANUFACTURE",

            EXTRA_VACCINE_DATE    = VaccineCard.class.getName() + ".extra.VACCINE_DATE",
            EXTRA_VACCINE_COUNTRY = VaccineCard.class.getName() + ".extra.VACCINE_COUNTRY",

                                    EXTRA_VACCINE_BATCH_NUMBER_1 = VaccineCard.class.getName() + ".extra.VACCINE_BATCH_NUMBER_1",
                                                                   EXTRA_VACCINE_BATCH_NUMBER_2 = VaccineCard.class.getName() + ".extra.VACCINE_BATCH_NUMBER_2",
                                                                                                  EXTRA_VACCINE_BATCH_NUMBER_1_EXPIRATION = VaccineCard.class.getName() + ".extra.VACCINE_BATCH_NUMBER_1_EXPIRATION",
                                                                                                                                            EXTRA_VACCINE_BATCH_NUMBER_2_EXPIRATION = VaccineCard.class.getName() + ".extra.VACCINE_BATCH_NUMBER_2_EXPIRATION";

    /**
     * Assigned at the end of the constructor and compared by identity in onPanelClick to tell
     * product row touches from others.
     */
    public View medProductLayout = null;

    /** Unique public constructor. */
    public VaccineCard(
            final HostActivity   parent,
            final Bundle         extras,
            final byte[]         mcuId,
            final double         latitude,
            final double         longitude,
            final long           time,
            final long           validity,
            final long           stampNumber,
            final boolean        hasScan,
            final Uri            imageUri
    ) {
        // The superclass runs first because stampDateView and stampTimeView, recoloured below, are
        // inherited fields.
        super(parent, extras, mcuId, latitude, longitude, time, validity, stampNumber, hasScan, imageUri);
        // Both values are in milliseconds, for example time 1,000,000 plus validity 86,400,000
        // gives an expiration of 87,400,000.
        final long expiration = time + validity;

        // Bundle.getString returns null for a missing key, and string concatenation then shows the
        // text "null" for that part.
        final String fullName = extras.getString(StampDetailPanel.EXTRA_PATIENT_NAME_FIRST) + " " + extras.getString(StampDetailPanel.EXTRA_PATIENT_NAME_SECOND);
        ((TextView)parent.findViewById(R.id.tv_virus_patient_name)).setText(fullName);

        // Strictly earlier than the current wall clock time counts as expired; an expiration
        // exactly equal to now stays uncoloured.
        if(expiration < new java.util.Date().getTime()) {
            this.stampDateView.setTextColor(Color.RED);
            this.stampTimeView.setTextColor(Color.RED);
        }

        // The birthday is formatted in UTC, like the dose date; a missing key reads as 0, the epoch
        // date.
        java.text.DateFormat formatter = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        ((TextView)parent.findViewById(R.id.tv_virus_patient_bithday)).setText( formatter.format(extras.getLong(StampDetailPanel.EXTRA_PATIENT_BIRTHDAY)) );

        ((TextView)parent.findViewById(R.id.tv_virus_patient_agent )).setText( extras.getString(EXTRA_VACCINE_DISEASE) );
        ((TextView)parent.findViewById(R.id.tv_virus_patient_dose  )).setText( extras.getString(EXTRA_VACCINE_DOSE) );
        ((TextView)parent.findViewById(R.id.tv_virus_patient_vaccine)).setText( extras.getString(EXTRA_VACCINE_NAME) );

        ((TextView)parent.findViewById(R.id.tv_virus_patient_med_product)).setText( extras.getString(EXTRA_VACCINE_MED_PRODUCT) );
        ((TextView)parent.findViewById(R.id.tv_virus_patient_manufacture )).setText( extras.getString(EXTRA_VACCINE_MANUFACTURE) );

        // UTC keeps the shown calendar day from shifting with the device time zone.
        java.text.DateFormat date_formatter = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM);
        date_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        ((TextView)parent.findViewById(R.id.tv_virus_patient_dose_date)).setText(
                date_formatter.format(
                        extras.getLong(EXTRA_VACCINE_DATE)
                )
        );

        ((TextView)parent.findViewById(R.id.tv_virus_patient_country)).setText( extras.getString(EXTRA_VACCINE_COUNTRY) );


        // The expiration date and time are two formats of the same instant, time plus validity,
        // both shown in UTC.
        java.text.DateFormat expPrintFomat = DateFormat.getDateInstance(DateFormat.LONG);
        expPrintFomat.setTimeZone(TimeZone.getTimeZone("UTC"));

        TextView textView = parent.findViewById(R.id.tv_stamp_date_expir);

        textView.setText(
                expPrintFomat.format(expiration)
        );

        // The same variable is reused for a time only format of the identical expiration instant.
        expPrintFomat = DateFormat.getTimeInstance(DateFormat.LONG);
        expPrintFomat.setTimeZone(TimeZone.getTimeZone("UTC"));

        textView = parent.findViewById(R.id.tv_stamp_time_expir);

        textView.setText(
                expPrintFomat.format(expiration)
        );

        ((TextView)parent.findViewById(R.id.tv_stamp_date_title)).setText( R.string.virus_date_vaccine );
        ((TextView)parent.findViewById(R.id.tv_stamp_time_title)).setText( R.string.virus_time_vaccine );

        // This panel registers itself as the touch listener, which is how touches on this row
        // reach onPanelClick.
        medProductLayout = parent.findViewById(R.id.layout_patient_med_product);
        medProductLayout.setOnTouchListener(this);
    }

    @Override
    public final void onPanelClick(View view) {
        if (view == medProductLayout) {
            final ActivityVirusVaccination parent = (ActivityVirusVaccination) this.activity;
            // The user parameters bundle comes from the hosting activity's intent, and this cast
            // requires that activity to be ActivityVirusVaccination.
            Bundle userParams = parent.getIntent().getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);

            ProductInfoDialog.showInfo(parent, userParams);
        } else {
            // Any other view falls back to the superclass click handling.
            super.onPanelClick(view);
        }
    }
}
