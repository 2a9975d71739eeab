/*
 * Shows the failure result of a document check: a fixed failure image, a diagnostic panel built
 * from the DOC_ERROR extra, and a send-log button. The QR code section is dropped for
 * INTERNET_CONNECTION errors, and the button appears only when File_Provider is non-empty.
 * onCreate calls methods directly on the DOC_ERROR and File_Provider extras, so the launching
 * intent must supply both.
 */
package com.cyverex.android.document.verificator.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyverex.android.document.verificator.R;

import app.scanner.DocumentActivity;

import app.util.ActionClickListener;

import maps.dynamite.DiagnosticPanel;

public class ActivityProcessFailed extends DocumentActivity
{
	public static final int DEFAULT_STATE;

	static
	{
		DEFAULT_STATE = 0;
	}

	@Override
	public final String getFolderName()
	{
		// Read straight from the launching intent on each call, so it is null when APP_NAME was
		// not supplied.
		return getIntent().getStringExtra("APP_NAME");
	}

	public final String getFileProvider()
	{
		return getIntent().getStringExtra("File_Provider");
	}

	@Override
	public final void onCreate(Bundle onSavedInstanceState)
	{
		super.onCreate(onSavedInstanceState);

		// The layout must be set before any findViewById below, or those lookups find no views.
		setContentView(R.layout.activity_process_failed);

		Bitmap failureImage = BitmapFactory.decodeResource(getResources(), R.drawable.failure);
		ImageView image = findViewById(R.id.iv_result_result);
		image.setImageBitmap(failureImage);

		// Without an internet connection the QR code section is hidden
		if(getIntent().getStringExtra("DOC_ERROR").equals("INTERNET_CONNECTION"))
		{
			findViewById(R.id.layout_qr_code).setVisibility(View.GONE);
			findViewById(R.id.space_qr_code_up).setVisibility(View.GONE);
		}

		new DiagnosticPanel(this, getIntent().getStringExtra("DOC_ERROR"));

		Button btnSendLog = findViewById(R.id.btn_send_log);
		// An empty string hides the button; only a non-empty provider wires the click listener.
		if(!getIntent().getStringExtra("File_Provider").isEmpty()){
			btnSendLog.setVisibility(View.VISIBLE);
			btnSendLog.setOnClickListener(new ActionClickListener(6,this));}
		else
			btnSendLog.setVisibility(View.GONE);
	}
}
