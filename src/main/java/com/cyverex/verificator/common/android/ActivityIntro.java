package com.cyverex.verificator.common.android;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.activity.UiStep;

import app.util.HostActivity;

public class ActivityIntro extends HostActivity {

	public static final int DEFAULT_STATE;
	/**
	 * Null until onCreate runs; onStart posts through it, so it relies on onCreate having set it.
	 */
	public VideoView videoView = null;

	static {
		DEFAULT_STATE = 0;
	}

	/// <summary>
	/// Event handler
	/// </summary>
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// --- Implement screen orientation ---

		// Get the display information
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Configuration currentConfiguration = getResources().getConfiguration();
		// Rotation is relative to the device's natural orientation, so the same value can mean
		// portrait on a phone and landscape on a landscape-first tablet.
		int rotation = windowManager.getDefaultDisplay().getRotation();
		int configurationOrientation = currentConfiguration.orientation;

		// Check whether the natural orientation of the device is landscape
		boolean bLandscape = (configurationOrientation == Configuration.ORIENTATION_LANDSCAPE &&
				(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
				|| (configurationOrientation == Configuration.ORIENTATION_PORTRAIT &&
				(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270));

		// Lock the screen to its current orientation
		if (bLandscape)
		{
			// For a landscape-natural device ROTATION_90 locks to reverse portrait and
			// ROTATION_270 to portrait, a quarter turn off the table below.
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
			// For a portrait-natural device: 0 is portrait, 90 landscape, 180 reverse portrait,
			// 270 reverse landscape.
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

		// Prepare the container layout
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		// Opaque black shows wherever the video does not fill the screen.
		relativeLayout.setBackgroundColor(Color.BLACK);

		// Prepare the placeholder of VideoView
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Configure the VideoView
		this.videoView = new VideoView(this);
		this.videoView.setLayoutParams(relativeLayoutParams);

		// Add the VideoView to the layout
		relativeLayout.addView(this.videoView);

		// Switch the layout as the main resource layout for this activity
		setContentView(relativeLayout);
	}

	/// <summary>
	/// Event handler
	/// </summary>
	@Override
	public final void onStart()
	{
		// The task is posted to the video view's queue, so it runs on the UI thread after this
		// callback returns.
		super.onStart();

		// Run the start-up task through the video view's message queue
		this.videoView.post(
				new UiStep(12, this)
		);
	}
}
