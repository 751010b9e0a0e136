package com.briroto.android.briroto;

import android.text.format.DateUtils;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GInviteViewer;
import com.briroto.android.api.GInviteViewers;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.TicketCode;
import com.briroto.android.lib.UrlParser;

import java.text.DateFormat;

/**
 * Static helpers around private groups (cards): which card a ticket is shared to, what a member
 * shares, who is viewing.
 */
public class HelperCards
{
    /**
     * The card id a ticket was shared to (the "card_id" property the core puts on card shares),
     * or null for a plain share.
     */
    public static GPrimitive getCardIdForTicket(GTicket ticket)
    {
        if (null == ticket)
        {
            return null;
        }
        return ticket.getProperty(0, Helpers.staticString("card_id"));
    }

    /**
     * True when one of my active shares is not a private-group share.
     */
    public static boolean anyActiveNonPrivate()
    {
        GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
        if (null == historyManager)
        {
            return false;
        }
        for (GTicket ticket : Helpers.emptyIfNull(historyManager.getTickets()))
        {
            if (ticket.isMine() && ticket.isActive() && (null == getCardIdForTicket(ticket)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The ticket the member currently shares with the card, or null when not sharing.
     */
    public static GTicket getSharingTicketForMember(GCardMember member)
    {
        if (null == member)
        {
            return null;
        }
        GCardTicket cardTicket = member.getSharingTicket();
        GTicket ticket = (null != cardTicket) ? cardTicket.getTicket() : null;
        return ((null != ticket) && ticket.isActive()) ? ticket : null;
    }

    public static boolean isSharing(GCardMember member)
    {
        return null != getSharingTicketForMember(member);
    }

    /**
     * The share invite (a link invite) of the member's sharing ticket; its viewers are the card
     * members watching.
     */
    public static GInvite getInviteSharedToCard(GCardMember member)
    {
        GTicket ticket = getSharingTicketForMember(member);
        return (null != ticket) ? ticket.findInviteByType(GInvite.TYPE_LINK) : null;
    }

    /**
     * True when the member is among the users viewing my share to the card.
     */
    public static boolean isMemberCurrentlyViewingMe(GCardMember member)
    {
        if ((null == member) || member.isSelf())
        {
            return false;
        }
        GCard card = G.get().getBriroto().getCardManager().findCardByCardId(member.getCardId());
        if (null == card)
        {
            return false;
        }
        GInvite invite = getInviteSharedToCard(card.getSelfMember());
        GInviteViewers viewing = (null != invite) ? invite.getViewingUsers() : null;
        if (null == viewing)
        {
            return false;
        }
        for (GInviteViewer viewer : Helpers.emptyIfNull(viewing.getViewers()))
        {
            if (Helpers.safeEquals(viewer.getUserId(), member.getUserId()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The member's nickname; the user's own name for the self member.
     */
    public static String getDisplayNameForMember(GCardMember member)
    {
        if (null == member)
        {
            return "";
        }
        GUser user = member.isSelf() ? G.get().getBriroto().getUserManager().getSelf() :
                G.get().getBriroto().getUserManager().findUserByUserId(member.getUserId());
        String name = (null != user) ? user.getNickname() : null;
        return Helpers.isEmpty(name) ? "" : name;
    }

    /**
     * A card with no member besides me.
     */
    public static boolean isCardLonely(GCard card)
    {
        GArray<GCardMember> members = (null != card) ? card.getMembers() : null;
        return (null == members) || (members.length() <= 1);
    }

    /**
     * True when a card request asks me: it names no members (the whole card) or names mine.
     */
    public static boolean isSelfInvited(GCard card, GCardTicket request)
    {
        if ((null == card) || (null == request))
        {
            return false;
        }
        GArray<GCardMemberDescriptor> members = request.getCardMembers();
        if ((null == members) || (members.length() == 0))
        {
            return true;
        }
        GCardMember self = card.getSelfMember();
        for (GCardMemberDescriptor descriptor : members)
        {
            if ((null != self) && (Helpers.safeEquals(descriptor.getId(), self.getId()) ||
                    Helpers.safeEquals(descriptor.getUserId(), self.getUserId())))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The card member whose location request carries the given invite code, or null.
     */
    public static GCardMember findCardMemberByRequestInviteCode(String code)
    {
        GCardManager cardManager = G.get().getBriroto().getCardManager();
        if (Helpers.isEmpty(code) || (null == cardManager))
        {
            return null;
        }
        for (GCard card : Helpers.emptyIfNull(cardManager.getCards()))
        {
            for (GCardMember member : Helpers.emptyIfNull(card.getMembers()))
            {
                GCardTicket request = (null != member.getRequest()) ? member.getRequest() : member.getRequestingTicket();
                if ((null != request) && Helpers.safeEquals(code, request.getInviteCode()))
                {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * When the card invite was sent: the time for today, else the date.
     */
    public static String getInviteTimeString(GCardInvite invite, long now)
    {
        GInvite inner = (null != invite) ? invite.getInvite() : null;
        long created = (null != inner) ? inner.getCreatedTime() : 0L;
        if (created <= 0L)
        {
            created = now;
        }
        return DateUtils.formatSameDayTime(created, now, DateFormat.SHORT, DateFormat.SHORT).toString();
    }

    /**
     * True for a link holding a private-group (aspect 3) invite code.
     */
    public static boolean isCardUrl(String url)
    {
        if (Helpers.isEmpty(url))
        {
            return false;
        }
        UrlParser parser = new UrlParser();
        parser.parseUrls(url, G.get().getBriroto().getConfigPrivate().getSupportedServersAndSchemes(), false);
        for (String code : Helpers.emptyIfNull(parser.getInviteCodes()))
        {
            String cleanCode = TicketCode.cleanupInviteCode(code);
            if ((null != cleanCode) && (3 == TicketCode.getInviteAspect(cleanCode)))
            {
                return true;
            }
        }
        return false;
    }
}
