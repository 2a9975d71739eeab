// Stand-in for Play services common (com.google.android.gms.common.Feature): a named service
// feature and its version.
package features;

public class Feature {

    public final String name;
    public final long version;

    public Feature(long version, String name) {
        this.version = version;
        this.name = name;
    }
}
