// Stand-in for com.samsung.android.sdk.accessory.SAAgent of the Samsung Accessory SDK (vendor jar,
// not on Maven Central): the phone-side accessory service that the watch's accessory framework
// connects to (registered through res/xml/accessoryservices.xml). The framework and the watch
// can't be had: connectPeer() does what the framework does when a watch agent connects - it makes
// a socket of the agent's socket class, binds it to the peer and reports the connection.
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class SAAgent extends Service
{
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_ALREADY_EXIST = 1029;
    public static final int CONNECTION_FAILURE_DEVICE_UNREACHABLE = 1031;
    public static final int PEER_AGENT_FOUND = 0;
    public static final int PEER_AGENT_NOT_FOUND = 1285;

    private final String _name;
    private final Class<? extends SASocket> _socketClass;

    protected SAAgent(String name, Class<? extends SASocket> socketClass)
    {
        _name = name;
        _socketClass = socketClass;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

    protected abstract void onServiceConnectionResponse(SASocket socket, int result);

    //! A watch agent connects (what the accessory framework does); returns the new socket or null.
    public SASocket connectPeer(SAPeerAgent peer)
    {
        SASocket socket;
        try
        {
            socket = _socketClass.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            onServiceConnectionResponse(null, CONNECTION_FAILURE_DEVICE_UNREACHABLE);
            return null;
        }
        socket.attach(peer);
        onServiceConnectionResponse(socket, CONNECTION_SUCCESS);
        return socket;
    }
}
