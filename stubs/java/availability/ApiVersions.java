// Stand-in for Play services common (GoogleApiAvailability's client version): the Play services
// version this client was built against.
package availability;

public final class ApiVersions {

    public static final int versionCode = 12451000;

    private ApiVersions() {
    }
}
