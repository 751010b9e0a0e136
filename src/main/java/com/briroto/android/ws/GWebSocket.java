package com.briroto.android.ws;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;

public interface GWebSocket extends GCommon
{
    void open(String uri, GWebSocketListener listener);

    void close();

    void send(String data);

    void send(byte[] data);

    void setStateHandler(GHandler stateHandler);

    void setDataHandler(GHandler dataHandler);

    void validateUtf8(boolean enabled);
}
