/*
 * Base class for a local Binder object that is also its own IInterface. The constructor registers
 * it under an interface descriptor, and onTransact routes each incoming call to one of two private
 * handlers chosen by transactionMode. Both handlers let Binder handle system codes first and check
 * the caller's interface token on application codes. They then pass the call to handleTransaction,
 * which subclasses override.
 */
package app.ipc2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class BinderStub extends Binder implements IInterface {

    public BinderStub(int mode, String interfaceDescriptor){
        super();
        transactionMode = mode;
        // attachInterface makes queryLocalInterface return this object for the descriptor, so
        // callers in the same process get it directly instead of a proxy.
        attachInterface(this, interfaceDescriptor);
    }

    @Override
    public final IBinder asBinder(){
        return this;
    }

    public final int transactionMode;

    public boolean handleTransaction(int code, android.os.Parcel data, android.os.Parcel reply){
        // Returning false tells the Binder framework that the code was not handled.
        return false;
    }

    @Override
    public final boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException{
        switch (transactionMode){
            case 0:
                return onTransact0(code, data, reply, flags);
            default:
                return onTransact1(code, data, reply, flags);
        }
    }

    private boolean onTransact0(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException{
        if (code > LAST_CALL_TRANSACTION){
            if (super.onTransact(code, data, reply, flags)){
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }

        return handleTransaction(code, data, reply);
    }

    private boolean onTransact1(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException{
        if (code > LAST_CALL_TRANSACTION){
            if (super.onTransact(code, data, reply, flags)){
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }

        return handleTransaction(code, data, reply);
    }
}
