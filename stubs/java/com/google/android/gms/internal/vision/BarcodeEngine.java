// Stand-in for Play services vision: the native barcode engine, here decoding NV21 camera frames
// with ZXing core.
package com.google.android.gms.internal.vision;

import android.content.Context;
import android.graphics.Rect;

import barcode.BarCode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public final class BarcodeEngine {

    /** The vision format bits, in order 1, 2, 4, ... 4096. */
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final MultiFormatReader reader = new MultiFormatReader();

    public BarcodeEngine(Context context, BarcodeDetectorOptions options) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (options.formats != 0) {
            EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            for (int i = 0; i < FORMATS.length; i++) {
                if ((options.formats & (1 << i)) != 0) {
                    formats.add(FORMATS[i]);
                }
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        reader.setHints(hints);
    }

    /** The engine handle; null would mean "not operational". */
    public Object handle() {
        return reader;
    }

    /**
     * Decodes one frame. rotation is the number of clockwise quarter turns that make the frame
     * upright; the boxes are given in upright coordinates.
     */
    public List<BarCode> detect(byte[] nv21, int width, int height, int rotation) {
        // Gives at most one code per frame, since MultiFormatReader decodes a single result, while
        // the Play services vision barcode detector can report several codes found in one frame.
        List<BarCode> barCodes = new ArrayList<>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame
            return barCodes;
        } finally {
            reader.reset();
        }

        Rect box = null;
        ResultPoint[] points = result.getResultPoints();
        if (points != null) {
            for (ResultPoint point : points) {
                if (point == null) {
                    continue;
                }
                float x = point.getX();
                float y = point.getY();
                float ux;
                float uy;
                switch (rotation & 3) {
                    case 1:
                        ux = height - y;
                        uy = x;
                        break;
                    case 2:
                        ux = width - x;
                        uy = height - y;
                        break;
                    case 3:
                        ux = y;
                        uy = width - x;
                        break;
                    default:
                        ux = x;
                        uy = y;
                        break;
                }
                if (box == null) {
                    box = new Rect((int) ux, (int) uy, (int) ux, (int) uy);
                } else {
                    box.union((int) ux, (int) uy);
                }
            }
        }
        barCodes.add(new BarCode(result.getText(), box != null ? box : new Rect()));
        return barCodes;
    }

    /** Nothing to free: detect resets the reader after each frame. */
    public void release() {
    }
}
