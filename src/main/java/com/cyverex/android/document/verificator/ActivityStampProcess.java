/*
 * Turns a scanned stamp into the intent for a result screen. onCreate either takes a stamp string
 * from its launch intent and passes it to handleStamp, or posts a delayed task. processTag picks a
 * record class from the first four tag bytes, has the record parse its raw data, copies its fields
 * into a user-params bundle, writes photo and payload files, and stores the finished intent in
 * resultIntent. showVerifyResult reads that stored intent, so processTag must have run first. The
 * target screen depends on the record type and on the scanned barcode.
 */
package com.cyverex.android.document.verificator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.activity.UiStep;
import androidx.activity.result.ExtraKey;
import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import app.screens.BaseResultActivity;

import app.stamp.ActionTask;
import app.stamp.StampScannerActivity;

import net.lorronia.BaseRecord;
import net.lorronia.CountedRecord;
import net.lorronia.DetailedRecord;
import net.lorronia.ExtendedRecord;
import net.lorronia.ExtraKeys;
import net.lorronia.LocatedRecord;
import net.lorronia.TimedRecord;

import app.dialogs.ThirdPartyExtras;

import logging.LogUtil;

public class ActivityStampProcess extends StampScannerActivity {
	/**
	 * Intent extra key for a stamp string; when present, onCreate handles it at once instead of
	 * posting the delayed task.
	 */
	public static final String EXTRA_STAMP = ExtraKey.of(StampScannerActivity.class, new StringBuilder(), ".extra.STAMP");
	
