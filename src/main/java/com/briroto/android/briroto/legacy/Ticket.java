/*
 * Holds a legacy favorite ticket built from parsed name/value nodes and converts it into a
 * GTicket. Parse fills the destination and the message, name and duration fields. toGTicket then
 * builds the API ticket from those fields and adds an invite for each recipient that converts.
 */
package com.briroto.android.briroto.legacy;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class Ticket
{
    /*** The ticket originated from our intent handler. */
    public static final String SOURCE_INTENT = "int";
    /*** The ticket originated from the "Where are you" feature. */
    public static final String SOURCE_WHERE_ARE_YOU = "wru";

    // A favorite's fields as the v1 favorites file holds them ("T" lines); its "R" lines are the
    // recipients.
    public int                  m_nDurationMs = 30*60*1000;
    public String               m_strMessage = "";
    public String               m_strName = "";
    public Place                m_oDestination = new Place();
    public GVector.Recipients   m_listRecipients = new GVector.Recipients();

    public void Parse(GVector.NameValueNodes arrNodes)
    {
        // "mpt" and "lbl" are the destination's
        m_oDestination.Parse(arrNodes);
        for (Enumeration<NameValueNode> eNode = arrNodes.elements(); eNode.hasMoreElements(); )
        {
            NameValueNode oNode = eNode.nextElement();
            // Nodes without a name or value are skipped, leaving the field at its default. Keys
            // match case-insensitively, and a repeated key overwrites the earlier value.
            if (Helpers.isEmpty(oNode.m_strName) || (null == oNode.m_strValue))
            {
                continue;
            }
            if (oNode.m_strName.equalsIgnoreCase("msg"))
            {
                m_strMessage = oNode.m_strValue.trim();
            }
            else if (oNode.m_strName.equalsIgnoreCase("_name"))
            {
                m_strName = oNode.m_strValue.trim();
            }
            else if (oNode.m_strName.equalsIgnoreCase("_dur"))
            {
                // Without a "_dur" node, the 30-minute default from the field initializer stays.
                m_nDurationMs = Helpers.parseInt(oNode.m_strValue);
            }
        }
    }

    public GTicket toGTicket()
    {
        // A destination without a location is passed as null rather than as an empty place.
        GTicket ticket = BrirotoFactory.createTicket(m_nDurationMs, m_strMessage,
                m_oDestination.HasLocation() ? m_oDestination.toGPlace() : null);
        ticket.setName(m_strName);
        for (Recipient recipient : m_listRecipients)
        {
            GInvite invite = recipient.toGInvite();
            // Recipients whose conversion yields null are dropped, so the ticket can end up with
            // fewer invites than the list has recipients.
            if (null != invite)
            {
                ticket.addInvite(invite);
            }
        }
        return ticket;
    }
}
