/*
 * Crops a bitmap to its centred square, scales it to the side length given by H.dpToPx(24), and
 * paints it as an anti-aliased circle tinted with the stored colour in OVERLAY mode. Each
 * intermediate bitmap is recycled once the next one exists, so only the returned circle survives.
 */
package com.briroto.android.briroto.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;

import androidx.annotation.ColorInt;

import com.briroto.android.briroto.H;
import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {

    private final int _color;

    public RoundedTransformation(@ColorInt int color) {
        _color = color;
    }

    /**
     * Picasso caches results by this key, so including the colour keeps differently tinted results
     * apart.
     */
    @Override
    public String key() { return "rounded" + _color; }

    @Override
    public Bitmap transform(Bitmap source) {
        //Take the smallest side and make it square
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centres the crop: a 300x200 source gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the region covers all of it, and
        // recycling it then would destroy the bitmap still in use; the same holds for the scaled
        // copy below.
        if (squaredBitmap != source) {
            source.recycle();
        }

        //resize the square bitmap to the round image size
        size = H.dpToPx(24);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(squaredBitmap, size, size, false);
        if (scaledBitmap != squaredBitmap) {
            squaredBitmap.recycle();
        }

        //create a bitmap with the same size of the image
        Bitmap output = Bitmap.createBitmap(size, size, scaledBitmap.getConfig());
        Canvas canvas = new Canvas(output);

        //Create the circle into the output bitmap
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(_color, PorterDuff.Mode.OVERLAY));
        float r = size/2f;
        canvas.drawCircle(r, r, r, paint);

        //Cleanup
        scaledBitmap.recycle();

        return output;
    }
}
