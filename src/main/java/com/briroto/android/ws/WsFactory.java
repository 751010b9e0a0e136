package com.briroto.android.ws;

/**
 * Creates web sockets; WebSocket itself is package-private.
 */
public class WsFactory
{
    public static GWebSocket createWebSocket()
    {
        return new WebSocket();
    }
}
