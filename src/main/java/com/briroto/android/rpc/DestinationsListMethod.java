package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GPlacePrivate;

/**
 * Sends the provider's places as a list of entries, which the consumer rebuilds into new place
 * objects.
 */
public class DestinationsListMethod
    implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("destinations_list");
    }


    /**
     * A null src leaves places untouched. Items are appended in list order, each as a new place
     * created from 0, 0 and null and then filled from the item.
     */
    public static void decodePlaces(GVector<GPlace> places, GPrimitive src)
    {
        if (null == src)
        {
            return;
        }

        int len = src.size();
        for (int i=0; i<len; ++i)
        {
            GPrimitive item = src.get(i);

            GPlacePrivate place = (GPlacePrivate)BrirotoFactory.createPlace(0,0,null);
            InviteCodec.decodePlace(place, item);

            places.addElement(place);
        }
    }

    /**
     * Appends one keyless entry per place to dest, in the order the places manager returns them.
     */
    public static void encodePlaces(GBrirotoPrivate source, GPrimitive dest)
    {
        GArray<GPlace> places = source.getPlacesManager().getPlaces();
        int len = places.length();

        for (int i=0; i<len; ++i)
        {
            GPlace place = places.at(i);

            GPrimitive placePrim = CoreFactory.createPrimitive(2);
            InviteCodec.encodePlace(place, placePrim);

            dest.put(placePrim);
        }
    }

    @Override
    public void call(GMessageGateway gateway,
            GConnection conn,
            GArray<Object> params)
    {
        GBrirotoPrivate brirotoPrivate = RpcMessages.providerUnpackBriroto(params);

        // prepare output
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        encodePlaces(brirotoPrivate, body);
        message.put(Helpers.staticString("body"), body);

        gateway.sendData(conn, message);
    }

    @Override
    public void handle(GMessageGateway gateway,
            GConnection conn,
            GPrimitive msg,
            GArray<Object> params)
    {
        // unpack event sink
        GEventListener sink = RpcMessages.consumerUnpackSink(params);
        // handle method
        GVector<GPlace> receivedPlaces = new GVector<GPlace>();
        // A missing body yields an empty vector, and the event still fires with it.
        decodePlaces(receivedPlaces, msg.get(Helpers.staticString("body")));

        sink.eventsOccurred(null,
                                2,
                                64,
                                receivedPlaces);
    }
}
