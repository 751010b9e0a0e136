// Stand-in for Google Play services' Wearable data layer, the link between this device (a watch running the app's
// watch companion) and the devices paired with it; Play services cannot run here. One link in this process: peers
// (such as a phone, com.briroto.devices.WearPhoneStandIn) join with connect(); a message goes only to a connected
// node and arrives later on the main looper, on this device in the app's declared WearableListenerService (started
// as the system would), on a peer in its listener.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DataLayer
{
    //! This device's node id, the source of the messages its app sends.
    public static final String LOCAL_NODE_ID = "local";

    private static final Map<String, MessageApi.MessageListener> _peers = new LinkedHashMap<String, MessageApi.MessageListener>();
    private static Context _context;
    private static WearableListenerService _listener;
    private static int _requestId;

    private DataLayer()
    {
    }

    //! A peer device comes in reach under this node id.
    public static synchronized void connect(String nodeId, MessageApi.MessageListener peer)
    {
        _peers.put(nodeId, peer);
    }

    public static synchronized void disconnect(String nodeId)
    {
        _peers.remove(nodeId);
    }

    /**
     * Sends from a node to another (LOCAL_NODE_ID for this device). Returns the request id, or -1 when the target
     * is not connected (or is this device and its app has no listener service).
     */
    public static synchronized int send(final String fromNodeId, String toNodeId, final String path, final byte[] data)
    {
        final MessageApi.MessageListener target;
        if (LOCAL_NODE_ID.equals(toNodeId))
        {
            target = localListener(fromNodeId);
        }
        else
        {
            target = _peers.get(toNodeId);
        }
        if (null == target)
        {
            return -1;
        }
        final int requestId = ++_requestId;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                target.onMessageReceived(new Message(requestId, path, data, fromNodeId));
            }
        });
        return requestId;
    }

    static synchronized List<Node> connectedNodes()
    {
        List<Node> nodes = new ArrayList<Node>();
        for (final String id : _peers.keySet())
        {
            nodes.add(new Node()
            {
                @Override
                public String getId()
                {
                    return id;
                }
            });
        }
        return nodes;
    }

    //! The app's client joined the data layer (remembered to start its listener service).
    static synchronized void attach(Context context)
    {
        _context = context.getApplicationContext();
    }

    static synchronized void listenerStarted(WearableListenerService listener)
    {
        _listener = listener;
    }

    static synchronized void listenerStopped(WearableListenerService listener)
    {
        if (_listener == listener)
        {
            _listener = null;
        }
    }

    private static MessageApi.MessageListener localListener(String fromNodeId)
    {
        if (null == _listener && null != _context)
        {
            try
            {
                WearableListenerService.start(_context, fromNodeId);
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return _listener;
    }

    private static final class Message implements MessageEvent
    {
        private final int _requestId;
        private final String _path;
        private final byte[] _data;
        private final String _source;

        Message(int requestId, String path, byte[] data, String source)
        {
            _requestId = requestId;
            _path = path;
            _data = data;
            _source = source;
        }

        @Override
        public int getRequestId()
        {
            return _requestId;
        }

        @Override
        public String getPath()
        {
            return _path;
        }

        @Override
        public byte[] getData()
        {
            return _data;
        }

        @Override
        public String getSourceNodeId()
        {
            return _source;
        }
    }
}
