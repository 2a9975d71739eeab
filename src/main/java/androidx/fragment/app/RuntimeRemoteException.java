package androidx.fragment.app;

/**
 * Unchecked wrapper for a failure the caller cannot handle, such as a RemoteException.
 */
public final class RuntimeRemoteException extends RuntimeException {

    public RuntimeRemoteException(Throwable cause) {
        super(cause);
    }
}
