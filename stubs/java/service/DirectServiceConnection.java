// Stand-in for Play services common (a ServiceConnection the ConnectionTracker binds and unbinds
// directly, without tracking it): a marker type.
package service;

import android.content.ServiceConnection;

public interface DirectServiceConnection extends ServiceConnection {
}
