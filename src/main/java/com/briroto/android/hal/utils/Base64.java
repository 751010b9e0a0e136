package com.briroto.android.hal.utils;

/**
 * Base64 over android.util.Base64. The options of encodeBytes are 0 (standard) or 16 (URL-safe
 * alphabet); output has no line breaks.
 */
public class Base64
{
    public static final int URL_SAFE = 16;

    public static String encodeBytes(byte[] data)
    {
        return encodeBytes(data, 0);
    }

    public static String encodeBytes(byte[] data, int options)
    {
        return toBase64(data, data.length, options);
    }

    //! Callers of the image uploads handle an IOException from it.
    public static String encode(byte[] data, int length, int options) throws java.io.IOException
    {
        return toBase64(data, length, options);
    }

    private static String toBase64(byte[] data, int length, int options)
    {
        int flags = android.util.Base64.NO_WRAP | ((0 != (options & URL_SAFE)) ? android.util.Base64.URL_SAFE : 0);
        return android.util.Base64.encodeToString(data, 0, length, flags);
    }

    public static byte[] decode(String data)
    {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
