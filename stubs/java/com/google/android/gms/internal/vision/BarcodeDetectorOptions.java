// Stand-in for Play services vision: the barcode detector options; `formats` is the format mask in
// the vision numbering (0 = all formats, 256 = QR_CODE).
package com.google.android.gms.internal.vision;

public final class BarcodeDetectorOptions {

    public int formats;
}
