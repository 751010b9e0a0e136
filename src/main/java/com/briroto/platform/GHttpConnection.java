/*
 * Wraps HttpURLConnection for HTTP and HTTPS requests. Create opens the connection object. Callers
 * then set the method and headers, may write a body through OpenOutputStream, and read the status,
 * headers and body; the first read sends the request, and Close disconnects. Request settings must
 * come before any response read, because HttpURLConnection rejects them once connected. Most
 * failures are logged and returned as null or 0.
 */
package com.briroto.platform;

import com.briroto.platform.common.Helpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class GHttpConnection
{
    public static final int GET                 = 0;
    public static final int POST                = 1;
    public static final int HTTP_OK             = HttpURLConnection.HTTP_OK;
    public static final int HTTP_CREATED        = HttpURLConnection.HTTP_CREATED;

    private HttpURLConnection                           m_oHttpURLConnection    = null;

    /**
     * Returns null when the URL is malformed or the connection cannot be opened, so callers must
     * check the result; the connect timeout is 45000 ms.
     */
    public static GHttpConnection Create(String strUrl)
    {
        GHttpConnection oHttpConnection = null;

        try
        {
            URL oUrl = new URL(strUrl);
            HttpURLConnection oHttpURLConnection = (HttpURLConnection)oUrl.openConnection();
            oHttpURLConnection.setConnectTimeout(45000);

            // Installs the Apache browser-compatible host-name rules on this connection only.
            if (oUrl.getProtocol().equalsIgnoreCase("https"))
            {
                HttpsURLConnection oHttpsURLConnection = (HttpsURLConnection)oHttpURLConnection;
                oHttpsURLConnection.setHostnameVerifier(new BrowserCompatHostnameVerifier());
            }

            oHttpURLConnection.setAllowUserInteraction(false);
            oHttpConnection = new GHttpConnection();
            oHttpConnection.m_oHttpURLConnection = oHttpURLConnection;
        }
        catch (Exception ex)
        {
            Helpers.Log(ex);
        }

        return oHttpConnection;
    }

    /**
     * Only sets doOutput: HttpURLConnection sends a POST once output is enabled and the body
     * stream is opened. Any other value changes nothing.
     */
    public void SetRequestMethod(int nMethod)
    {
        if (GET == nMethod)
        {
            m_oHttpURLConnection.setDoOutput(false);
        }
        else if (POST == nMethod)
        {
            m_oHttpURLConnection.setDoOutput(true);
        }
    }

    public void SetRequestProperty(String strField, String strValue)
    {
        m_oHttpURLConnection.setRequestProperty(strField, strValue);
    }

    public String GetHeaderField(String strField)
    {
        String strValue = null;

        try
        {
            strValue = m_oHttpURLConnection.getHeaderField(strField);
        }
        catch (Exception ex)
        {
            Helpers.Log(ex);
        }

        return strValue;
    }

    /**
     * The fallback reads the first space-separated token of the status header as the code. The
     * result is 0 when that header is absent or empty.
     */
    public int GetResponseCode()
    {
        int nResponseCode = 0;

        try
        {
            nResponseCode = m_oHttpURLConnection.getResponseCode();
        }
        catch (Exception ex)
        {
            try
            {
                String strStatus = m_oHttpURLConnection.getHeaderField("status");
                // Example: "400 Bad Request"
                if (!Helpers.IsEmpty(strStatus))
                {
                    Vector vecParts = Helpers.StrSplit(strStatus, ' ');
                    nResponseCode = Helpers.ParseInt((String)vecParts.elementAt(0));
                }
            }
            catch (Exception ex2)
            {
                Helpers.Log(ex2);
            }
        }

        return nResponseCode;
    }

    public int GetContentLength()
    {
        // HttpURLConnection returns -1 when the length is unknown.
        return m_oHttpURLConnection.getContentLength();
    }

    public long GetDate()
    {
        // Milliseconds since the epoch from the Date header, or 0 when it is missing or cannot be
        // parsed.
        return m_oHttpURLConnection.getHeaderFieldDate("Date", 0);
    }

    public InputStream OpenInputStream()
    {
        InputStream oStream = null;

        try
        {
            oStream = m_oHttpURLConnection.getInputStream();
        }
        catch (Exception ex)
        {
            Helpers.Log(ex);
        }

        // getInputStream throws for error statuses such as 404, so the error stream is tried to
        // let callers read the error body. It can still be null, for example when there is no
        // body.
        if (null == oStream)
        {
            Helpers.Log("Failed to get input stream.  Attempting to get error stream.");

            try
            {
                oStream = m_oHttpURLConnection.getErrorStream();
                Helpers.Log("Error stream: " + (null == oStream ? "null" : "not null"));
            }
            catch (Exception ex)
            {
                Helpers.Log(ex);
            }
        }

        return oStream;
    }

    public OutputStream OpenOutputStream()
    {
        OutputStream oOutputStream = null;

        try
        {
            oOutputStream = m_oHttpURLConnection.getOutputStream();
        }
        catch (Exception ex)
        {
            Helpers.Log(ex);
        }

        return oOutputStream;
    }

    public void Close()
    {
        // Disconnects and sets the field to null, so any later call on this object, including
        // Close, throws NullPointerException.
        m_oHttpURLConnection.disconnect();
        m_oHttpURLConnection = null;
    }
}
