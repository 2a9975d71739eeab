package app.stamp;

/**
 * A Runnable that holds a verification outcome and its message. When run, it passes both to the
 * verifier's activity through showVerifyResult, so the display happens on whichever thread runs
 * it.
 */
public final class DelayedCall implements Runnable {

    public final TransactionVerifier verifier;

    public final boolean verify_result;

    public final String message;

    public DelayedCall(TransactionVerifier transactionVerifier, boolean verifyResult, String resultMessage) {
        this.verifier = transactionVerifier;
        this.verify_result = verifyResult;
        this.message = resultMessage;

    }

    @Override
    public final void run() {
        this.verifier.activity.showVerifyResult(this.message, this.verify_result);
    }
}
