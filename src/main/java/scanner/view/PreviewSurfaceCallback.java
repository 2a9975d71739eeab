/*
 * Keeps the preview's previewVisible flag in step with the surface and starts the camera preview
 * as soon as the surface is created. A failed start is logged and, when a camera manager exists,
 * that manager is stopped. Destroying the surface only clears the flag, and size or format changes
 * are ignored.
 */
package scanner.view;

import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Marks the preview surface available or gone and starts the camera once it is available. */
public final class PreviewSurfaceCallback implements SurfaceHolder.Callback {

    public final CameraPreview preview;

    public PreviewSurfaceCallback(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        preview.previewVisible = true;
        try {
            preview.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraPreview", "Could not start camera source.", e);
            // cameraManager can be null here, and the check keeps the failure handling from
            // throwing in turn.
            if (preview.cameraManager != null) {
                preview.cameraManager.stop();
            }
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        preview.previewVisible = false;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
}