	/**
	 * Overwrites the file with the whole array, so an empty array gives a zero-byte file. The
	 * finally block closes the stream even when write throws, and closing flushes the buffer. If
	 * opening the file fails, out stays null and only the IOException propagates.
	 */
	public static void writeBytesToFile(File file, byte[] data) throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
		    out.write(data);
		}
		finally {
		    if (out != null)
		        out.close();
		}
	}
	
	/**
	 * Null until processTag finishes; showVerifyResult later adds to the bundle inside it.
	 */
	public Intent resultIntent;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With a stamp extra, the progress panel replaces the indeterminate bar and the stamp is
		// handled now; otherwise an ActionTask with argument 0 is posted to the main thread after
		// 100 ms.
		if (getIntent().hasExtra(EXTRA_STAMP)) {
			indeterminateBar.setVisibility(View.INVISIBLE);
			progressPanel.setVisibility(View.VISIBLE);
			stamp = getIntent().getStringExtra(EXTRA_STAMP);
			handleStamp();
		}
		else {
			new Handler(Looper.getMainLooper()).postDelayed(new ActionTask(this,0), 100);
		}
	}

	@Override
	public final String getFolderName() {
		return getString(R.string.application_name);
	}

	@Override
	public final void onPermissionDenied() {
		// Opens the error screen, returns result code 5 to the caller and closes this screen.
		startActivity(new Intent(this, ActivityCheckingError.class));
		setResult(5);
		finish();
	}
	
	@Override
	public final void showVerifyResult(String txid, boolean success) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. Called on the main thread, both tasks run only after this method returns, so
		// the bundle updates below come first.
		new Handler().postDelayed(new ActionTask(this, 2), 500);
		new Handler(Looper.getMainLooper()).postDelayed(new UiStep(9, this), 1000);
		
		// Throws if resultIntent is still null, that is, if processTag has not run.
		Bundle extras = resultIntent.getBundleExtra(BaseResultActivity.EXTRA_USER_PARAMS);
		extras.putBoolean(ThirdPartyExtras.VERIFY_KEY, success);
		extras.putString(ThirdPartyExtras.TXID_KEY, txid);
	}
	
	@Override
	public final void processTag(byte[] tag, byte[] image, byte[] hash) throws IOException {
		// ByteBuffer reads the first four bytes big-endian: bytes 00 00 00 06 give 6 and a
		// TimedRecord, while an unlisted value such as 1 falls back to BaseRecord. A tag shorter
		// than four bytes makes getInt throw BufferUnderflowException.
		int version = ByteBuffer.wrap(tag).getInt();
		
		BaseRecord baseRecord;
		switch (version) {
			case 5:
				baseRecord = new LocatedRecord(tag);
				break;
				
			case 6:
				baseRecord = new TimedRecord(tag);
				break;
				
			case 4:
				baseRecord = new DetailedRecord(tag);
				break;
				
			case 3:
				baseRecord = new ExtendedRecord(tag);
				break;
				
			case 7:
				baseRecord = new CountedRecord(tag);
				break;
				
			default:
				baseRecord = new BaseRecord(tag);
				break;
		}
		
		// data version receive
		baseRecord.readFrom(new DataInputStream(new ByteArrayInputStream(baseRecord.rawData)));
		
		// An empty record payload is replaced by the image. If both are empty, isPhoto is false
		// and a zero-byte image file is still written below.
		if (baseRecord.payload.length == 0)
			baseRecord.payload = image;
        
        // Logs the version field parsed by readFrom, not the switch value, as four hex digits: 5
        // becomes 0x0005.
        LogUtil.logMessage("Encoded data version = " + String.format("0x%04X", baseRecord.version));
		final byte[] data = baseRecord.payload;
		final boolean isPhoto = data.length != 0;
		
		// ActivityResultSuccessful is the default target, and ActivityResultAny is used when the
		// barcode starts with the fixed prefix; the record branches below may replace either.
		Intent intent = new Intent(this, ActivityResultSuccessful.class);
		if (barCode.startsWith("https://stamps.example/")) {
			intent = new Intent(this, ActivityResultAny.class);
		}
		
		Bundle extras = new Bundle();
		extras.putInt(app.screens.StampDetailPanel.EXTRA_VERSION, baseRecord.version);
		extras.putByteArray(ExtraKeys.EXTRA_HEADER, baseRecord.header);
		extras.putByteArray(ExtraKeys.EXTRA_SIGNATURE, baseRecord.signature);
		extras.putString(ExtraKeys.EXTRA_AUTHOR, baseRecord.author);
		extras.putString(ExtraKeys.EXTRA_DESCRIPTION, baseRecord.description);
		extras.putString(ExtraKeys.EXTRA_REFERENCE, baseRecord.reference);
		extras.putString(ExtraKeys.EXTRA_LOCATION, baseRecord.location);
		extras.putString(ExtraKeys.EXTRA_STATUS, baseRecord.status);
		extras.putString(ExtraKeys.EXTRA_NOTES, baseRecord.notes);
		extras.putString(ExtraKeys.EXTRA_OWNER, baseRecord.owner);
		extras.putString(ExtraKeys.EXTRA_CATEGORY, baseRecord.category);
		extras.putString(ExtraKeys.EXTRA_NAME, baseRecord.name);
		extras.putString(ExtraKeys.EXTRA_CODE, baseRecord.code);
		extras.putString(ExtraKeys.EXTRA_CHECKSUM, baseRecord.checksum);
		extras.putString(ExtraKeys.EXTRA_LABEL, baseRecord.label);
		extras.putString(ExtraKeys.EXTRA_COMMENT, baseRecord.comment);
		
		// Birthday, validity, names and the two photo files are added only for ExtendedRecord
		// instances, and the vaccination, test and recovery screens are chosen only inside this
		// branch.
		if (baseRecord instanceof ExtendedRecord) {
			ExtendedRecord exRecord = (ExtendedRecord) baseRecord;
			
			extras.putLong(app.screens.StampDetailPanel.EXTRA_PATIENT_BIRTHDAY, exRecord.birthday);
			// The validity goes under EXTRA_TIME_LIFE. The result screens read it back from that key as
			// the period added to the creation time.
			extras.putLong(app.screens.StampDetailPanel.EXTRA_TIME_LIFE, exRecord.validity);
			extras.putString(BaseResultActivity.EXTRA_FIRST_NAME, exRecord.firstName);
			extras.putString(BaseResultActivity.EXTRA_LAST_NAME, exRecord.lastName);
			
			// Fixed file names mean each scan overwrites the previous photos; only the absolute
			// paths travel in the extras.
			File photo = new File(getExternalFilesDir(null), "PatientPhoto.png");
			writeBytesToFile(photo, exRecord.photo);
			extras.putString(BaseResultActivity.EXTRA_NAME_PHOTO, photo.getAbsolutePath());
			
			File photoId = new File(getExternalFilesDir(null), "PatientPhotoId.png");
			writeBytesToFile(photoId, exRecord.photoId);
			extras.putString(BaseResultActivity.EXTRA_ID_PHOTO, photoId.getAbsolutePath());
			
			if (baseRecord instanceof DetailedRecord) {
				intent = new Intent(ActivityStampProcess.this, ActivityVirusVaccination.class);
				
				DetailedRecord detailedRecord = (DetailedRecord) baseRecord;
				extras.putString(app.screens.VaccineCard.EXTRA_VACCINE_DISEASE, detailedRecord.disease);
				extras.putString(app.screens.VaccineCard.EXTRA_VACCINE_DOSE, detailedRecord.dose);
				extras.putString(app.screens.VaccineCard.EXTRA_VACCINE_NAME, detailedRecord.vaccineName);
				extras.putString(app.screens.VaccineCard.EXTRA_VACCINE_MED_PRODUCT, detailedRecord.medProduct);
				extras.putString(app.screens.VaccineCard.EXTRA_VACCINE_MANUFACTURE, detailedRecord.manufacturer);
				extras.putLong(app.screens.VaccineCard.EXTRA_VACCINE_DATE, detailedRecord.date);
				extras.putString(app.screens.VaccineCard.EXTRA_VACCINE_COUNTRY, detailedRecord.country);
				extras.putString(app.screens.VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_1, detailedRecord.batchNumber1);
				extras.putLong(app.screens.VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_1_EXPIRATION, detailedRecord.batchNumber1Expiration);
				extras.putString(app.screens.VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_2, detailedRecord.batchNumber2);
				extras.putLong(app.screens.VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_2_EXPIRATION, detailedRecord.batchNumber2Expiration);
				
				// thirdPartyPublicKey is an inherited field; it is set here as well as passed in the extras.
				thirdPartyPublicKey = detailedRecord.publicKey;
				extras.putInt(ThirdPartyExtras.TYPE_KEY, detailedRecord.type);
				extras.putByteArray(ThirdPartyExtras.PUBLIC_KEY, thirdPartyPublicKey);
			}
			
			else if (baseRecord instanceof LocatedRecord) {
				intent = new Intent(ActivityStampProcess.this, ActivityVirusTest.class);
				
				LocatedRecord locatedRecord = (LocatedRecord) baseRecord;
				extras.putString(app.screens.TestDetailPanel.EXTRA_TEST_NAME, locatedRecord.testName);
				extras.putString(app.screens.TestDetailPanel.EXTRA_TEST_TYPE, locatedRecord.testType);
				extras.putString(app.screens.TestDetailPanel.EXTRA_TEST_RESULT, locatedRecord.testResult);
				extras.putLong(app.screens.TestDetailPanel.EXTRA_TEST_DATE, locatedRecord.testDate);
				extras.putString(app.screens.TestDetailPanel.EXTRA_TEST_CENTER, locatedRecord.testCenter);
				
				thirdPartyPublicKey = locatedRecord.publicKey;
				extras.putInt(ThirdPartyExtras.TYPE_KEY, locatedRecord.type);
				extras.putByteArray(ThirdPartyExtras.PUBLIC_KEY, thirdPartyPublicKey);
			}
			
			else if (baseRecord instanceof TimedRecord) {
				intent = new Intent(ActivityStampProcess.this, ActivityVirusRecovery.class);
				
				TimedRecord timedRecord = (TimedRecord) baseRecord;
				extras.putString(app.screens.RecoveryDetailPanel.EXTRA_DISEASE, timedRecord.disease);
				extras.putLong(app.screens.RecoveryDetailPanel.EXTRA_DATE, timedRecord.date);
				extras.putString(app.screens.RecoveryDetailPanel.EXTRA_COUNTRY, timedRecord.country);
				
				thirdPartyPublicKey = timedRecord.publicKey;
				extras.putInt(ThirdPartyExtras.TYPE_KEY, timedRecord.type);
				extras.putByteArray(ThirdPartyExtras.PUBLIC_KEY, thirdPartyPublicKey);
			}
		}
		else if (baseRecord instanceof CountedRecord) {
			// A CountedRecord keeps the default target screen and puts its count, not a type,
			// under TYPE_KEY.
			CountedRecord countedRecord = (CountedRecord) baseRecord;
			thirdPartyPublicKey = countedRecord.publicKey;
			extras.putInt(ThirdPartyExtras.TYPE_KEY, countedRecord.count);
			extras.putByteArray(ThirdPartyExtras.PUBLIC_KEY, thirdPartyPublicKey);
		}
		
		// These extras sit at the top level of the intent rather than in the bundle; the result
		// screens read createdTime from EXTRA_TIME and updatedTime from EXTRA_HOST_NUMBER.
		intent.putExtra(BaseResultActivity.EXTRA_USER_PARAMS, extras);
		intent.putExtra(BaseResultActivity.EXTRA_MCU_ID, baseRecord.header);
		intent.putExtra(BaseResultActivity.EXTRA_LATITUDE, baseRecord.latitude);
		intent.putExtra(BaseResultActivity.EXTRA_LONGITUDE, baseRecord.longitude);
		intent.putExtra(BaseResultActivity.EXTRA_TIME, baseRecord.createdTime);
		intent.putExtra(BaseResultActivity.EXTRA_HOST_NUMBER, baseRecord.updatedTime);
		intent.putExtra(BaseResultActivity.EXTRA_IS_PHOTO, isPhoto);
		intent.putExtra(BaseResultActivity.EXTRA_HASH, hash);
		
		// The payload, or the image that replaced it, goes to internal storage and is shared as
		// the intent's data URI; getUriForFile throws IllegalArgumentException if the file lies
		// outside the provider's configured paths.
		File imgFile = new File(getFilesDir(), "ImageDatabase.png");
		writeBytesToFile(imgFile, data);
		intent.setData(FileProvider.getUriForFile(this, getString(R.string.file_provider_authorities), imgFile));
		
		// The intent is only stored here, not started.
		resultIntent = intent;
	}
}
