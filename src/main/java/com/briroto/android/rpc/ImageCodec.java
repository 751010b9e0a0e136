package com.briroto.android.rpc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

/**
 * Images on the RPC link: the compressed image bytes as Base64 text under "data".
 */
public class ImageCodec
{
    //! Returns the Base64 of the compressed image, or null when there is nothing to send.
    public static String encodeDrawable(GDrawable drawable)
    {
        if (!(drawable instanceof GDrawablePrivate))
        {
            return null;
        }
        GDrawablePrivate image = (GDrawablePrivate)drawable;
        if (null == image.getBuffer() && !image.compress())
        {
            return null;
        }
        byte[] buffer = image.getBuffer();
        return (null == buffer) ? null : Base64.encodeToString(buffer, 0, image.getLength(), Base64.NO_WRAP);
    }

    public static GDrawable decodeDrawable(String data)
    {
        if (null == data)
        {
            return null;
        }
        try
        {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return (null == bitmap) ? null : HalFactory.createDrawable(bitmap);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    public static void putImage(String data, GPrimitive dest)
    {
        dest.put(Helpers.staticString("data"), data);
    }
}
