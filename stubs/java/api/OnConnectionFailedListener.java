// Stand-in for Play services common API (GoogleApiClient.OnConnectionFailedListener): what a client
// tells when it cannot connect; no caller here connects.
package api;

public interface OnConnectionFailedListener {
}
