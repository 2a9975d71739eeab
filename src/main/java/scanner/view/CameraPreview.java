/*
 * Keeps the two flags that must both be true before the camera preview may start on a SurfaceView.
 * The constructor registers a callback on the view's holder. startPreview then takes the camera
 * manager's lock, opens and binds the camera to that holder, starts the preview and launches a
 * thread that runs the frame processor.
 */
package scanner.view;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public final class CameraPreview {

    public final SurfaceView surfaceView;
    public boolean surfaceReady;
    public boolean previewVisible;
    public CameraManager cameraManager;

    public CameraPreview(SurfaceView surfaceView) {
        surfaceReady = false;
        previewVisible = false;
        this.surfaceView = surfaceView;
        surfaceView.getHolder().addCallback(new PreviewSurfaceCallback(this));
    }

    public final void startPreview() throws IOException {
        if (surfaceReady && previewVisible) {
            // cameraManager must be assigned before this call, because it is dereferenced without
            // a null check.
            CameraManager manager = cameraManager;
            SurfaceHolder holder = surfaceView.getHolder();
            synchronized (manager.cameraLock) {
                // Opens the camera only once and starts the frame processing thread with it.
                if (manager.camera == null) {
                    manager.camera = manager.openCamera();
                    manager.camera.setPreviewDisplay(holder);
                    manager.camera.startPreview();
                    manager.previewThread = new Thread(manager.frameProcessor);
                    manager.frameProcessor.setRunning(true);
                    manager.previewThread.start();
                }
            }
            // Clearing the flag makes later calls return early until surfaceReady is set true
            // again, even when the camera was already open.
            surfaceReady = false;
        }
    }

}
