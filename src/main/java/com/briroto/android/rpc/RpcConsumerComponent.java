/*
 * Runs the consumer end of an RPC link. It tracks one connection and one gateway, sends outgoing
 * calls and incoming data through the connection's protocol, and passes events to its own
 * listeners. start should run before data arrives, so parameters_ holds the packed reference to
 * this component that is handed to every handler. attachGateway must run before connected, or the
 * session request sent on connect is dropped. Disconnect and stop clear the object cache, and
 * disconnect and peer loss also notify listeners. Every listener and context call delegates to a
 * single CommonSink.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.CommonSink;
import com.briroto.android.lib.GMemoryCache;
import com.briroto.android.lib.LibFactory;

import java.util.Enumeration;

public class RpcConsumerComponent implements GRpcComponent {
    // GRpcComponent
    @Override
    public void connected(GConnection connection) {
        connection_ = connection;
        connection_.setProtocol(RpcProtocol.instance());
        // Sends session_request with null parameters as soon as the protocol is set; invoke drops
        // it if no gateway is attached yet.
        invoke(Helpers.staticString("session_request"), null);
    }

    @Override
    public void disconnected(GConnection connection) {
        connection_ = null;
        //  Clear data.
        objectCache.onLowMemory();
        //  Notify listeners of the disconnect.
        eventsOccurred( null, 1, 2, null );
    }

    @Override
    public void dataReceived(GConnection connection, String data) {
        if( null != gateway_  &&  null != connection_ ) {
            // Data is handled only while both a gateway and a current connection exist. The
            // protocol comes from the connection argument, but handlers receive the stored
            // connection_.
            connection.getProtocol().handle(gateway_, connection_, data, parameters_);
        }
    }

    @Override
    public void peerUnavailable() {
        // Type 1, code 4 marks the peer as unavailable.
        eventsOccurred( null, 1, 4, null );
    }

    @Override
    public GConnection getConnection(String id) {
        // The id is ignored; the single current connection is returned, or null when disconnected.
        return connection_;
    }

    @Override
    public GMemoryCache getObjectCache(GConnection connection) {
        return objectCache;
    }

    @Override
    public void attachGateway(GMessageGateway gateway) {
        gateway_ = gateway;
    }

    @Override
    public void invoke(GConnection connection, String method, GArray<Object> parameters) {
        invoke( method, parameters );
    }

    @Override
    public void start(GBriroto briroto) {
        parameters_ = RpcMessages.packParameters( Helpers.wrapThis(this) );
    }

    @Override
    public void stop() {
        //  Clear data.
        objectCache.onLowMemory();
        parameters_ = null;
    }

    // GEventSink
    @Override
    public boolean addListener(GEventListener listener) {
        return sink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return sink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return sink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra) {
        sink.eventsOccurred(briroto, type, code, extra);
    }

    @Override
    public void associateContext(long appId, Object context) {
        sink.associateContext(appId, context);
    }

    @Override
    public void deriveContext(GEventSink parent) {
        sink.deriveContext(parent);
    }

    @Override
    public boolean hasContext(long appId) {
        return sink.hasContext(appId);
    }

    @Override
    public Object getContext(long appId) {
        return sink.getContext(appId);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return sink.getContextKeys();
    }

    @Override
    public void clearContext(long appId) {
        sink.clearContext(appId);
    }

    @Override
    public void invoke( String method, GArray<Object> parameters ) {
        if(( null != gateway_ ) && ( null != connection_ ))
        {
            // Calls made while no gateway is attached or no connection is current are dropped
            // silently.
            connection_.getProtocol().call( gateway_, connection_, method, parameters );
        }
    }

    public CommonSink sink = new CommonSink( Helpers.staticString("Consumer") );
    public GConnection connection_;
    public GMessageGateway gateway_;
    public GArray<Object> parameters_;
    public GMemoryCache objectCache = LibFactory.createMemoryCache( 0x18, 0x20 );
}
