/*
 * Abstract base for result screens. It exposes the Intent extra keys they share, plays a finishing
 * animation when any subclass closes, and sizes the success image to the screen. The first four
 * keys reuse the ExtraKeys values, so both classes name the same extras.
 */
package app.screens;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyverex.android.document.verificator.R;

import app.dialog.CommonActivity;

public abstract class BaseResultActivity extends CommonActivity implements ActivityContract{

    public static final String EXTRA_FIRST_NAME = ExtraKeys.EXTRA_FIRST_NAME;
    public static final String EXTRA_LAST_NAME = ExtraKeys.EXTRA_LAST_NAME;
    public static final String EXTRA_NAME_PHOTO = ExtraKeys.EXTRA_NAME_PHOTO;
    public static final String EXTRA_ID_PHOTO = ExtraKeys.EXTRA_ID_PHOTO;

    public static final String EXTRA_USER_PARAMS = androidx.activity.result.ExtraKey.of(BaseResultActivity.class, new StringBuilder(), ".extra.USER_PARAMS");
    public static final String EXTRA_MCU_ID      = androidx.activity.result.ExtraKey.of(BaseResultActivity.class, new StringBuilder(), ".extra.MCU_ID");
    public static final String EXTRA_LATITUDE    = androidx.activity.result.ExtraKey.of(BaseResultActivity.class, new StringBuilder(), ".extra.LATITUDE");
    public static final String EXTRA_LONGITUDE   = androidx.activity.result.ExtraKey.of(BaseResultActivity.class, new StringBuilder(), ".extra.LONGITUDE");
    public static final String EXTRA_TIME        = androidx.activity.result.ExtraKey.of(BaseResultActivity.class, new StringBuilder(), ".extra.TIME");
    public static final String EXTRA_HOST_NUMBER = androidx.activity.result.ExtraKey.of(BaseResultActivity.class, new StringBuilder(), ".extra.HOST_NUMBER");
    public static final String EXTRA_IS_PHOTO    = androidx.activity.result.ExtraKey.of(BaseResultActivity.class, new StringBuilder(), ".extra.IS_PHOTO");
    public static final String EXTRA_HASH        = androidx.activity.result.ExtraKey.of(BaseResultActivity.class, new StringBuilder(), ".extra.HASH");

    @Override
    public final void finish(){
        super.finish();
        // overridePendingTransition applies to the transition that finish has just started, so it
        // must follow super.finish(); the 0 means the screen being returned to gets no animation.
        overridePendingTransition(0, R.anim.activity_finish);
    }

    public final void showSuccessImage(ImageView view){
        Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.success);
        view.setImageBitmap(img);
        // Masking keeps only the size bits of screenLayout, which leaves one of the
        // SCREENLAYOUT_SIZE constants.
        final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        ViewGroup.LayoutParams params;
        switch (screenSize){
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // The view's existing LayoutParams object is changed in place; a 400x300 bitmap
                // becomes 200x150 on small and normal screens.
                params = view.getLayoutParams();
                params.width = img.getWidth() / 2;
                params.height =  img.getHeight() / 2;
                return;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                params = view.getLayoutParams();
                // Multiplying before dividing keeps precision: 400x300 becomes 300x225, while an
                // odd width such as 401 gives 1203/4, which truncates to 300.
                params.width = img.getWidth() * 3 / 4;
                params.height =  img.getHeight() * 3 / 4;
                return;
            // Extra-large and undefined sizes leave the view's layout size unchanged.
            default:
                return;
        }
    }
}
