package com.briroto.platform.common;

import com.briroto.platform.GComparator;
import com.briroto.platform.GHttpConnection;
import com.briroto.platform.GVector;
import com.briroto.platform.Platform;

import java.security.SecureRandom;
import java.util.Enumeration;

/**
 * Class OAuthJob builds and signs an OAuth 1.0 (HMAC-SHA1) POST request.
 */
public class OAuthJob extends HttpJob
{
    /**
     * Set only by SendOAuthRequest in header mode; otherwise it stays null and no Authorization
     * header is sent.
     */
    private String  m_strAuthorizationHeader;

    public OAuthJob()
    {
        m_strAuthorizationHeader = null;
    }
    
    /**
     * Send an OAuth request.

     * @param fUseAuthHeader     If TRUE, make the request using an authorization header, otherwise
     *                                     make it using regular authorization parameters in the POST data.
     * @param strUrl               Url string to use.
     * @param strConsumerKey       Consumer key string to use.
     * @param strConsumerSecret    Consumer secret string to use.
     * @param strToken             Token string to use.
     * @param strTokenSecret       Token secret string use.
     * @param listNameValues       List of additional parameters values to use.
     */
    public void SendOAuthRequest(final boolean fUseAuthHeader, final String strUrl, final String strConsumerKey, final String strConsumerSecret, final String strToken, final String strTokenSecret, final GVector listNameValues)
    {
        StringBuffer strbufPost = new StringBuffer();
        GVector listParams = new GVector();

        // Build extra parameters list
        if ( null != listNameValues )
        {
            for ( Enumeration iter = listNameValues.elements(); iter.hasMoreElements(); )
            {
                NameValueNode oCur = (NameValueNode)iter.nextElement();
                // The caller's parameters are always part of the signature, whichever mode carries
                // them.
                listParams.addElement(oCur);
                
                // In header mode the body holds only the caller's parameters, because the oauth_*
                // values travel in the header.
                if ( fUseAuthHeader )
                {
                    // Add to POST data
                    if ( strbufPost.length() > 0 )
                        strbufPost.append('&');
                    strbufPost.append(OAuthEncode(Helpers.SafeStr(oCur.m_strName)));
                    strbufPost.append('=');
                    strbufPost.append(OAuthEncode(Helpers.SafeStr(oCur.m_strValue)));
                }
            }
        }

        // Generate a nonce and timestamp
        String strNonce = Integer.toString(new SecureRandom().nextInt(Integer.MAX_VALUE));
        // The timestamp is in whole seconds, e.g. 12,345,678 ms gives "12345". The nonce above
        // lies in 0 to Integer.MAX_VALUE - 1.
        String strTimestamp = Long.toString(CorrectedTime.GetTime() / 1000L);

        // Add OAuth values to signature parameters
        listParams.addElement(new NameValueNode("oauth_consumer_key", strConsumerKey));
        listParams.addElement(new NameValueNode("oauth_nonce", strNonce));
        listParams.addElement(new NameValueNode("oauth_signature_method", "HMAC-SHA1"));
        listParams.addElement(new NameValueNode("oauth_timestamp", strTimestamp));
        listParams.addElement(new NameValueNode("oauth_token", strToken));
        listParams.addElement(new NameValueNode("oauth_version", "1.0"));

        // Sort list and serialize
        listParams.Sort(new CompareNameValueNodes());
        StringBuffer strbufParams = new StringBuffer();
        for ( Enumeration iter = listParams.elements(); iter.hasMoreElements(); )
        {
            NameValueNode oCur = (NameValueNode)iter.nextElement();
            if ( strbufParams.length() > 0 )
                strbufParams.append('&');
            // Names and values are encoded here, and the joined string is encoded again for the
            // base string, as OAuth 1.0 requires.
            strbufParams.append(OAuthEncode(Helpers.SafeStr(oCur.m_strName)));
            strbufParams.append('=');
            strbufParams.append(OAuthEncode(Helpers.SafeStr(oCur.m_strValue)));
        }

        // Build the signature base string and signing key
        String strSig = "POST&" + OAuthEncode(strUrl) + "&" + OAuthEncode(strbufParams.toString());
        // The '&' is kept even when the token secret is empty, e.g. consumer secret "abc" with no
        // token gives "abc&".
        String strKey = OAuthEncode(Helpers.SafeStr(strConsumerSecret)) + '&' + OAuthEncode(Helpers.SafeStr(strTokenSecret));

        // HMAC-SHA1 of the base string with the key above; the nonce and timestamp used later must
        // be the ones signed here.
        String strHMAC = Platform.CalculateHMACSHA1(strSig, strKey);

        m_strUrl = strUrl;
        String strPost;
        // Header mode repeats the signed oauth_* values inside the header; any value that differs
        // from the signed one breaks verification.
        if ( fUseAuthHeader )
        {
            // Create oauth authorization header
            m_strAuthorizationHeader =
                "OAuth oauth_nonce=\"" + strNonce + "\", " +
                "oauth_signature_method=\"HMAC-SHA1\", " +
                "oauth_timestamp=\"" + strTimestamp + "\", " +
                "oauth_consumer_key=\"" + OAuthEncode(Helpers.SafeStr(strConsumerKey)) + "\", " +
                "oauth_token=\"" + OAuthEncode(Helpers.SafeStr(strToken)) + "\", " +
                "oauth_signature=\"" + OAuthEncode(strHMAC) + "\", " +
                "oauth_version=\"1.0\"";

            // Empty when the caller passed no parameters.
            strPost = strbufPost.toString();
        }
        else
        {
            // Add signature as parameter
            strbufParams.append("&oauth_signature=" + OAuthEncode(strHMAC));

            // Body mode carries every signed parameter, with oauth_signature appended last; it is
            // not part of the signed set, so it sits outside the sort.
            strPost = strbufParams.toString();
        }

        Helpers.Log("Sig: " + strSig);
        Helpers.Log("HMAC: " + strHMAC);
        Helpers.Log("Url: " + m_strUrl);
        Helpers.Log("Header: " + Helpers.SafeStr(m_strAuthorizationHeader));
        
        // Attach the POST body
        try
        {
            // UTF-8 matches the byte encoding used by OAuthEncode. If this throws, the error is
            // logged and no post data is set.
            SetPostData(strPost.getBytes("UTF-8"));

        } catch ( Exception ex )
        {
            Helpers.Log(ex);
        }
    }

