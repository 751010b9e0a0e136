/*
 * Polls the server for invite changes since the last refresh and merges them into the ticket
 * history. The constructor fixes the sibling and viewer-tracking options and the last refresh time
 * that url uses, and installs a TicketsResponseParser as the response. process applies the parsed
 * data only when the result is "ok". applyInviteResponse updates the location profile and refresh
 * time, then copies view counts, states and viewer lists onto invites already known. It fetches
 * unknown tickets in full and raises change events for touched tickets and for active tickets
 * whose watching state changed.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInviteViewer;
import com.briroto.android.api.GInviteViewers;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import unnamed.PrimitiveJsonHandler;

public class InviteRefreshRequest extends BaseApiRequest
{
    public InviteRefreshRequest(GBrirotoPrivate briroto, boolean initial)
    {
        m_briroto = briroto;
        // Both flags are read once here, so url and the replacement parser made in cancel use the
        // values from construction time.
        m_siblingsAllowed = m_briroto.areSiblingTicketsAllowed();
        m_viewersTracked = m_briroto.isInviteViewersTrackingEnabled();

        m_invitesResponse = new TicketsResponseParser(m_viewersTracked);
        response = m_invitesResponse;
        
        // The refresh time is captured at construction. A later change to the protocol's stored
        // time does not alter this request's URL.
        m_lastRefreshTime = m_briroto.getTicketProtocol().getLastInviteRefreshTime();
        m_initial = initial;
    }
 
    @Override
    public void cancel()
    {
        // Swapping in a fresh parser discards whatever the old one collected. Later parsing fills
        // the new one instead.
        m_invitesResponse = new TicketsResponseParser(m_viewersTracked);
        response = m_invitesResponse;
    }

    @Override
    public boolean process()
    {
        boolean success = false;
        // Any result other than "ok" leaves all state untouched and reports failure.
        if (m_invitesResponse.result.equals("ok"))
        {
            applyInviteResponse(m_briroto, m_invitesResponse);
            success = true;
        }
        return success;
    }
    
    public static void applyInviteResponse(GBrirotoPrivate briroto, TicketsResponseParser response)
    {
        LocationProfile locationProfile = response.locationProfile;
        GVector inviteList = response.ticketList;
        
        // A profile in the response also switches location profiles on before the profile is
        // applied.
        if (locationProfile != null) {
            GLocationManager locationManager = briroto.getLocationManager();
            locationManager.enableProfiles(true);
            ((GLocationManagerPrivate) locationManager).updateProfile(response.locationProfile);
        }
                
        // Zero means no refresh time came back, so the stored one is kept.
        if (0L != response.lastRefresh) {
            briroto.getTicketProtocol().setLastInviteRefreshTime(response.lastRefresh);
        }
        
        // go through each response individually, updating the expiration times and adding any new ones in the old position.
        GVector<GTicketPrivate> tickets = new GVector<GTicketPrivate>();
        
        GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)briroto.getHistoryManager();
        
        int count = inviteList.size();
        long latestView = 0L;
        for (int i = 0; i < count; ++i)
        {
            GInvitePrivate nextInvite = (GInvitePrivate)inviteList.elementAt(i);
            String nextTicketId = nextInvite.getTicketId();
            GTicketPrivate nextTicket = (GTicketPrivate)historyManager.findTicketByTicketId(nextTicketId);
            if (nextTicket != null)
            {
                GInvitePrivate oldInvite = (GInvitePrivate)nextTicket.findInviteByCode(nextInvite.getCode());
                if (null != oldInvite)
                {
                    long view = nextInvite.getLastViewTime();
                    int viewers = nextInvite.getViewers();
                    int viewing = nextInvite.getViewing();
                    // Only a difference in last view time, viewer count or viewing count marks the
                    // ticket as modified. Once that happens, both counts are copied, but a view
                    // time of 0 is not.
                    if (oldInvite.getLastViewTime() != view || oldInvite.getViewers() != viewers || oldInvite.getViewing() != viewing)
                    {
                        if (0L != view)
                        {
                            oldInvite.setLastViewTime(view);
                        }

                        oldInvite.setViewers(viewers);
                        oldInvite.setViewing(viewing);
                        
                        if (!tickets.contains(nextTicket))
                        {
                            // This ticket has never had a modification
                            tickets.addElement(nextTicket);
                        }
                        
                        // Only tickets that are the user's own feed latestView. For example,
                        // outbound views at 300 and 700 leave latestView at 700.
                        if (nextTicket.isMine())
                        {
                            // Only interested in the latest view times on outbound tickets
                            if (view > latestView)
                            {
                                latestView = view;
                            }
                        }
                    }

                    // A state of 0 is ignored. A new state of 4 or 8 also raises an event on the
                    // ticket, with flag 8192 or 65536 respectively.
                    int state = nextInvite.getState();
                    if (0 != state && oldInvite.getState() != state) {
                        oldInvite.setState(state);
                        
                        if (4 == state) {
                            nextTicket.eventsOccurred(briroto, 4, 8192, nextTicket);
                        } else if (8 == state) {
                            nextTicket.eventsOccurred(briroto, 4, 65536, nextTicket);
                        }
                    }

                    // Viewer lists are replayed for every matched invite, even when the counts
                    // were unchanged.
                    applyInviteViewers(briroto, nextInvite, oldInvite);
                }
            }
            else
            {
                // This is a ticket we don't know about, so lets get the whole thing
                nextTicket = new TicketImpl(false);
                // The unknown ticket carries only its id and is fetched in full. Its invite data
                // from this response is not merged here.
                nextTicket.setId(nextTicketId);
                briroto.getTicketProtocol().refreshTicket(nextTicket, true);
            }
        }

        if (response.refreshHistory)
        {
            historyManager.syncRefresh();
        }
        
        // This is set even when no outbound view was found, in which case latestView is 0.
        historyManager.setLastViewTime(latestView);
        
        count = tickets.size();
        for (int i = 0; i < count; ++i)
        {
            GTicketPrivate nextTicket = tickets.elementAt(i);
            nextTicket.updateWatchingState();
            // Each modified ticket gets event flag 16384, and the Briroto instance gets event type
            // 1 with flag 131072.
            nextTicket.eventsOccurred(briroto, 4, 16384, nextTicket);
            briroto.eventsOccurred(briroto, 1, 131072, nextTicket);
        }

        // Add all tickets that haven't already been modified
        GArray<GTicket> list = historyManager.getTickets();
        // Walks the history and stops at the first inactive ticket, so active tickets after it are
        // not checked. Tickets already notified above are removed from the vector and skipped. The
        // others notify only when updateWatchingState returns true.
        count = list.length();
        for (int i = 0; i < count; ++i)
        {
            GTicketPrivate nextTicket = (GTicketPrivate)list.at(i);
            if (nextTicket.isActive())
            {
                if (tickets.contains(nextTicket))
                {
                    tickets.removeElement(nextTicket);
                }
                else
                {
                    if (nextTicket.updateWatchingState())
                    {
                        nextTicket.eventsOccurred(briroto, 4, 16384, nextTicket);
                        briroto.eventsOccurred(briroto, 1, 131072, nextTicket);
                    }
                }
            }
            else
            {
                break;
            }
        }
        
        int postRate = response.postRate;
        
        // A nonzero post rate with no limit sets the limit to the rate. The calculator receives
        // postRate and postRateHigh.
        if (0 != postRate)
        {
            if (0 == response.postRateLimit)
            {
                response.postRateLimit = postRate;
            }
         
            briroto.getDataRateCalculatorPrivate().setServerPostRate(response.postRate, response.postRateHigh);
        }
    }
    
    /**
     * Builds a viewer from its user_id and last_viewed fields.
     */
    public static GInviteViewer parseViewer(GPrimitive node)
    {
        String viewerId = node.getString(Helpers.staticString("user_id"));
        long time = node.getLong(Helpers.staticString("last_viewed"));
        return new InviteViewerImpl(viewerId, time);
    }
    
    /**
     * Stores the parsed changes tree on the viewers object for later replay. Nothing happens if
     * the handler, its root or the viewers is null.
     */
    public static void applyViewerChanges(GInviteViewers viewers, PrimitiveJsonHandler handler)
    {
        if (null != handler && null != viewers)
        {
            GPrimitive changes = handler.root;
            if (null != changes)
            {
                GInviteViewersPrivate viewersPr = (GInviteViewersPrivate) viewers;
                viewersPr.setChanges(changes);
            }
        }
    }
    
    /**
     * Changes are read from target and applied to source. applyInviteResponse passes the freshly
     * parsed invite as target and the stored invite as source.
     */
    public static void applyInviteViewers(GBriroto briroto, GInvitePrivate target, GInvitePrivate source)
    {
        applyViewerDiff(briroto,
                        (GInviteViewersPrivate)target.getViewerUsers(),
                        (GInviteViewersPrivate)source.getViewerUsers());
        
        applyViewerDiff(briroto,
                        (GInviteViewersPrivate)target.getViewingUsers(),
                        (GInviteViewersPrivate)source.getViewingUsers());
    }
    
    public static void applyViewerDiff(GBriroto briroto, GInviteViewersPrivate target, GInviteViewersPrivate source)
    {
        if (null != target && null != source)
        {
            GPrimitive changes = target.getChanges();
            if (null != changes)
            {
                // Don't apply this change in the future
                target.setChanges(null);
                
                // An "all" list replaces the viewers completely. Otherwise "started" entries are
                // added before "stopped" entries are removed, so a viewer listed in both is added
                // and then removed.
                GPrimitive node = changes.get(Helpers.staticString("all"));
                if (null != node)
                {
                    source.clearViewers(briroto);

                    GArray<GPrimitive> list = node.getArray();
                    int count = list.length();
                    for (int i = 0; i < count; ++i)
                    {
                        node = list.at(i);
                        source.addViewer(briroto, parseViewer(node));
                    }
                }
                else
                {
                    node = changes.get(Helpers.staticString("started"));
                    if (null != node)
                    {
                        GArray<GPrimitive> list = node.getArray();
                        int count = list.length();
                        for (int i = 0; i < count; ++i)
                        {
                            node = list.at(i);
                            source.addViewer(briroto, parseViewer(node));
                        }
                    }

                    node = changes.get(Helpers.staticString("stopped"));
                    if (null != node)
                    {
                        GArray<GPrimitive> list = node.getArray();
                        int count = list.length();
                        for (int i = 0; i < count; ++i)
                        {
                            node = list.at(i);
                            source.removeViewer(briroto, parseViewer(node));
                        }
                    }
                }
            }
        }
    }
    
    public static void applyInviteViewerChanges(GInvitePrivate invite, PrimitiveJsonHandler viewersHandler, PrimitiveJsonHandler viewingHandler)
    {
        // Allocates only the viewer lists whose handler is present, then stores each handler's
        // changes on them.
        invite.allocateViewers((null != viewersHandler), (null != viewingHandler));
        applyViewerChanges(invite.getViewerUsers(), viewersHandler);
        applyViewerChanges(invite.getViewingUsers(), viewingHandler);
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        // For example, with m_initial false, a stored time of 1500 and only siblings allowed, the
        // URL is users/self/invites?only_views=true&since=1500&expired=true&siblings=true.
        builder.append("users/self/invites?only_views=true&since=");
        builder.append(m_initial ? 0L : m_lastRefreshTime);
        
        boolean authenticate = true;
        // This depends on the stored time, not on m_initial. An initial request with a nonzero
        // stored time asks for since=0 and still adds expired=true.
        if (0L != m_lastRefreshTime) // never do expired when booting
        {
            builder.append("&expired=true");
        }
        if (m_siblingsAllowed)
        {
            builder.append("&siblings=true");
        }

        if (m_viewersTracked)
        {
            builder.append("&viewers=true");
        }

        return authenticate;
    }
    
    /**
     * Returns 4 for another invite refresh, 3 for an AppendLocationJob and 0 for anything else.
     * The codes are interpreted by the caller.
     */
    @Override
    public int shouldAdd(GApiEndpoint api)
    {
        int result = 0;
        
        if (api instanceof InviteRefreshRequest)
        {
            result = 4;
        }
        else if (api instanceof AppendLocationJob)
        {
            result = 3;
        }
        
        return result;
    }
    
    public GBrirotoPrivate m_briroto;
    public TicketsResponseParser m_invitesResponse;
    public long m_lastRefreshTime;
    public boolean m_initial;
    public boolean m_siblingsAllowed;
    public boolean m_viewersTracked;
}
