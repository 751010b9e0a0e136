package com.briroto.android.hal;

import android.os.Looper;

import com.briroto.android.lib.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * Wraps one HttpURLConnection per instance. setUrl opens it, and until then every setter does
 * nothing and every getter returns null or 0. The response body is read at most once and then
 * cached.
 */
public class PlatformHttpConnection implements GHttpConnection
{
    /**
     *  Close connection.
     */
    @Override
    public void close()
    {
        if (null != _connection)
        {
            try
            {
                // When called on the main thread, disconnect on a worker thread instead.
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    // CloseTask disconnects, on a pool thread, the connection captured when it was
                    // created. The field is cleared here so that a later setUrl is not affected.
                    BrirotoThreadPool.instance().submit(new CloseTask());
                    _connection = null;
                    return;
                }
            }
            catch (Throwable ex)
            {
            }

            // Also reached when the looper check itself throws, so the disconnect then runs on the
            // calling thread.
            try
            {
                _connection.disconnect();
            }
            catch (Throwable ex)
            {
            }

            // Clearing the field makes later close calls do nothing and makes every getter return
            // null or 0.
            _connection = null;
        }
    }

    /**
     *  Establish connection.
     */
    @Override
    public void establish()
    {
        // Only sends the body. Opening the output stream or reading the response is what makes
        // HttpURLConnection connect.
        if (null != _connection)
        {

            DebugBase.logMemory(null);

            // Write data if we have any.
            if (_dataLength > 0)
            {
                OutputStream outputStream = null;

                try
                {
                    // Use fixed-length streaming for the request body.
                    if (null != _connection)
                    {
                        // This must be set before the output stream is opened. It makes the
                        // connection send exactly _dataLength bytes without buffering the whole
                        // body.
                        _connection.setFixedLengthStreamingMode(_dataLength);
                    }

                    // Get output stream.
                    outputStream = openOutputStream();

                    // If we have an output stream write current data buffer out.
                    if (null != outputStream)
                    {
                        outputStream.write(_requestData, 0, _dataLength);
                        outputStream.flush();
                    }
                }
                catch (Throwable ex)
                {
                    // Send failures are only logged, so the caller sees them only through the
                    // response calls.
                    Debug.ex(ex, false);
                }
                finally
                {
                    // Close stream if we have one.
                    if (null != outputStream)
                    {
                        try
                        {
                            outputStream.close();
                        }
                        catch (Throwable ex)
                        {
                            Debug.ex(ex, false);
                        }
                    }
                }
            }
        }
    }

    /**
     *  Get cookie.
     *
     *  @param  key     Key to lookup.
     *
     *  @return         Associated value (or null).
     */
    @Override
    public String getCookie(String key)
    {
        Helpers.logTODO(); // not implemented
        return null;
    }

    /**
     *  Returns response code.
     *
     *  @return     Response code.
     */
    @Override
    public int getResponseCode()
    {
        // Read response code.
        Throwable cause = null;
        try
        {
            if (null != _connection)
            {
                return _connection.getResponseCode();
            }
        }
        catch (Throwable ex)
        {
            cause = ex;

            try
            {
                // Fall back to the response code in the 'status' header.
                String header = _connection.getHeaderField("status");
                if (!Helpers.isEmpty(header))
                {
                    int code = Helpers.parseInt((String)Helpers.strSplit(header, ' ').elementAt(0));
                    if (code > 0)
                    {
                        return code;
                    }
                }
            }
            catch (Throwable ex2)
            {
                Debug.ex(ex2, false);
            }
        }

        // Log response code.
        if (null != cause)
        {
            // A missing authentication challenge is reported as unauthorized.
            if (cause.getClass().equals(IOException.class))
            {
                String message = cause.getMessage();
                if (Helpers.safeEquals(message, "Received authentication challenge is null"))
                {
                    return HttpURLConnection.HTTP_UNAUTHORIZED;
                }
            }

            Debug.log(Debug.WARNING, "BrirotoHttpConnection.getResponseCode() threw " + cause.getMessage());
        }

        // Return invalid code.
        return 0;
    }

    /**
     *  Returns response data.
     *
     *  @return     Response data.
     */
    @Override
    public byte[] getResponseData()
    {
        // readResponse runs at most once. After a failed or empty read, _responseData stays null
        // for every later call.
        if (!_responseRead)
        {
            readResponse();
        }
        return _responseData;
    }

    /**
     *  Returns response data length.
     *
     *  @return     Response data length.
     */
    @Override
    public int getResponseDataLength()
    {
        try
        {
            byte[] data = getResponseData();
            if (null != data)
            {
                return data.length;
            }

            // Reached only when no body was cached. getContentLength gives -1 when the header is
            // absent, so this method can return -1.
            if (null != _connection)
            {
                // Attempt to read actual content length.
                return _connection.getContentLength();
            }
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
        }

        // Unknown content length.
        return 0;
    }

    /**
     *  Returns response data as string.
     *
     *  @return     Response data.
     */
    @Override
    public String getResponseDataString()
    {
        // Check if cached.
        if (_responseString != null)
        {
            return _responseString;
        }

        // Convert bytes to string.
        byte[] data = getResponseData();
        if (null != data)
        {
            // Decodes with the platform default charset, while setRequestData(String) encodes
            // request bodies as UTF-8. A null body is never cached, so each call re-checks, but
            // readResponse is not retried.
            _responseString = new String(data);
            return _responseString;
        }
        return null;
    }

    /**
     *  Returns response header.
     *
     *  @param  key     Header to query.
     *
     *  @return         Value of queried header.
     */
    @Override
    public String getResponseHeader(String key)
    {
        try
        {
            if (null != _connection)
            {
                return _connection.getHeaderField(key);
            }
        }
        catch (Throwable ex)
        {
        }

        return null;
    }

    /**
     *  Returns request URL.
     *
     *  @return     Request URL.
     */
    @Override
    public String getUrl()
    {
        return _url;
    }

    /**
     *  Returns input stream.
     *
     *  @return  Input stream.
     */
    private InputStream openInputStream()
    {
        InputStream inputStream = null;

        if (null != _connection)
        {
            // Grab the input stream.
            try
            {
                // HttpURLConnection throws here for HTTP error statuses. The error stream then
                // carries the error body.
                inputStream = _connection.getInputStream();
            }
            catch (Throwable ex)
            {
                Debug.ex(ex, false);
            }

            // If we don't have an input stream yet try to get the error stream.
            if (null == inputStream)
            {
                Debug.log(Debug.WARNING, "Failed to get input stream.  Attempting to get error stream.");

                try
                {
                    inputStream = _connection.getErrorStream();

                    Debug.log(Debug.WARNING, ( null != inputStream ) ? "Error stream: not null" : "Error stream: null");
                }
                catch (Throwable ex)
                {
                    Debug.ex(ex, false);
                }
            }

            // Check if the content is gzipped.
            try
            {
                // Applies to whichever stream was obtained. If the stream is null or the gzip
                // header can't be read, the constructor throws before the assignment, so the
                // unwrapped stream (or null) is returned.
                String header = _connection.getHeaderField("Content-Encoding");
                if (!Helpers.isEmpty(header) && header.equalsIgnoreCase("gzip"))
                {
                    // Replace the existing stream with a GZIP stream.
                    inputStream = new GZIPInputStream(inputStream);
                }
            }
            catch (Throwable ex)
            {
                Debug.ex(ex, false);
            }
        }

        return inputStream;
    }

    /**
     *  Returns output stream.
     *
     *  @return  Output stream.
     */
    private OutputStream openOutputStream()
    {
        if (null != _connection)
        {
            try
            {
                // Fails unless doOutput was enabled, which setRequestMethod does only for POST and
                // PUT. Null is returned in that case.
                return _connection.getOutputStream();
            }
            catch (Throwable ex)
            {
                Debug.ex(ex, false);
            }
        }
        return null;
    }

    /**
     *  Reads and caches response. Note: depending on the headers received this may read
     *  and return either the success stream or the error stream.
     *
     *  @return     True if successful.
     */
    private boolean readResponse()
    {
        // Must have a connection.
        if (null == _connection || _responseRead)
        {
            return false;
        }
        // Set before any reading so that an exception or an empty body still blocks later retries.
        _responseRead = true;

        InputStream data = null;

        try
        {
            // Alloc default stream buffer attributes.
            int      bytesRead  = 0;
            int      maxBytes   = 512;
            int      bufferSize = 1024;

            // Attempt to read actual content length.
            int contentLength = _connection.getContentLength();

            Debug.log(Debug.INFO, "Response content-length: " + contentLength);

            // If we have no content skip the bulk of the work.
            if (0 == contentLength)
            {
                return true;
            }

            // See if we can get an input stream.
            data = openInputStream();
            if (null != data)
            {
                // Try read entire response.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                // Alloc stream buffer.
                if (contentLength > maxBytes)
                {
                    // Lengths up to 512 keep 1024, and so does -1. Above that the size is twice
                    // the length, capped at 8192. For example, 600 gives 1200 and 5000 gives 8192.
                    bufferSize = Math.min(8192, contentLength * 2);
                }

                // Slurp up stream contents.
                byte[]  buffer = new byte[bufferSize];
                // Stops only at end of stream (-1). A zero-byte read appends nothing and loops
                // again.
                while ((bytesRead = data.read(buffer, 0, bufferSize)) >= 0)
                {
                    outputStream.write(buffer, 0, bytesRead);
                }

                // Cache response data.
                Debug.log(Debug.INFO, "Response bytes read: " + outputStream.size());

                _responseData = outputStream.toByteArray();
                return true;
            }
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
        }
        finally
        {
            // Close stream
            if (null != data)
            {
                try
                {
                    data.close();
                }
                catch (Throwable ex)
                {
                    Debug.ex(ex, false);
                }
            }
        }

        // Done.
        return false;
    }

    /**
     *  Returns request type.
     *
     *  @return     Type of request.
     */
    @Override
    public int methodType()
    {
        return _method;
    }

    /**
     *  Set connection timeout
     *
     *  @param  timeout     Connection timeout
     */
    @Override
    public void setConnectTimeout(int timeout)
    {
        try
        {
            if (null != _connection)
            {
                _connection.setConnectTimeout(timeout);
            }
        }
        catch (Throwable ex)
        {
        }
    }

    /**
     *  Set cookie.
     *
     *  @param  key     Key to save.
     *  @param  value   Associated value.
     */
    @Override
    public void setCookie(String key, String value)
    {
        Helpers.logTODO(); // not implemented
    }

    /**
     *  Set whether or not HTTP redirects (requests with response code 3xx) should be automatically followed by this class. True by default.
     *
     *  @param  follow  True to follow redirects.
     */
    @Override
    public void setFollowRedirects(boolean follow)
    {
        try
        {
            if (null != _connection)
            {
                _connection.setInstanceFollowRedirects(follow);
            }
        }
        catch (Throwable ex)
        {
        }
    }

    /**
     *  Set read timeout
    *
     *  @param  timeout     Read timeout
     */
    @Override
    public void setReadTimeout(int timeout)
    {
        try
        {
            if (null != _connection)
            {
                _connection.setReadTimeout(timeout);
            }
        }
        catch (Throwable ex)
        {
        }
    }

    /**
     *  Set request data.
     *
     *  @param  data    String data.
     */
    @Override
    public void setRequestData(String data)
    {
        // Cleared first so that a failed encoding leaves no stale body from an earlier call.
        _requestData = null;
        _dataLength = 0;

        try
        {
            if (null != data)
            {
                _requestData = data.getBytes("UTF-8");
                _dataLength = _requestData.length;
            }
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
        }
    }

    /**
     *  Sets request header value. Multiple values are supported by comma delimitting them.
     *
     *  @param  key     Header to set.
     *  @param  value   Values to set.
     */
    @Override
    public void setRequestHeader(String key, String value)
    {
        try
        {
            if (null != _connection)
            {
                _connection.setRequestProperty(key, value);
            }
        }
        catch (Throwable ex)
        {
        }
    }

    /**
     *  Sets request method.
     *
     *  @param  method  Method type.
     */
    @Override
    public void setRequestMethod(int method)
    {
        try
        {
            // Must have a connection.
            if (null == _connection)
            {
                // Calling before setUrl leaves _method unchanged and configures nothing.
                return;
            }

            // Cache method.
            _method = method;

            // Always do input
            _connection.setDoInput(true);

            // If we're doing a POST we need to do output as well.
            if (2 == method)
            {
                _connection.setDoOutput(true);
                _connection.setRequestMethod("POST");
            }
            else if (3 == method)
            {
                _connection.setDoOutput(true);
                _connection.setRequestMethod("PUT");
            }
            else if (4 == method)
            {
                _connection.setDoOutput(false);
                _connection.setRequestMethod("DELETE");
            }
            else
            {
                _connection.setDoOutput(false);
                _connection.setRequestMethod("GET");
            }
        }
        catch (Throwable ex)
        {
        }
    }

    /**
     *  Set request URL.
     *
     *  @param  url     Request URL.
     */
    @Override
    public void setUrl(String url)
    {
        try
        {
            Debug.log(Debug.INFO, "URL: \"" + url + "\"");

            // Without connectivity, any previous _connection and _url are kept unchanged.
            if (!ConnectivityChecker.isConnected())
            {
                Debug.log(Debug.INFO, "[BrirotoHttpConnection.setUrl] Not connected");
                return;
            }

            URL urlObject = new URL(url);

            // openConnection does not yet contact the server. Each call replaces the field with a
            // new connection.
            _connection = (HttpURLConnection)urlObject.openConnection();
            if (_connection != null)
            {
                applyHostnameVerifier(urlObject, _connection);
            }

            _url = url;
        }
        catch (Throwable ex)
        {
            // _url keeps its previous value on failure.
            _connection = null;
        }

        if (null == _connection)
        {
            Debug.log(Debug.ERROR, "Failed to open URL: \"" + url + "\"");
        }
    }

    /**
     *  Set request data.
     *
     *  @param  data    Binary data.
     *  @param  length  Length of data in bytes.
     */
    @Override
    public void setRequestData(byte[] data, int length)
    {
        // Stores the caller's array without copying it. Only the first length bytes are sent, and
        // a length of 0 or less sends no body.
        _requestData = data;
        _dataLength = length;
    }

    /**
     *  Applies the compat hostname verifier for URLs containing the http secure protocol.
     *
     *  @param  url         URL for the connection.
     *  @param  connection  The already opened HttpURLConnection.
     */
    public static void applyHostnameVerifier(URL url, HttpURLConnection connection)
    {
        if (url.getProtocol().equalsIgnoreCase("https") == true)
        {
            // This cast holds because https URLs open as HttpsURLConnection.
            HttpsURLConnection secureConnection = (HttpsURLConnection)connection;
            secureConnection.setHostnameVerifier(new BrowserCompatHostnameVerifier());
        }
    }

    /**
     * Disconnects, on a pool thread, the connection that was set when the task was created.
     */
    private class CloseTask implements Runnable
    {
        private final HttpURLConnection _target = _connection;
        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            try
            {
                _target.disconnect();
            }
            catch (Throwable ex)
            {
            }
        }
    }

    private HttpURLConnection       _connection = null;
    private String                  _url = null;
    /**
     * 1 takes the GET branch of setRequestMethod.
     */
    private int                     _method = 1;
    private byte[]                  _responseData = null;
    private String                  _responseString = null;
    private byte[]                  _requestData;
    private int                     _dataLength;
    private boolean                 _responseRead;
}
