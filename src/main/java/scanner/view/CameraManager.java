/*
 * Opens one camera by facing, fits its preview size, frame rate and orientation to the requested
 * values and the display, and attaches the frame processor with four reusable frame buffers. The
 * chosen size and the quarter-turn rotation stay in fields for later use. openCamera returns the
 * camera rather than storing it. stop and setFlashMode act on the camera field under cameraLock.
 */
package scanner.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import geometry.Size;

import java.io.IOException;
import java.util.List;

/**
 * Opens the camera with the requested facing, preview size, frame rate, focus and flash modes, and
 * feeds its preview frames to the frame processor. CameraPreview starts the preview.
 */
public final class CameraManager {

    /**
     * Guards camera and previewThread; stop and setFlashMode take it.
     */
    public final Object cameraLock = new Object();

    public Context context;
    public int facing;
    public int requestedPreviewWidth;
    public int requestedPreviewHeight;
    public float requestedFps;
    public String focusMode;
    public String flashMode;
    public FrameProcessor frameProcessor;

    public Camera camera;
    public Thread previewThread;
    /**
     * Set by openCamera to the preview size actually chosen, which can differ from the requested
     * one.
     */
    public Size previewSize;
    /** Rotation of the frames to upright, in quarter turns, for the detector. */
    public int rotation;

    /** Opens and sets up the camera; the caller holds {@link #cameraLock}. */
    public final Camera openCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        // The first camera with the requested facing wins. A device without one gets an
        // IOException rather than a -1 id.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        if (id == -1) {
            throw new IOException("Could not find requested camera.");
        }

        Camera camera;
        try {
            // A RuntimeException from Camera.open is rewrapped, so callers handle a single
            // IOException type.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + id, e);
        }
        Camera.Parameters parameters = camera.getParameters();

        // The supported preview size nearest to the requested one
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Distance is the sum of the width and height differences. For 1280x720 requested,
            // 1280x960 scores 240 and 1024x768 scores 304, so 1280x960 wins. Ties keep the earlier
            // size because the test is strict.
            int diff = Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        previewSize = new Size(best.width, best.height);
        parameters.setPreviewSize(best.width, best.height);

        // The supported frame rate range nearest to the requested rate
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null) {
            // Camera fps ranges are in thousandths of a frame per second, so 30 becomes 30000. A
            // range [30000,30000] then scores 0 and beats [15000,30000], which scores 15000.
            int fps = (int) (requestedFps * 1000.0F);
            int[] bestRange = null;
            bestDiff = Integer.MAX_VALUE;
            for (int[] range : ranges) {
                int diff = Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < bestDiff) {
                    bestRange = range;
                    bestDiff = diff;
                }
            }
            if (bestRange != null) {
                parameters.setPreviewFpsRange(bestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
        }
        parameters.setPreviewFormat(ImageFormat.NV21);

        // Turn the preview upright for the current display rotation; the front camera is mirrored
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns a quarter-turn index from 0 to 3, so multiplying by 90 gives
        // degrees.
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        int angle;
        int displayAngle;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored, so the display angle is inverted. For
            // example, sensor orientation 270 with the display at 0 gives angle 270 and display
            // angle 90.
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            // The back camera turns against the display. Orientation 90 with the display at 90
            // gives angle 0, and the + 360 keeps the result non-negative.
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        rotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);

        // An unsupported focus or flash mode is logged and left at the camera's default instead of
        // failing the open.
        if (isSupported(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        } else {
            Log.i("OpenCameraSource", "Camera focus mode: " + focusMode + " is not supported on this device.");
        }
        if (isSupported(parameters.getSupportedFlashModes(), flashMode)) {
            parameters.setFlashMode(flashMode);
        } else {
            Log.i("OpenCameraSource", "Camera flash mode: " + flashMode + " is not supported on this device.");
        }
        camera.setParameters(parameters);

        camera.setPreviewCallbackWithBuffer(frameProcessor);
        // NV21 uses 12 bits per pixel, so a 1280x960 frame needs 1843200 bytes, plus one spare
        // byte. The camera fills these buffers in turn and skips frames while none is free.
        int bufferSize = best.width * best.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        for (int i = 0; i < 4; i++) {
            camera.addCallbackBuffer(new byte[bufferSize]);
        }
        return camera;
    }

    /** Stops the frame thread and releases the camera; does nothing when already stopped. */
    public final void stop() {
        synchronized (cameraLock) {
            // The frame thread is stopped and joined before the camera is released, so it has
            // ended before the camera goes away. The null checks make a second stop do nothing.
            frameProcessor.setRunning(false);
            if (previewThread != null) {
                previewThread.interrupt();
                try {
                    previewThread.join();
                } catch (InterruptedException e) {
                    Log.d("OpenCameraSource", "Frame processing thread interrupted on release.");
                }
                previewThread = null;
            }
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    Log.e("OpenCameraSource", "Failed to clear camera preview: " + e);
                }
                camera.release();
                camera = null;
            }
        }
    }

    /** Sets the flash mode when the camera is open and supports it. */
    public final boolean setFlashMode(String mode) {
        synchronized (cameraLock) {
            if (camera != null && mode != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (isSupported(parameters.getSupportedFlashModes(), mode)) {
                    parameters.setFlashMode(mode);
                    camera.setParameters(parameters);
                    // Storing the mode means a later openCamera applies it again.
                    flashMode = mode;
                    return true;
                }
            }
            return false;
        }
    }

    public final int getFacing() {
        return facing;
    }

    /** The display size in pixels. */
    public final Size getWindowSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    private static boolean isSupported(List<String> modes, String mode) {
        // Camera parameters return null lists when a feature is absent, such as flash on a device
        // without one, and a null list counts as unsupported.
        return modes != null && mode != null && modes.contains(mode);
    }
}
