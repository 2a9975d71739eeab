package scanner.view;

import android.hardware.Camera;
import android.util.Log;

import androidx.activity.result.BarcodeDetector;

import geometry.Size;

/**
 * Receives the camera's preview frames and hands the newest one to the detector on its own
 * thread. A frame that arrives before the previous one was taken replaces it, and the older buffer
 * goes back to the camera. Each start wraps the same object in a new Thread.
 */
public final class FrameProcessor implements Runnable, Camera.PreviewCallback {

    public final CameraManager manager;
    public final BarcodeDetector detector;

    private boolean running;
    private byte[] pendingFrame;
    private Camera pendingCamera;

    public FrameProcessor(CameraManager manager, BarcodeDetector detector) {
        this.manager = manager;
        this.detector = detector;
    }

    /** Called on the main looper with each filled buffer. */
    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        synchronized (this) {
            if (pendingFrame != null) {
                pendingCamera.addCallbackBuffer(pendingFrame);
            }
            pendingFrame = data;
            pendingCamera = camera;
            notifyAll();
        }
    }

    public final synchronized void setRunning(boolean running) {
        this.running = running;
        // A frame left over from a stopped camera is dropped
        if (!running) {
            pendingFrame = null;
        }
        notifyAll();
    }

    @Override
    public final void run() {
        while (true) {
            byte[] data;
            Camera camera;
            synchronized (this) {
                while (running && pendingFrame == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                data = pendingFrame;
                camera = pendingCamera;
                pendingFrame = null;
            }

            try {
                Size size = manager.previewSize;
                detector.receiveFrame(data, size.width, size.height, manager.rotation);
            } catch (Throwable t) {
                Log.e("OpenCameraSource", "Exception thrown from receiver.", t);
            } finally {
                camera.addCallbackBuffer(data);
            }
        }
    }

    public final void release() {
        detector.release();
    }
}
