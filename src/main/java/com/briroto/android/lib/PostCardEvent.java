/*
 * Posts an event to a card's activity endpoint and applies the server reply. The constructor
 * captures the card id, description and data from the event, url and post build the request path
 * and JSON body from them, and process(response) updates the event from the reply and notifies the
 * activity of the card with that id.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class PostCardEvent extends CardApiEndpoint
{
    public PostCardEvent(GBrirotoPrivate briroto, GCardEventPrivate event)
    {
        _cardManager = briroto.getCardManagerPrivate();
        _cardId = event.getCardId();
        _description = event.getDescription();
        _data = event.getData();
        _event = event;
    }

    //=========================
    //  CardApiEndpoint
    //=========================

    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("cards/");
        sb.append(_cardId);
        sb.append("/activity");
        return false;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public String post()
    {
        GPrimitive root = new Primitive(2);

        root.put(Helpers.staticString("event"), _description);
        // The description is always sent under event, but data is sent only when it is present
        // with at least one entry.
        if ((_data != null) && (_data.size() > 0))
        {
            root.put(Helpers.staticString("data"), _data);
        }

        //  Encode event to a string.
        return JsonSerializer.toString(root);
    }

    public boolean process(GPrimitive response)
    {
        _success = (200 == response.getLong(Helpers.staticString("code")));

        GPrimitive tmp = response.get(Helpers.staticString("body"));
        // The event payload sits under a body key nested inside the response's own body.
        tmp = tmp.get(Helpers.staticString("body"));
        _event.updateFromServer(tmp);

        GCardPrivate card = (GCardPrivate)_cardManager.findCardById(_event.getCardId());
        GCardActivityPrivate activity = (GCardActivityPrivate)card.getActivity();

        // Flag 8 is always sent, and 4 is added when checkEventTimeOrdering returns true, giving
        // 12.
        int changes = 8;

        //  Check if the activity changed.
        if (activity.checkEventTimeOrdering(_event))
        {
            changes |= 4;
        }

        activity.notifyChanges(changes);

        return true;
    }

    @Override
    public boolean process()
    {
        return true;
    }

    @Override
    public void cancel()
    {
    }

    private GCardManagerPrivate _cardManager;
    private String _cardId;
    private String _description;
    private GPrimitive _data;
    private boolean _success;
    private GCardEventPrivate _event;
}
