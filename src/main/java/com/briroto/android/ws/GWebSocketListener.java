package com.briroto.android.ws;

import com.briroto.android.core.GCommon;

public interface GWebSocketListener extends GCommon
{
    void connected(GWebSocket webSocket);

    void disconnected(GWebSocket webSocket);

    void failed(GWebSocket webSocket, int errorCode);

    void messageReceived(GWebSocket webSocket, String data);

    void messageReceived(GWebSocket webSocket, byte[] data);
}
