/*
 * Fetches a pairing code with a GET to account/pairing carrying the URL-encoded API key, then
 * reports the outcome to the pairing manager.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class PairingCodeRequest extends BaseApiRequest
{
    public CodeResponseHandler pairingResponse;
    public GAccountListener listener;
    public GPairingManagerPrivate pairingManager;
    public GPrimitive resultData;
    public String apiKey;

    public PairingCodeRequest(GBrirotoPrivate briroto, GAccountListener listener, GPrimitive data)
    {
        this.pairingManager = (GPairingManagerPrivate) briroto.getPairingManager();
        this.listener = listener;
        apiKey = briroto.getApiKey();
        this.response = pairingResponse = new CodeResponseHandler();
        this.resultData = data;
    }

    public int methodType()
    {
        return METHOD_GET;
    }

    public boolean url(StringBuilder url)
    {
        url.append("account/pairing?api_key=");
        url.append(Helpers.urlEncode(apiKey));
        return true;
    }

    /**
     * On "ok", the code and expiry are written into the map given to the constructor and the
     * manager gets the code. Otherwise a ServerError built from the response's error and detail
     * goes to both the manager and the listener, and false is returned.
     */
    public boolean process()
    {
        if (pairingResponse.result.equals("ok"))
        {
            resultData.put(Helpers.staticString("code"), pairingResponse.code);
            resultData.put(Helpers.staticString("expires"), pairingResponse.expires);
            pairingManager.getCodeSucceeded(pairingResponse.code);
            return true;
        }
        ServerError error = new ServerError(1, pairingResponse.error, pairingResponse.errorDetail);
        pairingManager.getCodeFailed(error);
        listener.failedToCreate(true, 2, error);
        return false;
    }

    public void cancel()
    {
        // Installs a fresh handler, discarding any parsed state.
        this.response = pairingResponse = new CodeResponseHandler();
    }
}
