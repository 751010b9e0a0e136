/*
 * Holds one ticket's identifiers, timestamps, use counters, message, destination, recipients and
 * duration, plus proximity and arrival state. Parse fills fields from name/value nodes keyed by
 * short case-insensitive names. Serialize writes most of the same keys back as comma-separated
 * "key:value" pairs, skipping zero or empty fields. CreateName builds a one-line label from
 * destination name, message, recipients and duration, and Compare matches tickets by that content
 * rather than by id. LocationChanged resets the proximity fields to their constructor values, and
 * the two nested comparators order tickets by expiration or last-use time, latest first.
 */
package com.briroto.platform.common;

import com.briroto.platform.GComparator;
import com.briroto.platform.GVector;
import com.briroto.platform.Platform;

import java.util.Enumeration;
import java.util.Vector;

public class Ticket
{
    /**
     * 30*60*1000 = 1,800,000 ms; because Serialize writes _dur whenever the duration is zero or
     * more, a fresh ticket serializes with "_dur:1800000".
     */
    public static final int DEFAULT_DURATION = 30*60*1000;  //  30 minutes default duration

    public long                         m_lCreatedTime;         // ticket creation time
    public long                         m_lStartTime;           // ticket start time
    public long                         m_lExpireTime;          // ticket expiration time
    public long                         m_lFirstUseTime;        // time when briroto first used
    public long                         m_lLastUseTime;         // time when briroto last used
    public long                         m_lTicketId;            // ticket id
    public long                         m_lUserId;              // user id
    public int                          m_nSequence;            // ticket sequence
    public int                          m_nValid;               // ticket validity
    public int                          m_nUse;                 // number of times ticket was used
    public String                       m_strUrl;               // url to display briroto
    public String                       m_strMessage;           // message text
    public Place                        m_oDestination;         // message destination
    public String                       m_strName;              // convenience name for ticket
    /**
     * Set directly by the "_dur" key or derived in Parse as expire time minus start time; a value
     * of zero is left out of CreateName, and a negative value is also left out of Serialize.
     */
    public int                          m_nDurationMs;          // duration in ms
    /**
     * Long.MAX_VALUE here and Float.MAX_VALUE in the two distance fields serve as "not yet set"
     * sentinels; LocationChanged restores exactly these values.
     */
    public long                         m_lAutoExpireTime;      // auto expiration time
    public float                        m_fltMinDistMeters;     // minimum distance from briroto
    public float                        m_fltCurDistMeters;     // current distance from briroto
    /**
     * Eight slots, all set back to 0 by LocationChanged.
     */
    public long                         m_alProximityStartTimes[];  // proximity start times
    public boolean                      m_fProximitySatisfied;  // proximity condition satisfied
    public boolean                      m_fArrived;             // we have arrived
    public boolean                      m_fArrivedNotification; // arrival notification sent
    public GVector.Recipients           m_listRecipients;       // ticket recipients

    public Ticket()
    {
        // Initialize the ticket
        m_lCreatedTime = 0;
        m_lStartTime = 0;
        m_lExpireTime = 0;
        m_lFirstUseTime = 0;
        m_lLastUseTime = 0;
        m_lTicketId = 0;
        // The user id starts at -1 while every other id and time starts at 0; Serialize never
        // writes the user id, so it only arrives through the "uid" key in Parse.
        m_lUserId = -1;
        m_nSequence = 0;
        m_nValid = 0;
        m_nUse = 0;
        // Text fields start as empty strings rather than null.
        m_strUrl = new String();
        m_strMessage = new String();
        m_oDestination = new Place();
        m_strName = new String();
        m_nDurationMs = DEFAULT_DURATION;
        m_lAutoExpireTime = Long.MAX_VALUE;
        m_fltMinDistMeters = Float.MAX_VALUE;
        m_fltCurDistMeters = Float.MAX_VALUE;
        m_alProximityStartTimes = new long[8];
        m_fProximitySatisfied = false;
        m_fArrived = false;
        m_fArrivedNotification = false;
        m_listRecipients = new GVector.Recipients();
    }

    public Ticket(long lTicketId)
    {
        // Initialize the ticket
        this();

        m_lTicketId = lTicketId;
    }

    public Ticket(long lTicketId, int nSequence)
    {
        // Initialize the ticket
        this();

        m_lTicketId = lTicketId;
        m_nSequence = nSequence;
    }

