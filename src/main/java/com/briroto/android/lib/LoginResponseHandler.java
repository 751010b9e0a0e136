package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

import unnamed.PrimitiveJsonHandler;

/**
 * Handles an auth response that includes an embedded payload of config data.
 */
public final class LoginResponseHandler extends BaseJsonHandler
{
    /**
     * Debug file from the logging config
     */
    public String file;

    /**
     * Debug level from the logging config
     */
    public String debug;

    /**
     * Handler parsing the logging config
     */
    public PrimitiveJsonHandler loggingHandler;

    /**
     * The access token we received
     */
    public String accessToken;

    /**
     * Expiry interval in milliseconds
     */
    public long expiresInMs;

    /**
     * A JSON object containing inline config
     */
    public String configJson;

    /**
     * Default constructor
     */
    public LoginResponseHandler()
    {
        // Token and config stay empty and expiry stays 0 when the response omits them.
        accessToken = Helpers.emptyString();
        expiresInMs = 0;
        configJson = Helpers.emptyString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean endObject(int level)
    {
        if (1 == level)
        {
            // Closing the root object hands control back to the previous handler.
            handlerStack.popHandler();
        }
        else if (2 == level)
        {
            // if a logging payload was parsed
            if (loggingHandler != null)
            {
                // cache the debug file and level from the logging config
                GPrimitive logging = loggingHandler.root;
                // A logging value that is not an object leaves file and debug unchanged.
                if (logging.isObject())
                {
                    file = logging.getString(Helpers.staticString("file"));
                    debug = logging.getString(Helpers.staticString("debug"));
                }
                // Cleared so that a later level-2 object does not read the same logging data
                // again.
                loggingHandler = null;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean primitive(int type, GJsonPrimitive primitive)
    {
        // Keys are matched without checking depth.
        if (currentKey.equals("result"))
        {
            result = primitive.ownString(true);
        }
        else if (currentKey.equals("access_token"))
        {
            accessToken = primitive.ownString(true);
        }
        else if (currentKey.equals("expires_in"))
        {
            // Seconds to milliseconds: 3600 becomes 3600000.
            expiresInMs = primitive.getLong() * 1000;
        }
        else if (currentKey.equals("error"))
        {
            error = primitive.ownString(true);
        }
        else if (currentKey.equals("error_detail"))
        {
            errorDetail = primitive.ownString(true);
        }
        else if (currentKey.equals("time"))
        {
            time = primitive.getLong();
        }
        else if (currentKey.equals("config"))
        {
            // Config is kept only when it arrives as a primitive value.
            configJson = primitive.ownString(true);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean startPair(int level, String name)
    {
        // cache
        currentKey = name;

        // delegate all logging config parsing to a primitive handler
        if (2 == level && name.equals("logging"))
        {
            // The pushed handler receives the logging object's contents until it is popped.
            loggingHandler = new PrimitiveJsonHandler(handlerStack, level);
            handlerStack.pushHandler(loggingHandler);
        }

        return true;
    }
}
