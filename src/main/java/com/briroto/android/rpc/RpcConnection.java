package com.briroto.android.rpc;

/**
 * GConnection made by RpcFactory: an id (the peer id), the channel id the transport writes on,
 * the peer's brand and the protocol that runs on it.
 */
class RpcConnection implements GConnection
{
    private final String _id;
    private final long _channelId;
    private String _brand;
    private RpcProtocol _protocol;

    RpcConnection(String id, long channelId)
    {
        _id = id;
        _channelId = channelId;
    }

    @Override
    public String getId()
    {
        return _id;
    }

    @Override
    public long getChannelId()
    {
        return _channelId;
    }

    @Override
    public String getBrand()
    {
        return _brand;
    }

    @Override
    public void setBrand(String brand)
    {
        _brand = brand;
    }

    @Override
    public RpcProtocol getProtocol()
    {
        return _protocol;
    }

    @Override
    public void setProtocol(RpcProtocol protocol)
    {
        _protocol = protocol;
    }
}
