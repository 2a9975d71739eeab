// Stand-in for Play services common (GooglePlayServicesNotAvailableException): Play services cannot
// be used; errorCode is the availability result.
package services;

public class ServicesUnavailableException extends Exception {

    public final int errorCode;

    public ServicesUnavailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
