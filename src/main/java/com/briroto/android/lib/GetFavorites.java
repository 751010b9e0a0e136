/*
 * Endpoint that fetches the current user's favorites and passes them to the favorites manager. A
 * streaming ResponseParser takes result at depth 1 and version, time and the error fields at depth
 * 2, and it hands the data object to a nested deserializer. After parsing, process checks the
 * result: if it is ok, it passes the data and the version to updateFavorites, and otherwise it
 * returns false. cancel puts in a fresh parser so that a later request starts with empty state.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

/** This endpoint fetches the current user's favorites list from the server. */
class GetFavorites extends ApiEndpointBasic
{
    /**
     * Construct the endpoint.
     */
    public GetFavorites(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        // One parser object is stored both as the generic handler and as a typed reference, so
        // process can read the fields the parser filled in.
        _handler = _parser = new ResponseParser();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int shouldAdd(GApiEndpoint endpoint)
    {
        // If we're only trying to get favorites list, don't bother
        // putting another one of us into the queue. It's pointless.
        return (endpoint instanceof GetFavorites) ? 4 : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel()
    {
        // Reset parser once we're done with it.
        _handler = _parser = new ResponseParser();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean process()
    {
        if (!_parser._result.equals("ok"))
            return false;

        // The manager is cast to its private interface because updateFavorites is not part of the
        // public return type.
        GFavoritesManagerPrivate favoritesManager = (GFavoritesManagerPrivate)_briroto.getFavoritesManager();
        favoritesManager.updateFavorites(_parser._favoritesData, _parser._version, -1);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("users/self/favorites");
        return false;
    }

    private GBrirotoPrivate _briroto;
    private ResponseParser _parser;

    private static class ResponseParser extends ApiEndpointHandler
    {
        public String _version;
        public GPrimitive _favoritesData;
        private JsonSerializer.Deserializer _favoritesDataDeserializer;

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean primitive(int depth, GJsonPrimitive json)
        {
            // Depth 1 is the top-level object and depth 2 is its direct children; this parser
            // ignores primitives at any other depth.
            switch (depth)
            {
                case 1:
                    if (_jsonKey.equals("result")) { _result = json.ownString(true); }
                    break;

                case 2:
                    if (_jsonKey.equals("version")) { _version = json.ownString(false); }
                    else if (_jsonKey.equals("time")) { _time = json.getLong(); }
                    else if (_jsonKey.equals("error")) { _error = json.ownString(true); }
                    else if (_jsonKey.equals("error_detail")) { _errorDetail = json.ownString(true); }
                    break;
            }
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean startPair(int depth, String key)
        {
            _jsonKey = key;
            // Only a data key directly under the top level starts a deserializer. It is pushed
            // onto the handler stack with the current depth so that the value that follows goes to
            // it.
            if ((2 == depth) && _jsonKey.equals("data"))
            {
                _favoritesDataDeserializer = new JsonSerializer.Deserializer(_handlerStack, depth);
                _handlerStack.pushHandler(_favoritesDataDeserializer);
            }
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean endObject(int depth)
        {
            switch (depth)
            {
                case 1:
                    // When the top-level object closes, this parser is popped off the handler
                    // stack.
                    _handlerStack.popHandler();
                    break;

                case 2:
                    // When a depth-2 object closes, the deserializer's root becomes the favorites
                    // data. If no data key was seen, the data stays unset.
                    if (_favoritesDataDeserializer != null)
                        _favoritesData = _favoritesDataDeserializer.getRoot();
                    break;
            }
            return true;
        }
    }
}
