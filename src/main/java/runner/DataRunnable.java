/*
 * Delivers the block data of a server request to StampScannerActivity for processing and
 * verification. The activity is ended with an error code when there is no data or when processing
 * throws.
 */
package runner;

import app.stamp.ResultCallback;
import app.stamp.StampScannerActivity;

import logging.LogUtil;

/**
 * Hands the block data read by PhpServerThread to the activity on the UI thread. No data means the
 * document does not exist.
 */
public final class DataRunnable implements Runnable {

    public final ResultCallback callback;
    public final byte[] data;
    public final byte[] image;
    public final byte[] hash;
    public final int kind;

    public DataRunnable(ResultCallback callback, byte[] data, byte[] image, byte[] hash, int kind) {
        this.callback = callback;
        this.data = data;
        this.image = image;
        this.hash = hash;
        this.kind = kind;
    }

    @Override
    public final void run() {
        StampScannerActivity activity = callback.activity;
        if (data == null) {
            activity.finishWithError("DOC_NOT_EXIST", "");
            return;
        }
        try {
            // verifyThirdParty runs only after processTag returns normally. An exception from
            // either ends the activity with DOC_ERROR and a message such as "IOException :
            // timeout".
            activity.processTag(data, image, hash);
            activity.verifyThirdParty(hash);
        } catch (Exception e) {
            LogUtil.logException(e);
            activity.finishWithError("DOC_ERROR", e.getClass().getSimpleName() + " : " + e.getMessage());
        }
    }
}
