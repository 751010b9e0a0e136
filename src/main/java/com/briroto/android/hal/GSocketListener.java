package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GSocketListener extends GCommon
{
    void connected(GSocket socket);

    void disconnected(GSocket socket);

    void failed(GSocket socket);

    void messageReceived(GSocket socket, byte[] data, int length);
}
