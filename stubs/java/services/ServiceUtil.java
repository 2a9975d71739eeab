// Stand-in for Play services availability (GooglePlayServicesUtil): the services version the app
// was built against.
package services;

import availability.ApiVersions;

public final class ServiceUtil {

    public static final int versionCode = ApiVersions.versionCode;
}
