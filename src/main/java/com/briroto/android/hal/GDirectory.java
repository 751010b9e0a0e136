package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GDirectory extends GCommon
{
    boolean deleteFile(String filename);

    GVector<String> getContents();

    boolean hasFile(String filename);

    byte[] readBinary(String filename);

    String readText(String filename);

    boolean writeBinary(String filename, byte[] buf, int length);

    boolean writeText(String filename, String text);
}
