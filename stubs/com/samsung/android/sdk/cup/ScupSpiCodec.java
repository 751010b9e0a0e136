// Stand-in for the image codec of the Samsung CUP ("Scup") SDK (vendor jar, not on Maven Central):
// turns a bitmap into the band's pixel format, RGB565 rows of two bytes per pixel.
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;

public class ScupSpiCodec
{
    //! Returns the RGB565 pixels (big-endian), or null for no bitmap. format is the band's format id.
    public static byte[] encode(Bitmap bitmap, int format)
    {
        if (null == bitmap)
        {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 2];
        for (int i = 0; i < pixels.length; ++i)
        {
            int p = pixels[i];
            int rgb565 = ((p >> 8) & 0xf800) | ((p >> 5) & 0x07e0) | ((p >> 3) & 0x001f);
            data[i * 2] = (byte)(rgb565 >> 8);
            data[i * 2 + 1] = (byte)rgb565;
        }
        return data;
    }
}
