package com.briroto.android.briroto.partners.projectb;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.PairingNotification;
import com.briroto.android.briroto.partners.ConsumerLocationManager;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.rpc.GConnection;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.ProviderEventMethod;
import com.briroto.android.rpc.RpcMethods;
import com.briroto.android.rpc.TicketCommandMethod;

/**
 * Answers the watch's requests that the provider raises as events: a new session gets the
 * watch brand; favorites and social tokens lists; expire / modify one of the phone's tickets; a
 * pairing request shows the pairing notification; the watch's own location goes to the
 * consumer-location provider.
 */
public class MessageEventHandler implements GEventListener
{
    private final GRpcComponent _provider;
    private final String _brand;

    public MessageEventHandler(GRpcComponent provider, String brand)
    {
        _provider = provider;
        _brand = brand;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        if (1 == type && 0 != (code & 1) && extra instanceof GConnection)
        {
            // Invites sent from this watch carry its brand unless it named one in session_init.
            GConnection connection = (GConnection)extra;
            if (null == connection.getBrand())
            {
                connection.setBrand(_brand);
            }
            return;
        }
        if (3 != type)
        {
            return;
        }
        if (4096 == code)
        {
            ConsumerLocationManager.getInstance().handleConsumerLocationUpdate(((GPrimitive)extra).get(Helpers.staticString("track")));
            return;
        }
        if (!(extra instanceof GArray))
        {
            return;
        }
        GArray<Object> request = (GArray<Object>)extra;
        GConnection connection = (GConnection)request.at(0);
        GPrimitive arguments = (GPrimitive)request.at(1);
        GBriroto core = (null != briroto) ? briroto : G.get().getBriroto();
        switch (code)
        {
            case ProviderEventMethod.GET_FAVORITES:
                RpcMethods.sendFavoritesList(_provider, core, connection);
                break;
            case ProviderEventMethod.GET_SOCIAL_TOKENS:
                RpcMethods.sendSocialTokens(_provider, connection, SocialHelpers.prepareSocialTokens(core));
                break;
            case TicketCommandMethod.EXPIRE_TICKET:
            case TicketCommandMethod.MODIFY_TICKET:
            {
                GTicket ticket = core.getHistoryManager().findTicketByTicketId(arguments.getString(Helpers.staticString("id")));
                if (null == ticket)
                {
                    break;
                }
                if (TicketCommandMethod.EXPIRE_TICKET == code)
                {
                    ticket.expire();
                }
                else if (0 != (arguments.getLong(Helpers.staticString("flags")) & TicketCommandMethod.MODIFY_DURATION))
                {
                    // The watch sends the new duration from the start; modify takes the time left.
                    ticket.modify(ticket.getStartTime() + arguments.getLong(Helpers.staticString("duration")) - core.getTime(), null, null);
                }
                break;
            }
            case ProviderEventMethod.PAIRING_REQUEST:
                if (null != arguments && null != arguments.getString(Helpers.staticString("code")))
                {
                    new PairingNotification(_provider, arguments.getString(Helpers.staticString("code")),
                            null != connection.getBrand() ? connection.getBrand() : _brand).show();
                }
                break;
        }
    }
}
