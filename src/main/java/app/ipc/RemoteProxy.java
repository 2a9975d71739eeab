/*
 * Client-side base for a Binder interface that wraps the remote IBinder and its descriptor. A call
 * starts with obtainRequest, the caller writes the arguments, and then one transact method sends
 * them synchronously and rethrows any exception the remote side wrote. The request parcel is
 * recycled on every path. transactVoid also recycles the reply, while the others return it to the
 * caller.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;
    public final int mode;

    public RemoteProxy(IBinder remote, String descriptor, int mode) {
        this.mode = mode;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /**
     * The interface token goes first so the receiving stub can check the descriptor before it
     * reads any arguments.
     */
    public final Parcel obtainRequest() {
        Parcel parcel;
        switch (mode) {
            case 1: {
                parcel = Parcel.obtain();
                parcel.writeInterfaceToken(descriptor);
                break;
            }
            default: {
                parcel = Parcel.obtain();
                parcel.writeInterfaceToken(descriptor);
                break;
            }
        }
        return parcel;
    }


    // The returned reply parcel must be recycled by the caller.
    public final Parcel transactChecked(Parcel args, int transactionCode) throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            // Flags 0 make this a blocking two-way call, so the reply is filled in before
            // readException reads it.
            remote.transact(transactionCode, args, result, 0);
            result.readException();
        } catch (RuntimeException e) {
            result.recycle();
            throw e;
        } finally {
            args.recycle();
        }
        return result;
    }

    public final void transactVoid(Parcel args, int transactionCode) throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            remote.transact(transactionCode, args, result, 0);
            result.readException();
        } finally {
            args.recycle();
            result.recycle();
        }
    }

    /**
     * Same contract as transactChecked: the caller owns and must recycle the returned reply.
     */
    public final Parcel transactQuery(Parcel args, int transactionCode) throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            remote.transact(transactionCode, args, result, 0);
            result.readException();
        } catch (RuntimeException e) {
            result.recycle();
            throw e;
        } finally {
            args.recycle();
        }
        return result;
    }

    public final Parcel transactUnchecked(Parcel args, int transactionCode) throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            remote.transact(transactionCode, args, result, 0);
            result.readException();
        } catch (RuntimeException e) {
            result.recycle();
            throw e;
        } finally {
            args.recycle();
        }
        return result;
    }
}
