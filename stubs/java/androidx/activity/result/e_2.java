// Stand-in for Play services vision: the barcode Detector, which runs the engine on each camera
// frame and hands the results to its processor.
package androidx.activity.result;

import barcode.BarCode;

import com.google.android.gms.internal.vision.f3_2;

import detection.DetectionListener;

import java.util.List;

public final class e_2 {

    /** Guards the processor. */
    public final Object a = new Object();
    /** The processor that receives the detections. */
    public DetectionListener b;
    /** The engine. */
    public final f3_2 c;

    public e_2(f3_2 engine) {
        c = engine;
    }

    public void receiveFrame(byte[] nv21, int width, int height, int rotation) {
        List<BarCode> barCodes = c.detect(nv21, width, height, rotation);
        synchronized (a) {
            if (b != null) {
                b.receiveDetections(barCodes);
            }
        }
    }

    public void release() {
        synchronized (a) {
            if (b != null) {
                b.release();
                b = null;
            }
        }
        c.release();
    }
}
