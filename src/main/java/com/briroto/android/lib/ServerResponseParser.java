/*
 * JSON handler that fills result, end_time, time, error and error_detail as each primitive value
 * arrives under the current key, and ignores other keys. When an object at depth 1 ends, it pops
 * the handler stack. Both callbacks return true in every case.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

public final class ServerResponseParser extends BaseJsonHandler
{
    public ServerResponseParser()
    {
        // end_time stays 0 when the response has no such key.
        m_end_time = 0;
    }

    @Override
    public final boolean endObject(int depth)
    {
        if (1 == depth)
        {
            handlerStack.popHandler();
        }

        return true;
    }

    @Override
    public final boolean primitive(int depth, final GJsonPrimitive value)
    {
        // Keys are matched without regard to depth, so a nested key with one of these names also
        // overwrites the field.
        if (currentKey.equals("result"))
        {
            result = value.ownString(true);
        }
        else if (currentKey.equals("end_time"))
        {
            m_end_time = (value.getLong());
        }
        else if (currentKey.equals("time"))
        {
            time = (value.getLong());
        }
        else if (currentKey.equals("error"))
        {
            error = value.ownString(true);
        }
        else if (currentKey.equals("error_detail"))
        {
            errorDetail = value.ownString(true);
        }

        return true;
    }

    public long m_end_time;

}
