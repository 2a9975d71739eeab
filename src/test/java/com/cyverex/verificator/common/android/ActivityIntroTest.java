/*
 * Starts the intro screen under Robolectric and checks that its video view plays an MP4 from the
 * app's raw resources, and that the end of the clip finishes the screen with RESULT_OK.
 */
package com.cyverex.verificator.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.cyverex.android.document.verificator.R;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ActivityIntroTest {

    @Test
    public void introPlaysItsClipAndClosesAtItsEnd() throws Exception {
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        // Idling the main looper runs the work the screen posted during setup, after which the
        // video must be in the started state.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowVideoView video = shadowOf(intro.videoView);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // the clip it plays is the app's own MP4 resource
        try (InputStream clip = intro.getContentResolver().openInputStream(Uri.parse(video.getVideoURIString()))) {
            // MP4 files carry the box type "ftyp" in bytes 4 to 7, right after a four-byte box
            // size.
            assertEquals("ftyp", new String(clip.readNBytes(8), 4, 4, "US-ASCII"));
        }
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.intro));
        assertFalse(intro.isFinishing());
        // Calling the completion listener as the video view does at the clip's end, here with no
        // player passed, must finish the screen.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
    }
}
