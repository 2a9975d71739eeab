/*
 * Checks ConnectionTracker against Robolectric's shadow application. bind refuses a service in a
 * stopped package without calling bindService. It records a connection once in boundConnections,
 * even when an equal object binds again. It returns false when the platform refuses and lets a
 * thrown SecurityException through. A DirectServiceConnection is bound but not recorded. unbind
 * routes an equal connection to the object that was bound first, and a platform error during
 * unbind does not reach the caller.
 */
package app.connection;

import static android.content.Context.BIND_AUTO_CREATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import service.DirectServiceConnection;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {

    /** Tracked connections, equal by name, so that two objects can stand for one binding. */
    static class Tracked implements ServiceConnection {
        /**
         * The name alone decides equals and hashCode, so two Tracked objects with one name act as
         * one map key.
         */
        final String name;
        Tracked(String name) { this.name = name; }
        @Override public void onServiceConnected(ComponentName c, IBinder b) { }
        @Override public void onServiceDisconnected(ComponentName c) { }
        @Override public boolean equals(Object o) { return o instanceof Tracked && ((Tracked) o).name.equals(name); }
        @Override public int hashCode() { return name.hashCode(); }
    }

    /**
     * Direct is both a Tracked and a DirectServiceConnection, which lets the test watch how the
     * tracker handles the latter.
     */
    static final class Direct extends Tracked implements DirectServiceConnection {
        Direct() { super("direct"); }
    }

    /**
     * Builds an explicit intent to component S of the given package. The test expects an unknown
     * package to bind successfully.
     */
    private static Intent to(String packageName) {
        return new Intent().setComponent(new ComponentName(packageName, "S"));
    }

    @Test
    public void bindsAndUnbindsTrackingEachConnectionOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        PackageInfo stopped = new PackageInfo();
        stopped.packageName = "org.example.stopped";
        stopped.applicationInfo = new ApplicationInfo();
        // The stopped flag on an installed package is what makes the first bind below fail.
        stopped.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(stopped);
        ConnectionTracker tracker = new ConnectionTracker();
        Intent ok = to("org.example.unknown");

        Tracked first = new Tracked("a");
        // Binding to the stopped package returns false, and the empty bound list shows bindService
        // was never reached.
        assertFalse(tracker.bind(app, "t", to(stopped.packageName), first, BIND_AUTO_CREATE));
        assertTrue(shadow.getBoundServiceConnections().isEmpty());
        assertTrue(tracker.bind(app, "t", ok, first, BIND_AUTO_CREATE));
        Tracked equal = new Tracked("a");
        // An equal second connection still returns true, and the tracker's second log message
        // under its tag reports the duplicate.
        assertTrue(tracker.bind(app, "t", ok, equal, BIND_AUTO_CREATE));
        assertTrue(ShadowLog.getLogsForTag("ConnectionTracker").get(1).msg.startsWith("Duplicate binding"));

        // declareComponentUnbindable makes the shadow's bindService return false for that
        // component, and bind passes the false on.
        shadow.declareComponentUnbindable(to("org.example.refused").getComponent());
        assertFalse(tracker.bind(app, "t", to("org.example.refused"), new Tracked("refused"), BIND_AUTO_CREATE));
        shadow.setThrowInBindService(new SecurityException("denied"));
        // A SecurityException thrown by bindService propagates out of bind.
        assertThrows(SecurityException.class, () -> tracker.bind(app, "t", ok, new Tracked("denied"), BIND_AUTO_CREATE));
        shadow.setThrowInBindService(null);
        Direct direct = new Direct();
        assertTrue(tracker.bind(app, "t", ok, direct, BIND_AUTO_CREATE));
        // Only first is tracked. The equal duplicate shares its key, the refused and throwing
        // connections are absent, and the direct one is not recorded.
        assertEquals(Collections.singletonMap(first, first), tracker.boundConnections);

        // A tracked connection is unbound through the object bound first; errors are swallowed.
        tracker.unbind(app, equal);
        tracker.unbind(app, direct);
        shadow.setUnbindServiceShouldThrowIllegalArgument(true);
        // Unbinding a connection that was never bound, while unbindService throws
        // IllegalArgumentException, does not throw here.
        tracker.unbind(app, new Tracked("never bound"));
        // Unbinding equal reached the platform as first, the stored object, and direct was passed
        // straight through. The never-bound call does not appear.
        assertEquals(Arrays.asList(first, direct), shadow.getUnboundServiceConnections());
        // Unbinding through the equal object removed first, so the map is empty.
        assertTrue(tracker.boundConnections.isEmpty());
    }
}
