package app.screens;

import android.view.View;

import com.cyverex.android.document.verificator.R;

/**
 * Adds the DetailScreen type to BaseResultActivity. Its screens hide their content in onCreate when
 * they are recreated with a dialog open; closing that dialog shows it again.
 */
public abstract class SecureResultActivity extends BaseResultActivity implements DetailScreen {
    @Override
    public void showContent() {
        findViewById(R.id.layout_result_successful).setVisibility(View.VISIBLE);
    }
}
