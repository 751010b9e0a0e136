package com.briroto.android.rpc;

import com.briroto.android.core.GCommon;

/**
 * One RPC link to a peer (a watch, a car unit ...): its id, the transport channel it runs on and
 * the brand of the peer.
 */
public interface GConnection extends GCommon
{
    String getId();

    long getChannelId();

    String getBrand();

    void setBrand(String brand);

    RpcProtocol getProtocol();

    void setProtocol(RpcProtocol protocol);
}
