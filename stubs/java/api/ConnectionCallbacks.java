// Stand-in for Play services common API (GoogleApiClient.ConnectionCallbacks): told when a client's
// service connection comes up or drops.
package api;

import android.os.Bundle;

public interface ConnectionCallbacks {

    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
