// Stand-in for com.samsung.android.sdk.accessory.SASocket of the Samsung Accessory SDK (vendor jar,
// not on Maven Central): one service connection between the phone agent and a watch peer agent.
// send() hands the bytes to the SAPeerAgent stand-in; the watch side calls onReceive() to send to
// the phone; close() ends the connection as the framework would (onServiceConnectionLost).
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket
{
    public static final int CONNECTION_LOST_UNKNOWN_REASON = 512;
    public static final int CONNECTION_LOST_PEER_DISCONNECTED = 513;

    private final String _name;
    private SAPeerAgent _peer;

    protected SASocket(String name)
    {
        _name = name;
    }

    void attach(SAPeerAgent peer)
    {
        _peer = peer;
    }

    public SAPeerAgent getConnectedPeerAgent()
    {
        return _peer;
    }

    public boolean isConnected()
    {
        return null != _peer;
    }

    public void send(int channelId, byte[] data) throws IOException
    {
        if (null == _peer)
        {
            throw new IOException(_name + ": not connected");
        }
        _peer.deliver(channelId, data);
    }

    public void close()
    {
        if (null != _peer)
        {
            _peer = null;
            onServiceConnectionLost(CONNECTION_LOST_PEER_DISCONNECTED);
        }
    }

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);
}
