// Stand-in for Play services vision: the barcode Detector, which runs the engine on each camera
// frame and hands the results to its processor.
package androidx.activity.result;

import barcode.BarCode;

import com.google.android.gms.internal.vision.BarcodeEngine;

import detection.DetectionListener;

import java.util.List;

public final class BarcodeDetector {

    /** Guards the processor. */
    public final Object processorLock = new Object();
    /** The processor that receives the detections. */
    public DetectionListener processor;
    /** The engine. */
    public final BarcodeEngine engine;

    public BarcodeDetector(BarcodeEngine engine) {
        this.engine = engine;
    }

    public void receiveFrame(byte[] nv21, int width, int height, int rotation) {
        List<BarCode> barCodes = engine.detect(nv21, width, height, rotation);
        synchronized (processorLock) {
            if (processor != null) {
                processor.receiveDetections(barCodes);
            }
        }
    }

    public void release() {
        synchronized (processorLock) {
            if (processor != null) {
                processor.release();
                processor = null;
            }
        }
        engine.release();
    }
}
