/*
 * Wraps an Android Bitmap that can be packed into an encoded byte buffer and unpacked again, so
 * the pixels can be held in compressed form. A bitmap comes from a Bitmap, a drawable, a file path
 * or a content URI; the first load from a path or URI is downsampled through applySampleSize.
 * compress optionally scales the bitmap, then rotates it and encodes it into m_buffer. It uses the
 * values last given to setScale, setRotation and setCompression, so set those before calling it.
 * decompress decodes m_buffer back into m_bitmap, and these two fields are the state shared by
 * both directions.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.briroto.android.core.GDrawable;
import com.briroto.android.lib.Debug;
import com.briroto.android.ui.GDrawableExt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

public class CompressibleBitmap implements GDrawableExt, GDrawablePrivate
{
    public CompressibleBitmap(Bitmap bitmap)
    {
        m_rotation = 0;
        m_bitmap = bitmap;
    }

    public CompressibleBitmap(BitmapDrawable drawable)
    {
        m_rotation = 0;
        m_bitmap = drawable.getBitmap();
    }

    public CompressibleBitmap(String path, int rotation)
    {
        m_rotation = rotation;
        m_bitmap = loadBitmap(path, true);
    }

    public static void applySampleSize(BitmapFactory.Options options)
    {
        // Downsample by the highest power of two contained in (smaller side / 320).
        int sampleSize = (int)Math.floor(Math.min(options.outWidth, options.outHeight) / 320.0);
        // Worked example: a 2000x1500 image gives floor(1500/320)=4, whose highest set bit is 4,
        // so size is 4. A 1000x700 image gives 2, so size is 2. A smaller side under 640 gives 0
        // or 1, the loop stops before n=1, and size stays 1, meaning no downsampling.
        int size = 1;
        for (int n = 0x40000000; n > 1; n = n >>> 1) {
            if (0 != (sampleSize & n)) {
                size = n;
                break;
            }
        }

        // This turns the bounds-only pass off so the next decode produces pixels, and it clears
        // the stale dimensions read by that pass.
        options.inJustDecodeBounds = false;
        options.inSampleSize = size;
        options.outWidth = 0;
        options.outHeight = 0;
        try {
            // inPurgeable is set through reflection, so if the field cannot be found or set, the
            // exception is swallowed and decoding goes on without it.
            Field f = BitmapFactory.Options.class.getField("inPurgeable");
            f.set(options, Boolean.TRUE);
        } catch (Throwable t) {
            // Do nothing.
        }
    }

    public static Bitmap decodeFile(String path, boolean first)
    {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // When first is true, a bounds-only decode reads the dimensions and applySampleSize
            // picks the downsampling. Otherwise the image decodes at full size with default
            // options. Any failure is logged and the method returns null.
            if (first) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                applySampleSize(options);
            }
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Throwable t) {
            Debug.ex(t, false);
        }
        return bitmap;
    }

    public static Bitmap decodeBytes(byte[] data, boolean first)
    {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This uses the same two-pass scheme as decodeFile, on a byte array. A null array
            // throws inside the try block and yields null.
            if (first) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                applySampleSize(options);
            }
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Throwable t) {
            Debug.ex(t, false);
        }
        return bitmap;
    }

    public static GDrawable loadDrawable(String path, int rotation)
    {
        CompressibleBitmap pcb = new CompressibleBitmap(path, rotation);
        // The method returns null rather than a wrapper with no bitmap when the path or URI could
        // not be decoded.
        return ((null == pcb.m_bitmap) ? null : pcb);
    }

    public static byte[] compressScaled(Bitmap bitmap, int width, int height, int scaleMode, int rotation, int compression, int quality)
    {
        // Scaling happens before rotation. If scaleBitmap rejects the size or mode, it returns
        // null, and encode then returns null too.
        Bitmap scaled = scaleBitmap(bitmap, width, height, scaleMode);
        return encode(scaled, compression, rotation, quality);
    }

    public static Bitmap rotate(Bitmap bitmap, int rotation)
    {
        // A rotation of zero returns the same instance. Otherwise a new filtered bitmap is rotated
        // by that many degrees, and a 90 degree turn swaps width and height.
        if (0 == rotation) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] encode(Bitmap bitmap, int compression, int rotation, int quality)
    {
        if (null == bitmap) {
            return null;
        }
        byte[] data = null;
        Bitmap rotated = rotate(bitmap, rotation);
        Bitmap.CompressFormat format = null;
        // 0 selects JPEG, 1 selects PNG.
        if (0 == compression) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (1 == compression) {
            format = Bitmap.CompressFormat.PNG;
        } else {
            // Any compression code other than 0 or 1 yields null, which compress reports as
            // failure.
            return data;
        }

        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            rotated.compress(format, quality, os);
            data = os.toByteArray();
            os.close();
        } catch (Throwable t) {
            Debug.ex(t, false);
        }
        return data;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int scaleMode)
    {
        if ((null == bitmap) || (width <= 0) || (height <= 0)) {
            return null;
        }

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        // Mode 0 never scales. Any mode also leaves the bitmap alone when it already matches the
        // requested size exactly.
        boolean needsScaling = ((0 != scaleMode) && ((bmpWidth != width) || (bmpHeight != height)));

        if (needsScaling) {
            // Modes 1 and 3 keep the original size when it is already within the requested bounds.
            if (((1 == scaleMode) && (bmpWidth <= width) && (bmpHeight <= height)) ||
                ((3 == scaleMode) && ((bmpWidth <= width) || (bmpHeight <= height)))) {
                // Mode 1 keeps a 300x200 bitmap inside a 400x400 request because both sides fit.
                // Mode 3 keeps a 300x900 bitmap in that request because the width alone fits.
                width = bmpWidth;
                height = bmpHeight;
            } else if ((2 == scaleMode) || (1 == scaleMode)) {
                // Scale to fit inside the requested size.
                double widthRatio = ((double)width / bmpWidth);
                double heightRatio = ((double)height / bmpHeight);
                if (widthRatio > heightRatio) {
                    // The smaller ratio wins so both sides fit. For 800x600 into 400x400,
                    // widthRatio is 0.5 and heightRatio is 0.667, so the height becomes
                    // 600*0.5=300 and the result is 400x300.
                    width = (int)(bmpWidth * heightRatio);
                } else {
                    height = (int)(bmpHeight * widthRatio);
                }
            } else if ((4 == scaleMode) || (3 == scaleMode)) {
                // Scale to fill the requested size.
                double widthRatio = ((double)width / bmpWidth);
                double heightRatio = ((double)height / bmpHeight);
                if (widthRatio < heightRatio) {
                    // The larger ratio wins so both sides cover the request. For 800x600 into
                    // 400x400, the width becomes (int)(800*0.667)=533 and the result is 533x400.
                    // Modes above 4 return null here.
                    width = (int)(bmpWidth * heightRatio);
                } else {
                    height = (int)(bmpHeight * widthRatio);
                }
            } else {
                return null;
            }
        }

        // Only create a new bitmap if the size actually changes.
        return ((bmpWidth == width) && (bmpHeight == height)) ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public final Bitmap loadBitmap(String path, boolean first)
    {
        // When Helpers.isEmpty reports the path empty, the method returns null with no decode
        // attempted.
        if (Helpers.isEmpty(path)) {
            return null;
        }
        // A path containing "://" is treated as a URI to resolve through the content resolver.
        // Anything else is decoded as a plain file path.
        return (path.contains("://")) ? loadFromUri(path, first) : decodeFile(path, first);

    }

    public final Bitmap loadFromUri(String path, boolean first)
    {
        Bitmap bitmap = null;
        try {
            // Get the Uri for the file.
            Uri uri = Uri.parse(path);
            if (null == uri) {
                return null;
            }

            // Make sure we have a valid context.
            Context ctx = AppContext.initAppContext(null);
            if (null == ctx) {
                return null;
            }

            String actualPath = null;
            int orientation = 0;
            Cursor cursor = null;
            try {
                // The MediaStore row for the URI can supply both a readable file path and the
                // stored orientation.
                cursor = MediaStore.Images.Media.query(ctx.getContentResolver(), uri, null);
                if (null != cursor && cursor.moveToFirst()) {
                    // Path of the underlying file, if it is readable.
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex returns -1 when the column is absent, so that lookup is
                    // skipped.
                    if (0 <= columnIndex) {
                        String dataPath = cursor.getString(columnIndex);
                        if (!Helpers.isEmpty(dataPath) && new File(dataPath).canRead()) {
                            actualPath = dataPath;
                        }
                    }
                    // Get the orientation while we have it.
                    columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                    if (0 <= columnIndex) {
                        // The orientation is held locally and only copied into m_rotation when the
                        // file path is used.
                        orientation = cursor.getInt(columnIndex);
                    }
                }
            } catch (Throwable t) {
                Debug.ex(t, false);
            } finally {
                // The cursor is closed on every path, including after a query exception.
                if (null != cursor) {
                    cursor.close();
                }
            }

            if (!Helpers.isEmpty(actualPath)) {
                // Get the actual bitmap.
                m_rotation = orientation;
                // The file branch decodes with sampling applied, and m_rotation takes the
                // MediaStore orientation. The stream branch below keeps whatever rotation was set
                // before.
                bitmap = decodeFile(actualPath, true);
            } else {
                // No readable file; decode from the content stream, reading the bounds first.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The stream is opened twice because the bounds-only pass consumes it. Each stream
                // is closed in its own finally block.
                InputStream is = ctx.getContentResolver().openInputStream(uri);
                try {
                    BitmapFactory.decodeStream(is, null, options);
                } finally {
                    is.close();
                }

                // The bounds read from the first stream decide the sample size for the second,
                // full decode.
                applySampleSize(options);
                is = ctx.getContentResolver().openInputStream(uri);
                try {
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                } finally {
                    is.close();
                }
            }
        } catch (Throwable t) {
            // Any failure is logged, and the method returns the bitmap decoded so far, which is
            // null unless decoding finished.
            Debug.ex(t, false);
        }
        return bitmap;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Private GDrawablePrivate Implementation.
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public byte[] m_buffer = null;

    @Override
    public void clearBuffer()
    {
        // This drops only the encoded bytes; m_bitmap is left untouched.
        m_buffer = null;
    }

    @Override
    public boolean compress()
    {
        // With no bitmap the method reports failure and leaves any existing buffer in place.
        if (null == m_bitmap) {
            return false;
        }
        // The old buffer is cleared first, so a failed encode leaves m_buffer null instead of
        // holding stale bytes.
        clearBuffer();

        boolean success = false;
        try {
            // When m_scaled is set, the bitmap is fitted to the scale box first and then rotated.
            // A 90 degree rotation therefore swaps the final dimensions relative to m_scaleWidth
            // and m_scaleHeight.
            m_buffer = m_scaled ? compressScaled(m_bitmap, m_scaleWidth, m_scaleHeight, m_scaleMode, m_rotation, m_compression, m_quality) : encode(m_bitmap, m_compression, m_rotation, m_quality);
            success = (null != m_buffer);
        } catch (Throwable t) {
            Debug.ex(t, false);
        }
        return success;
    }

    @Override
    public boolean decompress(boolean clearBuffer)
    {
        // Without a buffer the method returns false, and m_bitmap is left unchanged.
        if (null == m_buffer) {
            return false;
        }

        // m_scaled doubles as the first flag, so a scaled image is downsampled again by
        // applySampleSize when decoded. m_bitmap is replaced even when decoding fails, which
        // leaves it null.
        m_bitmap = decodeBytes(m_buffer, m_scaled);
        // Passing false keeps the bytes, so the bitmap can be decoded again later without another
        // compress.
        if (clearBuffer) {
            clearBuffer();
        }
        return (null != m_bitmap);
    }

    @Override
    public byte[] getBuffer()
    {
        return m_buffer;
    }

    @Override
    public int getLength()
    {
        // The method returns 0 when no buffer is held, and otherwise the full array length.
        return (null == m_buffer) ? 0 : m_buffer.length;
    }

    @Override
    public void setBuffer(byte[] buffer, int length, boolean located)
    {
        // The array is stored as given, and getLength then reports its full length.
        m_buffer = buffer;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Private GDrawableExt Implementation.
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public Bitmap m_bitmap = null;

    @Override
    public BitmapDrawable getImage()
    {
        // Each call wraps the current m_bitmap in a new BitmapDrawable, which may wrap null if
        // loading or decompression failed.
        Context ctx = AppContext.getAppContext();
        Resources res = ctx.getResources();
        return new BitmapDrawable(res, m_bitmap);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public boolean m_scaled = false;
    /**
     * Scale mode 0 means scaleBitmap returns the bitmap unscaled.
     */
    public int m_scaleMode = 0;
    public int m_scaleWidth = 0;
    public int m_scaleHeight = 0;
    public int m_rotation = 0;
    /**
     * The default compression code 1 selects PNG in encode, with quality 100.
     */
    public int m_compression = 1;
    public int m_quality = 100;

    @Override
    public void setCompression(int type, int quality)
    {
        // type uses encode's codes, 0 for JPEG and 1 for PNG. Any other value makes compress fail.
        m_compression = type;
        m_quality = quality;
    }

    @Override
    public void setScale(boolean scale, int scaleMode, int scaleWidth, int scaleHeight)
    {
        // These values take effect on the next compress. scale also changes how decompress samples
        // the buffer.
        m_scaled = scale;
        m_scaleMode = scaleMode;
        m_scaleWidth = scaleWidth;
        m_scaleHeight = scaleHeight;
    }

    @Override
    public void setRotation(int rotation)
    {
        // This replaces any orientation taken from MediaStore and affects the next compress.
        m_rotation = rotation;
    }
}
