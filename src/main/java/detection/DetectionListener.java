package detection;

import android.app.Activity;
import android.content.Intent;

import app.fragment.delegate.FragmentDelegate;
import app.fragment.delegate.LifecycleHelper;

import barcode.BarCode;

import com.cyverex.android.document.verificator.ActivityMain;
import com.cyverex.xdrprinter.android.ActivityBarCodeScanner;

import logging.LogUtil;

import net.lorronia.RedirectListener;

import tasks.FailureListener;

import wrapper.PendingTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener class for several owners, told apart by kind:
 * 16 = the remote fragment delegate has been created (owner LifecycleHelper);
 * 20 = the dynamic link lookup failed (owner ActivityMain);
 * 22 = holds the StampScannerActivity for RedirectResolverThread;
 * 24 = the barcode detector's processor (owner ActivityBarCodeScanner).
 */
public final class DetectionListener implements RedirectListener, FailureListener {

    public final int kind;
    public final Object activity;

    private boolean delivered;

    public DetectionListener(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /** Kind 24, on the frame thread: returns the first bar code found, once. */
    public final void receiveDetections(List<BarCode> barCodes) {
        if (barCodes == null || barCodes.isEmpty()) {
            return;
        }
        synchronized (this) {
            if (delivered) {
                return;
            }
            delivered = true;
        }
        final ActivityBarCodeScanner scanner = (ActivityBarCodeScanner) activity;
        final ArrayList<BarCode> found = new ArrayList<BarCode>(barCodes);
        scanner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logMessage("Bar code detected: " + found.get(0).text);
                scanner.viewFinder.setBarCode(found);
                scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("BarCodeValue", found.get(0).text));
                scanner.finish();
            }
        });
    }

    /** Kind 24: the detector is released. */
    public final void release() {
    }

    /** Kind 20: without a dynamic link the app goes on as if it was started plainly. */
    @Override
    public final void onFailure(Exception e) {
        LogUtil.logMessage("getDynamicLink:onFailure");
        LogUtil.logException(e);
        ActivityMain.showIntroThenStart((ActivityMain) activity);
    }

    /** Kind 16: runs the tasks queued until the delegate existed. */
    public final void onDelegateCreated(FragmentDelegate delegate) {
        LifecycleHelper helper = (LifecycleHelper) activity;
        helper.delegate = delegate;
        for (Object task : helper.pendingTasks) {
            ((PendingTask) task).run();
        }
        helper.pendingTasks.clear();
        helper.savedState = null;
    }
}
