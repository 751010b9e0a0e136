package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Refreshes the linked account of accountType, URL-encoded into the path, and reports the outcome
 * to the linked accounts manager.
 */
public class LinkedAccountRefreshRequest2 extends LinkAccountRequest
{
    public LinkedAccountRefreshRequest2(GBrirotoPrivate briroto, GLinkedAccountPrivate linkedAccount, GPrimitive callback)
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
        return 2;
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
        if (response6.result.equals("ok") && (response6.responseAccount != null))
        {
            privateManager.refreshComplete(linkedAccount, response6.responseAccount);
            return true;
        }
        else
        {
            GLinkedAccountPrivate updatedAccount = new LinkedAccount(linkedAccount.getType());
            updatedAccount.setState(2);

            // Server error codes map to error kinds: invalid_argument 2, link_mismatch 5,
            // link_failed 4, anything else 1. not_linked also changes the state to 5 with error 7.
            if (response6.error.equals("invalid_argument"))
            {
                updatedAccount.setError(new LinkedAccountError(2, response6.error, response6.errorDetail));
            }
            else if (response6.error.equals("not_linked"))
            {
                updatedAccount.setState(5);
                updatedAccount.setError(new LinkedAccountError(7, response6.error, response6.errorDetail));
            }
            else if (response6.error.equals("link_mismatch"))
            {
                updatedAccount.setError(new LinkedAccountError(5, response6.error, response6.errorDetail));
            }
            else if (response6.error.equals("link_failed"))
            {
                updatedAccount.setError(new LinkedAccountError(4, response6.error, response6.errorDetail));
            }
            else
            {
                updatedAccount.setError(new LinkedAccountError(1, response6.error, response6.errorDetail));
            }

            privateManager.refreshFailed(linkedAccount, updatedAccount);
            return false;
        }
    }
}
