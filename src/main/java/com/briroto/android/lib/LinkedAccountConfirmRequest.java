/*
 * Posts a confirmation for one linked account, sends the caller's data as the JSON body, and
 * reports the outcome to the given listener as event 20. The URL carries the URL-encoded account
 * id, language and region. process turns the parsed reply into status 1 with the original data, or
 * status 2 with a ServerError.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.JsonSerializer;

public class LinkedAccountConfirmRequest
    extends BaseApiRequest
{
    public LinkedAccountConfirmRequest(GBrirotoPrivate briroto, GEventSink listener, String accountId, GPrimitive data)
    {
        this.briroto = briroto;
        this.listener = listener;
        this.accountId = accountId;
        this.payload = data;

        response = (confirmResponse = new ResponseParser());
    }

    @Override
    public void cancel()
    {
        response = (confirmResponse = new ResponseParser());
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        // The JSON body is serialised on the first call and cached in body, so later calls post
        // the same text.
        String result = body;
        if (Helpers.isEmpty(result)) {
            result = JsonSerializer.toString(payload);
            body = result;
        }
        return result;
    }

    @Override
    public boolean process()
    {
        boolean success = confirmResponse.result.equals("ok");
        int status = success ? 1 : 2;
        Object response = null;
        if (success) {
            response = payload;
        } else {
            ServerError error;
            // An "invalid_argument" error becomes a ServerError with code 2, and every other error
            // gets code 1; both carry the error, its detail and the payload that was sent.
            boolean invalidArg = confirmResponse.error.equals("invalid_argument");
            if (invalidArg) {
                error = new ServerError(2, confirmResponse.error, confirmResponse.errorDetail, payload);
            } else {
                error = new ServerError(1, confirmResponse.error, confirmResponse.errorDetail, payload);
            }
            response = error;
        }
        // The listener hears about failures as well as successes; the return value only tells the
        // caller whether the server answered ok.
        listener.eventsOccurred(briroto, 20, status, response);
        return success;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/self/linked_accounts/");
        url.append(Helpers.urlEncode(accountId));
        url.append("/confirm");
        url.append("?locale=");
        url.append(Helpers.urlEncode(Platform.getLanguage()));
        url.append("&region=");
        url.append(Helpers.urlEncode(Platform.getRegion()));
        return true;
    }

    public GBrirotoPrivate briroto;
    public String accountId;
    public GEventSink listener;
    public GPrimitive payload;
    public String body;

    public ResponseParser confirmResponse;
}
