package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class LinkAccountRequest extends BaseApiRequest
{
    public LinkAccountRequest(GBrirotoPrivate briroto, GLinkedAccountPrivate linkedAccount, GPrimitive data, boolean force)
    {
        this.briroto = briroto;
        this.linkedAccount = linkedAccount;
        this.accountType = linkedAccount.getType();
        this.data = data;
        this.force = force;

        // accountResponse and response are the same handler, so process reads what was parsed.
        accountResponse = new AccountResponseHandler();
        this.response = accountResponse;
    }

    /**
     * (BaseApiRequest) Cancel any active request.
     */
    @Override
    public void cancel()
    {
        // Swaps in a fresh handler, discarding any parsed result.
        accountResponse = new AccountResponseHandler();
        this.response = accountResponse;
    }

    /**
     * (BaseApiRequest) Method type to use for the request.
     *
     * @return Method type to use.
     */
    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    /**
     * (BaseApiRequest) Get post contents for request.
     *
     * @return Post contents.
     */
    @Override
    public String post()
    {
        // The body is serialized once and cached, so later changes to data are not sent. An empty
        // cached body is serialized again.
        if (!Helpers.isEmpty(this.postBody)) {
            return this.postBody;
        }

        this.postBody = JsonSerializer.toString(this.data);

        return this.postBody;
    }

    /**
     * (BaseApiRequest) Called to process a completed request.  Handlers should be called
     * at this point.
     */
    @Override
    public boolean process()
    {
        GLinkedAccountsManagerPrivate linkedAccountsManager = (GLinkedAccountsManagerPrivate)briroto.getLinkedAccountsManager();

        // Success needs result "ok" and a non-null account.
        if (accountResponse.result.equals("ok") && (accountResponse.account != null)) {
            linkedAccountsManager.linkComplete(this.linkedAccount, accountResponse.account);

            return true;
        }

        // Failures are reported on a new account of the same type in state 3. Unrecognized error
        // strings map to code 1.
        GLinkedAccountPrivate accountWithError = new LinkedAccount(this.linkedAccount.getType());
        accountWithError.setState(3);
        if (accountResponse.error.equals("invalid_argument")) {
            accountWithError.setError(new ServerError(2, accountResponse.error, accountResponse.errorDetail));
        } else if (accountResponse.error.equals("existing_link")) {
            accountWithError.setError(new ServerError(6, accountResponse.error, accountResponse.errorDetail));
        } else if (accountResponse.error.equals("link_mismatch")) {
            accountWithError.setError(new ServerError(5, accountResponse.error, accountResponse.errorDetail));
        } else if (accountResponse.error.equals("link_failed")) {
            accountWithError.setError(new ServerError(4, accountResponse.error, accountResponse.errorDetail));
        } else {
            accountWithError.setError(new ServerError(1, accountResponse.error, accountResponse.errorDetail));
        }

        linkedAccountsManager.linkFailed(this.linkedAccount, accountWithError);

        return false;
    }

    /**
     * (BaseApiRequest) Appends the string representation of any instance parameters.
     *
     * @return True if request used instance variables, false otherwise.
     */
    @Override
    public boolean url(StringBuilder sb)
    {
        boolean retVal= false;

        sb.append("users/self/linked_accounts/");
        sb.append(Helpers.urlEncode(this.accountType));
        sb.append("/link");

        // true tells the caller that an instance value (force) was appended.
        if (this.force) {
            sb.append("?force=true");
            retVal = true;
        }

        return retVal;
    }

    //! GBrirotoPrivate API object.
    public GBrirotoPrivate briroto;

    //! GLinkedAccount object to link.
    public GLinkedAccountPrivate linkedAccount;

    //! Type of linked account we're getting information for.
    public String accountType;

    //! Data to send in body of post
    public GPrimitive data;

    //! Whether or not to force
    public boolean force;

    //! Specific request handler, for easy access to result data.
    public AccountResponseHandler accountResponse;

    //! cache of post body.
    public String postBody;
}
