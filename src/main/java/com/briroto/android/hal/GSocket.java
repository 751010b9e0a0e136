package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GSocket extends GCommon
{
    void open(String host, String port, boolean secure, GSocketListener listener);

    void write(byte[] data);

    void close();
}
