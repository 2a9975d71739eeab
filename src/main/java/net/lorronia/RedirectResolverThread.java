/*
 * Runs on a background thread, opening each URL without following redirects and collecting its
 * Location header into an array indexed like the input. On success the array goes to the UI thread
 * in a DispatchRunnable with code 11; on any exception the exception's simple class name and
 * message go instead in a RelayRunnable with code 6, and the locations gathered so far are
 * dropped. The listener must be a DetectionListener whose activity is a StampScannerActivity.
 */
package net.lorronia;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.net.URL;

import detection.DetectionListener;
import dispatch.DispatchRunnable;
import logging.LogUtil;
import relay.RelayRunnable;
import app.stamp.StampScannerActivity;

/** Thread resolving the redirect locations of URLs.
 */
public final class RedirectResolverThread extends Thread {
    //  ----------------------------------------------------  Public members.
    public RedirectListener
        listener = null;

    public String[]
        urls = null;

    //  ----------------------------------------------------------  Constructors

    public RedirectResolverThread(@NonNull DetectionListener listener,
                                  @NonNull String[] urls) {
        // A DetectionListener is stored in the RedirectListener field and cast back in run.
        this.listener = listener;
        this.urls = urls;
    }

    @Override
    public final void
    run() {
        // The fields are copied into locals once so that run works on the same references
        // throughout.
        final RedirectListener
            listener = this.listener;

        final String[]
            urls = this.urls;

        LogUtil.logMessage("ThreadDynamicRedirect.run() has been started");

        try {
            HttpURLConnection
                conn;

            // There is one slot per input URL; a slot stays null when its response carries no
            // Location header.
            String[]
                locations = new String[urls.length];

            for (int i = 0;
                 i < urls.length;
                 i++) {
                String
                    url = urls[i];

                //  Fills up the redirect location
                URL
                    u = new URL(url);

                // A URL that is not http or https makes this cast throw, which leads to the error
                // path.
                conn = (HttpURLConnection) u.openConnection();

                // A read timeout of 10 s and a connect timeout of 2 s; a SocketTimeoutException
                // also goes to the error path.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(2000);
                //  Set false for not redirecting to a new location.
                conn.setInstanceFollowRedirects(false);

                //  The response code is requested but not checked.
                if (!(HttpURLConnection.HTTP_OK == conn.getResponseCode()))
                    ;

                //  Get redirected URL.
                final String
                    location = conn.getHeaderField("Location");

                //  Set redirected URL.
                locations[i] = location;

                conn.disconnect();
            }

            //  Hand the locations to the listener on the UI thread.
            final DetectionListener
                detectionListener = (DetectionListener) listener;

            ((StampScannerActivity) detectionListener.activity).runOnUiThread(new DispatchRunnable(detectionListener, 11, locations));

        } catch (final Exception e) {
            LogUtil.logException(e);

            e.printStackTrace();

            // The simple name, such as UnknownHostException, and the message, which may be null,
            // are what the UI receives.
            final String
                sType = e.getClass().getSimpleName();

            final String
                msg = e.getMessage();

            final DetectionListener
                detectionListener = (DetectionListener) listener;

            ((StampScannerActivity) detectionListener.activity).runOnUiThread(new RelayRunnable(detectionListener, sType, msg, 6));
        }

        // Logged on both paths, since the catch does not rethrow.
        LogUtil.logMessage("ThreadDynamicRedirect.run() has been stopped");
    }
}
