// Stand-in for Play services maps (IBitmapDescriptorFactoryDelegate): the interface both the
// client proxy and the service stub implement.
package maps.model;

import android.os.IInterface;

public interface BitmapDescriptorDelegate extends IInterface {
}
