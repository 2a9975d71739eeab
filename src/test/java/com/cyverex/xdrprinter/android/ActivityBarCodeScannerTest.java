/*
 * Robolectric tests of the bar code scanner screen against a shadow camera. start registers a back
 * camera, seeds the parameter lists the scanner chooses from, and builds the scanner from the
 * intent the stamp screen issues. It stores the controller that tearDown later ends. The tests
 * cover the chosen camera settings, releasing and reopening the camera across pause and resume, a
 * camera that fails to open, drawing of the viewfinder in both GUI modes, and decoding of
 * synthetic NV21 frames. They also cover zoom, torch and cancel through synthetic touch and key
 * input. surface and deliver play the system's and the camera's part, and touch, pinch, tapIcon
 * and key build the input.
 */
package com.cyverex.xdrprinter.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.cyverex.android.document.verificator.ActivityStampProcess;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Native graphics mode makes View.draw paint real pixels, which the viewfinder test reads back
 * from bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityBarCodeScannerTest {

    /**
     * The text encoded into both test codes; only the QR code's copy must come back as the result.
     */
    private static final String LINK = "https://scan.example/abc123";

    /**
     * The controller of the scanner that start built last, kept so that tearDown can end it.
     */
    private ActivityController<ActivityBarCodeScanner> controller;

    @After
    public void tearDown() {
        // Tests that already destroyed their scanner are skipped, so no screen is destroyed twice.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The scanner started by ActionTask(0) of the stamp screen, its surface created, resumed and shown. */
    private ActivityBarCodeScanner start(int gui) throws Exception {
        // Camera 0 is registered as the back camera with orientation 90, which the lifecycle test
        // later expects as the display orientation.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        // The parameters set here hold the lists the scanner picks from: two preview sizes, two
        // focus modes, two flash modes and a zoom range up to 30. The camera is released again so
        // that the scanner can open it.
        Camera.Parameters p = camera.getParameters();
        p.set("preview-size-values", "640x480,1920x1080");
        p.set("focus-mode-values", "auto,continuous-picture");
        p.set("flash-mode-values", "off,torch");
        p.set("zoom-supported", "true");
        p.set("max-zoom", 30);
        camera.setParameters(p);
        camera.release();

        // Only create runs on the stamp screen; after 100 ms of main-looper time it must have
        // started the scanner for result with request code 4000.
        ActivityStampProcess stamp = Robolectric.buildActivity(ActivityStampProcess.class).create().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.IntentForResult started = shadowOf(stamp).getNextStartedActivityForResult();
        assertEquals(4000, started.requestCode);
        Intent intent = started.intent.putExtra("ActivityBarCodeScanner.extra.GUI", gui);

        // The scanner is created, its surface is reported as created, and only then is it started
        // and resumed, so the camera is open and previewing by the time start returns.
        controller = Robolectric.buildActivity(ActivityBarCodeScanner.class, intent).create();
        ActivityBarCodeScanner scanner = controller.get();
        surface(scanner, true);
        controller.start().postCreate(null).resume().visible();
        shadowOf(getMainLooper()).idle();
        return scanner;
    }

    /** What the system does when the preview surface is created or destroyed. */
    private static void surface(ActivityBarCodeScanner scanner, boolean created) {
        // Every callback registered on the fake holder is called, as the system does when a real
        // surface changes.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(scanner.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** An NV21 frame of the preview size: white, with the code's modules black in the middle. */
    private static byte[] frame(ActivityBarCodeScanner scanner, BitMatrix code) {
        // The size is the preview size the scanner chose, which is 1920x1080 with the parameters
        // from start.
        int w = scanner.cameraManager.previewSize.width;
        int h = scanner.cameraManager.previewSize.height;
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for 1920x1080 that
        // is 2,073,600 + 1,036,800 = 3,110,400 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Luma 255 is white and chroma 128 is neutral, which gives a plain white picture with no
        // colour.
        Arrays.fill(nv21, 0, w * h, (byte) 255);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        // The code is centred, so a 400x400 QR matrix in 1920x1080 starts at x0 = 760 and y0 =
        // 340.
        int x0 = (w - code.getWidth()) / 2;
        int y0 = (h - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only the luma byte is darkened for a set module, and the chroma stays
                    // neutral.
                    nv21[(y0 + y) * w + x0 + x] = 0;
                }
            }
        }
        return nv21;
    }

    /** Delivers a frame and waits until the frame thread has handed its buffer back. */
    private static void deliver(ActivityBarCodeScanner scanner, byte[] frame) throws Exception {
        Camera camera = scanner.cameraManager.camera;
        // The wait below ends once this same array, compared by identity, is among the camera's
        // added callback buffers, which is when the frame thread has handed it back.
        shadowOf(camera).invokePreviewCallback(frame);
        waitFor(() -> shadowOf(camera).getAddedCallbackBuffers().contains(frame));
        // A final idle runs any result the frame thread posted to the main thread.
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about ten seconds, and idles the main looper
        // each round so posted work can run; the assert fails the test if the condition never
        // holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap draw(View view) {
        // A view that was never laid out has width or height 0, for which createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(ActivityBarCodeScanner scanner, int action, float[] xs, float y) {
        // Builds one event with a pointer for each x, with ids 0 upward and all on the same y, and
        // sends it through the activity's dispatch.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        scanner.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers on the screen's middle line: put down at the first span, moved through the others, lifted. */
    private static void pinch(ActivityBarCodeScanner scanner, float... spans) {
        // The fingers sit symmetrically around the viewfinder's horizontal centre on the decor
        // view's middle line, so each span is the distance between them.
        float c = scanner.viewFinder.getWidth() / 2F;
        float y = scanner.getWindow().getDecorView().getHeight() / 2F;
        // Pointer index 1, shifted into the action's index bits, marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(scanner, MotionEvent.ACTION_DOWN, new float[]{c - spans[0] / 2}, y);
        for (int i = 0; i < spans.length; i++) {
            // The first span adds the second finger and every later span moves both; spans 100,
            // 180, 250 place the fingers 100 px apart and spread them to 250, while 300, 260, 172,
            // 100 close them.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE;
            touch(scanner, action, new float[]{c - spans[i] / 2, c + spans[i] / 2}, y);
        }
        float last = spans[spans.length - 1];
        // The second finger leaves first at the last span, then the first finger lifts.
        touch(scanner, MotionEvent.ACTION_POINTER_UP | second, new float[]{c - last / 2, c + last / 2}, y);
        touch(scanner, MotionEvent.ACTION_UP, new float[]{c - last / 2}, y);
    }

    private static void tapIcon(ActivityBarCodeScanner scanner) {
        int[] at = new int[2];
        // iconBounds is in viewfinder coordinates, so the view's window position is added before
        // tapping the icon's centre; each caller draws the viewfinder first.
        scanner.viewFinder.getLocationInWindow(at);
        float x = at[0] + scanner.viewFinder.iconBounds.centerX();
        float y = at[1] + scanner.viewFinder.iconBounds.centerY();
        touch(scanner, MotionEvent.ACTION_DOWN, new float[]{x}, y);
        touch(scanner, MotionEvent.ACTION_UP, new float[]{x}, y);
    }

    private static void key(ActivityBarCodeScanner scanner, int code) {
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void cameraOpensAsRequestedAndFollowsTheScreenLifecycle() throws Exception {
        ActivityBarCodeScanner scanner = start(0);
        Camera camera = scanner.cameraManager.camera;
        assertNotNull(camera);
        // The scanner opened camera 0, is previewing, and shows the preview on its own surface
        // holder.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(scanner.surfaceView.getHolder(), shadowOf(camera).getPreviewDisplay());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        Camera.Parameters p = camera.getParameters();
        // Of the two offered sizes, the larger one, 1920x1080, is chosen.
        assertEquals(1920, p.getPreviewSize().width);
        assertEquals(1080, p.getPreviewSize().height);
        int[] fps = new int[2];
        p.getPreviewFpsRange(fps);
        // The fps range is given in frames per second times 1000, so both bounds mean a fixed 15
        // fps.
        assertArrayEquals(new int[]{15000, 15000}, fps);
        // From the offered lists the scanner chose continuous focus and the torch.
        assertEquals("continuous-picture", p.getFocusMode());
        assertEquals("torch", p.getFlashMode());
        assertEquals(ImageFormat.NV21, p.getPreviewFormat());
        // The first callback buffer is one byte longer than an NV21 frame of the chosen size:
        // 1920*1080*3/2 + 1 = 3,110,401.
        assertEquals(1920 * 1080 * 3 / 2 + 1, shadowOf(camera).getAddedCallbackBuffers().get(0).length);
        assertTrue(scanner.cameraManager.previewThread.isAlive());

        // Pausing and then losing the surface must release the camera and drop both the camera and
        // the frame thread.
        controller.pause();
        surface(scanner, false);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(scanner.cameraManager.camera);
        assertNull(scanner.cameraManager.previewThread);

        // On resume the camera waits for the new surface
        controller.resume();
        assertNull(scanner.cameraManager.camera);
        // The camera opened for the new surface is a new object, is previewing, and has a live
        // frame thread.
        surface(scanner, true);
        Camera again = scanner.cameraManager.camera;
        assertTrue(again != camera && shadowOf(again).isPreviewing());
        assertTrue(scanner.cameraManager.previewThread.isAlive());

        // Destroying the screen releases that camera and clears the detector's processor.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(again).isReleased());
        assertNull(scanner.cameraManager.camera);
        assertNull(scanner.cameraManager.frameProcessor.detector.processor);
    }

    @Test
    public void cameraThatFailsToOpenIsReleasedAndTheScreenStaysUp() throws Exception {
        ActivityBarCodeScanner scanner = start(0);
        // Drawing first lays out the icon that tapIcon targets further down.
        draw(scanner.viewFinder);
        controller.pause();
        // With no camera info left, opening a camera on resume fails.
        ShadowCamera.clearCameraInfo();
        controller.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // After the failure the scanner drops its cameraManager, the preview's own manager holds
        // no camera and no processor, and the screen stays open.
        assertNull(scanner.cameraManager);
        assertNull(scanner.cameraPreview.cameraManager.camera);
        assertNull(scanner.cameraPreview.cameraManager.frameProcessor.detector.processor);
        assertFalse(scanner.isFinishing());
        // The screen's controls still answer without a camera
        key(scanner, KeyEvent.KEYCODE_VOLUME_DOWN);
        tapIcon(scanner);
        pinch(scanner, 100, 180, 300);
        assertFalse(scanner.isFinishing());
    }

    /**
     * At 360x640 dp and xhdpi, which is two pixels per dp, the screen measures 720x1280 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void viewfinderDrawsFrameTextAndIconInBothGuiModes() throws Exception {
        // Both GUI modes are checked in turn, each on a freshly started scanner.
        for (int gui = 0; gui <= 1; gui++) {
            if (gui == 1) {
                // GUI 1 asks for landscape; the device turns
                RuntimeEnvironment.setQualifiers("+land");
            }
            ActivityBarCodeScanner scanner = start(gui);
            Rect frame = scanner.viewFinder.frameRect;
            assertNotNull(frame);
            // The frame must be a square that is not empty.
            assertTrue(frame.width() > 0 && frame.width() == frame.height());
            Bitmap bitmap = draw(scanner.viewFinder);
            // Mask outside the frame, clear inside, white brackets at the frame's corners
            assertTrue(Color.alpha(bitmap.getPixel(2, 2)) > 0);
            // The pixel value 0 is fully transparent, so nothing is painted over the frame's
            // centre.
            assertEquals(0, bitmap.getPixel(frame.centerX(), frame.centerY()));
            int white = 0;
            // The strip scanned is the 20 px to the left of the frame, from 20 px above to 20 px
            // below its top edge, which is where the top-left bracket falls.
            for (int x = frame.left - 20; x < frame.left; x++) {
                for (int y = frame.top - 20; y < frame.top + 20; y++) {
                    if (bitmap.getPixel(x, y) == Color.WHITE) {
                        white++;
                    }
                }
            }
            assertTrue("bracket pixels " + white, white > 20);
            // The icon was laid out, and the title/message text drew white pixels besides the brackets
            assertFalse(scanner.viewFinder.iconBounds.isEmpty());
            int text = 0;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    // Only white pixels more than 30 px above or below the frame are counted, a
                    // band apart from the bracket strip checked above.
                    if (bitmap.getPixel(x, y) == Color.WHITE && (y < frame.top - 30 || y > frame.bottom + 30)) {
                        text++;
                    }
                }
            }
            assertTrue("text pixels " + text, text > 100);
            // another text size steps its lines by its own height
            scanner.viewFinder.setTextSize(28);
            Paint.FontMetrics metrics = scanner.viewFinder.messagePaint.getFontMetrics();
            // The line height is the message paint's distance from ascent to bottom; for example,
            // an ascent of -26 and a bottom of 7 give 33.
            assertEquals(-metrics.ascent + metrics.bottom, scanner.viewFinder.lineHeight, 0.01f);

            // Each mode's scanner is destroyed before the next start replaces the controller.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void qrCodeInAFrameIsReturnedAndBackCancels() throws Exception {
        ActivityBarCodeScanner scanner = start(0);
        // A blank frame and a CODE_128 bar code (only QR codes were asked for) return nothing
        deliver(scanner, frame(scanner, new BitMatrix(1, 1)));
        deliver(scanner, frame(scanner, new Code128Writer().encode(LINK, BarcodeFormat.CODE_128, 900, 200)));
        assertFalse(scanner.isFinishing());

        // The QR frame finishes the screen from the frame thread, so the test waits for it.
        deliver(scanner, frame(scanner, new QRCodeWriter().encode(LINK, BarcodeFormat.QR_CODE, 400, 400)));
        waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The decoded text comes back under the extra "BarCodeValue".
        assertEquals(LINK, shadowOf(scanner).getResultIntent().getStringExtra("BarCodeValue"));
        controller.pause().stop().destroy();

        // A fresh scanner checks that the back key cancels instead of returning a value.
        scanner = start(0);
        key(scanner, KeyEvent.KEYCODE_BACK);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void pinchZoomsWithinRangeAndVolumeKeysAndIconSwitchTheTorch() throws Exception {
        ActivityBarCodeScanner scanner = start(0);
        // Spreading two fingers from 100 to 250 px zooms in.
        pinch(scanner, 100, 180, 250);
        int zoom = scanner.cameraManager.camera.getParameters().getZoom();
        assertTrue("zoom " + zoom, zoom > 0);
        // Eight wider spreads push the zoom up to the max-zoom of 30 set in start, and no higher.
        for (int i = 0; i < 8; i++) {
            pinch(scanner, 60, 180, 300);
        }
        assertEquals(30, scanner.cameraManager.camera.getParameters().getZoom());
        // Ten inward pinches bring the zoom back to 0, and no lower.
        for (int i = 0; i < 10; i++) {
            pinch(scanner, 300, 260, 172, 100);
        }
        assertEquals(0, scanner.cameraManager.camera.getParameters().getZoom());

        // Volume down turns the torch off, and volume up turns it back on.
        key(scanner, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("off", scanner.cameraManager.camera.getParameters().getFlashMode());
        key(scanner, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("torch", scanner.cameraManager.camera.getParameters().getFlashMode());
        // Drawing lays out iconBounds, so each tap that follows hits the icon and toggles the
        // flash.
        draw(scanner.viewFinder);
        tapIcon(scanner);
        assertEquals("off", scanner.cameraManager.camera.getParameters().getFlashMode());
        tapIcon(scanner);
        assertEquals("torch", scanner.cameraManager.camera.getParameters().getFlashMode());
    }
}
