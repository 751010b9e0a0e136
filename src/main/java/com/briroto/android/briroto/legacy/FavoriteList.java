/*
 * Loads saved favorite tickets from a text file where the first value on each line marks its kind.
 * A "T" line starts a new Ticket, and each later "R" line adds a Recipient to the ticket started
 * most recently. Lines of any other kind are skipped.
 */
package com.briroto.android.briroto.legacy;

import android.content.Context;

public class FavoriteList
{
    public static final String FILE_NAME = "favorites.txt";

    public GVector.Tickets m_listTickets;

    public FavoriteList()
    {
        m_listTickets = new GVector.Tickets();
    }
    public boolean Load( Context context )
    {
        boolean result = false;
        GFile file = new GFile();
        // Returns true whenever the file opens, even if it holds no lines; Close runs in both
        // cases.
        if (file.OpenForInput(FILE_NAME, context))
        {
            result = true;
            for (;;)
            {
                GVector.NameValueNodes nodes = file.ReadLine();
                if (nodes == null)
                    break;
                NameValueNode node = nodes.elementAt(0);
                if (node.m_strValue.equalsIgnoreCase("T"))
                {
                    Ticket ticket = new Ticket();
                    ticket.Parse( nodes );
                    m_listTickets.addElement( ticket );
                }
                else if (node.m_strValue.equalsIgnoreCase("R"))
                {
                    // A recipient line that comes before any ticket line has no ticket to join, so
                    // it is dropped.
                    if (!m_listTickets.isEmpty())
                    {
                        Recipient recipient = new Recipient();
                        recipient.Parse( nodes );

                        Ticket ticket = m_listTickets.elementAt(m_listTickets.size() - 1);
                        ticket.m_listRecipients.addElement(recipient);
                    }
                }
            }
        }
        file.Close();
        return result;
    }
}
