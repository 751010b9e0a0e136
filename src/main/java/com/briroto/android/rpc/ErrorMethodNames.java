package com.briroto.android.rpc;

import com.briroto.android.hal.Helpers;

/**
 * Wire name of the error reply.
 */
public class ErrorMethodNames
{
    public static String errorName()
    {
        return Helpers.staticString("error_response");
    }
}
