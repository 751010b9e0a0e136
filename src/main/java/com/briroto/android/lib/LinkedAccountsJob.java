/*
 * Fetches the user's linked accounts from users/self/linked_accounts and reports them to the
 * linked accounts manager. process calls listComplete when the result is "ok" and items were
 * parsed, and listFailed with a ServerError built from the parser's error fields otherwise. cancel
 * swaps in a fresh parser.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;

public class LinkedAccountsJob extends BaseApiRequest
{
    public LinkedAccountsJob(GBrirotoPrivate briroto)
    {
        // Remember briroto
        m_briroto = briroto;

        // Set response handler
        response = m_response = new ItemsParser();
    }

    @Override
    public void cancel()
    {
        // Both references point at the same new parser, so a later process reads fresh parser
        // state rather than the cancelled response.
        response = m_response = new ItemsParser();
    }

    @Override
    public boolean process()
    {
        GLinkedAccountsManagerPrivate manager = (GLinkedAccountsManagerPrivate)m_briroto.getLinkedAccountsManager();

        // Got our list, notify delegate
        if (m_response.result.equals("ok"))
        {
            GVector items = m_response._items;
            if (items != null)
            {
                manager.listComplete(items);
                return true;
            }
        }

        // Failed to get list, notify delegate
        manager.listFailed(new ServerError(1, m_response.error, m_response.errorDetail));

        // Request failed
        return false;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // Set URL
        url.append("users/self/linked_accounts");

        return false;
    }

    public GBrirotoPrivate m_briroto;
    public ItemsParser m_response;
}
