/*
 * Runs one worker thread that takes ServerRequest objects from a blocking queue and dispatches
 * each by action string in the static handleRequest. Of the nine actions, only fetching FTP
 * parameters goes past its first steps. It decodes an MCU ID from the request's bytes, posts a
 * form body to getProcessValue_wip.php and cuts host, port, login and password out of the returned
 * JSON text. The other actions throw, and the run loop logs that before taking the next request.
 * The host is a static field shared by all instances and by the static handler.
 */
package net.lorronia;

import app.stamp.LocationListener;

import mcu.McuIdDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import logging.LogUtil;
import ui.ErrorNotifier;

public final class UserServerThread
    extends Thread
{
    // get top-up
    public static final String getTopUpAction = UserServerThread.class.getPackage().getName() + ".action.REQUEST_GET_TOP_UP";
    // check whether a username exists
    public static final String checkUserAction = UserServerThread.class.getPackage().getName() + ".action.REQUEST_CHECK_USER";
    // check password
    public static final String checkUserPasswordAction = UserServerThread.class.getPackage().getName() + ".action.REQUEST_CHECK_USER_PASSWORD";

    /**
     * Each name is the package name plus .action. and a suffix, e.g.
     * net.lorronia.action.REQUEST_SET_MCUID. handleRequest matches them with equals.
     */
    public static final String setMcuIdAction = UserServerThread.class.getPackage().getName() + ".action.REQUEST_SET_MCUID";


    public static final String getUserParamsAction = UserServerThread.class.getPackage().getName() + ".action.REQUEST_GET_USER_PARAMS";
    public static final String setUserParamsAction = UserServerThread.class.getPackage().getName() + ".action.REQUEST_SET_USER_PARAMS";
    public static final String setFtpParamsAction = UserServerThread.class.getPackage().getName() + ".action.REQUEST_SET_FTP_PARAMS";
    public static final String getFtpParamsAction = UserServerThread.class.getPackage().getName() + ".action.REQUEST_GET_FTP_PARAMS";

    // reset password
    public static final String resetPasswordAction = UserServerThread.class.getPackage().getName() + ".action.REQUEST_RESET_PASSWORD";



    /**
     * Static, so the one-argument constructor sets it for every instance and for the static
     * handleRequest.
     */
    public static String host = "";

    public static UserServerThread instance = null;

    /**
     * Drained only by run. take blocks while it is empty, so requests are handled one at a time in
     * arrival order.
     */
    public final LinkedBlockingQueue<ServerRequest> requests =
        new LinkedBlockingQueue<>();

    public UserServerThread()
    {

    }
    public UserServerThread( String host )
    {
        UserServerThread.host = host;
    }

    @Override
    public final void run()
    {
        LogUtil.logMessage( UserServerThread.class.getSimpleName() + " has been started ");
        try
        {
            // Only InterruptedException leaves this loop. A request that fails, such as the
            // always-failing actions, is logged and the next one is taken.
            while( true )
            {
                final ServerRequest request = requests.take();
                try
                {
                    handleRequest( request );
                }
                catch( RuntimeException ex )
                {
                    LogUtil.logException( ex );
                }
            }
        }
        catch( InterruptedException ex)
        {
            LogUtil.logMessage( UserServerThread.class.getSimpleName() + " has been exited ");
        }
    }

    /**
     * Static, so it runs on whichever thread calls it, and from run that is this worker thread.
     * Exceptions outside the FTP branch's try reach the caller, including those from the throwing
     * actions. An action matching no constant, such as the default empty one, is only logged.
     */
    public static void handleRequest( final ServerRequest request )
    {
        if( request.action.equals( getTopUpAction ) )
        {
            // initializes McuIdDecoder
            final Object mcuIdKey = McuIdDecoder.MCU_ID;
            // this action always fails
            throw new NullPointerException();
        }
        else if( request.action.equals( checkUserAction ) )
        {
            // this action always fails
            throw new NullPointerException();
        }
        else if( request.action.equals( checkUserPasswordAction ) )
        {
            // this action always fails
            throw new NullPointerException();
        }
        else if( request.action.equals( setMcuIdAction ) )
        {
            // this action always fails
            throw new NullPointerException();
        }
        else if( request.action.equals( getUserParamsAction ) )
        {
            // initializes McuIdDecoder
            final Object mcuIdKey = McuIdDecoder.MCU_ID;
            // this action always fails
            throw new NullPointerException();
        }
        else if( request.action.equals( setUserParamsAction ) )
        {
            // initializes McuIdDecoder
            final Object mcuIdKey = McuIdDecoder.MCU_ID;
            // this action always fails
            throw new NullPointerException();
        }
        else if( request.action.equals( setFtpParamsAction ) )
        {
            // initializes McuIdDecoder
            final Object mcuIdKey = McuIdDecoder.MCU_ID;
            // this action always fails
            throw new NullPointerException();
        }
        else if( request.action.equals( getFtpParamsAction ) )
        {
            // The cast and the decoding sit outside the try. A wrong request type, or a runtime
            // failure while decoding, leaves the method and is only logged by run, with no
            // ErrorNotifier.
            final FtpParamsRequest ftpRequest = (FtpParamsRequest)request;
            // initializes McuIdDecoder
            final Object mcuIdKey = McuIdDecoder.MCU_ID;
            // The request's bytes are the only source of the mcuid sent below.
            final McuIdDecoder mcu = new McuIdDecoder( ftpRequest.data );
            final String mcuId = mcu.mcuId;
            LogUtil.logMessage(
                     "requestGetFtpParams( " + mcuId + ", "
                     + host + " )" );

            try
            {
                String url = "";
                String json = "";
                HttpsURLConnection connection;
                String error = "";

                InputStream es;
                StringBuilder resJson = new StringBuilder();
                int find;
                int findEnd;
                String ftpHost = "";
                int ftpPort = 0;
                String ftpLogin = "";
                String ftpPassword = "";

                // get ftp params
                url = host;
                // The script path is appended before withHttps. The connection check below rejects
                // anything that is not HTTPS with an IOException.
                url = HttpPostRequest.withHttps( url + "/getProcessValue_wip.php" );

                // The body carries process=GETFTPPARAMS and the decoded mcuid.
                HashMap<String,String> params = new HashMap<>();
                params.put( "process", "GETFTPPARAMS" );
                params.put( "mcuid", mcuId );
                json = HttpPostRequest.toFormBody( params );

                URL urlObject = new URL( url );
                URLConnection urlConnection = urlObject.openConnection();
                if ( urlConnection instanceof HttpsURLConnection )
                {
                    connection = (HttpsURLConnection) urlConnection;
                } else {
                    throw new IOException( "URL is not an Http URL" );
                }

                SSLContext sslContext;
                sslContext = SSLContext.getInstance( "TLS" );
                sslContext.init(null, null, null);
                connection.setSSLSocketFactory( sslContext.getSocketFactory() );
                // Read timeout is 10 s and connect timeout 2 s. A timeout throws into the catch
                // and is shown through ErrorNotifier.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(2000);
                connection.setDoOutput( true );
                connection.setRequestMethod( "POST" );
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("charset", "UTF-8");

                //Send request
                if( !json.isEmpty() )
                {
                    byte[] output = json.getBytes("UTF-8");
                    connection.setFixedLengthStreamingMode( json.length() );
                    OutputStream os = connection.getOutputStream();
                    os.write(output);
                    os.flush();
                    os.close();
                }
                // The error stream exists only once the response code is known.
                if( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
                    connection.getResponseMessage();
                es = connection.getErrorStream();
                if( es == null )
                {
                    error = "";
                    resJson = new StringBuilder( HttpPostRequest.readStream( connection.getInputStream() ) );
                    // A body starting with neither { nor [{ becomes the error text. resJson is
                    // emptied, so no FTP field is read.
                    if( resJson.indexOf( "{" ) != 0 && resJson.indexOf( "[{" ) != 0 )
                    {
                        error = resJson.toString();
                        resJson = new StringBuilder();
                    }
                }
                else
                {
                    resJson = new StringBuilder();
                    error = HttpPostRequest.readStream( es );
                }

                // RESULT
                find = resJson.indexOf( "RESULT" );
                // On FAILURE the error becomes VALUE's text when it has a closing quote, or else
                // stays Failure.
                if( find > -1 )
                    if( "FAILURE".equals( resJson.substring( find + 9, resJson.indexOf( "\"", find + 9 ) ) ) )
                    {
                        error = "Failure";
                        find = resJson.indexOf( "VALUE" );
                        if( find > -1 )
                        {
                            findEnd = resJson.indexOf( "\"", find + 8 );
                            if( findEnd > -1 )
                                error = resJson.substring( find + 8, findEnd );
                        }
                    }

                // ftpHost
                ftpHost = "";
                // Each field is cut at key length plus 3, which assumes "key":"value" with quoted
                // values and no spaces. For ftpHost the value starts 7 + 3 = 10 chars past the
                // key. A missing key keeps the default, and a missing closing quote makes
                // substring throw into the catch.
                find = resJson.indexOf( "ftpHost" );
                if( find > -1 )
                    ftpHost = resJson.substring( find + 10, resJson.indexOf( "\"", find + 10 ) );
                // ftpPort
                ftpPort = 0;
                // Every key is searched from the start of the body, so field order does not
                // matter. The port arrives as quoted text, e.g. "21" gives 21.
                find = resJson.indexOf( "ftpPort" );
                if( find > -1 )
                {
                    final String portText = resJson.substring( find + 10, resJson.indexOf( "\"", find + 10 ) );
                    try
                    {
                        ftpPort = Integer.valueOf( portText );
                    }
                    catch( Exception ex )
                    {
                        // port stays 0
                    }
                }
                // ftpLogin
                ftpLogin = "";
                find = resJson.indexOf( "ftpLogin" );
                if( find > -1 )
                    ftpLogin = resJson.substring( find + 11, resJson.indexOf( "\"", find + 11 ) );
                // ftpPassword
                ftpPassword = "";
                // The value starts 11 + 3 = 14 chars past the key.
                find = resJson.indexOf( "ftpPassword" );
                if( find > -1 )
                    ftpPassword = resJson.substring( find + 14, resJson.indexOf( "\"", find + 14 ) );


                // Errors are posted to the callback's activity as an ErrorNotifier with code 7.
                // Success calls onFtpParams directly on this worker thread instead.
                if( !error.isEmpty() )
                {
                    LogUtil.logMessage( PlainRequestBase.class.getSimpleName() + " : " + error );
                    final LocationListener callback = ftpRequest.callback;
                    callback.activity.runOnUiThread(
                        new ErrorNotifier( callback, PlainRequestBase.class.getSimpleName(), error, 7 ) );
                }
                else
                {
                    // Reached even when fields were missing, which then arrive as empty strings
                    // and port 0.
                    ftpRequest.callback.onFtpParams( ftpPort, ftpHost, ftpLogin, ftpPassword );
                }
            }
            catch( Exception ex )
            {
                // Any exception inside the try is shown the same way, named by its simple class
                // name. getMessage may be null.
                LogUtil.logException( ex );
                ex.printStackTrace();
                final LocationListener callback = ftpRequest.callback;
                callback.activity.runOnUiThread(
                    new ErrorNotifier( callback, ex.getClass().getSimpleName(), ex.getMessage(), 7 ) );
            }
        }
        else if( request.action.equals( resetPasswordAction ) )
        {
            // this action always fails
            throw new NullPointerException();
        }
        else
            LogUtil.logMessage( "Unknown action : " + request.action );
    }
}
