package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GHashtable;

/**
 * Merges a sync response into the local ticket and user, then raises one ticket event carrying the
 * OR of all change flags.
 */
public class TrackedTicketSyncJob extends InviteJob {

    @Override
    public boolean userAgent()
    {
        return false;
    }

    @Override
    public boolean handleUserInvite()
    {
        // A user invite is finished the same way as the end of a sync, through notifyEvent().
        return notifyEvent();
    }

    @Override
    public boolean handleTicketInvite()
    {
        // Get the response objects
        TicketResponseHandler handler = m_result.inviteHandler;

        GUserPrivate rspnUser = handler._user;
        GTicketPrivate rspnTicket = handler._ticket;
        long premiumInviteId = handler._premiumInviteId;

        // Generic changes
        int eventObjects = 0;
        GTicketPrivate destTicket = ticket;
        GUserPrivate user = this.user;

        // Only merge while the user is attached and the ticket has a parent
        GBrirotoPrivate briroto = m_briroto;
        // Read once, so the track trim and the expiry check below use the same time.
        long serverTime = briroto.getTime();
        // Nothing is merged for a detached user or an unparented ticket, but the job still counts
        // as handled.
        if (user.getBriroto() == null || destTicket.getParent() == null) {
            return true;
        }

        // Update stuff in user object.
        user.merge(rspnUser, m_briroto);
        destTicket.setNext(rspnTicket.getNext());

        // Check start time of the briroto
        long startTime = rspnTicket.getStartTime();
        // 0 means the response carried no value, so the existing time is kept rather than cleared.
        if (0L != startTime) {
            if (destTicket.getStartTime() != startTime) {
                eventObjects |= 0x10;
                destTicket.setStartTime(startTime);
            }
        }

        // See if the expiration time of the briroto has been updated
        long expireTime = rspnTicket.getExpireTime();
        if (0L != expireTime) {
            if (destTicket.getExpireTime() != expireTime) {
                eventObjects |= 0x10;
                destTicket.setExpireTime(expireTime, true);
            }
        }

        // Copy the message
        if (handler._hasLocation || rspnTicket.getMessage() != null) {
            eventObjects |= 0x20;
            // When messageChanged is set, a null message is copied too, which clears it. The
            // destination, owner and travel mode below follow the same rule.
            destTicket.setMessage(rspnTicket.getMessage());
        }

        // Copy the destination
        if (handler._hasRecipients || rspnTicket.getDestination() != null) {
            eventObjects |= 0x40;
            destTicket.setDestination(rspnTicket.getDestination());
        }

        // Copy the owner
        if (handler._hasData || rspnTicket.getOwner() != null) {
            eventObjects |= 0x1000000;
            destTicket.setOwner(rspnTicket.getOwner());
        }

        // Clear the ETA and route, or copy them if given.
        if (handler._hasProperties) {
            // etaCleared wins over any ETA or route in the response.
            destTicket.setEta(0, 0);
            destTicket.setEtaType(null);
            destTicket.setRoute(null);
            eventObjects |= 0x300;
        } else {
            long etaRaw = handler._ticket.getEtaRaw();
            long etaTms = handler._ticket.getEtaTs();
            String etaType = handler._ticket.getEtaType();
            // The ETA is applied only when both raw value and timestamp are nonzero, and the type
            // is set with it.
            if (0L != etaRaw && 0L != etaTms) {
                eventObjects |= 0x100;
                destTicket.setEta(etaTms, etaRaw);
                destTicket.setEtaType(etaType);
            }
            GTrack etaRoute = handler._ticket.getRoute();
            if (null != etaRoute) {
                eventObjects |= 0x200;
                destTicket.setRoute(etaRoute);
            }
        }

        // Copy the travel mode
        if (handler._hasFlagL || rspnTicket.getTravelMode() != null) {
            eventObjects |= 0x400;
            destTicket.setTravelMode(rspnTicket.getTravelMode());
        }

        // Copy the locations if given
        GTrackPrivate srcTrack = (GTrackPrivate) rspnTicket.getTrack();
        // The response ticket's track is expected to be non-null.
        int pointCount = srcTrack.length();
        if (pointCount > 0) {
            eventObjects |= 0x80;

            // Get the ticket's track
            GTrackPrivate track = (GTrackPrivate) destTicket.getTrack();

            // Merge in points from new track
            if (handler.fullRefresh) {
                // For a full refresh we'll just replace the list of locations and clear out anything new
                track.setLocations(srcTrack.getLocationsRaw());
                // A full refresh replaces all points and leaves nothing marked as new.
                track.setNewLocations(null);
            } else {
                // Trim off old history.
                track.trim(serverTime, false, briroto.getConfig().getTrackTrimLength());

                // Now add in source points, remember current last point
                GLocation prevLast = null;
                // Trim first, then remember the previous last point before the merge changes the
                // track.
                if (track.length() > 0) {
                    prevLast = track.getLocationsRaw().getLast();
                }

                // Now merge in new history
                track.merge(srcTrack, srcTrack.getLocationsRaw().getLast().getTime());

                // And finally if we had an old last point then shove that in to the new list since we might eventually
                // wish to animate from it.
                if (null != prevLast) {
                    // Prepended after the merge so the new-points list starts from where the track
                    // used to end.
                    track.getNewLocationsRaw().addFirst(prevLast);
                }
            }

            // If we have anything, then set it on our user
            if (track.length() > 0) {
                GLocation endPoint = track.getLocationsRaw().getLast();
                // The user's location is the track's last point after trim and merge, whether or
                // not that point came from this response.
                user.setLocation(endPoint);
            }
        }

        // Update any data rows
        int dataRowCount = handler._dataRows.size();
        if (dataRowCount > 0) {
            for (int i = 0; i < dataRowCount; i++) {
                GDataRow newRow = handler._dataRows.elementAt(i);
                destTicket.setPropertyData(newRow);

                // Special case for visibility changes
                if (newRow.getName().equals("visibility")) {
                    // Visibility rows also notify the ticket, on top of storing the row.
                    destTicket.visibilityChanged();
                }
            }

            // Send an event for just the data
            TicketDataEvent evt = new TicketDataEvent(destTicket, handler._dataRows);
            // This data event is separate from the combined event raised at the end.
            destTicket.eventsOccurred(m_briroto, 4, 4194304, evt);
        }

        // Clear any property rows
        int propertyRowCount = handler._propertyRows.size();
        if (handler._propertyRows.size() > 0) {
            for (int i = 0; i < propertyRowCount; i++) {
                GDataRow oldRow = handler._propertyRows.elementAt(i);
                destTicket.clearProperty(oldRow.getPartnerId(), oldRow.getName());
            }

            // Send an event for just the property removals
            TicketDataEvent evt = new TicketDataEvent(destTicket, handler._propertyRows);
            destTicket.eventsOccurred(m_briroto, 4, 8388608, evt);
        }

        // Check to make sure the members haven't changed
        if (handler.fullRefresh) {
            // If the old ticket doesn't have invites, everybody was removed
            GArray<GInvite> oldInvites = destTicket.getInvites();
            // Old and new invite codes are compared. Example: old {A, B}, new {B, C}: C sets the
            // added flag and A, left over, sets the removed flag. Duplicate old codes collapse
            // into one map entry. All old invites are then dropped so the loop below rebuilds the
            // list from the response.
            int oldInviteCount = oldInvites.length();
            GArray<GInvite> newInvites = handler._ticket.getInvites();
            int newInviteCount = newInvites.length();
            if (oldInviteCount > 0) {
                if (newInviteCount > 0) {
                    // Build a list of old invites
                    GHashtable<String, GInvite> oldMap = new GHashtable<String, GInvite>();
                    for (int i = 0; i < oldInviteCount; ++i) {
                        GInvite oldInvite = oldInvites.at(i);
                        oldMap.put(oldInvite.getCode(), oldInvite);
                    }

                    // Now go through the new and clear any matches from the old.
                    for (int i = 0; i < newInviteCount; ++i) {
                        GInvite newInvite = newInvites.at(i);
                        String code = newInvite.getCode();
                        if (oldMap.containsKey(code)) {
                            oldMap.remove(code);
                        } else {
                            // There was a new, unknown invite
                            eventObjects |= 0x2000;
                        }
                    }

                    // If there's anything left then something was removed
                    if (oldMap.size() > 0) {
                        eventObjects |= 0x8000;
                    }
                } else {
                    // There was nothing new, everybody must have been removed
                    eventObjects |= 0x8000;
                }
            } else if (newInviteCount > 0) {
                // Old list didn't have anybody, but the new one does, they must have been added
                eventObjects |= 0x2000;
            }

            // Clear out the old invites so they don't impact future processing
            destTicket.removeAllInvites();
        }

        //
        // Now process the Ticket members
        //

        // See if there is a new premium invite id
        if ((0L < premiumInviteId) && (premiumInviteId != destTicket.getPremiumInviteId()) && (briroto.getPremiumInvitesManager() != null)) {
            GPremiumInvitesManagerPrivate premiumInvitesManager = (GPremiumInvitesManagerPrivate) briroto.getPremiumInvitesManager();
            premiumInvitesManager.findOrFetchPremiumInvite(premiumInviteId);
            destTicket.setPremiumInviteId(premiumInviteId);
        }

        // Add any new members.
        GArray<GInvite> list = handler._ticket.getInvites();
        int inviteCount = list.length();
        if (inviteCount > 0) {
            for (int i = 0; i < inviteCount; i++) {
                destTicket.addInviteCore(list.at(i));
            }

            // Remember that we got a new invite
            if (!handler.fullRefresh) {
                // On a full refresh every invite is re-added, so the added flag comes only from
                // the code comparison above.
                eventObjects |= 0x2000;
            }
        }

        // Remove destination members.
        GArray<GInvite> removeRows = handler._invites;
        int removeRowCount = removeRows.length();
        if (removeRowCount > 0) {
            for (int i = 0; i < removeRowCount; i++) {
                GInvite removeInviteRow = removeRows.at(i);
                GInvite destInvite = destTicket.findInviteByCode(removeInviteRow.getCode());
                if (destInvite != null) {
                    destTicket.removeInvite(destInvite, false);
                }
            }
            // Set whenever the removal list is non-empty, even if no code matched a local invite.
            eventObjects |= 0x8000;
        }

        // If we have something, then send an update
        if (eventObjects != 0) {
            destTicket.eventsOccurred(m_briroto, 4, eventObjects, destTicket);
        }

        // If we have any events then remember them
        if (eventObjects != 0) {
            // Same condition as the event above, so events are remembered only when one was
            // raised.
            m_briroto.getServerPost().rememberEvents(8192);
        }

        // Check if we have expired
        if (destTicket.getExpireTime() < serverTime) {
            // Uses the expire time after the merge, so an extension in this response prevents
            // expiry.
            destTicket.updateState(serverTime);
        }

        // Mark the ticket completed if the response says so
        if (rspnTicket.isCompletedRaw()) {
            // Completion is applied after the change event has been raised.
            destTicket.setCompleted();
        }

        // We've handled this
        return true;
    }

