/*
 * Hosts a camera barcode scanner. onCreate builds a camera surface under a viewfinder overlay,
 * locks the orientation and fills the viewfinder from intent extras. It then registers a
 * DetectionListener on a barcode detector and builds a CameraManager whose FrameProcessor passes
 * frames to that detector. onResume hands the manager to the CameraPreview and starts it, onPause
 * stops it, and onDestroy stops it and releases the frame processor under cameraLock. A failed
 * start releases the manager and clears cameraManager, so later resumes skip the camera. Volume
 * keys switch the torch, and touches go to the scale and tap detectors.
 */
package com.cyverex.xdrprinter.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.BarcodeDetector;

import com.google.android.gms.internal.vision.BarcodeEngine;
import com.google.android.gms.internal.vision.BarcodeDetectorOptions;

import app.util.HostActivity;

import app.scanner.ScannerTask;
import app.scanner.TapListener;
import app.scanner.ZoomListener;

import handlers.ScannerClickHandler;

import detection.DetectionListener;

import java.io.IOException;

import scanner.view.CameraManager;
import scanner.view.CameraPreview;
import scanner.view.FrameProcessor;
import scanner.view.ViewFinderView;

import logging.LogUtil;

import services.ServiceAvailability;
import services.ServiceUtil;

/// <summary>Barcode scanner activity</summary>
public class ActivityBarCodeScanner extends HostActivity
{
    /**
     * Starts null, so the view tree below is built only on the first onCreate of this instance.
     */
    public RelativeLayout layout = null;
    public SurfaceView surfaceView;
    public ViewFinderView viewFinder;

    /**
     * Created on every onCreate; its cameraManager is filled in onResume and cleared again in
     * onDestroy.
     */
    public CameraPreview cameraPreview;
    /**
     * Set at the end of onCreate and set to null after a failed preview start, which makes
     * onResume and onKeyDown skip the camera.
     */
    public CameraManager cameraManager;

    /**
     * Both gesture detectors are fed from onTouchEvent.
     */
    public ScaleGestureDetector mScaleDetector;
    public GestureDetector mGestureDetector;

    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
        LogUtil.logMessage("ActivityScanner.onCreate()");
        
        super.onCreate(savedInstanceState);

        if (layout == null) {
            // Create the container layout that lets the scanner view and viewfinder fit on top of each other 
            layout = new RelativeLayout(this);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
           
            // Create the camera surface that serves as the background of the viewfinder  
            surfaceView = new SurfaceView(this);
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            layout.addView(surfaceView);
            
            // The viewfinder is the layer drawn over the camera surface 
            viewFinder = new ViewFinderView(this);
            viewFinder.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            layout.addView(viewFinder);
        }
        
        // The layout is attached before any orientation or viewfinder setup.
        setContentView(layout);
        
