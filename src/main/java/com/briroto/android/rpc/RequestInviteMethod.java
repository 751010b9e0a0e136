/*
 * Sends and receives invite requests tied to an invite code. call encodes the requesting user and
 * ticket and, when the ticket has a code, looks for a card member whose pending request carries
 * that code. If such a member exists, the invite is sent only when its card allows it, with the
 * card id added to the sender data. handle decodes the sender, ticket and code, stamps the code on
 * the ticket as both code and id, and copies any card id into the ticket data. It then raises a
 * group member event to the consumer sink.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GGroupMemberPrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;

public class RequestInviteMethod implements GRpcMethod {
    //  Name of the command implemented by this object.
    public static String requestInviteName() {
        return Helpers.staticString("request_invite");
    }

    @Override
    public String getName() {
        return requestInviteName();
    }

    /**
     * Finds a card member specified by the invite code if any.
     *
     * @param briroto The target briroto.
     * @param code Invite code of the member we are looking for.
     *
     * @return member specified by the invite code, or null.
     */
    public final GCardMember findMemberByInviteCode(GBrirotoPrivate briroto, String code) {
        // Linear search across every card's members. Both loop conditions stop once result is set,
        // so the first match in card order wins.
        GCardMember result = null;

        GCardManager cardManager = briroto.getCardManager();
        // With no card manager the search returns null, which call treats as no matching member.
        if (null != cardManager) {
            GArray<GCard> cards = cardManager.getCards();
            for (int cardIndex = 0, cardCount = cards.length(); cardIndex < cardCount && null == result; ++cardIndex) {
                GCard c = cards.at(cardIndex);
                GArray<GCardMember> members = c.getMembers();
                for (int userIndex = 0, userCount = members.length(); userIndex < userCount && null == result; ++userIndex) {
                    GCardMember member = members.at(userIndex);
                    GCardTicket request = member.getRequest();
                    if (null != request && Helpers.safeEquals(request.getInviteCode(), code)) {
                        result = member;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void call(GMessageGateway gateway,
                     GConnection connection,
                     GArray<Object> parameters) {

        // Parameters hold the briroto at 0 and a user ticket at 1.
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(parameters);
        GUserTicket ut = (GUserTicket) parameters.at(1);
        GUser user = ut.getUser();

        GPrimitive from = CoreFactory.createPrimitive(2);
        UserCodec.encodeUser(user, from, true);

        GTicketPrivate ticket = (GTicketPrivate) ut.getTicket();
        // A ticket without a code sends nothing.
        String code = getInviteCode(ticket);
        if (null != code) {

            GPrimitive inviteObject = CoreFactory.createPrimitive(2);
            inviteObject.put(Helpers.staticString("code"), code);

            GCardMember member = findMemberByInviteCode(briroto, code);
            // With no matching member the invite goes out without a card id. With a match it goes
            // out only if addCardIdIfAllowed returns true, which has by then put "card_id" into
            // from before from is placed in the body.
            if (null == member || addCardIdIfAllowed(briroto, member, from)) {
                GPrimitive request = CoreFactory.createPrimitive(2);
                InviteCodec.encodeTicket(ut.getTicket(), request);

                GPrimitive message = RpcMessages.createMessage(getName());
                GPrimitive body = CoreFactory.createPrimitive(2);
                body.put(Helpers.staticString("from"), from);
                body.put(Helpers.staticString("invite"), inviteObject);
                body.put(Helpers.staticString("request"), request);
                message.put(Helpers.staticString("body"), body);
                gateway.sendData(connection, message);
            }
        }

    }

    @Override
    public void handle(GMessageGateway gateway,
                       GConnection connection,
                       GPrimitive body,
                       GArray<Object> parameters) {

        GEventListener sink = RpcMessages.consumerUnpackSink(parameters);

        GPrimitive contents = body.get(Helpers.staticString("body"));
        // Each missing part ("body", "from", "request", "invite") ends handling with no event
        // raised.
        if (null == contents) return;

        GPrimitive from = contents.get(Helpers.staticString("from"));
        if (null == from) return;
        GUserPrivate user = LibFactory.createUser();
        UserCodec.decodeUser(user, from);

        GPrimitive requestPrimitive = contents.get(Helpers.staticString("request"));
        if (null == requestPrimitive) return;
        GTicketPrivate ticket = LibFactory.createTicket(false);
        InviteCodec.decodeTicket(ticket, requestPrimitive);

        GPrimitive inviteObject = contents.get(Helpers.staticString("invite"));
        if (null == inviteObject) return;

        String code = inviteObject.getString(Helpers.staticString("code"));
        if (null != code) {

            applyInviteCode(ticket, code);

            // The card id travels inside the sender object and is moved here onto the ticket's
            // data under index 0.
            GPrimitive cardId = from.get(Helpers.staticString("card_id"));
            if (cardId != null)
            {
                ticket.appendData(0, Helpers.staticString("card_id"), cardId);
            }

            GGroupMemberPrivate groupMember = LibFactory.createGroupMember(user, ticket);
            int eventType = getInviteEventType();
            // The event carries a null briroto, type 2 and the code from getInviteEventType.
            sink.eventsOccurred(null, 2, eventType, groupMember);
        }
    }

    // Returns an event type for request invite.
    public int getInviteEventType() {
        return 16384;
    }

    // Applies the invite code to the ticket as both its code and its id.
    public void applyInviteCode(GTicketPrivate ticket, String code) {
        // The code doubles as the ticket id, so the ticket built from the invite is identified by
        // its code.
        ticket.setCode(code);
        ticket.setId(code);
    }

    // Modifies "from" primitive by adding card id to it if needed. Returns false if the action should be blocked
    // thus no invite should be sent.
    public boolean addCardIdIfAllowed(GBrirotoPrivate briroto, GCardMember member, GPrimitive from) {
        GCard card = briroto.getCardManager().findCardByCardId(member.getCardId());
        // Blocks the invite when the request lists card members that do not include this card's
        // self member, or when the card says it should not reply to that request.
        if (!isSelfInCardMembers(card, member.getRequest()) || !card.shouldReply(member.getRequest())) {
            return false;
        }

        from.put(Helpers.staticString("card_id"), card.getId());
        return true;
    }

    // Return invite code for request invite command.
    public String getInviteCode(GTicketPrivate ticket) {
        return ticket.getCode();
    }

    public final boolean isSelfInCardMembers(GCard card, GCardTicket request) {
        // Returns true for a missing or empty member list; otherwise it returns true only if some
        // descriptor's id equals the self member's id. For example, with descriptors "a" and "b"
        // and self "b", the loop returns on the second entry.
        GArray<GCardMemberDescriptor> cardMembers = request.getCardMembers();
        String id = card.getSelfMember().getId();

        // If an array is undefined or empty it doesn't make sense to check if self member presents there.
        if (null == cardMembers || 0 == cardMembers.length()) {
            return true;
        }

        for (int i = 0, count = cardMembers.length(); i < count; ++i) {
            if (Helpers.safeEquals(cardMembers.at(i).getId(), id)) {
                return true;
            }
        }

        return false;
    }
}
