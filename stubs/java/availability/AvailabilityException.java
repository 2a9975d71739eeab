// Stand-in for Play services common (GooglePlayServicesNotAvailableException as thrown by the maps
// loader): the availability result that stopped the load.
package availability;

import services.ServicesUnavailableException;

public class AvailabilityException extends ServicesUnavailableException {

    public AvailabilityException(int errorCode) {
        super(errorCode);
    }
}
