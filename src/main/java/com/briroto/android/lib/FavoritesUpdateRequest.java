/*
 * Sends a favorites list to the server as a JSON POST. On an "ok" result it hands the list, the
 * server's returned version and the time obtained to the favorites manager. On "failure" it
 * returns false, and a version_mismatch error also queues a new FavoritesUpdateEndpoint through
 * the server post.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

public class FavoritesUpdateRequest extends BaseApiRequest
{
    public FavoritesUpdateRequest(GBrirotoPrivate briroto, GPrimitive list, String version, long timeObtained)
    {
        _briroto = briroto;
        _list = list;
        _version = version;
        _timeObtained = timeObtained;
        // response and _response point to one new parser; cancel repeats this, so any parsed
        // result from before is dropped.
        response = _response = new ApiResponseParser();
    }

    @Override
    public void cancel()
    {
        response = _response = new ApiResponseParser();
    }

    @Override
    public boolean process()
    {
        boolean ret = true;
        ApiResponseParser parser = _response;
        // A result other than "ok" or "failure" leaves ret true without touching the favorites.
        if (parser.result.equals("ok"))
        {
            ret = true;
            GFavoritesManagerPrivate manager = (GFavoritesManagerPrivate)_briroto.getFavoritesManager();
            manager.updateFavorites(_list, parser.version, _timeObtained);
        }
        else if (parser.result.equals("failure"))
        {
            if (parser.error.equals("version_mismatch"))
            {
                _briroto.getServerPost().invokeEndpoint(new FavoritesUpdateEndpoint(_briroto), true);
            }
            ret = false;
        }
        return ret;
    }

    @Override
    public int shouldAdd(GApiEndpoint endpoint)
    {
        int ret = 0;
        if (endpoint instanceof FavoritesUpdateRequest)
        {
            // Bit 2 is set only when the other endpoint is also a FavoritesUpdateRequest; any
            // other endpoint gets 0.
            ret |= 2;
        }
        return ret;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/self/favorites/update");

        // The return value reports whether a query string was added: version "5" gives
        // users/self/favorites/update?version=5 and true, while a null version leaves the bare
        // path and returns false.
        if (_version != null)
        {
            url.append("?version=");
            url.append(_version);
            return true;
        }
        return false;
    }

    @Override
    public String post()
    {
        return JsonSerializer.toString(_list);
    }

    public GBrirotoPrivate _briroto;
    public GPrimitive _list;
    public String _version;
    public ApiResponseParser _response;
    public long _timeObtained;
}