    /**
     * Copies only content: message, destination coordinates and name, duration and recipients, so
     * the new ticket keeps default ids, sequence, times, url and name. The destination is copied
     * field by field into the Place made by this(), and each recipient goes through the Recipient
     * copy constructor, so changing the copy's destination or recipient list does not alter
     * oTicket's.
     */
    public Ticket(Ticket oTicket)
    {
        // Initialize the ticket
        this();

        m_strMessage = oTicket.m_strMessage;
        m_oDestination.m_dLatitude = oTicket.m_oDestination.m_dLatitude;
        m_oDestination.m_dLongitude = oTicket.m_oDestination.m_dLongitude;
        m_oDestination.m_strName = oTicket.m_oDestination.m_strName;
        m_nDurationMs = oTicket.m_nDurationMs;

        final Enumeration<Recipient> iter = oTicket.m_listRecipients.elements();
        while (iter.hasMoreElements())
        {
            final Recipient oRecipient = iter.nextElement();
            m_listRecipients.addElement(new Recipient(oRecipient));
        }
    }

    public boolean HasLocation()
    {
        // m_oDestination is public and can be reassigned, so it is checked for null before its own
        // HasLocation is asked.
        return ((m_oDestination != null) && (m_oDestination.HasLocation()));
    }

    /**
     * Called when the destination moves, so distance and arrival tracking start over; message,
     * recipients and duration are left as they are.
     */
    public void LocationChanged()
    {
        m_lAutoExpireTime = Long.MAX_VALUE;
        m_fltMinDistMeters = Float.MAX_VALUE;
        m_fltCurDistMeters = Float.MAX_VALUE;
        m_fProximitySatisfied = false;
        m_fArrived = false;
        m_fArrivedNotification = false;

        for (int i = 0; i < m_alProximityStartTimes.length; i++)
        {
            m_alProximityStartTimes[i] = 0;
        }
    }

    /**
     * Each segment is preceded by "; " once something has been written (fAppend), while recipients
     * after the first are joined with ", " (fRecipient). For destination "Home", message "Late",
     * recipients a and b and a positive duration, the result is "Home; Late; a, b; " followed by
     * the short elapsed string.
     */
    public String CreateName()
    {
        boolean fAppend = false;
        final StringBuffer strbuf = new StringBuffer();

        if (!Helpers.IsEmpty(m_oDestination.m_strName))
        {
            strbuf.append((fAppend) ? "; " : "");
            fAppend = true;
            strbuf.append(m_oDestination.m_strName);
        }

        if (!Helpers.IsEmpty(m_strMessage))
        {
            strbuf.append((fAppend) ? "; " : "");
            fAppend = true;
            strbuf.append(m_strMessage);
        }

        boolean fRecipient = false;
        final Enumeration<Recipient> iter = m_listRecipients.elements();
        while (iter.hasMoreElements())
        {
            final Recipient oRecipient = iter.nextElement();

            strbuf.append((fRecipient) ? ", " : (fAppend) ? "; " : "");
            fAppend = true;
            // Recipient types 4 and 5 show a fixed service label instead of the recipient's own
            // display text.
            strbuf.append(
                (4 == oRecipient.m_eRecipientType) ? "Twitter" :
                (5 == oRecipient.m_eRecipientType) ? "Facebook" :
                oRecipient.GetDisplayText());

            fRecipient = true;
        }

        // Duration is the last segment, so fAppend is not updated here; a duration of 0 or less
        // adds nothing.
        if (m_nDurationMs > 0)
        {
            strbuf.append((fAppend) ? "; " : "");
            strbuf.append(Helpers.ElapsedToShortStr(m_nDurationMs, false));
        }

        String str = strbuf.toString();
        // Carriage returns, line feeds and tabs become spaces so the label stays on a single line.
        str = str.replace('\r', ' ');
        str = str.replace('\n', ' ');
        str = str.replace('\t', ' ');
        return str;
    }

