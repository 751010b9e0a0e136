package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Handles the older rec_*, dur_*, dest_* and msg_text parameters. Their values are cached until
 * applyParsedState builds them into the ticket. m_durationMillis, m_ticket and m_message are
 * shared with the subclass.
 */
public class UrlParserDepr implements GCommon
{
    public UrlParserDepr()
    {
    }

    /**
     * Helper method to applied any cached parsed information to the ticket object.
     */
    public void applyParsedState()
    {
        // If we have information on a destination
        if ((null != m_destinationType) || (null != m_destinationAddress) || (null != m_destinationName))
        {
            // Make sure this is a place we can parse
            if (!Helpers.isEmpty(m_destinationType) && !m_destinationType.equalsIgnoreCase("geo"))
            {
                // Any type other than "geo" is rejected; an empty type is treated as geo.
                Debug.log(4, "[UrlParser] Unknown destination type: " + m_destinationType);
            }
            // Make sure we have an destinationAddress to parse
            else if (Helpers.isEmpty(m_destinationAddress))
            {
                Debug.log(4, "[UrlParser] Destination has no address");
            }
            // Parse the destinationAddress
            else
            {
                // Exclude chars we don't care about
                String clean = m_destinationAddress.replace("(", "");
                clean = clean.replace(")", "");

                // Get the parts
                GVector<String> parts = Helpers.split(clean, ",");
                // "(47.6,-122.3)" splits into two parts. Any other count leaves NaN, and
                // hasLocation then rejects the place.
                double lat = Double.NaN;
                double lng = Double.NaN;
                if (2 == parts.length())
                {
                    lat = Helpers.toDouble(parts.elementAt(0));
                    lng = Helpers.toDouble(parts.elementAt(1));
                }

                // Create the place
                GPlacePrivate dest = (GPlacePrivate) BrirotoFactory.createPlace(lat, lng, null);
                if (dest.hasLocation())
                {
                    // Make sure we have a destination to use
                    if (null == m_destinationName)
                    {
                        String strLat = Helpers.toString(lat, 5);
                        String strLng = Helpers.toString(lng, 5);
                        // Without a dest_name, the coordinates at precision 5 become the name.
                        m_destinationName = strLat + ", " + strLng;
                    }

                    dest.setName(m_destinationName);

                    // Set it on the ticket
                    if (null == m_ticket)
                    {
                        m_ticket = (GTicketPrivate) BrirotoFactory.createTicket(0, null, null);
                    }
                    m_ticket.modify(-1, null, dest);
                }
                else
                {
                    Debug.log(4, "[UrlParser] Destination has invalid address: " + m_destinationAddress);
                }
            }

            // Clear parsed destination params
            m_destinationType = null;
            // Cleared even when parsing failed, so a rejected destination is not retried on a
            // later call.
            m_destinationAddress = null;
            m_destinationName = null;
        }

        // If there are recipients
        if (null != m_recipients)
        {
            // Sort the recipients
            m_recipients.sort(new SortComparator(0));

            int count = m_recipients.length();
            for (int ii = 0; ii < count; ++ii)
            {
                // Parse the recipient
                AbstractCommonItem rec = m_recipients.elementAt(ii);

                // An empty rec_type keeps type 0 and still creates an invite. An unrecognised name
                // skips the recipient.
                int type = 0;
                if (!Helpers.isEmpty(rec.name))
                {
                    // Look up the type
                    if (rec.name.equalsIgnoreCase("account"))
                    {
                        type = 1;
                    }
                    else if (rec.name.equalsIgnoreCase("email"))
                    {
                        type = 2;
                    }
                    else if (rec.name.equalsIgnoreCase("sms"))
                    {
                        type = 3;
                    }
                    else if (rec.name.equalsIgnoreCase("twitter"))
                    {
                        type = 4;
                    }
                    else if (rec.name.equalsIgnoreCase("facebook"))
                    {
                        type = 5;
                    }
                    else if (rec.name.equalsIgnoreCase("evernote"))
                    {
                        type = 10;
                    }
                    else if (rec.name.equalsIgnoreCase("share"))
                    {
                        type = 8;
                    }
                    else if (rec.name.equalsIgnoreCase("clipboard"))
                    {
                        type = 9;
                    }
                    else if (rec.name.equalsIgnoreCase("link"))
                    {
                        type = 6;
                    }
                    else if (rec.name.equalsIgnoreCase("group"))
                    {
                        type = 7;
                    }
                    else
                    {
                        Debug.log(4, "[UrlParser] ParsedRecipient has unknown type: " + rec.name);
                        continue;
                    }
                }
                // These types need a rec_addr. Types 5 and 4 drop both address and name.
                if ((2 == type) || (3 == type) ||
                    (8 == type) || (7 == type) ||
                    (1 == type))
                {
                    // Address is required
                    if (Helpers.isEmpty(rec.label))
                    {
                        Debug.log(4, "[UrlParser] ParsedRecipient has no address");
                        continue;
                    }
                }
                else if ((5 == type) ||
                         (4 == type))
                {
                    // Address not allowed
                    rec.label = null;
                    rec.summary = null;
                }

                // Create the invite and add it to the ticket
                GInvite invite = BrirotoFactory.createInvite(type, rec.summary, rec.label);
                if (null == m_ticket)
                {
                    m_ticket = (GTicketPrivate) BrirotoFactory.createTicket(0, null, null);
                }
                m_ticket.addInvite(invite);
            }

            // Clear the parsed recipients
            m_recipients = null;
        }
    }

