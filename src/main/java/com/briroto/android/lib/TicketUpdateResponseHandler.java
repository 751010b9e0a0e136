/*
 * Collects a ticket update response's fields, keyed by the inherited currentKey, and pops itself
 * off the handler stack when the object at depth 1 closes.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

public final class TicketUpdateResponseHandler extends BaseJsonHandler {
    public boolean endObject(int depth)
    {
        if (1 == depth)
        {
            handlerStack.popHandler();
        }

        return true;
    }

    public boolean primitive(int depth, GJsonPrimitive prim)
    {
        // Unrecognized keys are ignored, and a repeated key overwrites the earlier value.
        if (currentKey.equals("result"))
        {
            result = prim.ownString(true);
        }
        else if (currentKey.equals("start_time"))
        {
            startTime = prim.getLong();
        }
        else if (currentKey.equals("end_time"))
        {
            endTime = prim.getLong();
        }
        else if (currentKey.equals("time"))
        {
            time = prim.getLong();
        }
        else if (currentKey.equals("error"))
        {
            error = prim.ownString(true);
        }
        else if (currentKey.equals("error_detail"))
        {
            errorDetail = prim.ownString(true);
        }

        return true;
    }

    public TicketUpdateResponseHandler()
    {
        // As a result, absent start_time or end_time keys read as 0.
        this.startTime = 0L;
        this.endTime   = 0L;
    }

    public long         startTime;
    public long         endTime;
}
