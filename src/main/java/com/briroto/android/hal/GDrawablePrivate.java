package com.briroto.android.hal;

import com.briroto.android.core.GDrawable;

public interface GDrawablePrivate extends GDrawable
{
    boolean compress();

    boolean decompress(boolean clearBuffer);

    void clearBuffer();

    byte[] getBuffer();

    int getLength();

    void setBuffer(byte[] buffer, int length, boolean located);

    void setCompression(int type, int quality);

    void setScale(boolean scale, int scaleMode, int scaleWidth, int scaleHeight);

    void setRotation(int rotation);
}
