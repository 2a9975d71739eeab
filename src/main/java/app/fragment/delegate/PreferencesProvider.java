package app.fragment.delegate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.core.util.Preconditions;

import java.io.InputStream;
import java.util.Locale;

import net.lorronia.HttpPostRequest;
import net.lorronia.SignedRecord;
import net.lorronia.SignedRecordReader;

/**
 * Shared static helpers: Base64 and hex text, stream reading, stamp parsing, the default
 * preferences and the null check.
 */
public class PreferencesProvider {

    public PreferencesProvider() {
    }

    /** Base64 text to bytes, with the given android.util.Base64 flags. */
    public static byte[] decode(int flags, String text) {
        return Base64.decode(text, flags);
    }

    /** Bytes to Base64 text, with the given android.util.Base64 flags. */
    public static String encodeBase64(int flags, byte[] data) {
        return Base64.encodeToString(data, flags);
    }

    /** Bytes to lower-case hex text. */
    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return hex.toString();
    }

    public static String readStream(InputStream inputStream) {
        return HttpPostRequest.readStream(inputStream);
    }

    /** Reads the stamp text; throws when it is not a valid signed record. */
    public static SignedRecord parseStamp(String stamp) throws Exception {
        return new SignedRecordReader(stamp);
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static <T> T checkNotNull(T reference) {
        return Preconditions.checkNotNull(reference);
    }
}
