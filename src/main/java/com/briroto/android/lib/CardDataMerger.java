package com.briroto.android.lib;

import com.briroto.android.api.GCardEvent;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Card JSON (server objects) merged into the card model. Keys as the server sends them:
 * card {id, type_id, name, created_time, last_modified, members[], invites[], objects[]},
 * member {id, card_id, user_id, invite_id, created_time, last_modified, ticket{}, request{}},
 * card ticket {invite_code, ticket_id, reference, created_time, card_id, member_id},
 * card invite {id, code, url, card_id, type, name, address, created_time, inviter_id},
 * object {id, card_id, type, user_id, member_id, data}, card type {id, name, category,
 * description, notifications[]}, activity event {id, type, card_id, member_id, ts, data}.
 * Keys that are missing leave the target's value as it was.
 */
public class CardDataMerger
{
    public static void merge(GCardPrivate card, GPrimitive data)
    {
        if (null == data)
        {
            return;
        }
        String id = data.getString(Helpers.staticString("id"));
        if (!Helpers.isEmpty(id))
        {
            card.setId(id);
        }
        if (data.hasKey(Helpers.staticString("type_id")))
        {
            card.setTypeId(data.getString(Helpers.staticString("type_id")));
        }
        if (data.hasKey(Helpers.staticString("name")))
        {
            card.setName(data.getString(Helpers.staticString("name")));
        }
        if (data.hasKey(Helpers.staticString("created_time")))
        {
            card.setCreatedTime(data.getLong(Helpers.staticString("created_time")));
        }
        if (data.hasKey(Helpers.staticString("last_modified")))
        {
            card.setLastModifiedTime(data.getLong(Helpers.staticString("last_modified")));
        }
        GPrimitive members = data.get(Helpers.staticString("members"));
        for (int ii = 0, count = (null == members) ? 0 : members.size(); ii < count; ++ii)
        {
            GPrimitive member = members.get(ii);
            GCardMemberPrivate target = (GCardMemberPrivate) card.findMemberByMemberId(member.getString(Helpers.staticString("id")));
            // The self member of a card made on this device has no id yet; the server's member for
            // the same user is that member.
            GCardMemberPrivate self = (GCardMemberPrivate) card.getSelfMember();
            if ((null == target) && (null != self) && Helpers.isEmpty(self.getId())
                && Helpers.safeEquals(self.getUserId(), member.getString(Helpers.staticString("user_id"))))
            {
                target = self;
            }
            if (null == target)
            {
                target = LibFactory.createCardMember();
                updateMember(target, member);
                card.addMember(target);
            }
            else
            {
                updateMember(target, member);
            }
        }
        GPrimitive invites = data.get(Helpers.staticString("invites"));
        GVector<Object> kept = new GVector<Object>();
        for (int ii = 0, count = (null == invites) ? 0 : invites.size(); ii < count; ++ii)
        {
            GPrimitive invite = invites.get(ii);
            GCardInvitePrivate target = (GCardInvitePrivate) card.findInviteByInviteId(invite.getString(Helpers.staticString("id")));
            if (null == target)
            {
                target = LibFactory.createCardInvite();
                updateInvite(target, invite);
                card.addInvite(target);
            }
            else
            {
                updateInvite(target, invite);
            }
            kept.addElement(target);
        }
        // The answer's invites are the card's whole collection: a sent invite it no longer holds
        // (the link just accepted, one withdrawn) goes; one not sent yet (no id) stays.
        for (int ii = card.getInvites().length() - 1; (null != invites) && (ii >= 0); --ii)
        {
            GCardInvitePrivate known = (GCardInvitePrivate) card.getInvites().at(ii);
            if (!Helpers.isEmpty(known.getId()) && !kept.contains(known))
            {
                card.removeInvite(known);
            }
        }
        GPrimitive objects = data.get(Helpers.staticString("objects"));
        for (int ii = 0, count = (null == objects) ? 0 : objects.size(); ii < count; ++ii)
        {
            GPrimitive object = objects.get(ii);
            GCardObjectPrivate target = (GCardObjectPrivate) card.findObjectByObjectId(object.getString(Helpers.staticString("id")));
            if (null == target)
            {
                target = createObject(object);
                updateObject(target, object);
                card.addObjectInternal(target);
            }
            else
            {
                updateObject(target, object);
            }
        }
    }

    /**
     * Each card of the list is merged into the known card with its id, or added as a new card.
     */
    public static void mergeCards(GCardManagerPrivate cardManager, GPrimitive cards)
    {
        for (int ii = 0, count = cards.size(); ii < count; ++ii)
        {
            GPrimitive data = cards.get(ii);
            GCardPrivate card = (GCardPrivate) cardManager.findCardByCardId(data.getString(Helpers.staticString("id")));
            if (null == card)
            {
                card = LibFactory.createCard();
                merge(card, data);
                cardManager.addCard(card);
            }
            else
            {
                merge(card, data);
            }
        }
    }

