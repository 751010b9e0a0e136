package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Uploads a batch of locations for the given ticket ids and applies the tickets response the same
 * way an invite refresh does.
 */
public class AppendLocationJob extends BaseApiRequest
{
    public AppendLocationJob(GBrirotoPrivate briroto,
                             GArray<String> ids,
                             GLinkedList<GLocation> locations)
    {
        // Save our reference to briroto.
        m_briroto = briroto;
        m_ids = ids;
        m_locations = locations;
        m_allow_siblings = m_briroto.areSiblingTicketsAllowed();
        m_expired = m_briroto.isInviteViewersTrackingEnabled();
        m_speeds = m_briroto.getConfig().isSharingSpeed();
        m_post_cache = null;
        this.response = m_state = new TicketsResponseParser(m_expired);
        m_since = m_briroto.getTicketProtocol().getLastInviteRefreshTime();
    }

    @Override
    public void cancel()
    {
        // A fresh parser and no cached body make a resend rebuild both.
        m_post_cache = null;
        m_state = new TicketsResponseParser(m_expired);
        this.response = m_state;
    }

    @Override
    public boolean url(StringBuilder sb)
    {
        // e.g. tickets/append_location?since=0&ids=a,b&siblings=true
        sb.append(TARGET_ENDPOINT);
        sb.append(m_since);

        // Ask for expired tickets once we have refreshed before.
        if (0 != m_since) {
            sb.append(PARAM_EXPIRED);
        }

        // If we have ids we want to request then append them here.
        if ((null != m_ids) && (m_ids.length() > 0))
        {
            sb.append(PARAM_IDS);
            int i = 0;
            int j = m_ids.length();
            while (i < j)
            {
                String id = m_ids.at(i);
                sb.append(id);
                i++;

                if (i < j) {
                    sb.append(",");
                }
            }
        }

        // Pass the siblings flag.
        if (m_allow_siblings == true) {
            sb.append(PARAM_SIBLINGS);
        }

        // If viewers are being tracked, include them in the get request.
        if (m_expired == true) {
            sb.append(PARAM_VIEWERS);
        }

        return true;
    }

    @Override
    public String post()
    {
        // Reuse the body if we already built it.
        if (Helpers.isEmpty(m_post_cache) == false) {
            return m_post_cache;
        }

        // Track the last location so we can perform differentials. Send
        // deltas from the last value we sent unless we are sending the
        // first or the last value.
        final long[] last_location = new long[8];
        last_location[0] = 0;
        last_location[1] = 0;
        last_location[2] = 0;
        last_location[3] = 0;
        last_location[4] = 0;
        last_location[5] = 0;
        last_location[6] = 0;
        last_location[7] = 0;

        // Pre-allocate the output buffer. Avoids some reallocs.
        StringBuilder sb = new StringBuilder(100 * m_locations.size());

        sb.append('[');
        int index = 0;
        int j = m_locations.size();
        Enumeration<GLocation> values = m_locations.elements();
        while (values.hasMoreElements())
        {
            GLocation value = values.nextElement();

            // decode into buffer.
            long[] buffer = new long[8];
            // Fields are time, lat and lon in millionths of a degree, speed times 100, bearing,
            // altitude and two accuracies. 0x0FFFFFFF marks a missing field.
            buffer[0] = value.getTime();
            // Casting truncates, e.g. 47.6204229 becomes 47620422.
            buffer[1] = (long)(value.getLatitude() * 1000000.0);
            buffer[2] = (long)(value.getLongitude() * 1000000.0);
            buffer[3] = (m_speeds == true && value.hasSpeed()) ? ((long)(value.getSpeed() * 100)) : 0x0FFFFFFFl;
            buffer[4] = (value.hasBearing()) ? ((long)value.getBearing()) : 0x0FFFFFFFl;
            buffer[5] = (value.hasAltitude()) ? ((long)value.getAltitude()) : 0x0FFFFFFFl;
            buffer[6] = (value.hasHAccuracy()) ? ((long)value.getHAccuracy()) : 0x0FFFFFFFl;
            buffer[7] = (value.hasVAccuracy()) ? ((long)value.getVAccuracy()) : 0x0FFFFFFFl;

            // If this is the first or last point in the stream, or if one
            // of the values other than the time has changed, then serialize
            // the location into the stream.
            boolean changed = false;
            // The first and last points are always written. A middle point whose fields other than
            // time all match the last written point is dropped.
            if ((0 == index) || (j - 1 == index))
            {
                changed = true;
            }
            else
            {
                int del = 1;
                while (del < buffer.length)
                {
                    if (last_location[del] != buffer[del])
                    {
                        changed = true;
                        break;
                    }

                    ++del;
                }
            }

            if (true == changed)
            {
                // Drop trailing unknown values.
                int max = 7;
                // Only trailing missing fields are trimmed, e.g. time, lat and lon alone write
                // three values. Missing fields before the last known one are written as null.
                while ((max >= 0) && (0x0FFFFFFFl == buffer[max])) {
                    max--;
                }

                // Start the comma-separated section value.
                sb.append('[');

                int pos = 0;
                while (pos <= max)
                {
                    long v = buffer[pos];
                    if (0x0FFFFFFFl == v) {
                        sb.append("null");
                    } else {
                        // Values are deltas from the last written point, or absolute when that
                        // point lacked the field. The first point's base is all zeros, so its
                        // deltas equal its absolute values.
                        sb.append(0x0FFFFFFFl == last_location[pos] ? v : (v - last_location[pos]));
                    }

                    if (max != pos) {
                        sb.append(',');
                    }

                    ++pos;
                }

                sb.append(']');

                // The last point is always written, so the array never ends in a trailing comma.
                if (index != j - 1) {
                    sb.append(',');
                }

                // Only written points become the base, so each delta refers to a point already in
                // the body.
                pos = 0;
                while (pos < buffer.length)
                {
                    last_location[pos] = buffer[pos];
                    ++pos;
                }
            }

            ++index;
        }

        sb.append(']');

        m_post_cache = sb.toString();

        return m_post_cache;
    }

    @Override
    public boolean process()
    {
        // Make sure our request succeeded.
        if (m_state.result.equals("ok"))
        {
            // Process the results.
            InviteRefreshRequest.applyInviteResponse(m_briroto, m_state);
            m_briroto.getServerPost().rememberEvents(512);
            return true;
        }

        return false;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public int shouldAdd(GApiEndpoint endpoint_maybe)
    {
        // Returns 4 for an InviteRefreshRequest, whose response this job also applies. Returns 0
        // otherwise.
        if (endpoint_maybe instanceof InviteRefreshRequest) {
            return 4;
        }
        return 0;
    }

    private static final String TARGET_ENDPOINT     = "tickets/append_location?since=";
    private static final String PARAM_EXPIRED       = "&expired=true";
    private static final String PARAM_IDS           = "&ids=";
    private static final String PARAM_SIBLINGS      = "&siblings=true";
    private static final String PARAM_VIEWERS       = "&viewers=true";

    public long            m_since;
    public String          m_post_cache;
    public GBrirotoPrivate     m_briroto;
    public boolean             m_allow_siblings;
    public boolean             m_expired;
    public boolean             m_speeds;
    public GArray<String>      m_ids;
    public GLinkedList<GLocation>  m_locations;

    public TicketsResponseParser m_state;
}
