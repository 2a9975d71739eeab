// Stand-in for Play services maps (IMapFragmentDelegate's client proxy): the remote map fragment,
// called through RemoteProxy's transactions.
package remote;

import android.os.IBinder;

import app.ipc.RemoteProxy;

public class FragmentProxy extends RemoteProxy {

    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IMapFragmentDelegate";

    public FragmentProxy(IBinder remote) {
        super(remote, DESCRIPTOR, 1);
    }
}
