// Stand-in for Play services common (GmsClient): the base of a client of one Play services service;
// it keeps what the client is built with, and the subclass names the service and wraps its binder.
package common;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ConnectionCallbacks;
import api.OnConnectionFailedListener;

public abstract class GmsClient {

    public final Context context;
    public final Looper looper;
    public final int serviceId;
    public final ClientSettings settings;
    public final ConnectionCallbacks callbacks;
    public final OnConnectionFailedListener failedListener;

    public GmsClient(Context context, Looper looper, int serviceId, ClientSettings settings,
                     ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.looper = looper;
        this.serviceId = serviceId;
        this.settings = settings;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public abstract String getServiceDescriptor();

    public abstract String getStartServiceAction();

    public abstract IInterface createServiceInterface(IBinder binder);

    public abstract int getMinApkVersion();
}
