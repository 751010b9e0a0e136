package com.briroto.android.briroto.partners.projectb;

import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;

/**
 * The accessory socket of one watch. The accessory framework creates it (ProviderService passes
 * this class to SAAgent); it reports arriving text and the end of the connection to its host,
 * keyed by the peer id.
 */
public class ConnectionHandler extends SASocket
{
    public interface ConnectionHost
    {
        void dataReceived(String connectionId, long channelId, String data);

        void disconnected(String connectionId);
    }

    private ConnectionHost _host;
    private String _peerId;

    public ConnectionHandler()
    {
        super(ConnectionHandler.class.getName());
    }

    public void setConnectionHost(ConnectionHost host)
    {
        _host = host;
    }

    //! The peer id stays known after the connection is gone, so the disconnect can be reported under it.
    public String getConnectedPeerId()
    {
        if (null == _peerId && null != getConnectedPeerAgent())
        {
            _peerId = getConnectedPeerAgent().getPeerId();
        }
        return _peerId;
    }

    @Override
    public void send(int channelId, byte[] data)
    {
        try
        {
            super.send(channelId, data);
        }
        catch (IOException e)
        {
            onError(channelId, e.getMessage(), 0);
        }
    }

    @Override
    public void onError(int channelId, String errorMessage, int errorCode)
    {
    }

    @Override
    public void onReceive(int channelId, byte[] data)
    {
        ConnectionHost host = _host;
        if (null != host)
        {
            host.dataReceived(getConnectedPeerId(), channelId, new String(data));
        }
    }

    @Override
    protected void onServiceConnectionLost(int reason)
    {
        ConnectionHost host = _host;
        if (null != host)
        {
            host.disconnected(getConnectedPeerId());
        }
    }
}
