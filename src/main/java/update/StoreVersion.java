package update;

import net.lorronia.HttpPostRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up the app's current version on its store page (the page ActivityMain opens for an update,
 * reached over https). Runs on a worker thread; any failure throws, which the caller treats as
 * "no update".
 * <p>
 * The version is the text between {@code itemprop="softwareVersion">} and the next {@code <},
 * trimmed, e.g. {@code <div itemprop="softwareVersion"> 2023.11.14 </div>}.
 */
public final class StoreVersion {
    public static final String VERSION_MARKER = "itemprop=\"softwareVersion\">";

    public final String latestVersion;

    public StoreVersion(String packageName) throws IOException {
        URL url = new URL(String.format("https://play.google.com/store/apps/details?id=%s&hl=en", packageName));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Store page answered " + connection.getResponseCode());
            }
            String page = HttpPostRequest.readStream(connection.getInputStream());
            int start = page.indexOf(VERSION_MARKER);
            // The marker holds no '<', so the next one after it ends the version.
            int end = start < 0 ? -1 : page.indexOf('<', start);
            if (end < 0) {
                throw new IOException("No version on the store page");
            }
            latestVersion = page.substring(start + VERSION_MARKER.length(), end).trim();
        } finally {
            connection.disconnect();
        }
    }
}
