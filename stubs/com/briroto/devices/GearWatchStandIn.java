// Stand-in for a Samsung Gear watch running the Briroto watch app, connected through the Samsung
// accessory framework (neither can be had). It connects to the phone's accessory agent
// (partners.projectb.ProviderService, through the SAAgent stand-in), speaks the RPC link's JSON
// messages on channel 201 and keeps what the phone sends back.
package com.briroto.devices;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.util.ArrayList;
import java.util.List;

public class GearWatchStandIn implements SAPeerAgent.Receiver
{
    public static final int CHANNEL_ID = 201;

    private final SAPeerAgent _peer;
    private final List<String> _received = new ArrayList<String>();
    private SASocket _socket;

    //! profileVersion "1.0" makes the phone ask once for a watch app update.
    public GearWatchStandIn(String peerId, String profileVersion)
    {
        _peer = new SAPeerAgent(peerId, profileVersion);
        _peer.setReceiver(this);
    }

    public boolean connect(SAAgent agent)
    {
        _socket = agent.connectPeer(_peer);
        return null != _socket;
    }

    //! One RPC message from the watch, e.g. {"method":"session_request","arguments":{"version":1.6}}.
    public void send(String json)
    {
        _socket.onReceive(CHANNEL_ID, json.getBytes());
    }

    public void disconnect()
    {
        if (null != _socket)
        {
            _socket.close();
            _socket = null;
        }
    }

    @Override
    public void onReceive(int channelId, byte[] data)
    {
        _received.add(new String(data));
    }

    //! The phone's messages, oldest first.
    public List<String> getReceived()
    {
        return _received;
    }
}
