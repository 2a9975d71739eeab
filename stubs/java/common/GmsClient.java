// Stand-in for Play services common (GmsClient): connects to a Play services service by binding its
// start action in the Play services package, after the availability check against the client's
// minimum version; the bound binder becomes the service interface. Failures reach the failed
// listener with the availability result.
package common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ConnectionCallbacks;
import api.OnConnectionFailedListener;
import availability.AvailabilityChecker;

public abstract class GmsClient {

    public final Context context;
    public final Looper looper;
    public final int serviceId;
    public final ClientSettings settings;
    public final ConnectionCallbacks callbacks;
    public final OnConnectionFailedListener failedListener;
    public volatile IInterface service;
    public ServiceConnection connection;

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

    public void connect() {
        int status = AvailabilityChecker.checkAvailability(context, getMinApkVersion());
        if (status != 0) {
            failedListener.onConnectionFailed(status);
            return;
        }
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = createServiceInterface(binder);
                callbacks.onConnected(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                callbacks.onConnectionSuspended(1);
            }
        };
        Intent intent = new Intent(getStartServiceAction()).setPackage(AvailabilityChecker.PACKAGE);
        if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            connection = conn;
        } else {
            failedListener.onConnectionFailed(1);
        }
    }

    public void disconnect() {
        ServiceConnection conn = connection;
        connection = null;
        service = null;
        if (conn != null) {
            context.unbindService(conn);
        }
    }

    public boolean isConnected() {
        return service != null;
    }
}
