/*
 * Holds an image as a BitmapDrawable and makes resized bitmaps from it. Unless fNoDownsizing is
 * set, the file and byte-array constructors decode in two passes. The first pass reads only the
 * size; ConfigureBitmapOptions turns it into a power-of-two sample size that keeps the shorter
 * side at 640 pixels or more; the second pass decodes the pixels. A failed decode leaves
 * m_oDrawable null, and GetScaledBitmap then returns null.
 */
package com.briroto.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.briroto.platform.common.Helpers;

import java.lang.reflect.Field;

public class GImage
{
    public static final int SCALE_EXACT             = 0;
    public static final int SCALE_FIT_OR_SMALLER    = 1;
    public static final int SCALE_FIT               = 2;
    public static final int SCALE_FILL_OR_SMALLER   = 3;
    public static final int SCALE_FILL              = 4;

    public BitmapDrawable  m_oDrawable = null;

    public GImage(Bitmap oBitmap)
    {
        m_oDrawable = new BitmapDrawable(oBitmap);
    }

    public GImage(BitmapDrawable oBitmapDrawable)
    {
        m_oDrawable = oBitmapDrawable;
    }

    public GImage(GImage oImage)
    {
        // Shares the other image's drawable rather than copying it.
        m_oDrawable = oImage.m_oDrawable;
    }


    public GImage(String strPath, boolean fNoDownsizing, boolean fNoPurge)
    {
        try
        {
            BitmapFactory.Options oOptions = new BitmapFactory.Options();
            if (!fNoDownsizing)
            {
                oOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(strPath, oOptions);
                ConfigureBitmapOptions(oOptions,fNoPurge);
            }
            Bitmap oBitmap = BitmapFactory.decodeFile(strPath, oOptions);
            if (null != oBitmap)
            {
                m_oDrawable = new BitmapDrawable(oBitmap);
            }
        }
        catch (Exception ex)
        {
            Helpers.Log(ex);
        }
    }

    public GImage(byte[] abImage, boolean fNoDownsizing, boolean fNoPurge) throws Exception
    {
        try
        {
            BitmapFactory.Options oOptions = new BitmapFactory.Options();
            if (!fNoDownsizing)
            {
                oOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(abImage, 0, abImage.length, oOptions);
                ConfigureBitmapOptions(oOptions, fNoPurge);
            }
            Bitmap oBitmap = BitmapFactory.decodeByteArray(abImage, 0, abImage.length, oOptions);
            if (null != oBitmap)
            {
                m_oDrawable = new BitmapDrawable(oBitmap);
            }
        }
        catch (Exception ex)
        {
            Helpers.Log(ex);
        }
    }

    private void ConfigureBitmapOptions(BitmapFactory.Options oOptions, boolean fNoPurge)
    {

        // Example: 3000x2000 gives nMin 2000; 2000 / 640 = 3.125, floored to 3. The loop finds bit
        // 2, so inSampleSize is 2 and the result is about 1500x1000. A shorter side under 1280
        // floors to 0 or 1 and gives a sample size of 1.
        int nMin = Math.min(oOptions.outWidth, oOptions.outHeight);
        double dDownsample = ((double)nMin) / 640.0;
        int nDownsample = (int) Math.floor(dDownsample);

        // Round the downsample factor down to a power of two
        int nDownsampleAdjusted;
        // Tests bits from 2^30 down to 2 and stops at the highest set one. When none is set, the
        // loop ends at 1, which means no downsampling.
        for (nDownsampleAdjusted = 0x40000000; nDownsampleAdjusted > 1; nDownsampleAdjusted >>= 1)
        {
            if ((nDownsample & nDownsampleAdjusted) != 0)
            {
                break;
            }
        }
        // Switches back to a real decode and clears the sizes from the bounds pass before these
        // options are reused.
        oOptions.inJustDecodeBounds = false;
        oOptions.inSampleSize = nDownsampleAdjusted;
        oOptions.outWidth = 0;
        oOptions.outHeight = 0;

        if (!fNoPurge)
        {
            try
            {
                // Looked up by reflection, so where the field does not exist the exception is
                // swallowed and decoding goes on without it.
                Field fldPurgable = BitmapFactory.Options.class.getField("inPurgeable");
                fldPurgable.set(oOptions, true);
            }
            catch(Exception ex)
            {
            }
        }

    }

