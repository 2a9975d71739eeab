package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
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
        final String name;

        Tracked(String name) {
            this.name = name;
        }

        @Override public void onServiceConnected(ComponentName c, IBinder b) { }

        @Override public void onServiceDisconnected(ComponentName c) { }

        @Override public boolean equals(Object o) {
            return o instanceof Tracked && ((Tracked) o).name.equals(name);
        }

        @Override public int hashCode() {
            return name.hashCode();
        }
    }

    /** One that the tracker binds and unbinds without tracking it. */
    static final class Direct extends Tracked implements DirectServiceConnection {
        Direct(String name) {
            super(name);
        }
    }

    @Test
    public void bindsAndUnbindsTrackingEachConnectionOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        PackageInfo stopped = new PackageInfo();
        stopped.packageName = "org.example.stopped";
        stopped.applicationInfo = new ApplicationInfo();
        stopped.applicationInfo.packageName = stopped.packageName;
        stopped.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(stopped);
        ConnectionTracker tracker = new ConnectionTracker();
        Intent ok = new Intent("bind").setComponent(new ComponentName("org.example.unknown", "S"));

        Tracked first = new Tracked("a");
        assertFalse(tracker.bind(app, "t", new Intent(ok).setComponent(new ComponentName(stopped.packageName, "S")),
                first, Context.BIND_AUTO_CREATE));
        assertTrue(shadow.getBoundServiceConnections().isEmpty());

        assertTrue(tracker.bind(app, "t", ok, first, Context.BIND_AUTO_CREATE));
        Tracked equal = new Tracked("a");
        assertTrue(tracker.bind(app, "t", ok, equal, Context.BIND_AUTO_CREATE));
        assertTrue(ShadowLog.getLogsForTag("ConnectionTracker").get(0).msg.contains("STOPPED package"));
        assertTrue(ShadowLog.getLogsForTag("ConnectionTracker").get(1).msg.startsWith("Duplicate binding"));
        assertSame(first, tracker.boundConnections.get(equal));

        ComponentName refused = new ComponentName("org.example.refused", "S");
        shadow.declareComponentUnbindable(refused);
        assertFalse(tracker.bind(app, "t", new Intent().setComponent(refused), new Tracked("refused"),
                Context.BIND_AUTO_CREATE));
        shadow.setThrowInBindService(new SecurityException("denied"));
        Tracked denied = new Tracked("denied");
        assertThrows(SecurityException.class, () -> tracker.bind(app, "t", ok, denied, Context.BIND_AUTO_CREATE));
        shadow.setThrowInBindService(null);
        Direct direct = new Direct("direct");
        assertTrue(tracker.bind(app, "t", ok, direct, Context.BIND_AUTO_CREATE));
        assertEquals(Collections.singletonMap(first, first), tracker.boundConnections);

        // A tracked connection is unbound through the object bound first; errors are swallowed.
        tracker.unbind(app, equal);
        tracker.unbind(app, direct);
        shadow.setUnbindServiceShouldThrowIllegalArgument(true);
        tracker.unbind(app, new Tracked("never bound"));
        assertEquals(Arrays.asList(first, direct), shadow.getUnboundServiceConnections());
        assertTrue(tracker.boundConnections.isEmpty());
    }
}
