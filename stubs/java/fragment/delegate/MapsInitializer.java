// Stand-in for Play services maps (MapsInitializer): prepares the maps client once; answers the
// Play services availability code, 0 once initialised.
package fragment.delegate;

import android.content.Context;

import availability.AvailabilityChecker;

public final class MapsInitializer {

    public static boolean initialized;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (initialized) {
            return 0;
        }
        int status = AvailabilityChecker.checkAvailability(context, 13400000);
        initialized = status == 0;
        return status;
    }
}
