package app.stamp;

import android.app.Activity;

import app.fragment.delegate.PreferencesProvider;
import logging.LogUtil;
import mcu.McuIdDecoder;
import records.MissingRecord;
import ui.ErrorNotifier;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class TransactionVerifier extends Thread {

	public final StampScannerActivity activity;
	public final String tagAddress;
	public final String hash;
	public byte[] pubkey;

	// --------------------------------------------------------------------------------------------

	public TransactionVerifier(StampScannerActivity activity, McuIdDecoder mcuId, long stampNumber, byte[] hash, byte[] pubkey) {

		super();

		this.activity = activity;
		this.pubkey = new byte[0];

		// Склеить MCU-ID и номер штампа
		ByteBuffer buffer = ByteBuffer.allocate(mcuId.bytes.length + Long.BYTES).order(ByteOrder.LITTLE_ENDIAN);
		// The tag address is built from the MCU-ID bytes followed by the stamp number as 8
		// little-endian bytes. For example, a 12-byte ID gives a 20-byte buffer, and stamp 1
		// appends 01 00 00 00 00 00 00 00. Changing the order or the byte order gives a different
		// address, and the records lookup will not match.
		buffer.put(mcuId.bytes);
		buffer.putLong(stampNumber);

		// array() returns the whole backing array, which is filled exactly because the capacity is
		// the ID length plus Long.BYTES.
		byte[] tdrRaw = buffer.array();
		LogUtil.logMessage("TagAddress buffer length = " + tdrRaw.length);

		tagAddress = PreferencesProvider.encodeBase64(3, tdrRaw);
		this.hash = PreferencesProvider.toHex(hash);
		this.pubkey = pubkey;
	}

	// --------------------------------------------------------------------------------------------

	public final void verifyTransaction() {

		Activity act = activity;
		String tdr = tagAddress;

		LogUtil.logMessage("ThreadTransactionVerify.run() has been started");

		// Отправка запроса hrt

		request:
		try {

			// Подготовить данные для передачи на сервер
			LogUtil.logMessage("hash = " + hash);
			LogUtil.logMessage("tdr  = " + tdr);

			// Шаг 1. Получить список транзакций по адресу тега
			TreeMap<String, Object> map = new TreeMap<>();

			map.put("addr", tdr);

			// Шаг 2. Составить строку JSON-запроса
			StringBuffer sb = new StringBuffer("{");

			String delimiter = "";
			// The JSON is built by hand. Long, Integer and Boolean values are written bare, and
			// everything else is quoted with toString and no escaping, so values must not contain
			// quotes or backslashes. Nested maps are handled one level deep, and TreeMap writes
			// the keys in sorted order.
			for (Map.Entry<String, Object> entry : map.entrySet()) {

				sb.append(delimiter);

				delimiter = ",";

				sb.append("\"" + entry.getKey() + "\"");
				sb.append(":");

				if (entry.getValue() instanceof Map) {

					sb.append("{");

					String d = "";
					for (Map.Entry<String, Object> e : ((Map<String, Object>) entry.getValue()).entrySet()) {

						sb.append(d);
						d = ",";

						sb.append("\"" + e.getKey() + "\"");
						sb.append(":");
						if ((e.getValue() instanceof Long)    || (e.getValue() instanceof Integer) ||
								(e.getValue() instanceof Boolean)) {
							sb.append(e.getValue());
						} else {
							sb.append("\"" + e.getValue() + "\"");
						}
					}

					sb.append("}");

				} else {
					if ((entry.getValue() instanceof Long)    || (entry.getValue() instanceof Integer) ||
							(entry.getValue() instanceof Boolean)) {
						sb.append(entry.getValue());
					} else {
						sb.append("\"" + entry.getValue() + "\"");
					}
				}
			}

			sb.append("}");

			// Составить строку JSON-запроса
			String requestBody = sb.toString();

			// Соединиться с сервером
			HttpURLConnection conn =
					(HttpURLConnection) new URL("https://server.example/api/v0.2/listtagoprets").
							openConnection();

			// Установить параметры связи
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; utf-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setDoOutput(true);

			// Отправить данные
			try (OutputStream os = conn.getOutputStream()) {
				byte[] input = requestBody.getBytes("utf-8");
				os.write(input);
			}

			// Проверить результат, извлечь ответ

			String response;

			if (conn.getResponseCode() != 200) {

				String message = conn.getResponseMessage();
			}

			// getErrorStream is non-null only when the server answered with an error status and a
			// body, which is known once the response code has been read. In that case the body is
			// read from it, and getInputStream, which throws for error codes, is not called.
			InputStream is = conn.getErrorStream();

			if (is == null) {
				response = PreferencesProvider.readStream(conn.getInputStream());
			} else {
				response = PreferencesProvider.readStream(is);
				LogUtil.logMessage("Incoming error stream = " + response);
			}

			// Извлечь данные

			int status = 1;

			// Статус
			String fieldDef = "\"error\"";

			// Any "error" key in the response counts as failure, and the run then ends through
			// ErrorNotifier mode 9 and break request. The message is the text between the next pair
			// of quotes. If the closing quote is missing, substring throws and the outer catch
			// reports it.
			int nStart = response.indexOf(fieldDef);
			if (nStart > -1) {

				nStart = response.indexOf('"', nStart + fieldDef.length()) + 1;
				String strMess = response.substring(nStart, response.indexOf('"', nStart));
				status = 0;
			}

			ArrayList<String> hrt = new ArrayList<>();
			ArrayList<String> txid = new ArrayList<>();

			// Извлечь пары hrt/txid из записей ответа
			nStart = response.indexOf("records");
			if (nStart > -1) {

				int nBuffer = nStart + 7;
				int nDefaultBuffer = "opretbody".length();

				// Each "opretbody" starts one record, and its hrt and then its txid are taken from
				// after it. The +5 and +6 skip the quoted keys "hrt" and "txid". The search
				// resumes from the txid value, so each record is read once and the loop ends when
				// none remain.
				while ((nBuffer = response.indexOf("opretbody", nBuffer)) > -1) {

					nBuffer += nDefaultBuffer;

					// hrt
					nStart = response.indexOf("\"hrt\"", nBuffer) + 5;
					nStart = response.indexOf('"', nStart) + 1;
					String value = response.substring(nStart, response.indexOf('"', nStart));

					// txid (ищется после hrt, следующая запись ищется после txid)
					nStart = response.indexOf("\"txid\"", nStart) + 6;
					nStart = response.indexOf('"', nStart) + 1;
					nBuffer = nStart;
					String txIdValue = response.substring(nStart, response.indexOf('"', nStart));

					hrt.add(value);
					txid.add(txIdValue);
				}
			}

			// Результат выполнения
			if (status == 0) {
				act.runOnUiThread(new ErrorNotifier(this, "error", response, 9));
				break request;
			}

			for (int i = 0; i < txid.size(); i++) {

				LogUtil.logMessage("\thrt  " + i + " = " + hrt.get(i));
				LogUtil.logMessage("\ttxid " + i + " = " + txid.get(i));
			}

			String foundTxId = "";

			// Only the first record's txid is verified. The hrt and txid lists are filled
			// together, so index i refers to the same record in both.
			if (txid.size() > 0) {
				foundTxId = txid.get(0);
			} else {
				// Транзакции по адресу тега не найдены
				act.runOnUiThread(new ErrorNotifier(this, MissingRecord.class.getSimpleName(),
						"Data does not exist", 9));
				break request;
			}

			// Шаг 3. Отправить запрос на проверку транзакции

			byte[] publicKey = pubkey;

			// Подготовить данные для передачи на сервер

			TreeMap<String, Object> txMap = new TreeMap<>();

			// Если задан публичный ключ, то отправить запрос с txid и публичным ключом
			txMap.put("txid", foundTxId);
			// A null key leaves the pubkey field out of the request.
			if (publicKey != null) {
				txMap.put("pubkey", PreferencesProvider.toHex(publicKey));
			}

			// Составить строку JSON-запроса
			sb = new StringBuffer("{");

			delimiter = "";
			for (Map.Entry<String, Object> entry : txMap.entrySet()) {

				sb.append(delimiter);

				delimiter = ",";

				sb.append("\"" + entry.getKey() + "\"");
				sb.append(":");

				if (entry.getValue() instanceof Map) {

					sb.append("{");

					String d = "";
					for (Map.Entry<String, Object> e : ((Map<String, Object>) entry.getValue()).entrySet()) {

						sb.append(d);
						d = ",";

						sb.append("\"" + e.getKey() + "\"");
						sb.append(":");
						if ((e.getValue() instanceof Long)    || (e.getValue() instanceof Integer) ||
								(e.getValue() instanceof Boolean)) {
							sb.append(e.getValue());
						} else {
							sb.append("\"" + e.getValue() + "\"");
						}
					}

					sb.append("}");

				} else {
					if ((entry.getValue() instanceof Long)    || (entry.getValue() instanceof Integer) ||
							(entry.getValue() instanceof Boolean)) {
						sb.append(entry.getValue());
					} else {
						sb.append("\"" + entry.getValue() + "\"");
					}
				}
			}

			sb.append("}");

			// Составить строку JSON-запроса
			requestBody = sb.toString();

			// Отправить запрос
			HttpURLConnection verConn =
					(HttpURLConnection) new URL("https://server.example/api/v0.2/transactionverify").
							openConnection();

			verConn.setRequestMethod("POST");
			verConn.setRequestProperty("Content-Type", "application/json; utf-8");
			verConn.setRequestProperty("Accept", "application/json");
			verConn.setDoOutput(true);

			// Отправить данные
			try (OutputStream os = verConn.getOutputStream()) {
				byte[] input = requestBody.getBytes("utf-8");
				os.write(input);
			}

			// Проверить результат, извлечь ответ

			String verResponse = "";

			if (verConn.getResponseCode() != 200) {

				String message = verConn.getResponseMessage();
			}

			InputStream vis = verConn.getErrorStream();

			if (vis == null) {
				verResponse = PreferencesProvider.readStream(verConn.getInputStream());
			} else {
				verResponse = PreferencesProvider.readStream(vis);
				LogUtil.logMessage("Incoming error stream = " + verResponse);
			}

			// Результат выполнения

			status = 1;

			// Статус
			fieldDef = "\"error\"";

			nStart = verResponse.indexOf(fieldDef);
			if (nStart > -1) {

				nStart = verResponse.indexOf('"', nStart + fieldDef.length()) + 1;
				String strMess = verResponse.substring(nStart, verResponse.indexOf('"', nStart));

				status = 0;
			}

			// TimeStamp
			long timeStamp = 0;

			// The timestamp is the raw text between "tx timestamp": and the next comma. A parse
			// failure leaves 0, which is logged as the epoch start. If no comma follows, substring
			// throws and the whole run goes to the error handler.
			nStart = verResponse.indexOf("tx timestamp");
			if (nStart > -1) {

				fieldDef = "tx timestamp\":";

				nStart += fieldDef.length();

				int nEnd = verResponse.indexOf(',', nStart);

				String buffer = verResponse.substring(nStart, nEnd);

				try {

					timeStamp = Long.valueOf(buffer);

				} catch (Exception e) {
					// Do nothing
				}
			}

			// Status
			String signatureStatus = "";

			fieldDef = "\"signature status\":\"";
			nStart = verResponse.indexOf(fieldDef);
			if (nStart > -1) {
				nStart += fieldDef.length();
				int nEnd = verResponse.indexOf('"', nStart);
				signatureStatus = verResponse.substring(nStart, nEnd);
			}

			// Data
			String data = "";

			fieldDef = "\"hrt\":\"";
			nStart = verResponse.indexOf(fieldDef);
			if (nStart > -1) {
				nStart += fieldDef.length();
				int nEnd = verResponse.indexOf('"', nStart);
				data = verResponse.substring(nStart, nEnd);
			}

			// Результат выполнения
			if (status == 0) {
				act.runOnUiThread(new ErrorNotifier(this, "error", verResponse, 9));
				break request;
			}

			LogUtil.logMessage("TimeStamp = " + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(timeStamp));
			LogUtil.logMessage("Data = " + data);
			LogUtil.logMessage("Signature status = " + signatureStatus);
			LogUtil.logMessage("Verified = " + "verified".equals(signatureStatus));

			// Only the exact lowercase "verified" counts. A missing field leaves the empty string,
			// which gives false.
			boolean verified = "verified".equals(signatureStatus);

			act.runOnUiThread(new DelayedCall(this, verified, foundTxId));

		}	catch (Exception e)	{

			String exception = e.getClass().getSimpleName();
			String message = e.getMessage();

			// Any exception, including network and parsing errors, is reported on the UI thread
			// with the exception's simple class name and its message.
			act.runOnUiThread(new ErrorNotifier(this, exception, message, 9));

			// После этого поток завершается
		}

		LogUtil.logMessage("ThreadTransactionVerify.run() has been finished");
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public final void run() {
		// start() runs the network work on this thread. On Android, calling verifyTransaction
		// directly from the main thread would throw NetworkOnMainThreadException, and the catch
		// above would report it as an error.
		verifyTransaction();
	}

	// --------------------------------------------------------------------------------------------
}
