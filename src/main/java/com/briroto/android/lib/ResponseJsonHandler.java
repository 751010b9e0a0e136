package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Reads the response envelope: result at level 1, and time, error and error_detail at level 2. The
 * nested "response" object is handed to a ticket handler.
 */
public final class ResponseJsonHandler extends BaseJsonHandler
{
    @Override
    public final boolean endObject(int level)
    {
        // Closing the root object returns control to the handler that pushed this one.
        if (1 == level)
        {
            // We are now 1 level lower.  Go back up to main handler.
            handlerStack.popHandler();
        }

        return true;
    }

    @Override
    public final boolean startObject(int level)
    {
        // Are we looking at our response object?
        if ((2 == level) && (currentKey.equals("response")))
        {
            // Yes, we're now 1 level higher.  Let the ticket handler take this.
            responseHandler = new TicketJsonHandler(handlerStack);
            handlerStack.pushHandler(responseHandler, 1);
        }

        return true;
    }

    @Override
    public final boolean primitive(int level, GJsonPrimitive value)
    {
        // What level are we at?
        if (1 == level)
        {
            // We're just below the root, so we should be looking at the result.
            if (currentKey.equals("result"))
            {
                // Grab the result.
                result = value.ownString(true);
            }
        }
        else if (2 == level)
        {
            // Check for our time value.
            if (currentKey.equals("time"))
            {
                time = value.getLong();
            }
            else if (currentKey.equals("error"))
            {
                error = value.ownString(true);
            }
            else if (currentKey.equals("error_detail"))
            {
                errorDetail = value.ownString(true);
            }
        }

        return true;
    }

    public TicketJsonHandler responseHandler;
}
