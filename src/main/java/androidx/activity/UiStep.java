package androidx.activity;

import android.app.Activity;
import android.net.Uri;

import app.dialogs.IntroFinishListener;
import app.stamp.LocationListener;
import app.stamp.ResultCallback;
import app.stamp.StampScannerActivity;
import app.stamp.StatusCallback;

import com.cyverex.android.document.verificator.ActivityStampProcess;
import com.cyverex.android.document.verificator.R;
import com.cyverex.verificator.common.android.ActivityIntro;

import net.lorronia.PhpServerThread;
import net.lorronia.TimedLocationResult;

/**
 * The app's small UI-thread steps, chosen by kind:
 * 9 starts the result screen of the stamp process and finishes it with RESULT_OK;
 * 10 shows the next progress step and asks PhpServerThread for the block data of the stamp;
 * 11 ends the stamp process after a failed FTP-parameters request;
 * 12 plays the intro video and finishes the intro when it ends.
 */
public final class UiStep implements Runnable {

    public final int kind;
    public final Object owner;

    public UiStep(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9: {
                ActivityStampProcess process = (ActivityStampProcess) owner;
                process.startActivity(process.resultIntent);
                process.setResult(Activity.RESULT_OK);
                process.finish();
                break;
            }
            case 10: {
                StampScannerActivity activity = owner instanceof StatusCallback
                        ? ((StatusCallback) owner).activity
                        : ((LocationListener) owner).activity;
                activity.progressText.setText(R.string.loading_info3);
                activity.progressBar.setProgress(40);

                TimedLocationResult request = new TimedLocationResult();
                request.action = PhpServerThread.selectBlockDataAction;
                request.callback = new ResultCallback(activity);
                request.mcu = activity.tagId;
                request.blockNumber = activity.parsedStamp.number;
                if (PhpServerThread.instance == null) {
                    (PhpServerThread.instance = new PhpServerThread()).start();
                }
                PhpServerThread.instance.requests.add(request);
                break;
            }
            case 11:
                ((LocationListener) owner).activity.finishWithError("DB_READING", "");
                break;
            case 12: {
                ActivityIntro intro = (ActivityIntro) owner;
                intro.videoView.setVideoURI(Uri.parse("android.resource://" + intro.getPackageName() + "/" + R.raw.intro));
                intro.videoView.setOnCompletionListener(new IntroFinishListener(intro));
                intro.videoView.start();
                break;
            }
        }
    }
}
