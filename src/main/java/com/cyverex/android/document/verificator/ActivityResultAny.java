/*
 * Shows the result-any layout and fills it from intent extras. onCreate reads the time and photo
 * flag, and when no photo is involved it sets the basic-check result text. It then passes all
 * extras to an ActionsDetailPanel. onPrepare and showContent animate that same layout out and back
 * in.
 */
package com.cyverex.android.document.verificator;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.screens.BaseResultActivity;
import app.screens.AnyResultHost;
import app.screens.ActionsDetailPanel;

import logging.LogUtil;

public class ActivityResultAny extends BaseResultActivity implements AnyResultHost {

    @Override
    public final void onPrepare() {
        animateOutAndHide(R.id.layout_result_any);
    }

    @Override
    public final void showContent() {
        showWithAnimation(R.id.layout_result_any);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_any);
        // Missing numeric extras default to 0, and a missing photo flag reads as false.
        long time =  getIntent().getLongExtra(BaseResultActivity.EXTRA_TIME, 0);
        boolean photo = getIntent().getBooleanExtra(BaseResultActivity.EXTRA_IS_PHOTO, false);
        if (!photo) {
            TextView resultText = findViewById(R.id.tv_check_result);
            resultText.setText(R.string.tv_check_true_basic);
        }
        new ActionsDetailPanel(this,
                getIntent().getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS),
                getIntent().getByteArrayExtra(BaseResultActivity.EXTRA_MCU_ID),
                getIntent().getDoubleExtra(BaseResultActivity.EXTRA_LATITUDE, 0),
                getIntent().getDoubleExtra(BaseResultActivity.EXTRA_LONGITUDE, 0),
                time,
                getIntent().getLongExtra(BaseResultActivity.EXTRA_HOST_NUMBER, 0),
                photo,
                getIntent().getData());
        FragmentManager fm = getSupportFragmentManager();

        LogUtil.logMessage("Fragments quantity = " + fm.getFragments().size());
        // The layout is made invisible whenever any fragment is already attached at this point.
        // showContent is the method that shows it again with animation.
        if (!fm.getFragments().isEmpty()) {
            findViewById(R.id.layout_result_any).setVisibility(View.INVISIBLE);
        }
    }
}
