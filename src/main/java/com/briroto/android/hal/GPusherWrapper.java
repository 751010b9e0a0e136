package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GPusherWrapper extends GCommon
{
    void connect(String key, String cluster, GPusherListener listener);

    void disconnect();

    boolean isConnected();

    void subscribe(String channel);

    void unsubscribe(String channel);
}
