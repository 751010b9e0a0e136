package com.briroto.android.rpc;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.CommonSink;
import com.briroto.android.lib.GMemoryCache;
import com.briroto.android.lib.LibFactory;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * Provider side of the RPC link (the phone answering peers such as a watch). It keeps every
 * connection by id with its own object cache; handlers get [briroto, this] as relay parameters.
 * Connection events go to its CommonSink: type 1 code 1 when a peer's session is up, code 2 on
 * disconnect, code 4 when no peer is reachable.
 */
public class RpcProviderComponent implements GRpcComponent
{
    public CommonSink sink = new CommonSink(Helpers.staticString("Provider"));
    public HashMap<String, GConnection> connections_ = new HashMap<String, GConnection>();
    public HashMap<String, GMemoryCache> caches_ = new HashMap<String, GMemoryCache>();
    //! The connection invoke(method, parameters) addresses: the last one that connected or sent data.
    public GConnection current_;
    public GMessageGateway gateway_;
    public GBriroto briroto_;
    public GArray<Object> parameters_;

    // GRpcComponent
    @Override
    public void start(GBriroto briroto)
    {
        briroto_ = briroto;
        parameters_ = RpcMessages.packParameters(briroto, Helpers.wrapThis(this));
    }

    @Override
    public void stop()
    {
        for (GMemoryCache cache : caches_.values())
        {
            cache.onLowMemory();
        }
        parameters_ = null;
        briroto_ = null;
    }

    @Override
    public void attachGateway(GMessageGateway gateway)
    {
        gateway_ = gateway;
    }

    @Override
    public void connected(GConnection connection)
    {
        connection.setProtocol(RpcProtocol.instance());
        connections_.put(connection.getId(), connection);
        caches_.put(connection.getId(), LibFactory.createMemoryCache(0x18, 0x20));
        current_ = connection;
    }

    @Override
    public void disconnected(GConnection connection)
    {
        connections_.remove(connection.getId());
        GMemoryCache cache = caches_.remove(connection.getId());
        if (null != cache)
        {
            cache.onLowMemory();
        }
        if (current_ == connection)
        {
            current_ = null;
        }
        eventsOccurred(briroto_, 1, 2, connection);
    }

    @Override
    public void dataReceived(GConnection connection, String data)
    {
        // Dropped before start() and while no gateway is attached.
        if (null != gateway_ && null != parameters_ && null != connection.getProtocol())
        {
            current_ = connection;
            connection.getProtocol().handle(gateway_, connection, data, parameters_);
        }
    }

    @Override
    public void peerUnavailable()
    {
        eventsOccurred(briroto_, 1, 4, null);
    }

    @Override
    public GConnection getConnection(String id)
    {
        return connections_.get(id);
    }

    @Override
    public GMemoryCache getObjectCache(GConnection connection)
    {
        GConnection conn = (null == connection) ? current_ : connection;
        GMemoryCache cache = (null == conn) ? null : caches_.get(conn.getId());
        if (null == cache)
        {
            cache = LibFactory.createMemoryCache(0x18, 0x20);
            if (null != conn)
            {
                caches_.put(conn.getId(), cache);
            }
        }
        return cache;
    }

    @Override
    public void invoke(GConnection connection, String method, GArray<Object> parameters)
    {
        if (null != gateway_ && null != connection && null != connection.getProtocol())
        {
            connection.getProtocol().call(gateway_, connection, method, parameters);
        }
    }

    @Override
    public void invoke(String method, GArray<Object> parameters)
    {
        invoke(current_, method, parameters);
    }

    // GEventSink
    @Override
    public boolean addListener(GEventListener listener)
    {
        return sink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return sink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        sink.eventsOccurred(briroto, type, code, extra);
    }

    @Override
    public void associateContext(long appId, Object context)
    {
        sink.associateContext(appId, context);
    }

    @Override
    public void deriveContext(GEventSink parent)
    {
        sink.deriveContext(parent);
    }

    @Override
    public boolean hasContext(long appId)
    {
        return sink.hasContext(appId);
    }

    @Override
    public Object getContext(long appId)
    {
        return sink.getContext(appId);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }

    @Override
    public void clearContext(long appId)
    {
        sink.clearContext(appId);
    }
}
