package com.briroto.android.briroto.partners.projectb;

import com.briroto.android.briroto.G;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;
import com.briroto.android.rpc.GConnection;
import com.briroto.android.rpc.GMessageGateway;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.RpcFactory;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.charset.StandardCharsets;

/**
 * The phone's end of the watch companion's link over the Wearable data layer, as ProviderService is
 * for a Gear watch: the data layer starts it with the watch's first message. It answers the watch's
 * RPC messages with the app's provider, with the listeners ProviderService gives it (watch requests,
 * and received shares pushed to the watch).
 */
public class WearProviderService extends WearableListenerService implements GMessageGateway
{
    private final GRpcComponent _provider = RpcFactory.createProvider();
    private NotificationsHelper _notifications;
    private GoogleApiClient _client;

    @Override
    public void onCreate()
    {
        super.onCreate();
        G.get().start();
        _provider.addListener(new MessageEventHandler(_provider, "Wear"));
        _provider.attachGateway(this);
        _provider.start(G.get().getBriroto());
        _notifications = new NotificationsHelper(getApplicationContext(), _provider);
        G.get().getBriroto().addListener(_notifications);
        _client = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        _client.connect();
    }

    @Override
    public void onDestroy()
    {
        _client.disconnect();
        G.get().getBriroto().removeListener(_notifications);
        _provider.stop();
        super.onDestroy();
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
        Wearable.MessageApi.sendMessage(_client, connection.getId(), "", data.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void disconnect(GConnection connection)
    {
        _provider.disconnected(connection);
    }
}