    /**
     * Nodes with an empty name or a null value are skipped, and unknown names are logged and
     * ignored. Fields whose keys are absent keep their current values, so parsing into a fresh
     * ticket leaves the constructor defaults in place.
     */
    public void Parse(Vector listNameValues)
    {
        // Set by "sts" or "ets" and cleared by "_dur", so the last of these in the list decides:
        // an explicit _dur wins only if it comes after both timestamps. For sts:1000 and ets:61000
        // with no later _dur, the duration becomes 60000.
        boolean fComputeDuration = false;

        final Enumeration iterName = listNameValues.elements();
        while (iterName.hasMoreElements())
        {
            final NameValueNode oNodeCur = (NameValueNode)iterName.nextElement();
            if (!Helpers.IsEmpty(oNodeCur.m_strName) && (oNodeCur.m_strValue != null))
            {
                if (oNodeCur.m_strName.equalsIgnoreCase("tid"))
                {
                    m_lTicketId = Helpers.Base32ToLong(oNodeCur.m_strValue);
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("uid"))
                {
                    m_lUserId = Helpers.Base32ToLong(oNodeCur.m_strValue);
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("seq"))
                {
                    m_nSequence = Helpers.ParseInt(oNodeCur.m_strValue);
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("cts"))
                {
                    m_lCreatedTime = Helpers.ParseLong(oNodeCur.m_strValue);
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("valid"))
                {
                    m_nValid = Helpers.ParseInt(oNodeCur.m_strValue);
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("use"))
                {
                    m_nUse = Helpers.ParseInt(oNodeCur.m_strValue);
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("futs"))
                {
                    m_lFirstUseTime = Helpers.ParseLong(oNodeCur.m_strValue);
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("luts"))
                {
                    m_lLastUseTime = Helpers.ParseLong(oNodeCur.m_strValue);
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("url"))
                {
                    m_strUrl = oNodeCur.m_strValue.trim();
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("type"))
                {
                    // Ignored
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("sts"))
                {
                    m_lStartTime = Helpers.ParseLong(oNodeCur.m_strValue);
                    fComputeDuration = true;
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("ets"))
                {
                    m_lExpireTime = Helpers.ParseLong(oNodeCur.m_strValue);
                    fComputeDuration = true;
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("msg"))
                {
                    m_strMessage = oNodeCur.m_strValue.trim();
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("mpt"))
                {
                    if (!Helpers.IsEmpty(oNodeCur.m_strValue))
                    {
                        // Coordinates change only when the value splits into at least two parts;
                        // otherwise the destination keeps its previous latitude and longitude.
                        final String[] astrMpt = Platform.ParseMpt(oNodeCur.m_strValue);
                        if (astrMpt.length >= 2)
                        {
                            m_oDestination.m_dLatitude = Helpers.ParseDouble(astrMpt[0]);
                            m_oDestination.m_dLongitude = Helpers.ParseDouble(astrMpt[1]);
                        }
                    }
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("lbl"))
                {
                    m_oDestination.m_strName = Helpers.SafeStr(oNodeCur.m_strValue).trim();
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("_name"))
                {
                    m_strName = oNodeCur.m_strValue.trim();
                }
                else if (oNodeCur.m_strName.equalsIgnoreCase("_dur"))
                {
                    m_nDurationMs = Helpers.ParseInt(oNodeCur.m_strValue);
                    fComputeDuration = false;
                }
                else
                {
                    Helpers.Log("Unknown Ticket value: \"" + oNodeCur.m_strName + ":" + oNodeCur.m_strValue + "\"");
                }
            }
        }

        if (fComputeDuration)
        {
            // The long difference is cast to int; when only one of sts or ets was given, the other
            // is still its current value, 0 on a fresh ticket.
            m_nDurationMs = (int)(m_lExpireTime - m_lStartTime);
        }
    }

    /**
     * Appends to strbuf, adding a leading comma if the buffer already holds text. Fields go out in
     * a fixed order, tid, seq, cts, valid, use, futs, luts, url, sts, ets, msg, mpt, lbl, _name,
     * _dur, and any zero or empty field is skipped, so parsing the output leaves those fields at
     * their defaults. A ticket with only an id, sequence 3 and the default duration gives
     * "tid:<base32 id>,seq:3,_dur:1800000". Text values are quoted and passed through
     * EncodeProtocolString.
     */
    public void Serialize(StringBuffer strbuf)
    {
        boolean fAppend = (strbuf.length() > 0);

        if (0 != m_lTicketId)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("tid:");
            strbuf.append(Helpers.LongToBase32(m_lTicketId));
        }

