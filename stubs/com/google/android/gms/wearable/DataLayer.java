// Stand-in for Google Play services' Wearable data layer, the link between a watch and the phone paired with it; Play
// services cannot run here. Both devices run this app in this process: this device is the watch (the app's watch
// companion), link() brings the phone in reach. Each of the two nodes hands what the other sends, later on the main
// looper, to its app's declared WearableListenerService, started as the system would: the phone's is the declared one
// link() names, the watch's the other declared one (one manifest holds both devices' apps here).
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataLayer
{
    //! This device's (the watch's) node id.
    public static final String LOCAL_NODE_ID = "local";
    //! The phone's node id.
    public static final String PHONE_NODE_ID = "phone";

    private static final Map<String, WearableListenerService> _listeners = new HashMap<String, WearableListenerService>();
    private static Context _context;
    //! The phone app's listener service (class name) while the phone is in reach, else null.
    private static String _phoneListener;
    private static int _requestId;

    private DataLayer()
    {
    }

    //! The phone comes in reach; its app's declared listener service is the class named.
    public static synchronized void link(String phoneListener)
    {
        _phoneListener = phoneListener;
    }

    //! The phone goes out of reach; its app's listener service is let go (destroyed) as the system would.
    public static synchronized void unlink()
    {
        WearableListenerService phone = _listeners.get(PHONE_NODE_ID);
        if (null != phone)
        {
            phone.onDestroy();
        }
        _phoneListener = null;
    }

    /**
     * Sends to a node from the other one. Returns the request id, or -1 when the two are not linked or the target's
     * app has no listener service.
     */
    public static synchronized int send(String toNodeId, final String path, final byte[] data)
    {
        final String fromNodeId = PHONE_NODE_ID.equals(toNodeId) ? LOCAL_NODE_ID : PHONE_NODE_ID;
        if (null == _phoneListener || !(PHONE_NODE_ID.equals(toNodeId) || LOCAL_NODE_ID.equals(toNodeId)))
        {
            return -1;
        }
        final MessageApi.MessageListener target = listener(toNodeId, fromNodeId);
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

    //! The nodes in reach of the watch.
    static synchronized List<Node> connectedNodes()
    {
        List<Node> nodes = new ArrayList<Node>();
        if (null != _phoneListener)
        {
            nodes.add(new Node()
            {
                @Override
                public String getId()
                {
                    return PHONE_NODE_ID;
                }
            });
        }
        return nodes;
    }

    //! An app's client joined the data layer (remembered to start the listener services).
    static synchronized void attach(Context context)
    {
        _context = context.getApplicationContext();
    }

    static synchronized void listenerStarted(WearableListenerService listener)
    {
        _listeners.put(nodeOf(listener), listener);
    }

    static synchronized void listenerStopped(WearableListenerService listener)
    {
        _listeners.remove(nodeOf(listener), listener);
    }

    private static String nodeOf(WearableListenerService listener)
    {
        return listener.getClass().getName().equals(_phoneListener) ? PHONE_NODE_ID : LOCAL_NODE_ID;
    }

    private static MessageApi.MessageListener listener(String nodeId, String fromNodeId)
    {
        if (!_listeners.containsKey(nodeId) && null != _context)
        {
            try
            {
                WearableListenerService.start(_context, fromNodeId, _phoneListener, PHONE_NODE_ID.equals(nodeId));
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return _listeners.get(nodeId);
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