    /**
     * Checks to see if this is one of the pre-defined recipient tags.
     *
     * @param name
     * The name to parse.
     *
     * @param index
     * The index.
     *
     * @param value
     * The value of the name pair.
     *
     * @return
     * TRUE if parsed.
     */
    public boolean parseRecipientField(String name, int index, String value)
    {
        // rec_* fields with the same index fill one cached recipient, e.g. rec_type1 and rec_addr1
        // describe one invite.
        if (name.equalsIgnoreCase("rec_type"))
        {
            // Get a parsed recipient object
            AbstractCommonItem rec = getRecipient(index);

            // Set its type
            rec.name = value;

            return true;
        }
        else if (name.equalsIgnoreCase("rec_addr"))
        {
            // Get a parsed recipient object
            AbstractCommonItem rec = getRecipient(index);

            // Set its address
            rec.label = value;

            return true;
        }
        else if (name.equalsIgnoreCase("rec_name"))
        {
            // Get a parsed recipient object
            AbstractCommonItem rec = getRecipient(index);

            // Set its name
            rec.summary = value;

            return true;
        }
        else if (name.equalsIgnoreCase("dur_secs"))
        {
            // Example: dur_mins=5 gives 300000 ms. Whichever of duration and dur_* is parsed last
            // wins.
            long duration = Helpers.toLong(value) * 1000; // milliseconds
            m_durationMillis = (long)duration;
            return true;
        }
        else if (name.equalsIgnoreCase("dur_mins"))
        {
            long duration = Helpers.toLong(value) * 1000*60;
            m_durationMillis = (long)duration;
            return true;
        }
        else if (name.equalsIgnoreCase("dur_hrs"))
        {
            long duration = Helpers.toLong(value) * 1000*60*60;
            m_durationMillis = (long)duration;
            return true;
        }
        else if (name.equalsIgnoreCase("dest_type"))
        {
            m_destinationType = value;
            return true;
        }
        else if (name.equalsIgnoreCase("dest_addr"))
        {
            m_destinationAddress = value;
            return true;
        }
        else if (name.equalsIgnoreCase("dest_name"))
        {
            m_destinationName = value;
            return true;
        }
        else if (name.equalsIgnoreCase("msg_text"))
        {
            // Shares m_message with "message"; whichever is parsed last wins.
            m_message = value;
            return true;
        }

        // No match found
        return false;
    }

    /**
     * Gets a cached parsed recipient object for applying data.
     *
     * @param index
     * The index of the recipient to be parsed.
     *
     * @return
     * The cached parsed recipient object.
     */
    public final AbstractCommonItem getRecipient(int index)
    {
        // If there are no recipients
        if (null == m_recipients)
        {
            m_recipients = new GVector<AbstractCommonItem>();
        }

        // If a recipient exists at this index, return it
        int count = m_recipients.length();
        for (int ii = 0; ii < count; ++ii)
        {
            // Get the recipient
            AbstractCommonItem rec = m_recipients.elementAt(ii);
            // Recipients are found by the index stored in kind. New ones are appended in the order
            // their index first appears.
            if (rec.kind == index)
            {
                return rec;
            }
        }

        // Otherwise, create a new recipient
        AbstractCommonItem rec = new NoOpApiJob();
        rec.kind = index;
        m_recipients.addElement(rec);

        // Return the cached recipient
        return rec;
    }

    public long m_durationMillis;
    public GTicketPrivate m_ticket;
    public String m_message;

    public GVector<AbstractCommonItem> m_recipients;
    public String m_destinationType;
    public String m_destinationAddress;
    public String m_destinationName;
}
