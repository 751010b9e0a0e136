/*
 * Keeps session counters in a lazily created shared instance: items sent, requests sent, tickets
 * and groups viewed, shortcuts added and phone verifications. sendSessionSummary posts them with
 * place counts and calendar state as one "Session Summary" event, sent straight to the analytics
 * library rather than through LocalyticsScreenEvent. So no previous screen is added and no
 * exception is caught here. The counters start at zero in the constructor and are only increased.
 */
package com.briroto.android.briroto.localytics;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.briroto.G;
import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalyticsSessionSummary
{
    private static final String AUTHORIZED = "Authorized";
    private static final String NOT_DETERMINED = "Not Determined";
    private static LocalyticsSessionSummary _instance;

    private int _glympsesSent;
    private int _ticketsViewed;
    private int _shortcutsAdded;
    private int _requestsSent;
    private int _groupsViewed;
    private int _phoneVerifiedCount;

    public static LocalyticsSessionSummary instance()
    {
        if (null == _instance)
        {
            _instance = new LocalyticsSessionSummary();
        }
        return _instance;
    }

    private LocalyticsSessionSummary()
    {
        _glympsesSent = 0;
        _ticketsViewed = 0;
        _shortcutsAdded = 0;
        _requestsSent = 0;
        _groupsViewed = 0;
        _phoneVerifiedCount = 0;
    }

    public void sendSessionSummary()
    {
        final String name = "Session Summary";
        Map<String, String> event = new HashMap<>();
        event.put("Glympses sent", getGlympsesSent());
        event.put("Groups viewed", getGroupsViewed());
        event.put("Requests sent", getRequestsSent());
        event.put("Shortcuts added", getShortcutsAdded());
        event.put("Tickets viewed", getTicketsViewed());
        // Phone verifications are sent as a raw count, not bucketed like the other counters.
        event.put("Phone verified", getPhoneVerified());
        event.put("My Places count", getMyPlacesCount());
        event.put("Group Places count", getGroupPlacesCount());
        event.put("Calendar shared", getCalendarShared());
        Localytics.tagEvent(name, event);
    }

    public void incrementSentBriroto()
    {
        _glympsesSent++;
    }

    public void incrementSentRequest()
    {
        _requestsSent++;
    }

    public void incrementViewedTicket()
    {
        _ticketsViewed++;
    }

    public void incrementViewedGroup()
    {
        _groupsViewed++;
    }

    public void incrementAddedShortcut()
    {
        _shortcutsAdded++;
    }

    public void incrementPhoneVerified()
    {
        _phoneVerifiedCount++;
    }

    private String getGlympsesSent()
    {
        return bucketizeNumber(_glympsesSent);
    }

    private String getRequestsSent()
    {
        return bucketizeNumber(_requestsSent);
    }

    private String getTicketsViewed()
    {
        return bucketizeNumber(_ticketsViewed);
    }

    private String getGroupsViewed()
    {
        return bucketizeNumber(_groupsViewed);
    }

    private String getShortcutsAdded()
    {
        return bucketizeNumber(_shortcutsAdded);
    }

    private String getPhoneVerified()
    {
        return String.valueOf(_phoneVerifiedCount);
    }

    /**
     * Maps a count to a fixed label: a negative gives "00", 0 to 4 are zero-padded to two digits
     * (3 gives "03"), 5 to 9 give "05-09", and 10 or more give "10+".
     */
    private String bucketizeNumber(int n)
    {
        String bucket;

        if (n < 0)
        {
            bucket = "00";
        }
        else if (n < 5)
        {
            bucket = String.format("%02d", n);
        }
        else if (n >= 5 && n <= 9)
        {
            bucket = "05-09";
        }
        else
        {
            bucket = "10+";
        }

        return bucket;
    }

    private String getCalendarShared()
    {
        // Only two states are reported; when calendar access is not enabled, it is sent as "Not
        // Determined".
        return G.get().isCalendarEnabled() ? AUTHORIZED : NOT_DETERMINED;
    }

    private String getMyPlacesCount()
    {
        int poiCount = G.get().getBriroto().getPoiManager().getPois().length();
        return bucketizeNumber(poiCount);
    }

    /**
     * Counts place objects across every card the card manager holds and skips other object types.
     * Two cards with three and one place objects give 4, which buckets to "04".
     */
    private String getGroupPlacesCount()
    {
        int poiCount = 0;
        Iterator<GCard> cards = G.get().getBriroto().getCardManager().getCards().iterator();

        while (cards.hasNext())
        {
            for (GCardObject o : cards.next().getObjects())
            {
                if (o instanceof GCardObjectPoi)
                {
                    poiCount++;
                }
            }
        }

        return bucketizeNumber(poiCount);
    }
}
