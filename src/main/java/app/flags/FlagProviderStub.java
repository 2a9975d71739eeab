/*
 * Server side of a Binder interface for reading typed flags. onTransact unpacks each call from the
 * Parcel, calls the matching method on this object as a FlagProviderImpl, and writes the result
 * into the reply. Code 1 calls init, and codes 2 to 5 look up boolean, int, long and string flags.
 * Each lookup reads a name, a default and a trailing int in that order, so callers must write them
 * in the same order.
 */
package app.flags;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import flagprovider.FlagProvider;
import flagprovider.FlagProviderImpl;
import wrappers.ObjectWrapper;

public abstract class FlagProviderStub extends Binder implements IInterface {

    public FlagProviderStub() {
        // Registering this object under the descriptor lets local callers get it back through
        // queryLocalInterface. It also sets the token that enforceInterface checks through
        // getInterfaceDescriptor.
        attachInterface(this, "com.google.android.gms.flags.IFlagProvider");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Stays false for any code outside 1 to 5, so such a transaction is reported as not
        // handled. This includes system codes that super does not handle, because they still fall
        // through a switch with no match.
        boolean messageSuccessfullyTransact = false;

        // LAST_CALL_TRANSACTION is the last user transaction code. Higher codes are system
        // transactions and go to Binder. User codes must carry the matching interface token, or
        // enforceInterface throws.
        if (code > LAST_CALL_TRANSACTION) {
            messageSuccessfullyTransact = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }

        if (messageSuccessfullyTransact) {
            return true;
        }

        // The cast throws ClassCastException unless this object is a FlagProviderImpl.
        FlagProvider instance = (FlagProviderImpl) this;
        String value = null;
        switch (code) {
            case 1:
                // The strong binder is wrapped through ObjectWrapper before init gets it. The
                // reply carries only the no-exception marker.
                instance.init(ObjectWrapper.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                messageSuccessfullyTransact = true;
                break;
            case 2:
                String readBooleanName = data.readString();
                // Booleans travel as ints: any nonzero value reads as true, and the result is
                // written back as 1 or 0.
                boolean defaultBoolean = data.readInt() != 0;
                boolean booleanFlagValue = instance.getBooleanFlagValue(readBooleanName, defaultBoolean, data.readInt());
                reply.writeNoException();
                int writeBoolean = 0;
                if (booleanFlagValue) {
                    writeBoolean = 1;
                }
                reply.writeInt(writeBoolean);
                messageSuccessfullyTransact = true;
                break;
            case 3:
                String readIntName = data.readString();
                int defaultInt = data.readInt();

                int intFlagValue = instance.getIntFlagValue(readIntName, defaultInt, data.readInt());
                reply.writeNoException();
                reply.writeInt(intFlagValue);
                messageSuccessfullyTransact = true;
                break;
            case 4:
                String readLongName = data.readString();
                // The default is read as a long to match what the caller wrote, but the trailing
                // value is still an int.
                long defaultLong = data.readLong();
                long longFlagValue = instance.getLongFlagValue(readLongName, defaultLong, data.readInt());
                reply.writeNoException();
                reply.writeLong(longFlagValue);
                messageSuccessfullyTransact = true;
                break;
            case 5:
                String readStringName = data.readString();
                String defaultString = data.readString();
                value = instance.getStringFlagValue(readStringName, defaultString, data.readInt());
                reply.writeNoException();
                // writeString accepts null, so a null flag value goes back to the caller as null.
                reply.writeString(value);
                messageSuccessfullyTransact = true;
                break;
        }

        return messageSuccessfullyTransact;
    }
}