    /**
     * Returns null when there is no drawable, a target side is 0 or negative, or the type is
     * unknown and the size differs. SCALE_EXACT stretches the image to the given size without
     * keeping its aspect ratio.
     */
    public GBitmap GetScaledBitmap(int nWidth, int nHeight, int eScaleType)
    {
        GBitmap oBitmap = null;
        if ((null != m_oDrawable) && (nWidth > 0) && (nHeight > 0))
        {
            int nCurWidth = m_oDrawable.getIntrinsicWidth();
            int nCurHeight = m_oDrawable.getIntrinsicHeight();
            if ((SCALE_EXACT != eScaleType) && ((nCurWidth != nWidth) || (nCurHeight != nHeight)))
            {
                // Never scale up...
                if ((SCALE_FIT_OR_SMALLER == eScaleType) && (nCurWidth <= nWidth) && (nCurHeight <= nHeight))
                {
                    nWidth = nCurWidth;
                    nHeight = nCurHeight;
                }
                else if ((SCALE_FILL_OR_SMALLER == eScaleType) && ((nCurWidth <= nWidth) || (nCurHeight <= nHeight)))
                {
                    // Filling would enlarge the image once either side is already within the
                    // target, so the original size is kept.
                    nWidth = nCurWidth;
                    nHeight = nCurHeight;
                }
                else
                {
                    if ((SCALE_FIT == eScaleType) || (SCALE_FIT_OR_SMALLER == eScaleType))
                    {
                        // Fit uses the smaller factor so that the whole image lies inside the box.
                        // Example: 800x600 into 400x400 gives factors 0.5 and about 0.667; the
                        // height becomes 300, for 400x300, and the int cast truncates.
                        double dScaleX = ((double) nWidth) / ((double) nCurWidth);
                        double dScaleY = ((double) nHeight) / ((double) nCurHeight);
                        if (dScaleX <= dScaleY)
                        {
                            nHeight = (int) (nCurHeight * dScaleX);
                        }
                        else
                        {
                            nWidth = (int) (dScaleY * nCurWidth);
                        }
                    }
                    else if ((SCALE_FILL == eScaleType) || (SCALE_FILL_OR_SMALLER == eScaleType))
                    {
                        // Fill uses the larger factor so that the box is covered. The same 800x600
                        // into 400x400 keeps height 400 and widens to (int)(0.667 * 800) = 533.
                        double dScaleX = ((double) nWidth) / ((double) nCurWidth);
                        double dScaleY = ((double) nHeight) / ((double) nCurHeight);
                        if (dScaleX >= dScaleY)
                        {
                            nHeight = (int) (nCurHeight * dScaleX);
                        }
                        else
                        {
                            nWidth = (int) (dScaleY * nCurWidth);
                        }
                    }
                    else
                    {
                        return oBitmap;
                    }
                }
            }

            Helpers.Log("Scaling image from " + nCurWidth + "x" + nCurHeight + " to " + nWidth + "x" + nHeight);

            // When the size is unchanged, the drawable's own bitmap is wrapped; otherwise
            // createScaledBitmap makes a new filtered bitmap.
            if ((nCurWidth == nWidth) && (nCurHeight == nHeight))
            {
                oBitmap = new GBitmap(m_oDrawable.getBitmap());
            }
            else
            {
                oBitmap = new GBitmap(Bitmap.createScaledBitmap(m_oDrawable.getBitmap(), nWidth, nHeight, true));
            }
        }

        return oBitmap;
    }
}
