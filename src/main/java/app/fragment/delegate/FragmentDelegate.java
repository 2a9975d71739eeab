package app.fragment.delegate;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.RuntimeRemoteException;

import remote.FragmentProxy;

/**
 * Forwards calls for a fragment to its remote delegate.
 */
public final class FragmentDelegate {
    public final Fragment fragment;
    public final FragmentProxy callback;

    public FragmentDelegate(Fragment fragment, FragmentProxy callback) {
        this.callback = callback;
        // Only the fragment is checked; callback is stored without a check.
        PreferencesProvider.checkNotNull(fragment);
        this.fragment = fragment;
    }

    public final void notifyReady() {
        try {
            CallbackStub callbackStub = new CallbackStub();

            Parcel data = callback.obtainRequest();
            data.writeStrongBinder(callbackStub);
            // Each call sends a fresh stub under transaction code 12. A RemoteException is
            // rethrown wrapped in RuntimeRemoteException.
            callback.transactVoid(data, 12);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

}
