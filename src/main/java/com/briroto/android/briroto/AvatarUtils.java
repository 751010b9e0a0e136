package com.briroto.android.briroto;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.ui.GDrawableExt;

/**
 * Image helpers for avatars.
 */
public class AvatarUtils
{
    /**
     * The largest centred square of the image (avatars are square); a square image, or one whose
     * bitmap can not be read, is returned as it is.
     */
    public static GDrawable centerSquareCrop(GDrawable drawable)
    {
        BitmapDrawable image = (drawable instanceof GDrawableExt) ? ((GDrawableExt)drawable).getImage() : null;
        Bitmap bitmap = (null != image) ? image.getBitmap() : null;
        if ((null == bitmap) || (bitmap.getWidth() == bitmap.getHeight()))
        {
            return drawable;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;
        return HalFactory.createDrawable(Bitmap.createBitmap(bitmap, x, y, size, size));
    }
}
