/*
 * Client-side binder proxy for the IDynamiteLoaderV2 interface. Both methods write a wrapper, a
 * module name, an int version and a second wrapper, in that order. They differ only in transaction
 * code, 2 for loadModuleV2 and 3 for createModuleV2, and each returns the reply's strong binder as
 * an IObjectWrapper.
 */
package maps.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.RemoteProxy;
import parcels.ParcelWrappers;
import wrappers.IObjectWrapper;
import wrappers.ObjectWrapper;

public final class DynamiteLoaderV2Proxy extends RemoteProxy {

  public DynamiteLoaderV2Proxy(IBinder binder) {
    super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2", 1);
  }

  public final IObjectWrapper loadModuleV2(ObjectWrapper objectWrapper, String moduleName, int version, ObjectWrapper extraWrapper) throws RemoteException {
    Parcel parcel = this.obtainRequest();
    ParcelWrappers.writeStrongInterface(parcel, objectWrapper);
    parcel.writeString(moduleName);
    parcel.writeInt(version);
    ParcelWrappers.writeStrongInterface(parcel, extraWrapper);
    // The reply replaces the request reference, and only the reply is recycled here.
    parcel = this.transactChecked(parcel, 2);
    IObjectWrapper result = ObjectWrapper.asInterface(parcel.readStrongBinder());
    parcel.recycle();
    return result;
  }

  public final IObjectWrapper createModuleV2(ObjectWrapper objectWrapper, String moduleName, int version, ObjectWrapper extraWrapper) throws RemoteException {
    Parcel parcel = this.obtainRequest();
    ParcelWrappers.writeStrongInterface(parcel, objectWrapper);
    parcel.writeString(moduleName);
    parcel.writeInt(version);
    ParcelWrappers.writeStrongInterface(parcel, extraWrapper);
    // Same layout as loadModuleV2, so the remote side tells the two calls apart by code 3 alone.
    parcel = this.transactChecked(parcel, 3);
    IObjectWrapper result = ObjectWrapper.asInterface(parcel.readStrongBinder());
    parcel.recycle();
    return result;
  }
}
