package com.briroto.android.controls.map.glympsemap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GDrawable;
import com.briroto.android.ui.GDrawableExt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Drawing helpers shared by the map providers: stock drawables by resource name, recolouring of
 * the plain (white) marker drawables, and nine-patch bubbles built from plain bitmaps.
 */
public class BrirotoMapCommon
{
    /**
     * Loads the drawable resource with the given name (e.g. "marker_dot_plain") as a bitmap
     * drawable, or null when there is no such resource.
     */
    public static GDrawable getStockDrawable(Context context, String name)
    {
        if (null == name)
        {
            return null;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "drawable", context.getPackageName());
        if (0 == id)
        {
            return null;
        }
        Drawable drawable = context.getDrawable(id);
        if (null == drawable)
        {
            return null;
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return CoreFactory.createDrawable(bitmap);
    }

    /**
     * Returns a copy of the drawable multiplied by the colour ("#RRGGBB" or "#AARRGGBB"), so a
     * white marker takes the colour and its dark outline stays. A null drawable or colour returns
     * the drawable unchanged.
     */
    public static GDrawable recolorDrawable(Context context, GDrawable drawable, String color)
    {
        if ((null == drawable) || (null == color))
        {
            return drawable;
        }
        Bitmap source = ((GDrawableExt)drawable).getImage().getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(source, 0, 0, paint);
        return CoreFactory.createDrawable(bitmap);
    }

    /**
     * Builds a nine-patch drawable from a plain bitmap: the band between left and right (x) and
     * between top and bottom (y) stretches, the corners stay.
     */
    public static NinePatchDrawable createNinePatchWithCapInsets(Resources res, Bitmap bitmap, int top, int left, int bottom, int right, String srcName)
    {
        // Serialized nine-patch chunk: header, padding, x and y divs, and 9 region colours
        // (1 = no colour).
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
        buffer.put((byte)1);        // was deserialized
        buffer.put((byte)2);        // x divs
        buffer.put((byte)2);        // y divs
        buffer.put((byte)9);        // colours
        buffer.putInt(0);           // x divs offset (unused)
        buffer.putInt(0);           // y divs offset (unused)
        buffer.putInt(0);           // padding left
        buffer.putInt(0);           // padding right
        buffer.putInt(0);           // padding top
        buffer.putInt(0);           // padding bottom
        buffer.putInt(0);           // colours offset (unused)
        buffer.putInt(left);
        buffer.putInt(right);
        buffer.putInt(top);
        buffer.putInt(bottom);
        for (int i = 0; i < 9; ++i)
        {
            buffer.putInt(1);
        }
        return new NinePatchDrawable(res, bitmap, buffer.array(), new Rect(), srcName);
    }
}
