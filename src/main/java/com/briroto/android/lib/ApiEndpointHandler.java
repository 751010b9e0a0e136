/*
 * A JSON parse handler that keeps the key of the pair now open and holds public fields for an
 * endpoint's result, error, error detail and time, which start empty or zero.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.JsonHandlerBasic;

class ApiEndpointHandler extends JsonHandlerBasic
{
    public ApiEndpointHandler()
    {
    }

    //
    // JsonHandlerBasic
    //

    @Override
    public boolean startPair(int nestLevel, String ownName)
    {
        // _jsonKey holds this pair's key until endPair sets it to null, so between pairs it is
        // null rather than the initial empty string.
        _jsonKey = ownName;

        return true;
    }

    @Override
    public boolean endPair(int nestLevel)
    {
        _jsonKey = null;

        return true;
    }

    //
    // Members
    //

    public GJsonHandlerStack    _handlerStack;

    public String               _jsonKey = Helpers.emptyString();

    public String               _result = Helpers.emptyString();
    public String               _error = Helpers.emptyString();
    public String               _errorDetail = Helpers.emptyString();
    public long                 _time = 0;
}
