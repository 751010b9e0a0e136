/*
 * Shared base for the JSON response handlers. It records the key of the pair being parsed and
 * holds the result, error, error detail and time fields that subclasses fill in from primitives.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.JsonHandlerBasic;

public class BaseJsonHandler extends JsonHandlerBasic
{
    public String currentKey;
    public String result;
    public GJsonHandlerStack handlerStack;
    public String error;
    public String errorDetail;
    public long time;

    public BaseJsonHandler()
    {
        // The strings start from Helpers.emptyString() rather than null, and time starts at zero.
        currentKey = Helpers.emptyString();
        result = Helpers.emptyString();
        error = Helpers.emptyString();
        errorDetail = Helpers.emptyString();
        time = 0L;
    }

    @Override
    public boolean startPair(int level, String key)
    {
        currentKey = key;
        return true;
    }
    
    @Override
    public boolean endPair(int level)
    {
        // currentKey is null between pairs, so it only holds a key while that pair's value is
        // being parsed.
        currentKey = null;
        return true;
    }

}
