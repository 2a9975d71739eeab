// Stand-in for Play services location (FusedLocationProviderClient): answers the last location from
// android.location.LocationManager (gps, then network, fused, passive); fails without a location
// permission or when no provider has a location.
package support;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import tasks.ResultTask;

public class LocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
    };

    public final Activity activity;

    public LocationClient(Activity activity) {
        this.activity = activity;
    }

    public ResultTask getLastLocation() {
        ResultTask task = new ResultTask();
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            task.setException(new SecurityException("No location permission"));
            return task;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : PROVIDERS) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    task.setResult(location);
                    return task;
                }
            }
            // When no provider has a last location, the task fails here, unlike
            // FusedLocationProviderClient, whose getLastLocation task succeeds with a null
            // location.
            task.setException(new IllegalStateException("No last known location"));
        } catch (SecurityException e) {
            task.setException(e);
        }
        return task;
    }
}
