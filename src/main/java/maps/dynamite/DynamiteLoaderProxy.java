/*
 * Client-side binder proxy for the IDynamiteLoader interface. Each method writes its arguments
 * into a request from obtainRequest, sends it with transactChecked under its own transaction code
 * (2, 4, 7 or 8), and wraps the single strong binder in the reply as an IObjectWrapper. The write
 * order is what the remote side reads, so reordering the writes breaks the call.
 */
package maps.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.RemoteProxy;
import parcels.ParcelWrappers;
import wrappers.IObjectWrapper;
import wrappers.ObjectWrapper;

public final class DynamiteLoaderProxy extends RemoteProxy {

  public DynamiteLoaderProxy(IBinder binder) {
    // The descriptor names the remote interface these transactions are addressed to.
    super(binder, "com.google.android.gms.dynamite.IDynamiteLoader", 1);
  }

  /**
   * Transaction 2 takes a wrapper, a module name and an int version. The reply is recycled only
   * after its binder has been read.
   */
  public final IObjectWrapper loadModule(ObjectWrapper wrapper, String moduleName, int version) throws RemoteException {
    Parcel parcel = this.obtainRequest();
    ParcelWrappers.writeStrongInterface(parcel, wrapper);
    parcel.writeString(moduleName);
    parcel.writeInt(version);
    parcel = this.transactChecked(parcel, 2);
    IObjectWrapper result = ObjectWrapper.asInterface(parcel.readStrongBinder());
    parcel.recycle();
    return result;
  }

  /**
   * Transaction 4 uses the same argument layout as loadModule but a different code, so the two
   * differ only on the remote side.
   */
  public final IObjectWrapper createDynamiteContext(ObjectWrapper wrapper, String moduleName, int version) throws RemoteException {
    Parcel parcel = this.obtainRequest();
    ParcelWrappers.writeStrongInterface(parcel, wrapper);
    parcel.writeString(moduleName);
    parcel.writeInt(version);
    parcel = this.transactChecked(parcel, 4);
    IObjectWrapper result = ObjectWrapper.asInterface(parcel.readStrongBinder());
    parcel.recycle();
    return result;
  }

  /**
   * Transaction 7 takes a boolean and a long instead of an int version.
   */
  public final IObjectWrapper loadModuleWithDelay(ObjectWrapper wrapper, String moduleName, boolean flag, long value) throws RemoteException {
    Parcel parcel = this.obtainRequest();
    ParcelWrappers.writeStrongInterface(parcel, wrapper);
    parcel.writeString(moduleName);
    // Parcel has no plain boolean write here, so the flag goes as an int: true is 1 and false is
    // 0.
    parcel.writeInt(flag?1:0);
    parcel.writeLong(value);
    parcel = this.transactChecked(parcel, 7);

    IObjectWrapper result = ObjectWrapper.asInterface(parcel.readStrongBinder());
    parcel.recycle();
    return result;
  }

  /**
   * Transaction 8 appends a second wrapper after the version; both wrappers are written as strong
   * interfaces.
   */
  public final IObjectWrapper loadModuleWithFallback(ObjectWrapper wrapper, String moduleName, int version, ObjectWrapper extra) throws RemoteException {
    Parcel parcel = this.obtainRequest();
    ParcelWrappers.writeStrongInterface(parcel, wrapper);
    parcel.writeString(moduleName);
    parcel.writeInt(version);
    ParcelWrappers.writeStrongInterface(parcel, extra);
    parcel = this.transactChecked(parcel, 8);
    IObjectWrapper result = ObjectWrapper.asInterface(parcel.readStrongBinder());
    parcel.recycle();
    return result;
  }
}
