package com.briroto.android.rpc;

/**
 * Creates the two ends of the RPC link and the connections they run on.
 */
public class RpcFactory
{
    //! The app as provider for a peer (watch): answers its requests from the Briroto core.
    public static GRpcComponent createProvider()
    {
        return new RpcProviderComponent();
    }

    //! The peer side (watch companion): one connection to the phone.
    public static GRpcComponent createConsumer()
    {
        return new RpcConsumerComponent();
    }

    public static GConnection createConnection(String id, long channelId)
    {
        return new RpcConnection(id, channelId);
    }
}
