// Stand-in for Play services maps (ICreator's client proxy): asks the maps service for a map
// fragment delegate.
package maps;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.RemoteProxy;
import parcels.ParcelWrappers;
import remote.FragmentProxy;
import wrappers.ObjectWrapper;

public class Creator extends RemoteProxy {

    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.ICreator";

    public Creator(IBinder remote) {
        super(remote, DESCRIPTOR, 1);
    }

    /**
     * Transaction 2 sends the activity wrapper; a null binder in the reply gives null.
     */
    public FragmentProxy createFragmentDelegate(ObjectWrapper activity) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelWrappers.writeStrongInterface(data, activity);
        Parcel reply = transactChecked(data, 2);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder == null ? null : new FragmentProxy(binder);
    }
}
