package com.briroto.android.rpc;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;
import com.briroto.android.lib.GMemoryCache;

/**
 * An end of the RPC link (the app as provider of a peer, or the consumer side): it is told about
 * its connections and the data arriving on them, invokes methods on the peer and reports what
 * happens to its listeners.
 */
public interface GRpcComponent extends GEventSink
{
    void start(GBriroto briroto);

    void stop();

    void attachGateway(GMessageGateway gateway);

    void connected(GConnection connection);

    void disconnected(GConnection connection);

    void dataReceived(GConnection connection, String data);

    void peerUnavailable();

    GConnection getConnection(String id);

    GMemoryCache getObjectCache(GConnection connection);

    void invoke(GConnection connection, String method, GArray<Object> parameters);

    //! Invokes the method on the current connection.
    void invoke(String method, GArray<Object> parameters);
}
