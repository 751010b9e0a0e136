/*
 * Requests a rendered snapshot image for an invite: the constructor captures the base URL, access
 * token, invite id, query params and optional style, and onPreProcess builds the request URL, sets
 * authorization, serializes the style into the body and then runs DownloadImageJob's own
 * pre-processing.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

class CreateSnapshotJob extends DownloadImageJob
{
    public CreateSnapshotJob(GBrirotoPrivate briroto,
                             GImagePrivate image,
                             String id,
                             GPrimitive params,
                             GPrimitive style)
    {
        _briroto = briroto;
        _image = image;
        _contentType = Helpers.staticString("application/json");
        _baseUrl = _briroto.getBaseUrl();
        GServerPost post = briroto.getServerPost();
        _ssl = true; // the current GServerPost always posts over https
        _accessToken = post.getAccessToken();
        _invite = id;
        _params = params;
        _style = style;
    }

    //--------------------------------------------------------------------------
    // DownloadImageJob Interface
    //--------------------------------------------------------------------------

    public void onPreProcess()
    {
        StringBuilder url = new StringBuilder(1024);

        // Main server address
        url.append((_ssl) ? StaticConfig.HTTPS() : StaticConfig.HTTP());
        url.append(StaticConfig.SNAPSHOT_BASE_URL());
        url.append(StaticConfig.BASE_URL_SUFFIX());

        url.append("invites/");
        url.append(_invite);
        url.append("/snapshot");

        // Params
        url.append("?src=");
        // The src parameter carries the URL-encoded base URL, so each later parameter begins with
        // '&'.
        url.append(Helpers.urlEncode(_baseUrl));
        Enumeration<String> iter = _params.getKeys();
        for (; iter.hasMoreElements();)
        {
            String key = iter.nextElement();
            GPrimitive value = _params.get(key);

            // Append each parameter by its type
            url.append('&');
            url.append(key);
            url.append('=');
            switch (value.type())
            {
                case 32:
                    url.append(Helpers.urlEncode(value.getString()));
                    break;

                case 16:
                    url.append(value.getBool() ? "true" : "false");
                    break;

                case 8:
                    url.append(value.getLong());
                    break;

                case 4:
                    url.append(value.getDouble());
                    break;

                // Other types get no value
                default:
                    break;
            }
        }

        _url = url.toString();

        // Single-server auth
        setAuthorization(_accessToken);

        // Serialize for current style setting
        if (_style != null)
        {
            // With no style, _body is left untouched.
            _body = JsonSerializer.toString(_style);
        }

        // Called last so the URL, authorization and body are all set before the base
        // pre-processing runs.
        super.onPreProcess();
    }

    private String _baseUrl;
    private boolean _ssl;
    private String _accessToken;
    private String _invite;
    private GPrimitive _params;
    private GPrimitive _style;
}
