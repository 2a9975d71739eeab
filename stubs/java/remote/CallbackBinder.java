// Stand-in for Play services maps (IOnMapReadyCallback.Stub): the binder the map service calls back
// on with transaction 1 once the map is ready.
package remote;

import android.os.IBinder;
import android.os.Parcel;

import app.ipc2.BinderStub;

public class CallbackBinder extends BinderStub {

    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IOnMapReadyCallback";

    public CallbackBinder() {
        super(0, DESCRIPTOR);
    }

    @Override
    public boolean handleTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
        }
        onMapReady(data.readStrongBinder());
        reply.writeNoException();
        return true;
    }

    /**
     * Called with the remote map's binder; does nothing unless overridden.
     */
    public void onMapReady(IBinder map) {
    }
}
