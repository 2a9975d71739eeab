/*
 * Drives the first stage of stamp checking: it locks the screen orientation, takes a scanned code
 * from an activity result, and turns it into a stamp string. The stamp comes either straight from
 * a link's query parameter or from a short link resolved on a background thread. handleStamp
 * parses the stamp into parsedStamp and tagId, advances the progress bar and posts ActionTask step
 * 1. verifyThirdParty then hands tagId, the stamp number and thirdPartyPublicKey to a
 * TransactionVerifier thread. That thread reports back on the UI thread. handleStamp must
 * therefore run before verifyThirdParty.
 */
package app.stamp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.fragment.delegate.PreferencesProvider;
import app.scanner.DocumentActivity;

import com.cyverex.android.document.verificator.R;

import detection.DetectionListener;

import net.lorronia.RedirectResolverThread;
import net.lorronia.SignedRecord;

import logging.LogUtil;

import mcu.McuIdDecoder;

import services.LocationApi;

import support.LocationClient;
import support.UriUtils;

import java.io.IOException;

/**
 * Subclasses supply the tag reading (processTag), the reaction to refused location permission, and
 * the display of the verification result.
 */
public abstract class StampScannerActivity extends DocumentActivity  {

	public static final int UNSET = 0;

	public View indeterminateBar = null;			// Полноэкранный индикатор загрузки

	public View progressPanel = null;			// Панель прогресса
	public ProgressBar progressBar = null;		//  Progress bar
	public TextView progressText = null;		//  Текст

	public String barCode = "";
	public String stamp = "";
	public SignedRecord parsedStamp = null;
	public McuIdDecoder tagId = null;

	/**
	 * An empty array means no third-party key is available, and verifyThirdParty treats that as
	 * unverified without contacting the server.
	 */
	public byte[] thirdPartyPublicKey = new byte[0];

	// --------------------------------------------------------------------------------------------

	public LocationClient locationClient = null;

	// --------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Установить разметку
		setContentView(R.layout.activity_stamp_scanner);

		// Зафиксировать ориентацию в соответствии с текущим положением устройства
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Configuration screenConfig = getResources().getConfiguration();

		// Rotation is measured from the device's natural orientation, so it is combined with the
		// current configuration to tell which way is up.
		int sideUp = display.getRotation();

		// Определить полностью альбомную или портретную ориентацию
		boolean fullyLandscape = ((screenConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) &&
				((sideUp == Surface.ROTATION_0) || (sideUp == Surface.ROTATION_180)));

		// Either flag is true only on a device whose natural orientation is landscape, for example
		// a device reporting portrait at ROTATION_90. That device gets REVERSE_PORTRAIT, while a
		// phone reporting landscape at ROTATION_90 falls to the other branch and gets LANDSCAPE.
		boolean fullyPortrait = ((screenConfig.orientation == Configuration.ORIENTATION_PORTRAIT) &&
				((sideUp == Surface.ROTATION_90) || (sideUp == Surface.ROTATION_270)));

		if (fullyLandscape || fullyPortrait) {

			switch (sideUp) {

				case Surface.ROTATION_0:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;

				case Surface.ROTATION_90:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;

				case Surface.ROTATION_180:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;

				case Surface.ROTATION_270:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
			}

		} else {

			switch (sideUp) {

				case Surface.ROTATION_0:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;

				case Surface.ROTATION_90:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;

				case Surface.ROTATION_180:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;

				case Surface.ROTATION_270:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
			}
		}

		// Найти UI-элементы
		indeterminateBar = findViewById(R.id.progressbar_indeterminate);

		progressPanel = findViewById(R.id.panel_progress);
		progressText = findViewById(R.id.tv_progress);
		progressBar = findViewById(R.id.progressbar);

		// Отобразить текст первого шага
		progressText.setText(R.string.loading_info1);

		// Запустить сканирование

		LogUtil.logMessage("getClass() Name = " + getClass().getSimpleName());
		LogUtil.logMessage("     class Name = " + StampScannerActivity.class.getSimpleName());

