/*
 * Signs an HTTP request with OAuth 1.0 HMAC-SHA1 and configures the inherited _httpConnection with
 * it. SendOAuthRequest stores the request details, then onPreProcess merges the caller's
 * parameters with six oauth_ parameters, sorts them, builds the signature base string and signs it
 * with the encoded secrets. In header mode the oauth values travel in an Authorization header and
 * only the caller's parameters form the payload; otherwise the signature is appended to the full
 * parameter string. GET carries the payload as the URL query, POST as a form-encoded body.
 */
package com.briroto.android.briroto.social;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.NameValue;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.HttpJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class OAuthJob extends HttpJob
{
	protected GBriroto _briroto;
	
	private boolean		_post;
	private boolean		_useAuthHeader;
	private String		_url;
	private String		_consumerKey;
	private String		_consumerSecret;
	private String		_token;
	private String		_tokenSecret;
	private List<NameValue>	_paramsQuery;

	/**
	 * Only stores the arguments; call before onPreProcess, which reads _briroto.
	 */
	public void SendOAuthRequest(GBriroto briroto, boolean post, boolean useAuthHeader, String url, String consumerKey, String consumerSecret, String token, String tokenSecret, List<NameValue> paramsQuery)
	{
		_briroto = briroto;
		_post = post;
		_useAuthHeader = useAuthHeader;
		_url = url;
		_consumerKey = consumerKey;
		_consumerSecret = consumerSecret;
		_token = token;
		_tokenSecret = tokenSecret;
		_paramsQuery = paramsQuery;
	}

	@Override
	public void onPreProcess()
	{
		StringBuffer queryString = new StringBuffer();
		
		// Sized for the caller's parameters plus the six oauth_ entries added below.
		ArrayList<NameValue> paramsAll = new ArrayList<NameValue>((_paramsQuery == null ? 0 : _paramsQuery.size()) + 6);
		if (null != _paramsQuery)
		{
			paramsAll.addAll(_paramsQuery);
			for (NameValue nv : _paramsQuery)
			{
				// The separate query string is only needed in header mode; in the other mode the
				// signed parameter string itself becomes the payload.
				if (_useAuthHeader)
				{
					if (queryString.length() > 0)
					{
						queryString.append('&');
					}
					queryString.append(OAuthEncode(Helpers.safeStr(nv._name)));
					queryString.append('=');
					queryString.append(OAuthEncode(Helpers.safeStr(nv._value)));
				}
			}
		}

		Random random = new Random();
		// nextInt(MAX_VALUE) yields 0 to MAX_VALUE-1, so the nonce is digits only and needs no
		// encoding in the header.
		String nonce = Integer.toString(random.nextInt(Integer.MAX_VALUE));
		// Treats getTime as milliseconds and truncates to seconds, e.g. 12999 becomes "12".
		String timestamp = Long.toString(_briroto.getTime() / 1000L);

		paramsAll.add(new NameValue("oauth_consumer_key", _consumerKey));
		paramsAll.add(new NameValue("oauth_nonce", nonce));
		paramsAll.add(new NameValue("oauth_signature_method", "HMAC-SHA1"));
		paramsAll.add(new NameValue("oauth_timestamp", timestamp));
		paramsAll.add(new NameValue("oauth_token", _token));
		paramsAll.add(new NameValue("oauth_version", "1.0"));

		// The comparator fixes the order of the signature base; the server must rebuild the same
		// order for the signature to match.
		Collections.sort(paramsAll, NameValue._comparator);

		StringBuffer signatureBase = new StringBuffer();
		// Pairs are encoded here and the joined string is encoded again below, so a value "a b"
		// becomes a%20b here and a%2520b in the signed text.
		for (NameValue nv : paramsAll)
		{
			if (signatureBase.length() > 0)
			{
				signatureBase.append('&');
			}
			signatureBase.append(OAuthEncode(Helpers.safeStr(nv._name)));
			signatureBase.append('=');
			signatureBase.append(OAuthEncode(Helpers.safeStr(nv._value)));
	    }

		StringBuilder sb = new StringBuilder();
		sb.append(_post ? "POST" : "GET");
		sb.append('&');
		sb.append(OAuthEncode(_url));
		sb.append('&');
		sb.append(OAuthEncode(signatureBase.toString()));
		
		String consumerSecretEnc = OAuthEncode(Helpers.safeStr(_consumerSecret));
		String tokenSecretEnc = OAuthEncode(Helpers.safeStr(_tokenSecret));
		// Key is encoded consumer secret, '&', encoded token secret; an empty token secret leaves
		// a trailing '&', e.g. "cs&".
		String signature = Helpers.calculateHMACSHA1(sb.toString(), consumerSecretEnc + "&" + tokenSecretEnc);
		
		String authHeader = null;
		String postData;
		if (_useAuthHeader)
		{
			// Nonce and timestamp are digits only and go in unencoded; key, token and signature
			// pass through OAuthEncode.
			StringBuilder sbAuth = new StringBuilder("OAuth ");
			sbAuth.append("oauth_nonce=\"");
			sbAuth.append(nonce);
			sbAuth.append("\", oauth_signature_method=\"");
			sbAuth.append("HMAC-SHA1");
			sbAuth.append("\", oauth_timestamp=\"");
			sbAuth.append(timestamp);
			sbAuth.append("\", oauth_consumer_key=\"");
			sbAuth.append(OAuthEncode(Helpers.safeStr(_consumerKey)));
			sbAuth.append("\", oauth_token=\"");
			sbAuth.append(OAuthEncode(Helpers.safeStr(_token)));
			sbAuth.append("\", oauth_signature=\"");
			sbAuth.append(OAuthEncode(signature));
			sbAuth.append("\", oauth_version=\"1.0\"");
			authHeader = sbAuth.toString();
			postData = queryString.toString();
		}
		else
		{
			// The signature goes after the sorted pairs rather than into their order, and this
			// payload carries every oauth_ parameter with the caller's.
			signatureBase.append("&oauth_signature=");
			signatureBase.append(OAuthEncode(signature));
			postData = signatureBase.toString();
		}

        StringBuilder fullUrl = new StringBuilder();
        fullUrl.append(_url);
		// An empty payload adds no '?'; for POST the URL stays bare and the payload becomes the
		// body below.
		if( !_post && !Helpers.isEmpty(postData) )
		{
			fullUrl.append("?");
			fullUrl.append(postData);
		}

        _httpConnection.setUrl(fullUrl.toString());
		if (!Helpers.isEmpty(authHeader))
		{
			_httpConnection.setRequestHeader("Authorization", authHeader);
		}

		if (_post)
		{
			_httpConnection.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");

            try
            {
                // The payload is ASCII after OAuthEncode, so the byte count passed equals its
                // character count.
                byte[] encoded = postData.getBytes("UTF-8");
                // request method 2: POST
                _httpConnection.setRequestMethod(2);
                _httpConnection.setRequestData(encoded, encoded.length);
            }
            catch (Throwable e)
			{
				// Only logged; onPreProcess still returns normally with the URL and headers
				// already set.
				Debug.ex(e, false);
			}
		}
	}

	/**
	 * Letters, digits and - . _ ~ pass through; every other UTF-8 byte becomes %XX with uppercase
	 * hex, e.g. space to %20 and é to %C3%A9.
	 */
	public static String OAuthEncode(String s)
	{
		if (Helpers.isEmpty(s))
		{
			return "";
		}

		StringBuffer sb = new StringBuffer(s.length());
        try
        {
            byte[] utf8Bytes = s.getBytes("UTF-8");
            for (int i = 0; i < utf8Bytes.length; i++)
            {
                // Masking maps the signed byte to 0-255, e.g. -61 to 195 (hex C3).
                int b = utf8Bytes[i] & 0xff;
                if ((b >= 'A' && b <= 'Z')
                        || (b >= 'a' && b <= 'z')
                        || (b >= '0' && b <= '9')
                        || b == '-'
                        || b == '.'
                        || b == '_'
                        || b == '~')
                {
                    sb.append((char)b);
                }
                else
                {
                    sb.append('%');
                    String hex = Integer.toString(b, 16).toUpperCase();
                    // Pads single-digit hex, e.g. newline 0x0A gives "A" and is written %0A.
                    if (hex.length() < 2)
                    {
                        sb.append('0');
                    }
                    sb.append(hex);
                }
            }
        }
        catch (Throwable e)
        {
            Debug.ex(e, false);
        }
		return sb.toString();
	}
}
