package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.HashMap;

/**
 * The method table of the RPC link. Messages are JSON objects whose "method" names the method;
 * call() runs the named method's sender, handle() parses arriving text and runs the named
 * method's handler with the component's relay parameters.
 */
public class RpcProtocol
{
    private static RpcProtocol _instance;

    private final HashMap<String, GRpcMethod> _methods = new HashMap<String, GRpcMethod>();
    private final GRpcMethod _legacyLocationUpdate = new LegacyLocationUpdateMethod();
    //! Announced by the consumer in session_request; until then the consumer counts as old.
    private double _consumerVersion = 1.0;

    public static synchronized RpcProtocol instance()
    {
        if (null == _instance)
        {
            _instance = new RpcProtocol();
        }
        return _instance;
    }

    private RpcProtocol()
    {
        add(new SessionRequestMethod());
        add(new SessionInitMethod());
        add(new ErrorMethod());
        add(new GetUsersMethod());
        add(new UsersListMethod());
        add(new RecentTicketsListMethod());
        add(new ForwardMethod(Helpers.staticString("get_recent_tickets"), new RecentTicketsListMethod()));
        add(new CardsListMethod());
        add(new ForwardMethod(Helpers.staticString("get_cards"), new CardsListMethod()));
        add(new CardDetailsMethod());
        add(new CardDetailsReply());
        add(new DestinationsListMethod());
        add(new ForwardMethod(Helpers.staticString("get_destinations"), new DestinationsListMethod()));
        add(new FavoritesListMethod());
        add(new ProviderEventMethod(Helpers.staticString("get_favorites"), ProviderEventMethod.GET_FAVORITES));
        add(new SocialTokensListMethod());
        add(new ProviderEventMethod(Helpers.staticString("get_social_tokens"), ProviderEventMethod.GET_SOCIAL_TOKENS));
        add(new ProviderEventMethod(Helpers.staticString("pairing_request"), ProviderEventMethod.PAIRING_REQUEST));
        add(new PairingResponseMethod());
        add(new CallLogMethod());
        add(new CallLogReply());
        add(new GetCalendarEventsMethod());
        add(new CalendarEventsMethod());
        add(new PhoneFavoritesMethod());
        add(new PhoneFavoritesReply());
        add(new ConsumerLocationMethod());
        add(new DismissNotificationMethod());
        add(new InviteAvatarMethod());
        add(new AvatarRequestMethod(true));
        add(new UserAvatarMethod());
        add(new AvatarRequestMethod(false));
        add(new LocationUpdateMethod());
        add(new LocationUpdatesMethod());
        add(new PendingNotificationsMethod());
        add(new RequestInviteMethod());
        add(new TicketInviteMethod());
        add(new RequestInviteResponseMethod());
        add(new TicketInviteResponseMethod());
        add(new TicketCommandMethod(Helpers.staticString("expire_ticket"), TicketCommandMethod.EXPIRE_TICKET));
        add(new TicketCommandMethod(Helpers.staticString("modify_ticket"), TicketCommandMethod.MODIFY_TICKET));
        add(new StopSharingCardResponseMethod());
        add(new StopWatchingUserMethod());
        add(new SystemHealthMethod());
        add(new TicketSendMethod());
    }

    private void add(GRpcMethod method)
    {
        _methods.put(method.getName(), method);
    }

    //! Finds the method for a wire name; location_update goes out in the legacy track format to consumers before 1.6.
    public GRpcMethod getMethod(String name)
    {
        if (null == name)
        {
            return null;
        }
        if (_consumerVersion < 1.6 && name.equals(_legacyLocationUpdate.getName()))
        {
            return _legacyLocationUpdate;
        }
        return _methods.get(name);
    }

    public double getConsumerVersion()
    {
        return _consumerVersion;
    }

    public void setConsumerVersion(double version)
    {
        _consumerVersion = version;
    }

    //! Sends method on the connection. An unknown method sends nothing.
    public void call(GMessageGateway gateway, GConnection connection, String method, GArray<Object> params)
    {
        GRpcMethod theMethod = getMethod(method);
        if (null == theMethod)
        {
            Helpers.log(3, "[RpcProtocol.call] unknown method: " + method);
            return;
        }
        theMethod.call(gateway, connection, params);
    }

    //! Parses one arriving message and passes it to the handler of its method.
    public void handle(GMessageGateway gateway, GConnection connection, String data, GArray<Object> params)
    {
        GPrimitive message = JsonSerializer.toPrimitive(data);
        if (null == message)
        {
            return;
        }
        GRpcMethod theMethod = getMethod(message.getString(Helpers.staticString("method")));
        if (null == theMethod)
        {
            Helpers.log(3, "[RpcProtocol.handle] unknown method in: " + data);
            return;
        }
        theMethod.handle(gateway, connection, message, params);
    }
}
