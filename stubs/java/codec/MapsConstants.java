// Stand-in for Play services maps (the client's parcel/protocol version sent to the creator).
package codec;

public final class MapsConstants {

    public static final int parcelVersion = 12451000;

    private MapsConstants() {
    }
}
