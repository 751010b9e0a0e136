package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Refreshes the linked account of accountType, URL-encoded into the path, and reports the outcome
 * to the linked accounts manager.
 */
public class LinkedAccountTypeRefreshRequest extends LinkAccountRequest
{
    public LinkedAccountTypeRefreshRequest(GBrirotoPrivate briroto, GLinkedAccountPrivate linkedAccount, GPrimitive callback)
    {
        super(briroto, linkedAccount, callback, false);
    }

    @Override
    public boolean url(StringBuilder out)
    {
        out.append("users/self/linked_accounts/");
        out.append(Helpers.urlEncode(accountType));
        out.append("/refresh");
        return false;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    /**
     * Succeeds only when result is "ok" and an account came back. Otherwise a failed copy with
     * state 2 is reported, and the return is false.
     */
    @Override
    public boolean process()
    {
        // Dispatch result to observers of accounts manager
        GLinkedAccountsManagerPrivate privateManager = (GLinkedAccountsManagerPrivate) briroto.getLinkedAccountsManager();
        if (accountResponse.result.equals("ok") && (accountResponse.account != null))
        {
            privateManager.refreshComplete(linkedAccount, accountResponse.account);
            return true;
        }
        else
        {
            GLinkedAccountPrivate updatedAccount = new LinkedAccount(linkedAccount.getType());
            updatedAccount.setState(2);

            // Server error codes map to error kinds: invalid_argument 2, link_mismatch 5,
            // link_failed 4, anything else 1. not_linked also changes the state to 5 with error 7.
            if (accountResponse.error.equals("invalid_argument"))
            {
                updatedAccount.setError(new ServerError(2, accountResponse.error, accountResponse.errorDetail));
            }
            else if (accountResponse.error.equals("not_linked"))
            {
                updatedAccount.setState(5);
                updatedAccount.setError(new ServerError(7, accountResponse.error, accountResponse.errorDetail));
            }
            else if (accountResponse.error.equals("link_mismatch"))
            {
                updatedAccount.setError(new ServerError(5, accountResponse.error, accountResponse.errorDetail));
            }
            else if (accountResponse.error.equals("link_failed"))
            {
                updatedAccount.setError(new ServerError(4, accountResponse.error, accountResponse.errorDetail));
            }
            else
            {
                updatedAccount.setError(new ServerError(1, accountResponse.error, accountResponse.errorDetail));
            }

            privateManager.refreshFailed(linkedAccount, updatedAccount);
            return false;
        }
    }
}
