/*
 * Shows a vaccination record from the intent that ActivityStampProcess builds for DetailedRecord
 * stamps. The success image is shown first and swapped for the failure image and expired title
 * when the validity has run out; a VaccineCard is then built from the user-params bundle, the
 * top-level extras and the image URI.
 */
package com.cyverex.android.document.verificator;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.Date;

import app.screens.BaseResultActivity;
import app.screens.DetailHost;
import app.screens.SecureResultActivity;
import app.screens.StampDetailPanel;
import app.screens.VaccineCard;

import logging.LogUtil;

public class ActivityVirusVaccination extends SecureResultActivity implements DetailHost {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virus_vaccination);
		
		ImageView ivResult = findViewById(R.id.iv_result_result);
		showSuccessImage(ivResult);
		
		// The bundle holds the vaccine fields and the validity; a missing bundle makes the getLong
		// call below throw.
		Bundle extras = getIntent().getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
		long dateStart = getIntent().getLongExtra(BaseResultActivity.EXTRA_TIME, 0);
		long period = extras.getLong(StampDetailPanel.EXTRA_TIME_LIFE);
		// Example: dateStart 5000 plus period 1000 gives a limit of 6000 ms; any later clock shows
		// the failure image. An absent time, or a period absent from the bundle, contributes 0.
		if ((dateStart + period) < new Date().getTime()) {
			ivResult.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.failure));

			TextView tvResult = findViewById(R.id.tv_title_2);
			tvResult.setText(R.string.virus_title_expired);
		}
		
		// Absent extra reads as false.
		final boolean isPhoto = getIntent().getBooleanExtra(BaseResultActivity.EXTRA_IS_PHOTO, false);

		// The VaccineCard receives EXTRA_HOST_NUMBER, which holds the record's updatedTime, and
		// the instance is not kept.
		new VaccineCard(this, extras, getIntent().getByteArrayExtra(BaseResultActivity.EXTRA_MCU_ID),
				getIntent().getDoubleExtra(BaseResultActivity.EXTRA_LATITUDE, 0),
				getIntent().getDoubleExtra(BaseResultActivity.EXTRA_LONGITUDE, 0),
				dateStart, period, getIntent().getLongExtra(BaseResultActivity.EXTRA_HOST_NUMBER, 0),
				isPhoto, getIntent().getData());
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		LogUtil.logMessage("Fragments quantity = " + fragmentManager.getFragments().size());
		// If the fragment manager already holds any fragment, the success layout is made
		// invisible.
		if ( ! fragmentManager.getFragments().isEmpty() ) {
			View v_result = findViewById(R.id.layout_result_successful);
			v_result.setVisibility(View.INVISIBLE);
		}
	}
}
