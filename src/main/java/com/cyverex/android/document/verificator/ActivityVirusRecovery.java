/*
 * Shows a recovery record from the intent that ActivityStampProcess builds. The success image is
 * shown first and replaced by the failure image and expired title when creation time plus validity
 * has passed; a RecoveryDetailPanel is then built from the extras and file URI.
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
import app.screens.RecoveryDetailPanel;
import app.screens.SecureResultActivity;
import app.screens.StampDetailPanel;

import logging.LogUtil;

public class ActivityVirusRecovery extends SecureResultActivity {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virus_recovery);
		
		ImageView ivResult = findViewById(R.id.iv_result_result);
		showSuccessImage(ivResult);
		
		Bundle extras = getIntent().getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
		// Creation time comes from a top-level extra and validity from the user-params bundle;
		// either one reads as 0 when absent.
		long dateStart = getIntent().getLongExtra(BaseResultActivity.EXTRA_TIME, 0);
		long period = extras.getLong(StampDetailPanel.EXTRA_TIME_LIFE);
		// Both values are compared with the current time in milliseconds.
		if ((dateStart + period) < new Date().getTime()) {
			ivResult.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.failure));

			TextView tvResult = findViewById(R.id.tv_title_2);
			tvResult.setText(R.string.virus_title_expired);
		}
		
		// Defaults to false when the extra is absent.
		final boolean isPhoto = getIntent().getBooleanExtra(BaseResultActivity.EXTRA_IS_PHOTO, false);
		// The panel instance is created here and not kept.
		new RecoveryDetailPanel(
				this, extras, getIntent().getByteArrayExtra(BaseResultActivity.EXTRA_MCU_ID), 
				getIntent().getDoubleExtra(BaseResultActivity.EXTRA_LATITUDE, 0), 
				getIntent().getDoubleExtra(BaseResultActivity.EXTRA_LONGITUDE, 0),
				dateStart, period, getIntent().getLongExtra(BaseResultActivity.EXTRA_HOST_NUMBER, 0), 
				isPhoto, getIntent().getData());
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		LogUtil.logMessage("Fragments quantity = " + fragmentManager.getFragments().size());
		// The success layout is hidden whenever the fragment manager holds any fragment.
		if ( ! fragmentManager.getFragments().isEmpty() ) {
			View v_result = findViewById(R.id.layout_result_successful);
			v_result.setVisibility(View.INVISIBLE);
		}
	}
}