        if (m_nSequence != 0)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("seq:");
            strbuf.append(m_nSequence);
        }

        if (0 != m_lCreatedTime)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("cts:");
            strbuf.append(m_lCreatedTime);
        }

        if (m_nValid != 0)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("valid:");
            strbuf.append(m_nValid);
        }

        if (m_nUse != 0)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("use:");
            strbuf.append(m_nUse);
        }

        if (0 != m_lFirstUseTime)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("futs:");
            strbuf.append(m_lFirstUseTime);
        }

        if (0 != m_lLastUseTime)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("luts:");
            strbuf.append(m_lLastUseTime);
        }

        if (!Helpers.IsEmpty(m_strUrl))
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("url:\"");
                strbuf.append(Helpers.EncodeProtocolString(m_strUrl));
            strbuf.append('"');
        }

        if (0 != m_lStartTime)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("sts:");
            strbuf.append(m_lStartTime);
        }

        if (0 != m_lExpireTime)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("ets:");
            strbuf.append(m_lExpireTime);
        }

        if (!Helpers.IsEmpty(m_strMessage))
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("msg:\"");
                strbuf.append(Helpers.EncodeProtocolString(m_strMessage));
            strbuf.append('"');
        }

        // Written when either coordinate is nonzero; both go inside one quoted value as "lat,lon"
        // with 7 decimals, the form Parse hands to Platform.ParseMpt.
        if ((0 != m_oDestination.m_dLatitude) ||
            (0 != m_oDestination.m_dLongitude))
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("mpt:\"");
                strbuf.append(Helpers.DoubleToStr(m_oDestination.m_dLatitude, 7));
                strbuf.append(",");
                strbuf.append(Helpers.DoubleToStr(m_oDestination.m_dLongitude, 7));
            strbuf.append("\"");
        }

        if (!Helpers.IsEmpty(m_oDestination.m_strName))
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("lbl:\"");
                strbuf.append(Helpers.EncodeProtocolString(m_oDestination.m_strName));
            strbuf.append('"');
        }

        if (!Helpers.IsEmpty(m_strName))
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;
            strbuf.append("_name:\"");
                strbuf.append(Helpers.EncodeProtocolString(m_strName));
            strbuf.append('"');
        }

        // Last field, so fAppend needs no update; zero is written and negative values are not.
        if (m_nDurationMs >= 0)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            strbuf.append("_dur:");
            strbuf.append(m_nDurationMs);
        }

    }

    /**
     * Tickets match when duration, destination coordinates and name, message and recipient count
     * are equal and every recipient address of oTicket appears in this ticket; ids, times, url and
     * name are ignored. Null strings are compared through SafeStr.
     */
    public boolean Compare(Ticket oTicket)
    {
        // Validate parameters
        if (null == oTicket)
        {
            return false;
        }

        // Check if the tickets are close enough
        if ((oTicket.m_nDurationMs != m_nDurationMs)                       ||
            (oTicket.m_oDestination.m_dLatitude != m_oDestination.m_dLatitude) ||
            (oTicket.m_oDestination.m_dLongitude != m_oDestination.m_dLongitude) ||
            (oTicket.m_listRecipients.size() != m_listRecipients.size()) ||
            (!Helpers.SafeStr(oTicket.m_oDestination.m_strName).equals(Helpers.SafeStr(m_oDestination.m_strName))) ||
            (!Helpers.SafeStr(oTicket.m_strMessage).equals(Helpers.SafeStr(m_strMessage))))
        {
            return false;
        }

        // Check that recipients in both tickets are the same
        boolean fFound = true;
        // fFound carries the result out of the loop, which stops at the first recipient of oTicket
        // whose m_strTo has no match here.
        final Enumeration<Recipient> iterRecipient1 = oTicket.m_listRecipients.elements();
        while (iterRecipient1.hasMoreElements())
        {
            final Recipient oRecipient1 = iterRecipient1.nextElement();

            fFound = false;
            final Enumeration<Recipient> iterRecipient2 = m_listRecipients.elements();
            while (iterRecipient2.hasMoreElements())
            {
                final Recipient oRecipient2 = iterRecipient2.nextElement();
                if (Helpers.SafeStr(oRecipient1.m_strTo).equals(Helpers.SafeStr(oRecipient2.m_strTo)))
                {
                    fFound = true;
                    break;
                }
            }

            if (!fFound)
            {
                break;
            }
        }

        // When both recipient lists are empty the loop never runs, so the result is true.
        // Matching only looks up each of oTicket's recipients in this list by m_strTo, so
        // duplicates can match: {a, a} against {a, b} gives true.
        return fFound;
    }

    /**
     * Orders tickets by expire time with the latest first, returning 0 on ties; explicit
     * comparisons are used instead of subtraction, which would lose sign when a long difference is
     * narrowed to int.
     */
    public static class CompareByExpireTime implements GComparator
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            final Ticket oTicket1 = (Ticket)o1;
            final Ticket oTicket2 = (Ticket)o2;
            return (oTicket1.m_lExpireTime > oTicket2.m_lExpireTime) ? -1 :
                (oTicket1.m_lExpireTime < oTicket2.m_lExpireTime) ? 1 : 0;
        }
    }

    /**
     * Same ordering as CompareByExpireTime, applied to last-use time.
     */
    public static class CompareByLastUseTime implements GComparator
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            final Ticket oTicket1 = (Ticket)o1;
            final Ticket oTicket2 = (Ticket)o2;
            return (oTicket1.m_lLastUseTime > oTicket2.m_lLastUseTime) ? -1 :
                (oTicket1.m_lLastUseTime < oTicket2.m_lLastUseTime) ? 1 : 0;
        }
    }
}
