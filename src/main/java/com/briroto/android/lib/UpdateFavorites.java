/*
 * Uploads the user's favorites, tagged with the version they were based on when one is given, and
 * acts on the server's reply. A nested ResponseParser reads "result" at depth 1 and "version",
 * "time", "error" and "error_detail" at depth 2 as the JSON streams in. process() then uses those
 * fields: on "ok" the favorites manager receives the data that was sent, the server's new version
 * and the operations index given at construction. On a version mismatch a GetFavorites request is
 * invoked so that the local copy is refreshed. cancel() replaces the parser so a later response
 * starts empty.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

class UpdateFavorites extends ApiEndpointBasic
{
    //
    // UpdateFavorites
    //

    public UpdateFavorites(GBrirotoPrivate briroto, GPrimitive favoritesData, String version, long usedOperationsIndex)
    {
        _briroto             = briroto;
        _favoritesData       = favoritesData;
        _version             = version;
        _usedOperationsIndex = usedOperationsIndex;
        _parser              = new ResponseParser();
        _handler             = _parser;
    }

    @Override
    public int shouldAdd(GApiEndpoint c)
    {
        // Returns 2 when the other endpoint is also an UpdateFavorites and 0 for any other
        // endpoint.
        int retVal = 0;

        if (c instanceof UpdateFavorites)
        {
            retVal = 2;
        }
        return retVal;
    }

    //
    // GApiEndpoint interface
    //

    public boolean url(StringBuilder sb)
    {
        sb.append("users/self/favorites/update");
        boolean retVal = false;
        // With a version the URL becomes, for example, users/self/favorites/update?version=7 and
        // the method returns true. Without one the path stays bare and it returns false.
        if (_version != null)
        {
            sb.append("?version=");
            sb.append(_version);
            retVal = true;
        }
        return retVal;
    }

    public String post()
    {
        return JsonSerializer.toString(_favoritesData);
    }

    public boolean process()
    {
        boolean retVal = true;
        if (_parser._result.equals("ok"))
        {
            GFavoritesManagerPrivate favoritesManager = (GFavoritesManagerPrivate)_briroto.getFavoritesManager();
            favoritesManager.updateFavorites(_favoritesData, _parser._version, _usedOperationsIndex);
        }
        else if (_parser._result.equals("failure"))
        {
            if (_parser._error.equals("version_mismatch"))
            {
                // Fetch the favorites again to pick up the server's version
                _briroto.getServerPost().invokeEndpoint(new GetFavorites(_briroto), true);
            }
            // Every failure returns false, including the version mismatch that has just queued a
            // refetch.
            retVal = false;
        }
        return retVal;
    }

    public void cancel()
    {
        _parser = new ResponseParser();
        _handler = _parser;
    }

    //
    // Internal members
    //

    private GBrirotoPrivate _briroto;
    private GPrimitive _favoritesData;
    private String _version;
    private long _usedOperationsIndex;
    private ResponseParser _parser;

    //
    // Internal class: ResponseParser
    //

    private static class ResponseParser extends ApiEndpointHandler
    {
        public ResponseParser()
        {
            _version = null;
        }

        //
        // JsonSink Interface
        //
        @Override
        public boolean primitive(int depth, GJsonPrimitive primitive)
        {
            // Only keys at depth 1 and depth 2 are read, and the same key name at any other depth
            // is ignored.
            switch (depth)
            {
                case 1:
                    if (_jsonKey.equals("result"))
                    {
                        _result = primitive.ownString(true);
                    }
                    break;

                case 2:
                    if (_jsonKey.equals("version"))
                    {
                        _version = primitive.ownString(true);
                    }
                    else if (_jsonKey.equals("time"))
                    {
                        _time = primitive.getLong();
                    }
                    else if (_jsonKey.equals("error"))
                    {
                        _error = primitive.ownString(true);
                    }
                    else if (_jsonKey.equals("error_detail"))
                    {
                        _errorDetail = primitive.ownString(true);
                    }
                    break;

                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean endObject(int depth)
        {
            switch (depth)
            {
            // Ending the depth-1 object pops this parser off the handler stack, so any further
            // input goes to the handler below it.
            case 1:
                _handlerStack.popHandler();
                break;
            default:
                break;
            }
            return true;
        }

        /**
         * Holds the version returned by the server. It stays null when the reply has no "version"
         * key at depth 2.
         */
        public String _version;
    }
}
