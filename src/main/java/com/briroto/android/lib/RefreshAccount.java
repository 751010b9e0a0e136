/*
 * Asks the server to refresh one linked account and hands the outcome to the linked-accounts
 * manager. The request is a POST to users/self/linked_accounts/<type>/refresh, with the type
 * URL-encoded. process reads the result, account and error fields that the LinkAccount base parsed
 * into _parser. Success passes both the existing account and the freshly parsed one to
 * refreshComplete; any other outcome goes to refreshFailed along with a new account of the same
 * type that carries a state and a ServerError.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class RefreshAccount extends LinkAccount {
    //= Construction ===============================================================================

    public RefreshAccount(GBrirotoPrivate briroto, GLinkedAccountPrivate account, GPrimitive authInfo) {
        super(briroto, account, authInfo, false);
    }

    //= Overrides from LinkAccount =================================================================

    public boolean url(StringBuilder builder) {
        // Form the URL for the refresh request.
        builder.append("users/self/linked_accounts/");
        builder.append(Helpers.urlEncode(_type));
        builder.append("/refresh");
        return false;
    }

    public int methodType() {
        return BaseApiRequest.METHOD_POST;
    }

    public boolean process() {
        boolean success = false;

        // Process the response from the server.
        GLinkedAccountsManagerPrivate manager = (GLinkedAccountsManagerPrivate)_briroto.getLinkedAccountsManager();
        // A result of ok alone is not enough: if no account was parsed, the failure branch runs.
        if (_parser._result.equals("ok") && _parser._account != null) {
            manager.refreshComplete(_account, _parser._account);
            success = true;
        } else {
            // Construct a best-guess failure error.
            GLinkedAccountPrivate failed = new LinkedAccount(_account.getType());
            // Every failure starts in state 2, and only not_linked changes it, to 5. For example,
            // link_failed keeps state 2 and gets ServerError code 4, while an unlisted error
            // string gets code 1.
            failed.setState(2);
            if (_parser._error.equals("invalid_argument")) {
                failed.setError(new ServerError(2, _parser._error, _parser._errorDetail));
            } else if (_parser._error.equals("not_linked")) {
                failed.setState(5);
                failed.setError(new ServerError(7, _parser._error, _parser._errorDetail));
            } else if (_parser._error.equals("link_mismatch")) {
                failed.setError(new ServerError(5, _parser._error, _parser._errorDetail));
            } else if (_parser._error.equals("link_failed")) {
                failed.setError(new ServerError(4, _parser._error, _parser._errorDetail));
            } else {
                failed.setError(new ServerError(1, _parser._error, _parser._errorDetail));
            }
            manager.refreshFailed(_account, failed);
        }
        return success;
    }
}
