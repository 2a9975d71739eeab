// Stand-in for Play services vision: the Barcode result (com.google.android.gms.vision.barcode.Barcode),
// the decoded text and its box in upright preview coordinates.
package barcode;

import android.graphics.Rect;

public final class BarCode {

    public final String text;
    public final Rect boundingBox;

    public BarCode(String text, Rect boundingBox) {
        this.text = text;
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
