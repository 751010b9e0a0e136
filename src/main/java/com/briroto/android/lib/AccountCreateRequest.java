/*
 * Builds a POST request that asks the server to create an account, and turns the parsed reply into
 * listener callbacks. The URL carries the API key, plus key_id, data, secret and type when each is
 * present. The body is the account setup primitive, serialized to JSON once and cached. Every
 * constructor runs setup first, which reads the API key and installs a fresh AuthResponseHandler
 * for process to inspect.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class AccountCreateRequest extends BaseApiRequest
{
    /**
     * API key sent with the request.
     */
    public String apiKey;
    /**
     * Gets exactly one callback per process call: accountCreated, retryAccountCreate or
     * failedToCreate.
     */
    public GAccountListener listener;

    /**
     * The child handlers for the JSON values.
     */
    public AuthResponseHandler accountResponse;

    /**
     * Cache the post data so duplicate parses don't need to happen.
     */
    public String cachedPostBody;

    public AccountCreateRequest(
        final GBrirotoPrivate briroto,
        final GAccountListener listener)
    {
        setup(briroto, listener);
    }

    public AccountCreateRequest(
        final GBrirotoPrivate briroto,
        final GAccountListener listener,
        final GPrimitive accountSetup)
    {
        setup(briroto, listener);
        // The setup primitive becomes the JSON body and supplies the optional type query
        // parameter.
        this.accountFields = accountSetup;
    }

    public AccountCreateRequest(
        final GBrirotoPrivate briroto,
        final GAccountListener listener,
        final String keyId,
        final String token,
        final String trackId)
    {
        setup(briroto, listener);

        // These are sent as key_id, data and secret; token is stored in data and trackId in
        // secret.
        this.keyId = keyId;
        this.data = token;
        this.secret = trackId;
    }

    public final void setup(
        final GBrirotoPrivate briroto,
        final GAccountListener listener)
    {
        this.listener = listener;
        this.apiKey = briroto.getApiKey();

        // One handler is assigned to both the inherited response field and accountResponse, so
        // process reads the same object that response refers to.
        this.response = this.accountResponse = new AuthResponseHandler();
    }

    @Override
    public void cancel()
    {
        // Swapping in a fresh handler discards any parsed reply; cachedPostBody is left as it was.
        this.response = this.accountResponse = new AuthResponseHandler();
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean userAgent()
    {
        return true;
    }

    @Override
    public String post()
    {
        // Build out the data
        if (Helpers.isEmpty(this.cachedPostBody) && (null != this.accountFields))
        {
            // Up-convert to JSON string
            this.cachedPostBody = JsonSerializer.toString(this.accountFields);
        }

        // Null when accountFields is null; otherwise the JSON is built on the first call and
        // reused, so later changes to accountFields do not reach the body.
        return this.cachedPostBody;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("account/create?api_key=");
        // api_key always comes first, which is why every later parameter starts with an ampersand.
        url.append(Helpers.urlEncode(this.apiKey));

        if (null != keyId)
        {
            url.append("&key_id=");
            url.append(Helpers.urlEncode(keyId));
        }

        if (null != data)
        {
            url.append("&data=");
            url.append(Helpers.urlEncode(data));
        }

        if (null != secret)
        {
            url.append("&secret=");
            url.append(Helpers.urlEncode(secret));
        }

        if (null != accountFields)
        {
            String type = accountFields.getString(Helpers.staticString("type"));
            if (null != type)
            {
                url.append("&type=");
                url.append(Helpers.urlEncode(type));
            }
        }

        return true;
    }

    @Override
    public boolean process()
    {
        // Fill in any post-process work here
        boolean reschedule = false;
        // Success needs result ok plus a nonempty id and password. Otherwise the error string
        // picks the ServerError code: access_denied gives 3, invalid_argument or
        // serialization_error give 2, link_failed or required_argument give 4, disabled gives 9
        // and anything else gives 1, each sent with true and 2. For example, result ok with an
        // empty password skips the success and retry branches and is classified by its error
        // string.
        if (this.accountResponse.result.equals( "ok" ) && !Helpers.isEmpty(this.accountResponse.id) && !Helpers.isEmpty(this.accountResponse.password))
        {
            // Account created
            this.listener.accountCreated(this.accountResponse.id, this.accountResponse.password);
            reschedule = true;
        }
        else if (this.accountResponse.result.equals( "retry" ))
        {
            // Dispatch back to origin for rescheduling
            this.listener.retryAccountCreate(this.accountFields);
        }
        else if (this.accountResponse.error.equals( "access_denied" ))
        {
            // Access denied
            this.listener.failedToCreate(true, 2, new ServerError(3, this.accountResponse.error, this.accountResponse.errorDetail));
        }
        else if (this.accountResponse.error.equals( "invalid_argument" ) || this.accountResponse.error.equals( "serialization_error" ))
        {
            // Bad parameter
            this.listener.failedToCreate(true, 2, new ServerError(2, this.accountResponse.error, this.accountResponse.errorDetail));
        }
        else if (this.accountResponse.error.equals( "link_failed" ) || this.accountResponse.error.equals( "required_argument" ))
        {
            // Link failed or required argument was missing
            this.listener.failedToCreate(true, 2, new ServerError(4, this.accountResponse.error, this.accountResponse.errorDetail));
        }
        else if (this.accountResponse.error.equals( "disabled" ))
        {
            // Account creation disabled
            this.listener.failedToCreate(true, 2, new ServerError(9, this.accountResponse.error, this.accountResponse.errorDetail));
        }
        else
        {
            // Any other failure
            this.listener.failedToCreate(true, 2, new ServerError(1, this.accountResponse.error, this.accountResponse.errorDetail));
        }

        // True only after accountCreated was called.
        return reschedule;
    }

    public String keyId;
    public String data;
    /**
     * Also handed back unchanged to retryAccountCreate when the server answers retry.
     */
    public GPrimitive accountFields;
    public String secret;
}
