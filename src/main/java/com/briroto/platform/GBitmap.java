/*
 * Holds an Android Bitmap and encodes it to a byte array as JPEG or PNG through Bitmap.compress.
 */
package com.briroto.platform;

import android.graphics.Bitmap;

import com.briroto.platform.common.Helpers;

import java.io.ByteArrayOutputStream;

public class GBitmap
{
    public static final int COMPRESS_JPG = 0;
    public static final int COMPRESS_PNG = 1;

    public Bitmap   m_oBitmap   = null;

    public GBitmap(Bitmap oBitmap)
    {
        m_oBitmap = oBitmap;
    }

    /**
     * Returns null when no bitmap is held, when eCompressType matches neither constant, or when
     * compression throws. nQuality goes straight to compress, which expects 0 to 100 and ignores
     * it for PNG.
     */
    public byte[] GetBytes(int eCompressType, int nQuality)
    {
        byte[] abBytes = null;
        if (null != m_oBitmap)
        {
            Bitmap.CompressFormat eCompressFormat;
            if(COMPRESS_JPG == eCompressType)
            {
                eCompressFormat = Bitmap.CompressFormat.JPEG;
            }
            else if(COMPRESS_PNG == eCompressType) {
                eCompressFormat = Bitmap.CompressFormat.PNG;
            }
            else
            {
                return abBytes;
            }

            try
            {
                ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
                m_oBitmap.compress(eCompressFormat, nQuality, oOutputStream);
                abBytes = oOutputStream.toByteArray();
                oOutputStream.close();
            }
            catch (Exception ex)
            {
                Helpers.Log(ex);
            }
        }

        return abBytes;
    }
}
