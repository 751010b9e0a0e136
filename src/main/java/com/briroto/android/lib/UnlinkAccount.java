/*
 * Builds a POST request that unlinks one type of linked account for the current user and reports
 * the outcome to the linked accounts manager. The constructor stores the account and its type.
 * url() builds the path from that type. process() reads the parsed response, marks a new
 * LinkedAccount as completed or failed, and passes it to the manager with the original account.
 * cancel() installs a new parser so that a later response is parsed from an empty state.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

class UnlinkAccount extends ApiEndpointBasic
{
    public UnlinkAccount(GBrirotoPrivate briroto, GLinkedAccountPrivate account)
    {
        _briroto = briroto;
        _account = account;
        _type = account.getType();

        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    //
    // GApiEndpoint interface
    //

    public boolean url(StringBuilder sb)
    {
        sb.append("users/self/linked_accounts/");
        // The type is URL-encoded because it forms a path segment. Returning false matches the
        // endpoints that append no query string, whereas UpdateFavorites returns true after adding
        // ?version=.
        sb.append(Helpers.urlEncode(_type));
        sb.append("/unlink");
        return false;
    }

    public int methodType()
    {
        return BaseApiRequest.METHOD_POST;
    }

    public boolean process()
    {
        boolean retVal = true;
        GLinkedAccountsManagerPrivate manager = (GLinkedAccountsManagerPrivate)_briroto.getLinkedAccountsManager();
        // The manager receives a new object of the same type, not the original account, so the
        // original keeps its own state.
        GLinkedAccountPrivate result = new LinkedAccount(_account.getType());
        if (_parser.result.equals("ok"))
        {
            result.setState(5);
            manager.unlinkComplete(_account, result);
        }
        else
        {
            result.setState(6);
            // Only "invalid_argument" maps to server error code 2, and every other error maps to
            // 1.
            if (_parser.error.equals("invalid_argument"))
            {
                result.setError(new ServerError(2, _parser.error, _parser.errorDetail));
            }
            else
            {
                result.setError(new ServerError(1, _parser.error, _parser.errorDetail));
            }
            manager.unlinkFailed(_account, result);
            retVal = false;
        }
        return retVal;
    }

    public void cancel()
    {
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    //
    // Internal members
    //

    protected ApiResponseParser _parser;
    private GBrirotoPrivate _briroto;
    private GLinkedAccountPrivate _account;
    private String _type;
}
