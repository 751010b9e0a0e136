/*
 * Builds one ticket from a ticket JSON object during a streaming parse. Depth-1 scalars fill
 * inviteTicket directly. "properties" and "invites" are handed to nested handlers pushed onto the
 * same stack, with the invites collected into the invites vector. When the depth-1 object closes,
 * the collected invites are merged into the ticket, the latest activity time is computed, and the
 * handler pops itself.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;

public final class TicketJsonHandler extends BaseJsonHandler {


    public final TicketImpl inviteTicket;
    public long lastActivityTime;
    public final GVector invites;

    public TicketJsonHandler(GJsonHandlerStack rootStack) {
        handlerStack = rootStack;
        inviteTicket = new TicketImpl(false);
        // Starting at 0 lets any positive invite time become the activity time.
        lastActivityTime = 0;
        invites = new GVector();
    }


    @Override
    public boolean endObject(int depth) {
        if (1 == depth) {
            // Merge in to tickets if necessary
            int length = invites.size();
            for (int i = 0;i<length; i++) {
                GInvitePrivate invite = (GInvitePrivate) invites.elementAt(i);
                long viewTime = invite.getLastViewTime();
                // The created time is only consulted when the view time does not raise the
                // maximum. For example, with a maximum of 100, view 50 and created 120 give 120,
                // but view 150 and created 200 give 150.
                if (viewTime > lastActivityTime)
                    lastActivityTime = viewTime;
                else {
                    long createdTime = invite.getCreatedTime();
                    if (createdTime > lastActivityTime)
                        lastActivityTime = createdTime;
                }
                InviteRefreshRequest.applyInviteViewers(null, invite, invite);
                (inviteTicket).addInviteCore(invite);
                // The ticket takes the premium id of the first invite whose id is non-zero, and
                // later invites leave it unchanged.
                if (inviteTicket.getPremiumInviteId() == 0)
                    inviteTicket.setPremiumInviteId(invite.getPremiumInviteId());
            }

            // The pop comes after the merge because the invites vector is only complete once the
            // whole object has been read.
            this.handlerStack.popHandler();
        }

        return true;
    }

    @Override
    public boolean primitive(int depth, GJsonPrimitive primitive) {
        // Only keys directly inside the ticket object are applied; scalars at deeper levels are
        // ignored here.
        if (1 == depth) {
            TicketImpl ticket = this.inviteTicket;
            if (currentKey.equals("id"))
                ticket.setId(primitive.ownString(true));
            // A true "sibling" value marks the ticket as not mine.
            if (currentKey.equals("sibling"))
                ticket.setMine(!primitive.getBool());
            if (currentKey.equals("start_time"))
                ticket.setStartTime(primitive.getLong());
            if (currentKey.equals("end_time"))
                ticket.setExpireTime(primitive.getLong(), true);
        }
        return true;
    }

    @Override
    public boolean startPair(int depth, String key) {
        // currentKey is set before the depth check so that primitive sees the key for every pair.
        currentKey = key;
        if (1 == depth) {
            // Both nested handlers share this handler's stack and write into this object's state.
            // The properties handler updates inviteTicket, and the invites handler appends to
            // invites, which endObject later merges.
            if (key.equals("properties")) {
                TicketUpdateHandler propertiesHandler = new TicketUpdateHandler();
                propertiesHandler.handlerStack = handlerStack;
                propertiesHandler.m_ticket = inviteTicket;
                this.handlerStack.pushHandler(propertiesHandler, 0);
                return true;
            } else
            if (this.currentKey.equals("invites")) {
                TicketParseHandler invitesHandler = new TicketParseHandler();
                invitesHandler.handlerStack = handlerStack;
                invitesHandler.tickets = invites;
                this.handlerStack.pushHandler(invitesHandler, 0);
            }
        }

        return true;
    }
}
