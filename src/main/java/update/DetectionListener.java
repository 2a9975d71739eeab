package update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Looks up the app's current version on its store page (the page ActivityMain opens for an update,
 * reached over https). Runs on a worker thread; any failure throws, which the caller treats as
 * "no update".
 * <p>
 * The version is the text between {@code itemprop="softwareVersion">} and the next {@code <},
 * trimmed, e.g. {@code <div itemprop="softwareVersion"> 2023.11.14 </div>}.
 */
public final class DetectionListener {
    public static final String VERSION_MARKER = "itemprop=\"softwareVersion\">";

    public final String latestVersion;

    public DetectionListener(String packageName) throws IOException {
        URL url = new URL(String.format("https://play.google.com/store/apps/details?id=%s&hl=en", packageName));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Store page answered " + connection.getResponseCode());
            }
            String page;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                page = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            int start = page.indexOf(VERSION_MARKER);
            if (start < 0) {
                throw new IOException("No version on the store page");
            }
            start += VERSION_MARKER.length();
            int end = page.indexOf('<', start);
            if (end < 0) {
                throw new IOException("No version on the store page");
            }
            latestVersion = page.substring(start, end).trim();
        } finally {
            connection.disconnect();
        }
    }
}
