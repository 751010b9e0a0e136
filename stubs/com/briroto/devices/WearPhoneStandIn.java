// Stand-in for the phone paired with a watch that runs the app's watch companion (service/, ui/, map/Wear*): the
// phone app's end of the Wearable data layer link is not in the first commit. It joins the data layer stand-in
// (com.google.android.gms.wearable.DataLayer) as a node and answers the watch's RPC messages with the app's own
// provider (rpc.RpcFactory.createProvider) on the app's core, with the same listeners partners.projectb.ProviderService
// gives it for a Gear watch (watch requests, and received shares pushed to the watch).
package com.briroto.devices;

import android.content.Context;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.partners.projectb.MessageEventHandler;
import com.briroto.android.briroto.partners.projectb.NotificationsHelper;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;
import com.briroto.android.rpc.GConnection;
import com.briroto.android.rpc.GMessageGateway;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.RpcFactory;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;

import java.nio.charset.StandardCharsets;

public class WearPhoneStandIn implements MessageApi.MessageListener, GMessageGateway
{
    public static final String NODE_ID = "phone";

    private final Context _context;
    private final GRpcComponent _provider = RpcFactory.createProvider();
    private NotificationsHelper _notifications;

    public WearPhoneStandIn(Context context)
    {
        _context = context.getApplicationContext();
    }

    //! The phone comes in reach of the watch.
    public void connect()
    {
        G.get().start();
        _provider.addListener(new MessageEventHandler(_provider, "Wear"));
        _provider.attachGateway(this);
        _provider.start(G.get().getBriroto());
        _notifications = new NotificationsHelper(_context, _provider);
        G.get().getBriroto().addListener(_notifications);
        DataLayer.connect(NODE_ID, this);
    }

    public void disconnect()
    {
        DataLayer.disconnect(NODE_ID);
        G.get().getBriroto().removeListener(_notifications);
        _provider.stop();
    }

    @Override
    public void onMessageReceived(MessageEvent event)
    {
        String node = event.getSourceNodeId();
        if (null == _provider.getConnection(node))
        {
            _provider.connected(RpcFactory.createConnection(node, 0L));
        }
        _provider.dataReceived(_provider.getConnection(node), new String(event.getData(), StandardCharsets.UTF_8));
    }

    @Override
    public void sendData(GConnection connection, GPrimitive data)
    {
        sendData(connection, JsonSerializer.toString(data));
    }

    @Override
    public void sendData(GConnection connection, String data)
    {
        DataLayer.send(NODE_ID, connection.getId(), "", data.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void disconnect(GConnection connection)
    {
        _provider.disconnected(connection);
    }
}
