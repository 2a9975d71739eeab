/*
 * Runnable whose work is chosen by index. Index 0 compares the window size with the camera preview
 * size and passes per-axis scale ratios and the camera facing to the viewfinder. Any other index
 * gives the viewfinder a single fixed barcode rectangle.
 */
package app.scanner;

import android.graphics.Rect;

import com.cyverex.xdrprinter.android.ActivityBarCodeScanner;

import geometry.Size;

import logging.LogUtil;

import java.util.ArrayList;

public final class ScannerTask implements Runnable {
    public final ActivityBarCodeScanner scanner;

    public ScannerTask(ActivityBarCodeScanner scanner, int index) {
        this.index = index;
        this.scanner = scanner;
    }

    /**
     * Set at construction: 0 selects scaling, and any other value selects the fixed rectangle.
     */
    public final int index;

    @Override
    public final void run() {

        switch (index) {
            case 0: {
                // Nothing to scale before the camera has been opened once.
                if (scanner.cameraManager == null || scanner.cameraManager.previewSize == null) break;
                Size ws = scanner.cameraManager.getWindowSize();
                Size ps = scanner.cameraManager.previewSize;

                int xsize = ws.width;
                int ysize = ws.height;
                LogUtil.logMessage("WindowSize  = " + xsize + " x " + ysize);
                xsize = ps.width;
                ysize = ps.height;
                LogUtil.logMessage("PreviewSize = " + xsize + " x " + ysize);

                float r1, r2;
                // xsize and ysize held the preview size only for logging, so they are reloaded
                // from the window size before the ratios.
                xsize = ws.width;
                ysize = ws.height;
                //Screen Orientation
                if (xsize > ysize) {        //Landscape
                    // e.g. window 1920x1080 with preview 1280x720 gives r1 = 1920/1280 = 1.5 and
                    // r2 = 1080/720 = 1.5.
                    r1 = (float) xsize / ps.width;
                    r2 = (float) ysize / ps.height;
                } else {        //Portrait
                    // In portrait the preview's width and height are crossed against the window;
                    // e.g. window 1080x1920 with preview 1920x1080 gives r1 = 1080/1080 = 1 and r2
                    // = 1920/1920 = 1.
                    r1 = (float) xsize / ps.height;
                    r2 = (float) ysize / ps.width;
                }

                scanner.viewFinder.setCameraInfo(scanner.cameraManager.getFacing(), r1, r2);
            }
            break;
            default: {
                // Left 250, top 140, right 350, bottom 240: a 100 by 100 box, always the same.
                Rect rect = new Rect(250, 140, 350, 240);
                ArrayList<Rect> rectArrayList = new ArrayList<Rect>();
                rectArrayList.add(rect);
                scanner.viewFinder.setBarCodeRects(rectArrayList);
            }
            break;
        }
    }
}
