// Stand-in for Play services common API (GoogleApiClient.ConnectionCallbacks): what a client tells
// when its service connection comes up or drops; no caller here connects.
package api;

public interface ConnectionCallbacks {
}