    public static void decodeMember(GCardMemberPrivate member, GPrimitive data)
    {
        updateMember(member, data);
    }

    public static void mergeMember(GCardMemberPrivate member, GPrimitive data)
    {
        updateMember(member, data);
    }

    public static void updateMember(GCardMemberPrivate member, GPrimitive data)
    {
        if (null == data)
        {
            return;
        }
        if (data.hasKey(Helpers.staticString("id")))
        {
            member.setId(data.getString(Helpers.staticString("id")));
        }
        if (data.hasKey(Helpers.staticString("card_id")))
        {
            member.setCardId(data.getString(Helpers.staticString("card_id")));
        }
        if (data.hasKey(Helpers.staticString("user_id")))
        {
            member.setUserId(data.getString(Helpers.staticString("user_id")));
        }
        if (data.hasKey(Helpers.staticString("invite_id")))
        {
            member.setInviteId(data.getString(Helpers.staticString("invite_id")));
        }
        if (data.hasKey(Helpers.staticString("created_time")))
        {
            member.setCreatedTime(data.getLong(Helpers.staticString("created_time")));
        }
        if (data.hasKey(Helpers.staticString("last_modified")))
        {
            member.setLastModifiedTime(data.getLong(Helpers.staticString("last_modified")));
        }
        GPrimitive ticket = data.get(Helpers.staticString("ticket"));
        // The member's own ticket is merged in place: a new card ticket would expire the running one.
        GCardTicketPrivate current = (GCardTicketPrivate) member.getTicket();
        if ((null != ticket) && (null != current) && Helpers.safeEquals(current.getTicketId(), ticket.getString(Helpers.staticString("ticket_id"))))
        { merge(current, ticket); }
        else if (data.hasKey(Helpers.staticString("ticket")))
        { member.setTicket((null == ticket) ? null : parseTicket(ticket, 1)); }
        GPrimitive request = data.get(Helpers.staticString("request"));
        if (data.hasKey(Helpers.staticString("request")))
        { member.setRequest((null == request) ? null : parseTicket(request, 2)); }
    }

    /**
     * A ticket in event data is a share (aspect 1).
     */
    public static GCardTicket parseTicket(GPrimitive data)
    {
        return parseTicket(data, 1);
    }

    /**
     * Aspect 1 is a share, 2 a request.
     */
    public static GCardTicketPrivate parseTicket(GPrimitive data, int aspect)
    {
        CardTicket ticket = new CardTicket(aspect);
        merge(ticket, data);
        return ticket;
    }

    public static void merge(GCardTicketPrivate ticket, GPrimitive data)
    {
        if (null == data)
        {
            return;
        }
        if (data.hasKey(Helpers.staticString("invite_code")))
        {
            ticket.setInviteCode(data.getString(Helpers.staticString("invite_code")));
        }
        if (data.hasKey(Helpers.staticString("ticket_id")))
        {
            ticket.setTicketId(data.getString(Helpers.staticString("ticket_id")));
        }
        if (data.hasKey(Helpers.staticString("reference")))
        {
            ticket.setReference(data.getString(Helpers.staticString("reference")));
        }
        if (data.hasKey(Helpers.staticString("created_time")))
        {
            ticket.setCreatedTime(data.getLong(Helpers.staticString("created_time")));
        }
        if (data.hasKey(Helpers.staticString("card_id")))
        {
            ticket.setCardId(data.getString(Helpers.staticString("card_id")));
        }
        if (data.hasKey(Helpers.staticString("member_id")))
        {
            ticket.setCardMemberId(data.getString(Helpers.staticString("member_id")));
        }
    }

    public static void merge(GCardInvitePrivate invite, GPrimitive data)
    {
        updateInvite(invite, data);
    }

    public static void mergeInvite(GCardInvitePrivate invite, GPrimitive data)
    {
        updateInvite(invite, data);
    }

