package com.cyverex.android.document.verificator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.Date;

import app.screens.BaseResultActivity;
import app.screens.SuccessHost;
import app.screens.CodidDetailPanel;
import app.screens.StampDetailPanel;

import logging.LogUtil;

/**
 * Success result screen. For version 3 data it shows a time-expired failure instead of success.
 */
public class ActivityResultSuccessful extends BaseResultActivity implements SuccessHost {

    @Override
    public final void onPrepare() {
        animateOutAndHide(R.id.layout_result_successful);
    }

    @Override
    public final void showContent() {
        showWithAnimation(R.id.layout_result_successful);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_successful);
        ImageView resultImage = findViewById(R.id.iv_result_result);
        TextView resultText = findViewById(R.id.tv_check_result);

        showSuccessImage(resultImage);
        long time = getIntent().getLongExtra(BaseResultActivity.EXTRA_TIME, 0);
        Bundle userBundle = getIntent().getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
        // The user-params bundle must be present. A missing version reads as 2.
        int version = userBundle.getInt(StampDetailPanel.EXTRA_VERSION, 2);

        // For version 3 the sum is compared with the current time in milliseconds. Bundle value
        // 1,000 plus time extra 5,000 gives 6,000; if now is 7,000, the failure image and time
        // error are shown.
        boolean expired = version == 3 && userBundle.getLong(StampDetailPanel.EXTRA_TIME_LIFE) + time < new Date().getTime();
        if (expired) {
            Bitmap drawable = BitmapFactory.decodeResource(getResources(),
                    R.drawable.failure);
            resultImage.setImageBitmap(drawable);
            resultText.setText(R.string.codid_title_err_time);
        }

        boolean photo = getIntent().getBooleanExtra(BaseResultActivity.EXTRA_IS_PHOTO, false);
        // For a check without a photo the basic-check text replaces the result text, unless the
        // time error is shown.
        if (!photo && !expired) {
            resultText.setText(R.string.tv_check_true_basic);
        }
        new CodidDetailPanel(this,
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
        // If fragments already exist, for example after recreation, the result layout is hidden
        // but keeps its place in the layout.
        if (!fm.getFragments().isEmpty()) {
            findViewById(R.id.layout_result_successful).setVisibility(View.INVISIBLE);
        }
    }
}
