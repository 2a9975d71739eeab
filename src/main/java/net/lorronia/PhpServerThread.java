/*
 * Runs one worker thread that takes requests from a blocking queue and handles each in turn by its
 * action string. Of the five actions, only the block-data and set-waiting-flag ones do more than
 * log and throw. The block-data action posts an MCU ID and block number over HTTPS, checks the
 * returned block against a SHA-512 hash and, when no block comes back, asks whether a waiting flag
 * is set. The set-waiting-flag action makes two ProcessFlagRequest calls. Results go back through
 * the request's callback, mostly posted to its activity's UI thread. The host is a static field
 * shared by every instance, and all work runs on this thread, so a slow call delays every queued
 * request.
 */
package net.lorronia;

import android.app.Activity;

import app.fragment.delegate.PreferencesProvider;
import app.stamp.ResultCallback;
import app.stamp.StatusCallback;
import app.stamp.StepTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import logging.LogUtil;
import runner.DataRunnable;

public final class PhpServerThread
    extends Thread
{
    /**
     * Each name is the package name plus .action. and a suffix, e.g.
     * net.lorronia.action.REQUEST_CONNECT. handleRequest matches them with equals, so senders must
     * use these constants or identical strings.
     */
    public static final String connectAction = PhpServerThread.class.getPackage().getName() + ".action.REQUEST_CONNECT";
    public static final String insertAction = PhpServerThread.class.getPackage().getName() + ".action.REQUEST_INSERT";
    public static final String selectBlockDataAction = PhpServerThread.class.getPackage().getName() + ".action.REQUEST_SELECT_BLOCK_DATA";
    public static final String waitCheckingAction = PhpServerThread.class.getPackage().getName() + ".action.REQUEST_WAIT_CHECKING";
    public static final String setWaitingFlagAction = PhpServerThread.class.getPackage().getName() + ".action.REQUEST_SET_WAITING_FLAG";

    /**
     * Shared by every instance and by the log lines. The one-argument constructor overwrites it,
     * so the last thread built with a host decides it for all. Each request URL is this value plus
     * a script path, passed through HttpPostRequest.withHttps.
     */
    public static String host = "";

    public static PhpServerThread instance = null;

    /**
     * Filled by other threads and drained only by run. take blocks while it is empty, so requests
     * are handled one at a time in arrival order.
     */
    public final LinkedBlockingQueue<ResultBase> requests =
        new LinkedBlockingQueue<>();

    public PhpServerThread()
    {

    }
    /**
     * Sets the static host, not a per-instance one.
     */
    public PhpServerThread( String host )
    {
        PhpServerThread.host = host;
    }

    @Override
    public final void run()
    {
        LogUtil.logMessage( PhpServerThread.class.getSimpleName() + " has been started ");
        try
        {
            // Only InterruptedException leaves this loop, which is how the thread stops. A
            // runtime exception from handleRequest is logged and the next request is taken.
            while( true )
            {
                ResultBase action = requests.take();
                try
                {
                    handleRequest( action );
                }
                catch( RuntimeException ex )
                {
                    LogUtil.logException( ex );
                }
            }
        }
        catch( InterruptedException ex)
        {
            LogUtil.logMessage( PhpServerThread.class.getSimpleName() + " has been exited ");
        }
    }

    /**
     * Dispatches on request.action, and an action matching no constant is only logged. The
     * throwing actions and casts done outside a try propagate to the caller. In run that means
     * they are only logged and the callback hears nothing.
     */
    public final void handleRequest( final ResultBase request )
    {
        if( request.action.equals( connectAction ) )
        {
            LogUtil.logMessage( "request host = " + host );
            // this action always fails
            throw new NullPointerException();
        }
        else if( request.action.equals( insertAction ) )
        {
            // this action always fails
            throw new NullPointerException();
        }
        else if( request.action.equals( selectBlockDataAction ) )
        {
            // The cast is outside the try below, so a request of another type ends in a
            // ClassCastException that run only logs, with no callback call.
            final TimedLocationResult geoResult = (TimedLocationResult)request;
            LogUtil.logMessage(
                     "request host = " + host + ", "
                     + "MCU_ID" + " = " + geoResult.mcu.mcuId + ", "
                     + "blockNumber" + " = " + geoResult.blockNumber );

            try
            {
                HttpsURLConnection connection;
                InputStream es;
                StringBuilder resJson;
                String error;
                int find;
                int findEnd;

                final String mcuId = geoResult.mcu.mcuId;
                final long blockNum = geoResult.blockNumber;
                String url = host + "/getdata.php";

                url = HttpPostRequest.withHttps( url );
                // HashMap order is not fixed, so the body may read mcuid=ab12&blocknum=3 or
                // blocknum=3&mcuid=ab12.
                Map<String,String> params = new HashMap<>();
                params.put( "mcuid", mcuId );
                params.put( "blocknum", Long.toString( blockNum ) );

                StringBuffer sb = new StringBuffer();
                String param;

                for( final Map.Entry<String,String> kv : params.entrySet() )
                {
                    // Adds the separator only between pairs, so there is no leading or trailing &.
                    if ( sb.length() > 0 )
                        sb.append('&');

                    // Keys and values are form-encoded, so a space becomes + and & becomes %26.
                    sb.append( URLEncoder.encode( kv.getKey(), "UTF-8" ) + '=' + URLEncoder.encode( kv.getValue(), "UTF-8" ) );
                }

                param = sb.toString();

                URL urlObject = new URL( url );
                URLConnection urlConnection = urlObject.openConnection();
                // Only an HTTPS connection is accepted. Anything else ends here with an
                // IOException, which the catch below reports through onError.
                if ( urlConnection instanceof HttpsURLConnection )
                {
                    connection = (HttpsURLConnection) urlConnection;
                } else {
                    throw new IOException( "URL is not an Http URL" );
                }

                SSLContext sslContext;
                // init with three nulls uses the default key managers, trust managers and random
                // source.
                sslContext = SSLContext.getInstance( "TLS" );
                sslContext.init(null, null, null);
                connection.setSSLSocketFactory( sslContext.getSocketFactory() );
                // Waits up to 10 s for data and 2 s to connect. A timeout throws an IOException
                // that lands in the catch.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(2000);
                connection.setDoOutput( true );
                connection.setRequestMethod( "POST" );
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "UTF-8");

                //Send request
                if( !param.isEmpty() )
                {
                    // The map always holds two pairs, so the body is never empty and is always
                    // sent.
                    byte[] output = param.getBytes( "UTF-8" );
                    connection.setFixedLengthStreamingMode( param.length() );
                    OutputStream os = connection.getOutputStream();
                    os.write(output);
                    os.flush();
                    os.close();
                }

                // The error stream exists only once the response code is known.
                if( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
                    connection.getResponseMessage();
                // With no error stream the normal body is read. Otherwise only the error text is
                // kept and resJson stays empty, so every key lookup below finds nothing.
                es = connection.getErrorStream();
                if( es == null )
                {
                    error = "";
                    resJson = new StringBuilder( HttpPostRequest.readStream( connection.getInputStream() ) );
                    // A body starting with neither { nor [{ is taken whole as error text. Emptying
                    // resJson makes every later indexOf return -1, so no field is read.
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
                // Values are cut at key length plus 3, which assumes "KEY":"value" with no spaces.
                // For {"RESULT":"FAILURE"} RESULT sits at 2, so the value starts at 11 and the
                // next quote is at 18, giving FAILURE. A missing closing quote makes indexOf
                // return -1 and substring throw into the catch.
                if( find > -1 )
                    if( "FAILURE".equals( resJson.substring( find + 9, resJson.indexOf( "\"", find + 9 ) ) ) )
                    {
                        error = "Failure";
                        // On failure, VALUE's text (5 + 3 = 8 chars past the key) replaces the
                        // generic Failure message when a closing quote follows it.
                        find = resJson.indexOf( "VALUE" );
                        if( find > -1 )
                        {
                            findEnd = resJson.indexOf( "\"", find + 8 );
                            if( findEnd > -1 )
                                error = resJson.substring( find + 8, findEnd );
                        }
                    }

                // Block
                long block = -1;
                // Block is searched from the start of the body. A missing or non-numeric value
                // leaves -1, which still goes into the hash input below.
                find = resJson.indexOf( "Block" );
                if( find > -1 )
                {
                    final String blockText = resJson.substring( find + 8, resJson.indexOf( "\"", find + 8 ) );
                    try
                    {
                        block = Long.valueOf( blockText );
                    }
                    catch( Exception ex )
                    {
                        block = -1;
                    }
                }
                // Nonce
                int nonce = -1;
                find = resJson.indexOf( "Nonce" );
                if( find > -1 )
                {
                    // findEnd is kept so that the Data, PrevHash and Hash searches start after
                    // this value.
                    findEnd = resJson.indexOf( "\"", find + 8 );
                    final String nonceText = resJson.substring( find + 8, findEnd );
                    try
                    {
                        // Parsed as a long and cut to its low 32 bits, so 4294967297 becomes 1.
                        // Text that is not a number leaves -1.
                        nonce = Long.valueOf( nonceText ).intValue();
                    }
                    catch( Exception ex )
                    {
                        // nonce stays -1
                    }
                }
                else
                    findEnd = -1;
                // Data
                byte[] data = null;
                // Starting at findEnd, or at 0 when it is -1 since indexOf treats a negative start
                // as 0, makes the key order Nonce, Data, PrevHash, Hash matter. Data's value
                // begins 4 + 3 = 7 chars past the key.
                find = resJson.indexOf( "Data", findEnd );
                if( find > -1 )
                {
                    findEnd = resJson.indexOf( "\"", find + 7 );
                    // JSON may escape / as \/, and the replace turns it back before
                    // PreferencesProvider.decode sees the text.
                    data = PreferencesProvider.decode( 0, resJson.substring( find + 7, findEnd ).replace( "\\/", "/" ) );
                }
                else
                    findEnd = -1;
                // HashPrev
                byte[] hashPrev = null;
                // Its value begins 8 + 3 = 11 chars past the key. Its end becomes the start of the
                // Hash search.
                find = resJson.indexOf( "PrevHash", findEnd );
                if( find > -1 )
                {
                    findEnd = resJson.indexOf( "\"", find + 11 );
                    hashPrev = PreferencesProvider.decode( 0, resJson.substring( find + 11, findEnd ).replace( "\\/", "/" ) );
                }
                else
                    findEnd = -1;
                // Hash
                byte[] hash = null;
                // When PrevHash was found, this search starts past its value, so it does not match
                // the Hash inside PrevHash. When PrevHash was missing it starts at 0, where that
                // inner Hash can match first.
                find = resJson.indexOf( "Hash", findEnd );
                if( find > -1 )
                    hash = PreferencesProvider.decode( 0,resJson.substring( find + 7, resJson.indexOf( "\"", find + 7 ) ).replace( "\\/", "/" ) );

                // A non-empty error here is only logged. What follows depends only on whether Data
                // was found.
                if( !error.isEmpty() )
                    LogUtil.logMessage( ExtraKeys.class.getSimpleName() + " : " + error );
                if( data != null )
                {
                    LogUtil.logBytes( "Hash     = ", hash );
                    LogUtil.logBytes( "HashPrev = ", hashPrev );

                    // The empty array adds nothing to the digest but is still handed to
                    // DataRunnable as the image.
                    byte[] image = new byte[ 0 ];
                    LogUtil.logMessage( "SFTP image.length = " + image.length );

                    // 12 bytes: the block as 8 bytes, then the nonce as 4, little-endian. For
                    // block 5 and nonce 7 they are 05 00 00 00 00 00 00 00 07 00 00 00.
                    ByteBuffer buf = ByteBuffer.allocate( Long.SIZE /Byte.SIZE
                            + Integer.SIZE /Byte.SIZE );
                    buf.order( ByteOrder.LITTLE_ENDIAN );
                    buf.putLong( block );
                    buf.putInt( nonce );
                    // The expected hash is SHA-512 over those 12 bytes, then data, image and
                    // hashPrev, in that order, and any other order gives another digest. A null
                    // hashPrev makes update throw, which ends in the catch below.
                    MessageDigest md = MessageDigest.getInstance("SHA-512");
                    md.update( buf.array() );
                    md.update( data );
                    md.update( image );
                    md.update( hashPrev );
                    byte[] digest = md.digest();

                    // A null hash, or one not 64 bytes long like a SHA-512 digest, fails at once.
                    // Otherwise every byte must match.
                    boolean checkOK = hash != null && hash.length == digest.length;
                    for( int i = 0; checkOK && i < hash.length; i++ )
                        if( hash[ i ] != digest[ i ] )
                        {
                            checkOK = false;
                            break;
                        }

                    LogUtil.logBytes( "Hash clc = ", digest );
                    LogUtil.logMessage( "Hash check = " + checkOK );

                    // runOnUiThread from this worker thread queues each task on the UI thread, so
                    // step 0 runs before the data is delivered.
                    if( checkOK )
                    {
                        // The callback must be a ResultCallback. Any other type throws inside the
                        // try and is reported through onError.
                        final ResultCallback resultCallback = (ResultCallback)geoResult.callback;
                        final Activity activity = resultCallback.activity;
                        activity.runOnUiThread( new StepTask( resultCallback, 0 ) );
                        activity.runOnUiThread( new DataRunnable( resultCallback, data, image, hash, 2 ) );
                    }
                    else
                    {
                        // On a mismatch only step 1 is reported and the data is not delivered.
                        final ResultCallback resultCallback = (ResultCallback)geoResult.callback;
                        resultCallback.activity.runOnUiThread( new StepTask( resultCallback, 1 ) );
                    }
                }
                else
                {
                    // get IsWaitingFlag
                    url = host + "/getProcessValue_wip.php";
                    // This second request is made only when the block response had no Data. Its
                    // URL goes through the same HTTPS check as before.
                    url = HttpPostRequest.withHttps( url );

                    // The body carries process=ISWAITINGFLAG and the same mcuid as the block
                    // request.
                    HashMap<String,String> processParams = new HashMap<>();
                    processParams.put( "process", "ISWAITINGFLAG" );
                    processParams.put( "mcuid", mcuId );
                    final String json = HttpPostRequest.toFormBody( processParams );

                    URL urlObject2 = new URL( url );
                    URLConnection urlConnection2 = urlObject2.openConnection();
                    if( urlConnection2 instanceof HttpsURLConnection)
                    {
                        connection = (HttpsURLConnection) urlConnection2;
                    } else {
                        throw new IOException("URL is not an Http URL");
                    }

                    SSLContext sslContext2;
                    sslContext2 = SSLContext.getInstance( "TLS" );
                    sslContext2.init(null, null, null);
                    connection.setSSLSocketFactory( sslContext2.getSocketFactory() );
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(2000);
                    connection.setDoOutput( true );
                    connection.setRequestMethod( "POST" );
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("charset", "UTF-8");

                    if( !json.isEmpty() )
                    {
                        byte[] output = json.getBytes("UTF-8");
                        connection.setFixedLengthStreamingMode( json.length() );
                        OutputStream os = connection.getOutputStream();
                        os.write(output);
                        os.flush();
                        os.close();
                    }

                    if( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
                        connection.getResponseMessage();
                    // The response is handled as for the block request. A body starting with
                    // neither { nor [{ becomes the error text.
                    es = connection.getErrorStream();
                    if( es == null )
                    {
                        error = "";
                        resJson = new StringBuilder( HttpPostRequest.readStream( connection.getInputStream() ) );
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
                    // A FAILURE result makes error non-empty, which wins over the flag below and
                    // goes to onError.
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

                    boolean isWaitingFlag = false;
                    // VALUE
                    find = resJson.indexOf( "VALUE" );
                    // Any VALUE other than "0", e.g. "1", counts as set. A missing VALUE leaves
                    // false.
                    if( find > -1 )
                    {
                        findEnd = resJson.indexOf( "\"", find + 8 );
                        isWaitingFlag = !"0".equals( resJson.substring( find + 8, findEnd ) );
                    }
                    if( !error.isEmpty() )
                    {
                        LogUtil.logMessage( ConnectionRequestBase.class.getSimpleName() + " : " + error );
                        // Called directly on this worker thread, not posted to the UI thread.
                        geoResult.callback.onError( ConnectionRequestBase.class.getSimpleName(), error );
                    }
                    else
                    {
                        if( isWaitingFlag )
                        {
                            final ResultCallback resultCallback = (ResultCallback)geoResult.callback;
                            // With the flag set, only step 2 is reported.
                            resultCallback.activity.runOnUiThread( new StepTask( resultCallback, 2 ) );
                        }
                        else
                        {
                            // no block data: deliver empty image and hash
                            final ResultCallback resultCallback = (ResultCallback)geoResult.callback;
                            final Activity activity = resultCallback.activity;
                            activity.runOnUiThread( new StepTask( resultCallback, 0 ) );
                            // data is always null here, since this branch runs only when no Data
                            // was found.
                            activity.runOnUiThread( new DataRunnable( resultCallback, data, new byte[ 0 ], new byte[ 0 ], 2 ) );
                        }
                    }
                }
            }
            catch( Exception ex )
            {
                // Any failure inside the try is reported once through onError, with the
                // exception's simple class name and message. That includes bad offsets, a
                // non-HTTPS URL, timeouts and a wrong callback type. The message may be null.
                LogUtil.logException( ex );
                ex.printStackTrace();
                geoResult.callback.onError( ex.getClass().getSimpleName(), ex.getMessage() );
            }
        }
        else if( request.action.equals( waitCheckingAction ) )
        {
            LogUtil.logMessage( "ThreadPhpServer.requestWaitChecking()" );

            // every step of this action fails
            try
            {
                throw new NullPointerException();
            }
            catch( Exception ex )
            {
                LogUtil.logException( ex );
                ex.printStackTrace();
                // This exception leaves the method only after the finally block runs. The
                // exception thrown inside the finally is caught and printed there, so it does not
                // replace this one.
                throw new NullPointerException();
            }
            finally
            {
                try
                {
                    throw new NullPointerException();
                }
                catch( Exception ex )
                {
                    ex.printStackTrace();
                }
            }
        }
        else if( request.action.equals( setWaitingFlagAction ) )
        {
            // The cast is outside the try, so a request of another type is only logged by run,
            // with no onError.
            final GeoResult geoResult = (GeoResult)request;
            LogUtil.logMessage(
                     "requestSetWaitingFlag host = " + host + ", "
                     + "MCU_ID" + " = " + geoResult.mcu.mcuId );

            try
            {
                // first set the requested flag
                HttpPostRequest calling = new ProcessFlagRequest( host, geoResult.mcu, geoResult.latitude, geoResult.longitude );
                // A non-empty responseText counts as an error and ends the sequence. The second
                // call is made only after the first returned empty text.
                if( !calling.responseText.isEmpty() )
                {
                    geoResult.callback.onError( ProcessFlagRequest.class.getSimpleName(), calling.responseText );
                }
                else
                {
                    // then confirm
                    calling = new ProcessFlagRequest( host, geoResult.mcu );
                    // The confirming call passes no coordinates.
                    if( !calling.responseText.isEmpty() )
                    {
                        geoResult.callback.onError( ProcessFlagRequest.class.getSimpleName(), calling.responseText );
                    }
                    else
                    {
                        // The callback must be a StatusCallback here. UiStep 10 is posted only
                        // when both calls returned empty text.
                        final StatusCallback statusCallback = (StatusCallback)geoResult.callback;
                        statusCallback.activity.runOnUiThread( new androidx.activity.UiStep( 10, statusCallback ) );
                    }
                }
            }
            catch( Exception ex )
            {
                LogUtil.logException( ex );
                ex.printStackTrace();
                geoResult.callback.onError( ex.getClass().getSimpleName(), ex.getMessage() );
            }
        }
        else
            LogUtil.logMessage( "Unknown action : " + request.action );
    }
}
