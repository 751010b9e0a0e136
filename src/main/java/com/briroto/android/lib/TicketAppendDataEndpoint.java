/*
 * Sends a POST that appends JSON data to tickets named in an ids query parameter, then applies the
 * tickets in the server's reply to the Briroto state. A TicketsResponseParser built with the
 * instance's invite-viewer tracking setting reads the reply; process() acts on it, cancel() swaps
 * in a fresh parser, and shouldAdd() decides whether another pending request of this type may be
 * merged with this one.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

public class TicketAppendDataEndpoint extends BaseApiRequest {

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean process()
    {
        boolean success = false;
        // Only a result of "ok" applies the invites and records events via rememberEvents(1024);
        // any other result returns false without touching state.
        if (m_response.result.equals("ok")) {
            // Apply the tickets from the response
            InviteRefreshRequest.applyInviteResponse(m_briroto, m_response);

            // Remember the processed events
            m_briroto.getServerPost().rememberEvents(1024);

            // And we're all good.
            success = true;
        }

        return success;
    }

    @Override
    public void cancel()
    {
        // Assigning both fields keeps the inherited response and m_response pointing at the same
        // new, empty parser, built with the tracking flag read at construction.
        response = m_response = new TicketsResponseParser(m_trackingEnabled);
    }

    @Override
    public int shouldAdd(GApiEndpoint anotherEndpoint)
    {
        // Allow merging only if its the same type of request
        int result = 0;
        // Returns 3 only for equal ticket ids when both sides have extra data and each of this
        // request's keys is also in the other's; e.g. this {a} against other {a,b} gives 3, while
        // this {a,b} against other {a} gives 0. Every other case gives 0.
        if (anotherEndpoint instanceof TicketAppendDataEndpoint) {
            TicketAppendDataEndpoint anotherTicketAppendEndpoint = (TicketAppendDataEndpoint) anotherEndpoint;
            if (Helpers.safeEquals(m_ticketIds, anotherTicketAppendEndpoint.m_ticketIds)) {
                if (null != m_extraData && null != anotherTicketAppendEndpoint.m_extraData) {
                    // Merge these objects unless there is a conflict
                    result = 3;
                    Enumeration<String> extraKeys = m_extraData.keys();
                    while (extraKeys.hasMoreElements()) {
                        String key = extraKeys.nextElement();
                        if (!anotherTicketAppendEndpoint.m_extraData.containsKey(key)) {
                            // Potential conflict - don't allow it to merge
                            result = 0;
                            break;
                        }
                    }
                }
                else {
                    // No extra data to compare - don't allow it to merge
                    result = 0;
                }
            }
            else {
                // Different tickets - don't allow it to merge
                result = 0;
            }
        }
        return result;
    }

    @Override
    public boolean url(StringBuilder s)
    {
        boolean ticketIdsParam = false;

        s.append("tickets/append_data");
        // The ids are appended as given, and the return value reports whether the query was added.
        if (!Helpers.isEmpty(m_ticketIds)) {
            ticketIdsParam = true;
            s.append("?ids=");
            s.append(m_ticketIds);
        }

        return ticketIdsParam;
    }

    @Override
    public String post()
    {
        // The JSON is built once and reused on later calls; the size hint is 128 per entry, so 4
        // entries give a hint of 512.
        if (Helpers.isEmpty(m_cachedPost)) {
            // Convert dictionary to JSON
            m_cachedPost = JsonSerializer.toString(m_data, m_data.size() * 128);
        }
        return m_cachedPost;
    }

    public GPrimitive m_data;
    public String m_ticketIds;
    public String m_cachedPost;
    public GBrirotoPrivate m_briroto;
    public GHashtable<String, GPrimitive> m_extraData;
    public boolean m_trackingEnabled;
    public TicketsResponseParser m_response;

    /**
     * Passes null extra data, so shouldAdd() never merges a request made this way.
     */
    public TicketAppendDataEndpoint(GBrirotoPrivate briroto, String ticketIds, GPrimitive data) {
        // Pass through to primary constructor
        this(briroto, ticketIds, data, null);
    }

    public TicketAppendDataEndpoint(GBrirotoPrivate briroto, String ticketIds, GPrimitive data, GHashtable<String, GPrimitive> extraData) {
        super();
        m_briroto = briroto;
        m_ticketIds = ticketIds;
        m_data = data;
        m_extraData = extraData;
        m_trackingEnabled = m_briroto.isInviteViewersTrackingEnabled();
        response = m_response = new TicketsResponseParser(m_trackingEnabled);
    }
}
