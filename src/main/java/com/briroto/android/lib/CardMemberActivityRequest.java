/*
 * Describes a DELETE call on one member of one card: url writes cards/<card id>/members/<member
 * id> with an activity=true query, and methodType picks the DELETE verb.
 */
package com.briroto.android.lib;

public class CardMemberActivityRequest extends JsonCommand
{
    public GCardPrivate card;
    public GCardMemberPrivate member;


    public CardMemberActivityRequest(HandoffSink listener, GCardPrivate card, GCardMemberPrivate member)
    {
        // initialize parent
        super();

        // save off objects
        this.listener = listener;
        this.card = card;
        this.member = member;
    }


    @Override
    public boolean url(StringBuilder urlBuilder)
    {
        // Appends to whatever the builder already holds; card and member must be non-null by now
        // or getId throws.
        urlBuilder.append("cards/");
        urlBuilder.append(card.getId());
        urlBuilder.append("/members/");
        urlBuilder.append(member.getId());
        urlBuilder.append("?activity=true");
        return true;
    }

    @Override
    public int methodType()
    {
        return METHOD_DELETE;
    }

}