    @Override
    public boolean notifyEvent()
    {
        GTicketPrivate destTicket = ticket;
        GUserPrivate user = this.user;

        // A standalone ticket always finishes here. Its user is removed once it has no active
        // standalone ticket left.
        if (destTicket.isStandalone()) {
            destTicket.setState(4);
            destTicket.eventsOccurred(m_briroto, 4, 2048, destTicket);

            user.removeTicket(destTicket);
            if (user.getActiveStandalone() == null) {
                GUserManagerPrivate userManager = (GUserManagerPrivate) m_briroto.getUserManager();
                userManager.removeStandaloneUser(user);
            }
        } else {
            if (0L == this.m_next_cursor) {
                // We're done, set state and notify
                destTicket.setState(4);
                // A zero cursor means no follow-up request; otherwise the ticket waits with state
                // 64.
                destTicket.eventsOccurred(m_briroto, 4, 2048, destTicket);
            } else {
                // Mark ticket as waiting for a follow request
                destTicket.setState(64);
            }
        }

        // Done
        return false;
    }

    /********************
     * Members
     ********************/

    public GUserPrivate user;
    public GTicketPrivate ticket;

    public TrackedTicketSyncJob(GBrirotoPrivate briroto, GUserPrivate user, GTicketPrivate ticket, boolean isRootRequest)
    {
        // Initialize super
        super(briroto, ticket.getCode(), null, 0, null);

        this.user = user;
        this.ticket = ticket;
        // A root request runs as this.m_limited.
        this.m_limited = isRootRequest;
        // The cursor is read from the ticket once, at construction.
        this.m_next_cursor = ticket.getNext();

    }
}
