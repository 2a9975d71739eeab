// Stand-in for Play services internal parcel helpers: writes an interface as its binder.
package parcels;

import android.os.IInterface;
import android.os.Parcel;

public final class ParcelWrappers {

    private ParcelWrappers() {
    }

    public static void writeStrongInterface(Parcel parcel, IInterface iface) {
        parcel.writeStrongBinder(iface == null ? null : iface.asBinder());
    }
}