    /**
     * The invite's GInvite is created on first merge from type, name and address; code and url
     * are set on it.
     */
    public static void updateInvite(GCardInvitePrivate invite, GPrimitive data)
    {
        if (null == data)
        {
            return;
        }
        if (data.hasKey(Helpers.staticString("id")))
        {
            invite.setId(data.getString(Helpers.staticString("id")));
        }
        if (data.hasKey(Helpers.staticString("card_id")))
        {
            invite.setCardId(data.getString(Helpers.staticString("card_id")));
        }
        if (data.hasKey(Helpers.staticString("created_time")))
        {
            invite.setCreatedTime(data.getLong(Helpers.staticString("created_time")));
        }
        if (data.hasKey(Helpers.staticString("last_modified")))
        {
            invite.setLastModifiedTime(data.getLong(Helpers.staticString("last_modified")));
        }
        if (data.hasKey(Helpers.staticString("inviter_id")))
        {
            CardMemberDescriptor inviter = new CardMemberDescriptor();
            inviter.userId = data.getString(Helpers.staticString("inviter_id")); // a user id, not a member id
            invite.setInviter(inviter);
        }
        GInvitePrivate ginvite = (GInvitePrivate) invite.getInvite();
        if (null == ginvite)
        {
            ginvite = new TicketInvite(TicketInvite.typeFromName(data.getString(Helpers.staticString("type"))), null,
                data.getString(Helpers.staticString("name")), data.getString(Helpers.staticString("address")));
            invite.setInvite(ginvite);
        }
        if (data.hasKey(Helpers.staticString("code")))
        {
            ginvite.setCode(TicketCode.cleanupInviteCode(data.getString(Helpers.staticString("code"))));
        }
        if (data.hasKey(Helpers.staticString("url")))
        {
            ginvite.setUrl(data.getString(Helpers.staticString("url")));
        }
    }

    public static GCardObjectPrivate createObject(GPrimitive data)
    {
        String type = data.getString(Helpers.staticString("type"));
        return Helpers.safeEquals(type, Helpers.staticString("invite")) ? new InviteCardObject() : new CardObject();
    }

    public static void merge(GCardObjectPrivate object, GPrimitive data)
    {
        updateObject(object, data);
    }

    public static void updateObject(GCardObjectPrivate object, GPrimitive data)
    {
        if (null == data)
        {
            return;
        }
        if (data.hasKey(Helpers.staticString("id")))
        {
            object.setId(data.getString(Helpers.staticString("id")));
        }
        if (data.hasKey(Helpers.staticString("card_id")))
        {
            object.setCardId(data.getString(Helpers.staticString("card_id")));
        }
        if (data.hasKey(Helpers.staticString("type")))
        {
            object.setType(data.getString(Helpers.staticString("type")));
        }
        if (data.hasKey(Helpers.staticString("user_id")))
        {
            object.setUserId(data.getString(Helpers.staticString("user_id")));
        }
        if (data.hasKey(Helpers.staticString("member_id")))
        {
            object.setMemberId(data.getString(Helpers.staticString("member_id")));
        }
        GPrimitive objectData = data.get(Helpers.staticString("data"));
        if (null != objectData)
        {
            object.setData(objectData);
            applyData(object, objectData);
        }
    }

    /**
     * An invite object takes its invite code from the data's "invite_code".
     */
    public static void applyData(GCardObjectPrivate object, GPrimitive data)
    {
        if ((object instanceof GCardObjectInvitePrivate) && data.hasKey(Helpers.staticString("invite_code")))
        {
            ((GCardObjectInvitePrivate) object).setInviteCode(data.getString(Helpers.staticString("invite_code")));
        }
    }

    public static void merge(GCardTypePrivate cardType, GPrimitive data)
    {
        if ((null == cardType) || (null == data))
        {
            return;
        }
        cardType.setId(data.getString(Helpers.staticString("id")));
        cardType.setName(data.getString(Helpers.staticString("name")));
        cardType.setCategory(data.getString(Helpers.staticString("category")));
        cardType.setDescription(data.getString(Helpers.staticString("description")));
        GPrimitive notifications = data.get(Helpers.staticString("notifications"));
        if (null != notifications)
        {
            cardType.clearNotifications();
            for (int ii = 0, count = notifications.size(); ii < count; ++ii)
            {
                cardType.addNotification(notifications.get(ii));
            }
        }
    }

    public static void mergeState(GCardMemberStatePrivate state, GPrimitive data)
    {
        if ((null != data) && data.hasKey(Helpers.staticString("last_acknowledge_time")))
        {
            state.setLastAcknowledgeTime(data.getLong(Helpers.staticString("last_acknowledge_time")));
        }
    }

    /**
     * Each activity entry becomes a card event appended to events.
     */
    public static void parseEvents(GVector<GCardEvent> events, GPrimitive activity)
    {
        for (int ii = 0, count = (null == activity) ? 0 : activity.size(); ii < count; ++ii)
        {
            events.addElement(parseEvent(activity.get(ii)));
        }
    }

    public static GCardEventPrivate parseEvent(GPrimitive data)
    {
        CardEvent event = new CardEvent();
        event.setId(data.getString(Helpers.staticString("id")));
        event.setType(data.getString(Helpers.staticString("type")));
        event.setCardId(data.getString(Helpers.staticString("card_id")));
        event.setCardMemberId(data.getString(Helpers.staticString("member_id")));
        event.setUserId(data.getString(Helpers.staticString("user_id")));
        event.setCreatedTime(data.getLong(Helpers.staticString("ts")));
        event.setLastModifiedTime(data.getLong(Helpers.staticString("ts")));
        event.setData(data.get(Helpers.staticString("data")));
        return event;
    }
}