    /**
     * Nothing to prepare before the request.
     */
    public void PreProcess()
    {
    }

    /**
     * Add/update/modify default headers -- override this to add any additional headers.

     * @param oHttpConn  HTTP connection.
     */
    public void AddRequestHeaders( final GHttpConnection oHttpConn )
    {
        // Set the authorization header
        if ( ! Helpers.IsEmpty(m_strAuthorizationHeader) )
        {
            // Present only after a header-mode SendOAuthRequest.
            oHttpConn.SetRequestProperty("Authorization", m_strAuthorizationHeader);
        }
        
        // The form content type is set only for POST requests.
        if ( IsPost() )
        {
            // Set this as the content type
            oHttpConn.SetRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        
        // We should always close the connection
        oHttpConn.SetRequestProperty("Connection", "close");
    }
    
    /**
     * Encode an OAuth string as described in the OAuth protocol.

     * @param str  String to encode.
     *
     * @return Return an OAuth-encoded string.
     */
    public static String OAuthEncode( final String str )
    {
        // Null and empty input both encode to "".
        if ( Helpers.IsEmpty(str) )
        {
            return "";
        }
        else
        {
            // The capacity is only a starting size; each non-unreserved byte grows to three
            // characters.
            StringBuffer strbuf = new StringBuffer(str.length());
            try
            {
                byte [] abUTF8 = str.getBytes("UTF-8");
                for ( int nByte = 0; nByte < abUTF8.length; ++nByte )
                {
                    // Masking gives 0 to 255, so bytes of multi-byte UTF-8 characters do not turn
                    // negative and print as "-" hex.
                    int nChar = abUTF8[nByte] & 0xFF;
                    // Only the RFC 3986 unreserved set is left as is. Space becomes %20, not '+',
                    // and '*' is escaped too.
                    if ( ( nChar >= 0x41 && nChar <= 0x5A ) ||      // A - Z
                         ( nChar >= 0x61 && nChar <= 0x7A ) ||      // a - z
                         ( nChar >= 0x30 && nChar <= 0x39 ) ||      // 0 - 9
                         nChar == 0x2D ||                           // -
                         nChar == 0x2E ||                           // .
                         nChar == 0x5F ||                           // _
                         nChar == 0x7E )                            // ~
                    {
                        strbuf.append((char)nChar);
                    }
                    else
                    {
                        strbuf.append('%');
                        // Upper-case hex, padded to two digits: byte 0x0A gives "%0A", and 'é'
                        // (UTF-8 C3 A9) gives "%C3%A9".
                        String strChar = Integer.toString(nChar, 16).toUpperCase();
                        if ( strChar.length() < 2 )
                            strbuf.append('0');
                        strbuf.append(strChar);
                    }
                }
            }
            catch ( Exception e )
            {
            }
            return strbuf.toString();
        }
    }

    /**
     * Class CompareNameValueNodes knows how to compare to NameValueNode objects.
     */
    public static class CompareNameValueNodes implements GComparator
    {
        /**
         * Orders by name, then by value for equal names, which is the parameter order the
         * signature needs.
         */
        public int compare(Object o1, Object o2)
        {
            NameValueNode oNode1 = (NameValueNode)o1;
            NameValueNode oNode2 = (NameValueNode)o2;

            // Compare names first
            int nResult = Helpers.SafeStr(oNode1.m_strName).compareTo(Helpers.SafeStr(oNode2.m_strName));
            if ( 0 != nResult )
            {
                return nResult;
            }
            else
            {
                return Helpers.SafeStr(oNode1.m_strValue).compareTo(Helpers.SafeStr(oNode2.m_strValue));
            }
        }
    }
}
