/*
 * Launches each checking-result screen and checks that the first child of its layout shows the
 * expected drawable resource and the second child the expected title string.
 */
package com.cyverex.android.document.verificator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityCheckingScreensTest {

    /** The image and the title that the screen's layout shows. */
    private static void assertShows(Class<? extends Activity> screen, int image, int title) {
        // setup takes the activity through create, start and resume, so the layout is inflated
        // before it is inspected.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // The screen's layout is the first child of the content frame, and its children are read
        // by position: the image at 0 and the title at 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(image, shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(title), ((TextView) layout.getChildAt(1)).getText().toString());
    }

    @Test
    public void checkingScreensShowTheirLayouts() {
        // ActivityStampProcess.onPermissionDenied starts the error screen with a bare intent
        assertShows(ActivityCheckingError.class, R.drawable.failure, R.string.checking_error);
        assertShows(ActivityCheckingSuccessful.class, R.drawable.success, R.string.checking_successful);
    }
}