		// Step 0 is posted only when the runtime class has the same simple name as this class, so
		// a subclass with a different name does not start scanning here.
		if (getClass().getSimpleName().equals(StampScannerActivity.class.getSimpleName())) {

			// QR-код
			(new Handler(Looper.getMainLooper())).postDelayed(
					new ActionTask(this, 0),
					100);
		}
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public final void onActivityResult(int requestCode, int resultCode,  Intent data) {

		// Only request code 4000 is treated as the code scan; every other code goes to the
		// superclass unchanged.
		if (requestCode == 4000) {

			if (resultCode == RESULT_OK) {  // Штрих-код получен

				// Извлечь штрих-код
				barCode = data.getStringExtra("BarCodeValue");
				LogUtil.logMessage("Bar Code = " + barCode);

				// Показать панель прогресса
				indeterminateBar.setVisibility(View.INVISIBLE);
				// From here on the determinate panel replaces the full-screen spinner, so the
				// following steps can report percentages.
				progressPanel.setVisibility(View.VISIBLE);

				// Получить ссылку на штамп
				String shortLink;

				if (barCode.startsWith("https://scan.example/")) {
					int index = barCode.lastIndexOf('/');
					shortLink = "https://stamplink.example/" + barCode.substring(index + 1);

				} else {
					// Links of this form already carry the stamp in their "link" query parameter,
					// so no network redirect is needed.
					if (barCode.startsWith("https://stamplink.example/?")) {

						stamp = barCode;

						if (stamp.startsWith("http")) {
							Uri uri = Uri.parse(stamp);
							stamp = UriUtils.decodeLink(uri.getQueryParameter("link"));
						}

						handleStamp();
						// Returning here keeps the redirect resolver from also running for a stamp
						// that is already decoded.
						return;
					}

					// Использовать код как короткую ссылку
					shortLink = barCode;
				}

				// Any code not matching either prefix is passed as-is to the resolver, which
				// reports through DetectionListener.
				LogUtil.logMessage("shortLink = " + shortLink);

				// Разрешить короткую ссылку в отдельном потоке
				(new RedirectResolverThread(new DetectionListener(22, this),
						new String[] {shortLink})).start();

			} else {

				// A cancelled scan is passed on as a cancel, not as an error, so the caller can
				// tell it apart from finishWithError results.
				if (resultCode == RESULT_CANCELED) {

					// Пользователь не отсканировал QR-код (Отмена сканирования - не считается ошибкой)
					setResult(RESULT_CANCELED);
					finish();

				} else {

					// Вызвать метод родителя, а затем завершить
					super.onActivityResult(requestCode, resultCode, data);
					// For any other result code, the activity still closes after the parent has
					// seen the result.
					finish();
				}
			}

		} else {

			// Другой запрос
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {

		if (requestCode == 4116) {

			// A single refused permission is enough to take the denied path. With empty arrays the
			// loop does nothing and location access is requested.
			boolean permissionDenied = false;

			// Обработка результатов
			for (int i = 0; i < permissions.length; i++) {

				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

					if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {

					} else {
						if (android.Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {

						}
					}

					System.out.println("\t====\t" + permissions[i] + " : PERMISSION_GRANTED");

				} else {
					permissionDenied = true;
					System.out.println("\t====\t" + permissions[i] + " : PERMISSION_DENIED");
				}
			}

			// Принять решение
			if (permissionDenied) {
				onPermissionDenied();
			} else {
				requestLocationAccess();
			}

		} else {

			// Другой запрос
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// --------------------------------------------------------------------------------------------

	public final void finishWithError(String code, String message) {

		Intent data = new Intent();
		data.putExtra("FLAG_ERROR", code);
		data.putExtra("NOTE",message);

		// Errors use RESULT_FIRST_USER with FLAG_ERROR and NOTE extras, so callers can separate
		// them from RESULT_CANCELED.
		setResult(RESULT_FIRST_USER, data);
		finish();
	}

	// --------------------------------------------------------------------------------------------

	public final void requestLocationAccess() {

		// The client is created once and reused on later calls.
		if (locationClient == null) {
			int apiId = LocationApi.ID;
			locationClient = new LocationClient(this);
		}

		// Первый запрос: слушатель снимается при остановке активности
		locationClient.getLastLocation().addOnSuccessListener(this, new LocationListener(this));

		// Второй запрос с тем же вызовом
		locationClient.getLastLocation().addOnFailureListener(this, new LocationListener(this));
	}

	// --------------------------------------------------------------------------------------------

	public final void handleStamp() {

		LogUtil.logMessage("stamp = " + stamp);
		LogUtil.logMessage("stamp length = " + (stamp == null ? 0 : stamp.length()));

		// Извлечь параметры штампа
		parsedStamp = null;

		// parsedStamp was reset just above, so after a failure it never holds data from a previous
		// stamp.
		try {

			parsedStamp = PreferencesProvider.parseStamp(stamp);

			LogUtil.logMessage("Stamp VERSION = " + (int) parsedStamp.version);
			LogUtil.logMessage("Stamp MCU ID  = " + new McuIdDecoder(parsedStamp.mcuId));
			LogUtil.logMessage("Stamp Number  = " + parsedStamp.number);

			// Получить идентификатор тега
			tagId = new McuIdDecoder(parsedStamp.mcuId);

			// Дополнить сообщение, увеличить прогресс
			progressText.setText(R.string.loading_info2);
			// Parsing is the first measured step, so the bar moves to 10 before the delayed tag
			// access starts after 400 ms.
			progressBar.setProgress(10);

			// Обратиться к тегу
			(new Handler(Looper.getMainLooper())).postDelayed(
					new ActionTask(this, 1),
					400);

		} catch (Exception e) {

			LogUtil.logException(e);
			e.printStackTrace();

			// Any failure, including a null stamp or a malformed link, ends the activity with code
			// QR_CODE_CONTENT and a note such as "ExceptionClass : message".
			finishWithError("QR_CODE_CONTENT", e.getClass().getSimpleName() + " : " + e.getMessage());
		}
	}

	// --------------------------------------------------------------------------------------------

	public abstract void onPermissionDenied();

	// --------------------------------------------------------------------------------------------

	public abstract void processTag(byte[] data, byte[] image, byte[] hash) throws IOException;

	// --------------------------------------------------------------------------------------------

	public final void verifyThirdParty(byte[] hash) {

		LogUtil.logMessage("verify3ndParty(), key3ndPartyPublic.length = " +
				thirdPartyPublicKey.length);

		// Если ключ третьей стороны не получен, то считается,
		// что транзакция не подтверждена
		if (thirdPartyPublicKey.length == 0) {

			// This placeholder transaction text is shown together with a false result.
			showVerifyResult("- - - - -", false);
			return;
		}

		progressText.setText(R.string.loading_info6);
		progressBar.setProgress(80);

		// Связаться с сервером, отправить данные для проверки
		TransactionVerifier verifyThread = new TransactionVerifier(this, tagId,
				parsedStamp.number, hash, thirdPartyPublicKey);

		// The thread builds its request from tagId and parsedStamp.number, both set by
		// handleStamp. It posts its outcome back through runOnUiThread, using DelayedCall or
		// ErrorNotifier.
		verifyThread.start();
	}

	// --------------------------------------------------------------------------------------------

	public abstract void showVerifyResult(String transaction, boolean verified);
}
