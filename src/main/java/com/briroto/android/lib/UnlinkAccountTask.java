/*
 * Sends a POST that unlinks the linked account of one type, then reports the result to the
 * linked-accounts manager. After the response is parsed, process() builds a new LinkedAccount of
 * the same type. It is marked state 5 on an "ok" result, or state 6 with a ServerError otherwise,
 * and is passed with the original to unlinkComplete or unlinkFailed.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

public class UnlinkAccountTask extends BaseApiRequest
{
    public UnlinkAccountTask(GBrirotoPrivate briroto, GLinkedAccountPrivate linkedAccount)
    {
        m_briroto       = briroto;
        m_linkedAccount = linkedAccount;
        // The type is read once here, and url() uses this copy.
        m_accountType   = linkedAccount.getType();
        // One parser serves as the generic this.response and, typed, for process(); cancel replaces
        // both together.
        this.response      = m_responseParser = new ResponseParser();
    }

    @Override
    public int methodType()
    {
        // POST
        return METHOD_POST;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/self/linked_accounts/");
        // Encoding keeps the type a single path segment, giving
        // users/self/linked_accounts/<encoded type>/unlink.
        url.append(Helpers.urlEncode(m_accountType));
        url.append("/unlink");
        return false;
    }

    @Override
    public boolean process()
    {
        GLinkedAccountsManagerPrivate lam = (GLinkedAccountsManagerPrivate) m_briroto.getLinkedAccountsManager();
        // A new object carries the outcome, so the manager receives both the original account and
        // its result.
        GLinkedAccountPrivate linkedAccount = new LinkedAccount(m_linkedAccount.getType());
        if ( m_responseParser.result.equals("ok") )
        {
            // Unlinked
            linkedAccount.setState(5);
            lam.unlinkComplete(m_linkedAccount, linkedAccount);
            return true;
        }

        // Unlink failed
        linkedAccount.setState(6);

        if ( m_responseParser.error.equals("invalid_argument") )
        {
            // "invalid_argument" maps to error kind 2; any other error string gets kind 1.
            linkedAccount.setError(new ServerError(2, m_responseParser.error, m_responseParser.errorDetail));
        }
        else
        {
            linkedAccount.setError(new ServerError(1, m_responseParser.error, m_responseParser.errorDetail));
        }

        lam.unlinkFailed(m_linkedAccount, linkedAccount);
        return false;
    }

    @Override
    public void cancel()
    {
        // Cancel discards any parsed data by installing a new parser, so both references again
        // point to the same empty object.
        this.response = m_responseParser = new ResponseParser();
    }

    public GBrirotoPrivate m_briroto;
    public GLinkedAccountPrivate m_linkedAccount;
    public String m_accountType;
    public ResponseParser m_responseParser;
}
