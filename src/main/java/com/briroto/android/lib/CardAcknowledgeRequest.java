package com.briroto.android.lib;

public class CardAcknowledgeRequest extends JsonCommand
{
    public CardAcknowledgeRequest(HandoffSink handoffTarget, GCardPrivate card)
    {
        // Store off card reference
        listener = handoffTarget;
        // Only the id is kept, giving a URL of the form cards/<id>/state/acknowledge.
        _cardId = card.getId();
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        // Format for card state update
        builder.append("cards/");
        builder.append(_cardId);
        builder.append("/state/acknowledge");
        return false;
    }

    // Store ID of card whos state we want to acknowledge
    public String _cardId;
}
