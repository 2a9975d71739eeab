package androidx.fragment.app;

/**
 * Unchecked wrapper for a failure the caller cannot handle, such as a RemoteException.
 */
public final class q_2 extends RuntimeException {

    public q_2(Throwable cause) {
        super(cause);
    }
}
