// Stand-in for Play services common API (GoogleApiClient.OnConnectionFailedListener): told when a
// client cannot connect, with the availability result (1 = Play services missing).
package api;

public interface OnConnectionFailedListener {

    void onConnectionFailed(int errorCode);
}