        // Lock the screen to its current orientation
        {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Configuration currentConfiguration = this.getResources().getConfiguration();
            
            int rotation = windowManager.getDefaultDisplay().getRotation();
            int configurationOrientation = currentConfiguration.orientation;
            
            // Check whether the natural orientation of the device is landscape
            boolean bLandscape = (configurationOrientation == Configuration.ORIENTATION_LANDSCAPE &&
                                    (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) ||
                                 (configurationOrientation == Configuration.ORIENTATION_PORTRAIT &&
                                    (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270));
            
            // Configure the screen properly
            if (bLandscape)
            {
                // The natural-landscape branch. For example, a natural-portrait phone at
                // ROTATION_90 reports ORIENTATION_LANDSCAPE, so bLandscape is false and the else
                // branch requests SCREEN_ORIENTATION_LANDSCAPE. A natural-landscape tablet at
                // ROTATION_0 reports landscape, so it is locked to LANDSCAPE here.
                switch (rotation)
                {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;

                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;

                    case Surface.ROTATION_180:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;

                    case Surface.ROTATION_270:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
            }
            else
            {
                switch (rotation) {
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;

                    case Surface.ROTATION_180:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;

                    case Surface.ROTATION_270:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;

                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
            }
        }
        
        cameraPreview = new CameraPreview(surfaceView);      
        
        // The ICON extra holds a drawable resource id, and it is only decoded when the extra is
        // present.
        if(this.getIntent().hasExtra("ActivityBarCodeScanner.extra.ICON")) {   
            viewFinder.setIcon(BitmapFactory.decodeResource(this.getResources(), this.getIntent().getIntExtra("ActivityBarCodeScanner.extra.ICON", 0)));
        }

        // -1 marks an absent arrow icon, so setArrowIcon is called only for a supplied resource
        // id.
        int code = this.getIntent().getIntExtra("ActivityBarCodeScanner.extra.ICON_ARROW_RIGHT", -1);
        if(code != -1) { 
            viewFinder.setArrowIcon(BitmapFactory.decodeResource(this.getResources(), code));
        }
        
        // GUI defaults to 0 when absent.
        int gui = this.getIntent().getIntExtra("ActivityBarCodeScanner.extra.GUI", 0);
    	viewFinder.setGui(gui);
    	
        // A later setRequestedOrientation replaces the lock made above, so GUI 1 lets the sensor
        // choose either landscape.
        if (gui == 1) {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);	
        }  
        
        // Falls back to 14.0F when no TEXT_SIZE extra was passed.
        viewFinder.setTextSize(this.getIntent().getFloatExtra("ActivityBarCodeScanner.extra.TEXT_SIZE", 14.0F));        
        // TITLE and MESSAGE are passed on unchecked and may be null when the extras are absent.
        String title = this.getIntent().getStringExtra("ActivityBarCodeScanner.extra.TITLE");
        viewFinder.setTitle(title);    
        String[] message = this.getIntent().getStringArrayExtra("ActivityBarCodeScanner.extra.MESSAGE");
        viewFinder.setMessage(message);      
        viewFinder.setOnIconClickListener(new ScannerClickHandler(20, this));
        
        // Create the mobile vision detector 
        LogUtil.logMessage("ActivityScanner.createCameraSource()");

        Context context = getApplicationContext();

        // The same DisplayMetrics object is filled twice. Real metrics include system decoration
        // areas and the second call excludes them. Both sizes are only logged.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(metrics);
        LogUtil.logMessage("RealMetrics = " + metrics.widthPixels + " x " + metrics.heightPixels);
        display.getMetrics(metrics);
        LogUtil.logMessage("Metrics = " + metrics.widthPixels + " x " + metrics.heightPixels);

        // Create the barcode detector
        BarcodeDetectorOptions options = new BarcodeDetectorOptions();
        // The FORMAT extra is the format mask (0 = all formats, 256 = QR code).
        if(this.getIntent().hasExtra("ActivityBarCodeScanner.extra.FORMAT")) {
           // The intent's value is written to formats only when the FORMAT extra exists.
           options.formats = this.getIntent().getIntExtra("ActivityBarCodeScanner.extra.FORMAT", 0);
        }
        BarcodeEngine barcodeDetector = new BarcodeEngine(context, options);

        BarcodeDetector detector = new BarcodeDetector(barcodeDetector);
    	
    	// Register the listener that receives the detection results, replacing any previous one
    	DetectionListener detectionListener = new DetectionListener(24, this);
    	// The listener is swapped under processorLock; an existing listener is only logged and then
    	// replaced.
    	synchronized (detector.processorLock) {
    	    if (detector.processor != null) {
    	        LogUtil.logMessage("To prevent memory leaks barcode scanner has been stopped");
    	    }
    	    detector.processor = detectionListener;
    	}
    	
        // A null handle is only logged, plus a low-storage notice. Setup of the camera below
        // continues either way.
        if (detector.engine.handle() == null) {
			LogUtil.logMessage("Detector dependencies are not yet available.");
			
			IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
			// Passing a null receiver only returns the current sticky low-storage broadcast,
			// without registering anything. A non-null result means storage is low right now.
			boolean lowStorage = this.registerReceiver(null, lowStorageFilter) != null;
			
			// Check for low storage. If there is low storage, the dependencies cannot be downloaded
			if (lowStorage) {
				// Shows a notice only; nothing here retries or stops the activity.
				Toast.makeText(this, "Face detector dependencies cannot be downloaded due to low device storage", Toast.LENGTH_LONG).show();
				LogUtil.logMessage("Face detector dependencies cannot be downloaded due to low device storage");
			}
		}	
    
        Context context1 = getApplicationContext();
        
        CameraManager camera = new CameraManager();
        
        // Fails fast with IllegalArgumentException before the manager is given a null context.
        if (context1 == null) {
            throw new IllegalArgumentException("No context supplied.");
        }
        
        camera.context = context1;
        
        // The back camera is always requested.
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        
        // These are requested preview values of 2288 by 1080 at 15 frames per second.
        camera.requestedPreviewWidth = 2288;
        camera.requestedPreviewHeight = 1080;
        camera.requestedFps = 15.0F;
        // The torch is requested from the start; the volume keys later switch it off and back on.
        camera.focusMode = "continuous-picture";
        camera.flashMode = "torch";
        // The frame processor ties this camera to the detector set up above, so frames reach the
        // DetectionListener.
        camera.frameProcessor = new FrameProcessor(camera, detector);
        cameraManager = camera;
        // Each activity instance creates its own TapListener and ZoomListener.
        mGestureDetector = new GestureDetector(this, new TapListener());
        mScaleDetector = new ScaleGestureDetector(this, new ZoomListener(this));
    }
    
    @Override
    public final void onDestroy() 
    {    
        super.onDestroy();
        CameraPreview preview = cameraPreview;
        if (preview != null) {
            CameraManager camera = preview.cameraManager;
            if (camera != null) {
                // Stop the camera and release its frame processor
                synchronized (camera.cameraLock) {
                    camera.stop();
                    camera.frameProcessor.release();
                }
                // Clearing the preview's reference makes a second teardown pass skip the camera.
                preview.cameraManager = null;
            }
        }
    }
    
    @Override
    public final void onPause()
    {
        super.onPause();
        CameraPreview preview = cameraPreview;
        if (preview != null) {
            CameraManager camera = preview.cameraManager;
            if (camera != null) {
                // Only stops; the frame processor is kept so onResume can restart the same
                // manager.
                camera.stop();
            }
        }
    }
    
    @Override
    public final void onResume()
    {
        super.onResume();
        
        LogUtil.logMessage("ActivityScanner.onResume()");
        
        // Get the services availability singleton
        ServiceAvailability serviceAvailability = ServiceAvailability.INSTANCE;

        // Get the current availability state of the services
        int code = serviceAvailability.getAvailabilityCode(getApplicationContext(), ServiceUtil.versionCode);
        
        // If the services are not available, show the error dialog
        if(code != 0) {
            // The dialog is shown, but the code still goes on to try starting the camera below.
            Dialog dialog = serviceAvailability.createErrorDialog(this, code, 9001, null);
            dialog.show();
        }

        // The camera manager has been initialized already?
        if (cameraManager != null) {
            try {
                // Start the camera preview
                cameraPreview.cameraManager = cameraManager;
                // surfaceReady is forced true and the manager is attached before startPreview is
                // called.
                cameraPreview.surfaceReady = true;
                cameraPreview.startPreview();
            } catch (IOException e) {
                // On an IOException the manager is stopped and released under cameraLock, like in
                // onDestroy. Clearing cameraManager makes the next onResume skip the start.
                LogUtil.logMessage("Unable to start camera source.");
                CameraManager camera = cameraManager;
                synchronized (camera.cameraLock) {
                    camera.stop();
                    camera.frameProcessor.release();
                }
                cameraManager = null;
            }
        }
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // A local copy, since cameraManager can be null after a failed start.
        CameraManager camera = cameraManager;
    
        // Volume keys switch the torch off and on
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (camera != null)
                camera.setFlashMode("off");

            // Returning true marks the key as handled, so it is not passed on to the default
            // volume handling.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (camera != null)
                camera.setFlashMode("torch");

            return true;
        }

        // All other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public final void onPostResume()
    {
        super.onPostResume();

        LogUtil.logMessage("ActivityScanner.onPostResume()");

        // Task 0 runs through the viewfinder's message queue; task 1 follows on a Handler for the
        // current thread after 150 ms.
        viewFinder.post(
               new ScannerTask(this, 0)
          );
        
        Handler handler = new Handler();
        handler.postDelayed(
        		new ScannerTask(this, 1),
        		150L);
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Both detectors are run before the results are combined, so the OR's short-circuit never
        // skips one of them. The superclass sees the event only when neither detector handled it.
        boolean b = mScaleDetector.onTouchEvent(event);
        boolean c = mGestureDetector.onTouchEvent(event);
        
        return b || c || super.onTouchEvent(event);
    }
}
