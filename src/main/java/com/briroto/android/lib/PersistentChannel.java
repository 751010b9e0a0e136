package com.briroto.android.lib;

import com.briroto.android.core.GHandler;
import com.briroto.android.hal.Helpers;
import com.briroto.android.ws.GWebSocket;
import com.briroto.android.ws.GWebSocketListener;
import com.briroto.android.ws.WsFactory;

import java.util.LinkedList;

/**
 * A web socket that stays open: after a disconnect or a failure it connects again after a short
 * delay, until close(). Text sent while it is not connected is kept and sent, in order, once the
 * connection is back (after the listener's connected() has run). Socket callbacks arrive on the
 * handler given at construction and are passed on to the listener.
 */
public class PersistentChannel implements GWebSocketListener
{
    private static final long RECONNECT_DELAY_MS = 5000;

    public PersistentChannel(GHandler handler)
    {
        _handler = handler;
        _pending = new LinkedList<String>();
        _reconnect = new Runnable()
        {
            @Override
            public void run()
            {
                connect();
            }
        };
    }

    public void open(String url, GWebSocketListener listener)
    {
        _url = url;
        _listener = listener;
        _open = true;
        connect();
    }

    public void close()
    {
        _open = false;
        _connected = false;
        _handler.cancel(_reconnect);
        _pending.clear();
        if (_webSocket != null)
        {
            _webSocket.close();
            _webSocket = null;
        }
    }

    public void send(String data)
    {
        if (_connected && (_webSocket != null))
        {
            _webSocket.send(data);
        }
        else if (_open)
        {
            _pending.add(data);
        }
    }

    public boolean isConnected()
    {
        return _connected;
    }

    private void connect()
    {
        if (!_open)
        {
            return;
        }
        if (_webSocket != null)
        {
            _webSocket.close();
        }
        _webSocket = WsFactory.createWebSocket();
        _webSocket.open(_url, Helpers.wrapThis(this));
        // Set after open(), which makes fresh handlers.
        _webSocket.setStateHandler(_handler);
        _webSocket.setDataHandler(_handler);
    }

    private void reconnectLater(GWebSocket webSocket)
    {
        // Only the current socket's loss schedules a new attempt.
        if (_open && (webSocket == _webSocket))
        {
            _handler.cancel(_reconnect);
            _handler.postDelayed(_reconnect, RECONNECT_DELAY_MS);
        }
    }

    //------------------------------------------------------------------------------------------------
    // GWebSocketListener
    //------------------------------------------------------------------------------------------------

    @Override
    public void connected(GWebSocket webSocket)
    {
        if (!_open || (webSocket != _webSocket))
        {
            return;
        }
        _connected = true;
        if (_listener != null)
        {
            _listener.connected(webSocket);
        }
        while (_connected && !_pending.isEmpty())
        {
            webSocket.send(_pending.removeFirst());
        }
    }

    @Override
    public void disconnected(GWebSocket webSocket)
    {
        if (webSocket == _webSocket)
        {
            _connected = false;
        }
        if (_listener != null)
        {
            _listener.disconnected(webSocket);
        }
        reconnectLater(webSocket);
    }

    @Override
    public void failed(GWebSocket webSocket, int errorCode)
    {
        if (webSocket == _webSocket)
        {
            _connected = false;
        }
        if (_listener != null)
        {
            _listener.failed(webSocket, errorCode);
        }
        reconnectLater(webSocket);
    }

    @Override
    public void messageReceived(GWebSocket webSocket, String data)
    {
        if (_listener != null)
        {
            _listener.messageReceived(webSocket, data);
        }
    }

    @Override
    public void messageReceived(GWebSocket webSocket, byte[] data)
    {
        if (_listener != null)
        {
            _listener.messageReceived(webSocket, data);
        }
    }

    private final GHandler _handler;
    private final LinkedList<String> _pending;
    private final Runnable _reconnect;
    private String _url;
    private GWebSocketListener _listener;
    private GWebSocket _webSocket;
    private boolean _open;
    private boolean _connected;
}
