// Stand-in for Play services maps (the client's parcel/protocol version sent to the creator).
package codec;

import availability.ApiVersions;

public final class MapsConstants {

    public static final int parcelVersion = ApiVersions.versionCode;

    private MapsConstants() {
    }
}
