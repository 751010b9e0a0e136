/*
 * Posts a pairing pin to the server for confirmation and reports the outcome to the pairing
 * manager. The pin goes in the URL path and the reply is parsed into a result handler. process
 * then calls pairingSucceeded with the pin, or pairingFailed with a ServerError, depending on
 * whether the result is ok.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

//! @brief PairingConfirmRequest class
//!
//! Confirms a pairing pin.
public class PairingConfirmRequest extends BaseApiRequest
{
    public PairingConfirmRequest(GPairingManagerPrivate pairingManager, String pin)
    {
        this.pairingManager = pairingManager;
        this.pin = pin;
        this.pairingResponse = new ResultJsonHandler();
        this.response = this.pairingResponse;
    }

    //--------------------------------------------------------------------------------------------
    // Overrides from BaseApiRequest
    //--------------------------------------------------------------------------------------------

    @Override
    public void cancel()
    {
        // Cancelling installs a fresh handler so that a later attempt parses into empty state.
        // response is reassigned so both fields keep naming the same object.
        this.pairingResponse = new ResultJsonHandler();
        this.response = this.pairingResponse;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean process()
    {
        // Success depends only on result being exactly ok, and result must be non-null here
        // because equals is called on it.
        boolean success = this.pairingResponse.result.equals("ok");
        GPairingManagerPrivate pairingManager = this.pairingManager;
        if (success)
        {
            pairingManager.pairingSucceeded(pin);
        }
        else
        {
            // On failure, the server error, its detail and the pin are wrapped in a
            // ServerError with code 1.
            ServerError error = new ServerError(
                1,
                this.pairingResponse.error,
                this.pairingResponse.errorDetail,
                this.pin);
            pairingManager.pairingFailed(error);
        }
        return success;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        builder.append("account/pairing/");
        // The pin is URL-encoded because it is placed inside the path.
        builder.append(Helpers.urlEncode(this.pin));
        builder.append("/confirm");
        // No query string is opened, so appendUrl would put '?' before the debug parameter.
        return false;
    }

    public GPairingManagerPrivate pairingManager;
    public String pin;
    public ResultJsonHandler pairingResponse;
}
