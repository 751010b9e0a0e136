package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GByteVector extends GCommon
{
    int size();

    byte getByte(int index);

    byte[] getBytes();

    void appendRange(byte[] data, int offset, int length);

    void removeFront(int count);

    void clearBytes();

    String stringEncode(String charset, boolean validate);
}
