/*
 * Ends the intro activity when its media playback completes, setting RESULT_OK before calling
 * finish so that the result is delivered to whatever started the activity.
 */
package app.dialogs;

import android.app.Activity;
import android.media.MediaPlayer;

import com.cyverex.verificator.common.android.ActivityIntro;

public final class IntroFinishListener implements MediaPlayer.OnCompletionListener {

  public final ActivityIntro intro;

  public IntroFinishListener ( final ActivityIntro aIntro) {
    intro = aIntro;
  }

  @Override
    public final void onCompletion (final MediaPlayer player){
      intro.setResult(Activity.RESULT_OK);
      intro.finish();
    }

}
