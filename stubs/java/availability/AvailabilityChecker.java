// Stand-in for Play services common (GooglePlayServicesUtil.isGooglePlayServicesAvailable): reads
// the Play services package from the package manager. 0 = available, 1 = missing, 2 = older than
// minVersion, 3 = disabled.
package availability;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AvailabilityChecker {

    public static final String PACKAGE = "com.google.android.gms";

    private AvailabilityChecker() {
    }

    public static int checkAvailability(Context context, int minVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        if (info.getLongVersionCode() < minVersion) {
            return 2;
        }
        if (info.applicationInfo != null && !info.applicationInfo.enabled) {
            return 3;
        }
        return 0;
    }
}
