/*
 * Sends a PUT with a card's metadata and, on success, passes the server's new version back to the
 * metadata object. The constructor reads the card id, URL suffix, version and raw data once.
 * url(), post() and headers() build the request from those values, and the version is sent as an
 * If-Match header. process(GPrimitive) checks the response code and headers and then calls
 * committedToServer with the returned Etag and the version that was sent.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class UpdateCardMetadata extends CardApiEndpoint
{
    public UpdateCardMetadata(GBrirotoPrivate briroto, GCardMetadataPrivate metadata)
    {
        _cardManager    = (GCardManagerPrivate) briroto.getCardManager();
        _metadata       = metadata;
        _cardId         = metadata.getCardId();
        _baseUrlSuffix  = metadata.getUpdateUrlSuffix();
        _version        = metadata.getVersion();
        _rawData        = metadata.get();
    }

    @Override
    public boolean url(StringBuilder buff)
    {
        buff.append("cards/");
        buff.append(_cardId);
        // An empty suffix gives cards/<id>/metadata, and a suffix S gives cards/<id>S/metadata, so
        // S must supply its own leading slash.
        if (!Helpers.isEmpty(_baseUrlSuffix))
        {
            buff.append(_baseUrlSuffix);
        }
        buff.append("/metadata");
        return false;
    }

    @Override
    public int methodType()
    {
        return BaseApiRequest.METHOD_PUT;
    }

    @Override
    public String post()
    {
        String postData;

        // Empty metadata is sent as the literal "{}" without going through the serializer.
        if (0 == _rawData.size())
        {
            postData = Helpers.staticString("{}");
        }
        else
        {
            postData = JsonSerializer.toString(_rawData);
        }

        return postData;
    }

    @Override
    public GPrimitive headers()
    {
        // With no version this returns null and the PUT carries no If-Match. With a version, HTTP
        // If-Match lets the server refuse the write when its current version differs.
        GPrimitive obj = null;

        if (!Helpers.isEmpty(_version))
        {
            obj = new Primitive(2);
            obj.put(Helpers.staticString("If-Match"), _version);
        }

        return obj;
    }

    @Override
    public boolean process()
    {
        return true;
    }

    public boolean process(GPrimitive data)
    {
        boolean retVal = true;

        long statusCode = data.getLong(Helpers.staticString("code"));
        _success = (200L == statusCode);

        GPrimitive body = data.get(Helpers.staticString("body"));
        body.get(Helpers.staticString("body"));

        GPrimitive headers = data.get(Helpers.staticString("headers"));
        // The metadata is told of the commit only when the update succeeded and headers are
        // present, with both the returned Etag and the version this request sent.
        if (_success && null != headers)
        {
            String newVersion = headers.getString(Helpers.staticString("Etag"));
            _metadata.committedToServer(newVersion, _version);
        }

        return retVal;
    }

    @Override
    public void cancel()
    {
    }

    private boolean _success;
    private String _cardId;
    private String _baseUrlSuffix;
    private String _version;
    private GPrimitive _rawData;
    private GCardMetadataPrivate _metadata;
    private GCardManagerPrivate _cardManager;
}
