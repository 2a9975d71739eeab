package app.stamp;

/** Runs an ActionTask step later, when posted to a Handler. */
public final class DelayedStep implements Runnable {

    public final StampScannerActivity activity;
    public final int action;

    public DelayedStep(StampScannerActivity scannerActivity, int actionCode) {
        activity = scannerActivity;
        action = actionCode;
    }

    @Override
    public final void run() {
        new ActionTask(activity, action).run();
    }
}
