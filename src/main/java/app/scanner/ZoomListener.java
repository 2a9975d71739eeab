/*
 * Applies a pinch gesture to the scanner's camera zoom once, when the gesture ends. Because
 * onScale reports nothing handled, the detector keeps accumulating, so the factor read in
 * onScaleEnd covers the whole gesture. The new level is computed and written while holding the
 * camera manager's lock.
 */
package app.scanner;

import android.hardware.Camera;
import android.util.Log;
import android.view.ScaleGestureDetector;

import com.cyverex.xdrprinter.android.ActivityBarCodeScanner;

import scanner.view.CameraManager;

public final class ZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final ActivityBarCodeScanner scanner;

    public ZoomListener(ActivityBarCodeScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        CameraManager manager = scanner.cameraManager;
        if (manager == null) return;
        float factor = detector.getScaleFactor();

        // The lock serializes this read-modify-write of the parameters with other holders of
        // cameraLock.
        synchronized (manager.cameraLock) {
            if (manager.camera != null) {
                Camera.Parameters parameters = manager.camera.getParameters();

                if (!parameters.isZoomSupported()) {
                    Log.w("OpenCameraSource", "Zoom is not supported on this device");
                } else {
                    int maxZoom = parameters.getMaxZoom();
                    // Works in 1-based levels so scaling down by multiplying never sticks at 0.
                    int currentZoom = parameters.getZoom() + 1;
                    float newZoom;

                    if (factor > 1.0F) {
                        // Zooming in adds the factor times a tenth of maxZoom, in integer
                        // division; e.g. zoom 4, max 30, factor 1.5 gives 5 + 1.5 * 3 = 9.5,
                        // rounded to 10, so index 9.
                        newZoom = (float) (currentZoom + factor * (maxZoom / 10));
                    } else {
                        // Zooming out multiplies; e.g. zoom 9, factor 0.5 gives 10 * 0.5 = 5, so
                        // index 4.
                        newZoom = currentZoom * factor;
                    }

                    currentZoom = Math.round(newZoom) - 1;
                    // Clamped to 0..maxZoom, the range that setZoom accepts.
                    if (currentZoom < 0) {
                        currentZoom = 0;
                    } else if (currentZoom > maxZoom) {
                        currentZoom = maxZoom;
                    }

                    parameters.setZoom(currentZoom);
                    manager.camera.setParameters(parameters);
                }
            }
        }
    }
}
