/*
 * Fetches card types from the server and merges each returned entry into the matching card type
 * held by the card manager, optionally saves the received array, and then posts an event. start
 * posts a GetCardTypesRequest whose callback is aimed at this loader, and applyCardTypes does the
 * merging.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class CardTypesLoader extends CardEventHandler
{
    /**
     * Entries are matched by their "id" string. The array that is saved is the one received, not
     * the merged types, and the event is posted whether or not save is set.
     */
    public final void applyCardTypes(GPrimitive cardTypes, boolean save)
    {
        GCardManagerPrivate manager = this.briroto.getCardManagerPrivate();
        int size = cardTypes.size();
        for (int ii = 0; ii < size; ++ii)
        {
            GPrimitive c = cardTypes.get(ii);
            String id = c.getString(Helpers.staticString("id"));
            GCardTypePrivate cardType = (GCardTypePrivate) manager.findCardTypeById(id);
            CardDataMerger.merge(cardType, c);
        }

        if (save)
        {
            manager.saveCardTypes(cardTypes);
        }

        EventNotification.postEvent(this.briroto, manager, 21, 32, null);
    }

    public void updateCardTypes(GPrimitive cardTypes)
    {
        applyCardTypes(cardTypes, false);
    }

    public CardTypesLoader(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;
    }

    public void start()
    {
        GServerPost serverPost = this.briroto.getServerPost();
        CardTypesLoader handler = Helpers.wrapThis(this);
        ResultDispatcher callback = new CallbackDispatcher(15);
        callback.target = handler;
        GetCardTypesRequest request = new GetCardTypesRequest(callback);
        serverPost.invokeEndpoint(request, true, true);
    }

    public static void applyCardTypesTo(CardTypesLoader loader, GPrimitive cardTypes, boolean save)
    {
        loader.applyCardTypes(cardTypes, save);
    }
}
