package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCardMemberPrivate;
import com.briroto.android.lib.GCardPrivate;
import com.briroto.android.lib.LibFactory;

/**
 * Cards (private groups) on the RPC link: id, name, state, creation time and, when asked, the
 * members (id and user id).
 */
public class CardCodec
{
    public static void encodeCard(GCard card, GPrimitive dest, boolean members)
    {
        dest.put(Helpers.staticString("id"), card.getId());
        dest.put(Helpers.staticString("name"), card.getName());
        dest.put(Helpers.staticString("state"), (long)card.getState());
        dest.put(Helpers.staticString("created"), card.getCreatedTime());
        if (members)
        {
            GPrimitive array = CoreFactory.createPrimitive(1);
            GArray<GCardMember> list = card.getMembers();
            int count = (null == list) ? 0 : list.length();
            for (int i = 0; i < count; ++i)
            {
                GPrimitive item = CoreFactory.createPrimitive(2);
                item.put(Helpers.staticString("id"), list.at(i).getId());
                item.put(Helpers.staticString("user_id"), list.at(i).getUserId());
                array.put(item);
            }
            dest.put(Helpers.staticString("members"), array);
        }
    }

    public static void decodeCard(GCardPrivate card, GPrimitive src)
    {
        card.setId(src.getString(Helpers.staticString("id")));
        card.setName(src.getString(Helpers.staticString("name")));
        card.setState((int)src.getLong(Helpers.staticString("state")));
        card.setCreatedTime(src.getLong(Helpers.staticString("created")));
        GPrimitive members = src.get(Helpers.staticString("members"));
        int count = (null == members) ? 0 : members.size();
        for (int i = 0; i < count; ++i)
        {
            GCardMemberPrivate member = LibFactory.createCardMember();
            member.setId(members.get(i).getString(Helpers.staticString("id")));
            member.setUserId(members.get(i).getString(Helpers.staticString("user_id")));
            card.addMember(member);
        }
    }

    public static void encodeCards(GArray<GCard> cards, GPrimitive dest)
    {
        int count = (null == cards) ? 0 : cards.length();
        for (int i = 0; i < count; ++i)
        {
            GPrimitive item = CoreFactory.createPrimitive(2);
            encodeCard(cards.at(i), item, false);
            dest.put(item);
        }
    }

    public static void decodeCards(GVector<GCard> cards, GPrimitive src)
    {
        int count = src.size();
        for (int i = 0; i < count; ++i)
        {
            GCardPrivate card = LibFactory.createCard();
            decodeCard(card, src.get(i));
            cards.addElement(card);
        }
    }
}
