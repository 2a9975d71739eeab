/*
 * Tracks ServiceConnection objects bound through this class so that each bind has a matching
 * unbind through the framework's bindService and unbindService. bind first refuses a component
 * whose package the package manager flags as stopped. It then records any connection that is not a
 * DirectServiceConnection in boundConnections before binding, and drops that record when binding
 * returns false or throws. unbind looks up recorded connections in the map and removes the record
 * in every case, while direct or unrecorded connections are unbound straight away.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import service.DirectServiceConnection;
import wrapper.PackageWrapper;

public final class ConnectionTracker {
    public static final Object lock = new Object();
    public static volatile ConnectionTracker instance;
    /**
     * Each key maps to itself. An entry exists from just before bindService until the bind fails
     * or unbind runs for it.
     */
    public final ConcurrentHashMap boundConnections = new ConcurrentHashMap();

    public final void unbind(Context context, ServiceConnection connection) {
        // bind never stores a DirectServiceConnection, so it skips the map here as well.
        if (!(connection instanceof DirectServiceConnection)
                && this.boundConnections.containsKey(connection)) {
            try {
                context.unbindService((ServiceConnection) this.boundConnections.get(connection));
            } catch (NoSuchElementException | IllegalArgumentException | IllegalStateException runtimeException) {
            } finally {
                // The removal is in finally so the record is dropped even when unbindService
                // throws one of the caught exceptions.
                this.boundConnections.remove(connection);
            }
        } else {
            try {
                context.unbindService(connection);
            } catch (NoSuchElementException | IllegalArgumentException | IllegalStateException runtimeException) {
            }
        }
    }

    public final boolean bind(Context context, String tag, Intent intent, ServiceConnection connection, int flags) {
        boolean result;
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            try {
                // A set FLAG_STOPPED bit refuses the bind. An unknown package name skips this
                // check and binding goes on.
                boolean isStopped = (PackageWrapper.of(context).context.getPackageManager()
                        .getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0;
                if (isStopped) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            }
        }
        if (connection instanceof DirectServiceConnection) {
            return context.bindService(intent, connection, flags);
        }
        // putIfAbsent keeps any existing entry and returns it. The connection is recorded only
        // when no entry existed.
        ServiceConnection duplicate = (ServiceConnection) this.boundConnections.putIfAbsent(connection, connection);
        if (duplicate != null && connection != duplicate) {
            Log.w(
                    "ConnectionTracker",
                    String.format(
                            "Duplicate binding with the same ServiceConnection: %s, %s, %s.",
                            connection,
                            tag,
                            intent.getAction()));
        }
        try {
            result = context.bindService(intent, connection, flags);
        } catch (Throwable th) {
            // The two-argument remove drops the entry only while it still maps to this connection,
            // and the throwable is then rethrown unchanged.
            this.boundConnections.remove(connection, connection);
            throw th;
        }
        // A false result also clears the record, so a later unbind takes the direct path for this
        // connection.
        if (!result) {
            this.boundConnections.remove(connection, connection);
        }
        return result;
    }
}
