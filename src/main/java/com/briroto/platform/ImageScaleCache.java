/*
 * Keeps a replaceable source image and returns bitmaps scaled from it on request; it returns null
 * while no image is set, and invalidate simply swaps in the new image.
 */
package com.briroto.platform;

public class ImageScaleCache {
    public ImageScaleCache(GImage oSourceImage) {
        m_oSourceImage = oSourceImage;
    }

    public GBitmap GetScaledBitmap(int nWidth, int nHeight) {
        if (m_oSourceImage == null) {
            return null;
        }
        return m_oSourceImage.GetScaledBitmap(nWidth, nHeight, 2);
    }

    public void invalidate(GImage oSourceImage) {
        m_oSourceImage = oSourceImage;
    }

    private GImage m_oSourceImage;
}
