package net.lorronia;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

abstract public class HttpPostRequest {
    public String   responseJson = "",
                    responseText = "";

    //  ----------------------------------------------------------  Constructors

    /** Sends a Http Post request to the URL provided as parameter and read the response.
     *
     * @param serviceUrl URL of the service which receives the request.
     * @param body 'Body' text which is being sent to server via Post. can be
     * empty ("").
     *
     * @param asJson Sends the body as "application/json" when true, otherwise
     * as "application/x-www-form-urlencoded".
     */
    public HttpPostRequest(
               String serviceUrl,
               String body,
               boolean asJson)  {
        try {
            this.responseJson = "";

            this.responseText = "";

            HttpsURLConnection
              httpsUrlConnection;

            URLConnection
              urlConnection = new URL(serviceUrl).openConnection();

            if (urlConnection instanceof HttpsURLConnection)
                httpsUrlConnection = (HttpsURLConnection) urlConnection;
            else
                throw new IOException("URL is not an Http URL");

            SSLContext
              sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, null, null);

            httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            httpsUrlConnection.setReadTimeout(10000);
            httpsUrlConnection.setConnectTimeout(2000);

            //  Allow writing a request body.
            httpsUrlConnection.setDoOutput(true);

            //  Set the Method of Http request.
            httpsUrlConnection.setRequestMethod("POST");

            //  Set the content type and the charset.
            httpsUrlConnection.setRequestProperty("Content-Type", asJson
                                                                  ? "application/json"
                                                                  : "application/x-www-form-urlencoded");

            httpsUrlConnection.setRequestProperty("charset", "UTF-8");

            //  Write body if any.
            if (!body.isEmpty()) {
                byte[] request = body.getBytes("UTF-8");

                httpsUrlConnection.setFixedLengthStreamingMode(request.length);

                OutputStream
                  outputStream = httpsUrlConnection.getOutputStream();

                outputStream.write(request);
                outputStream.flush();
                outputStream.close();
            }

            //  Get the Response Code. (200/404/500) Only after it is known does the error
            //  stream of an error status exist.
            int
              responseCode = httpsUrlConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK != responseCode)
                httpsUrlConnection.getResponseMessage();

            //  Read response. The error stream, if any, is kept as plain text.
            InputStream
              inputStream = httpsUrlConnection.getErrorStream();

            if (null == inputStream) {
                inputStream = httpsUrlConnection.getInputStream();

                final String
                  content = readStream(inputStream);

                if (content.startsWith("{") || content.startsWith("[{"))
                    responseJson = content;
                else
                    responseText = content;
            } else
                responseText = readStream(inputStream);

            //  Take the failure value from a JSON response.
            int
              from = responseJson.indexOf("RESULT"),
              to;

            if (0 <= from) {
                from += 9;

                if ("FAILURE".equals(responseJson.substring(from, responseJson.indexOf('\"', from)))) {
                    this.responseText = "Failure";

                    if ((0 <= (from = responseJson.indexOf("VALUE")))
                     && (0 <= (to = responseJson.indexOf('\"', from += 8)))) {
                        String
                          value = responseJson.substring(from, to);

                        this.responseText = value;
                    }
                }
            }

        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    //  ----------------------------------------------------------  Methods

    /** Prefixes the service URL with "https://" unless it already starts with it.
     *
     * @param url A URL which provides a service.
     *
     * @return The URL starting with "https://".
     */
    public static String
    withHttps(@NonNull String url) {
        String
          https = "https://";

        if (url.startsWith(https))
            return url;

        return https.concat(url);
    }

    public static String
    readStream(@NonNull InputStream inputStream) {
        try (BufferedReader
               bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            final StringBuilder
                stringBuilder = new StringBuilder();

            String
                bufferedStrChunk;

            while ((bufferedStrChunk = bufferedReader.readLine()) != null)
                stringBuilder.append(bufferedStrChunk);

            return stringBuilder.toString();

        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /** Converts a Hashmap to String.
     *
     * @param body HashMap which contains Http request parameters.
     *
     * @return HashMap serialized to a String value.
     */
    public static String
    toFormBody(@NonNull HashMap<String, String> body) {
        final StringBuffer
          result = new StringBuffer();

        result.append('{');

        for (HashMap.Entry<String, String> entry : body.entrySet()) {
            if (1 < result.length())
                result.append(',');

            result.append("\"" + escape(entry.getKey()) + "\":\"" + escape(entry.getValue()) + "\"");
        }

        result.append('}');

        return result.toString();
    }

    /** Escapes backslashes and quotes so the text stays inside a JSON string. */
    private static String
    escape(String text) {
        if (text == null)
            return null;

        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Rethrows the given exception unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException
    rethrow(@NonNull Throwable thrown) throws T {
        throw (T) thrown;
    }
}
