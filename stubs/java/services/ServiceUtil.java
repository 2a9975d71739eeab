// Stand-in for Play services availability (GooglePlayServicesUtil): the services version the app
// was built against.
package services;

public final class ServiceUtil {

    public static final int versionCode = 12451000;
}
