package com.briroto.android.lib;

/**
 * Names a card member by id and card id (CardTicketBuilderImpl.addCardMember fills it).
 */
public class CardMemberDescriptor implements GCardMemberDescriptorPrivate
{
    public String id;
    public String cardId;
    public String userId;

    @Override
    public String getId() { return id; }
    @Override
    public String getUserId() { return userId; }
    @Override
    public void setId(String id) { this.id = id; }
    @Override
    public void setCardId(String cardId) { this.cardId = cardId; }
}
