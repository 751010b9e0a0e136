package com.briroto.android.lib;

import android.net.Uri;

//! @brief Echo request
//!
//! Sends an echo request
public class EchoRequest extends BaseApiRequest
{
    //! Constructor
    //! @param briroto The Briroto manager, which oversees the current user, history, events, updates, etc.
    //! @param data The data to echo.
    public EchoRequest(GBrirotoPrivate briroto, String data)
    {
        // Save off echo data
        echoData = data;

        // Make sure response handler is initialized
        echoResponse = new ResponseParser();
        response = echoResponse;
    }

    //--------------------------------------------------------------------------------------------
    // Overrides from BaseApiRequest
    //--------------------------------------------------------------------------------------------

    @Override
    public void cancel()
    {
        // Create a new JSON handler.
        echoResponse = new ResponseParser();
        response = echoResponse;
    }

    @Override
    public int methodType()
    {
        return BaseApiRequest.METHOD_POST;
    }

    @Override
    public boolean process()
    {
        // Only an exact "ok" result counts as success.
        return echoResponse.result.equals("ok");
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        // Make URL
        builder.append("users/self/echo?data=");
        builder.append(Uri.encode(echoData));
        // Returns true because "?data=" has already opened the query string.
        return true;
    }

    public String echoData;
    public ResponseParser echoResponse;
}
