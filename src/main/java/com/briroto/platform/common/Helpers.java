package com.briroto.platform.common;

import java.util.Locale;
import java.util.Vector;

/**
 * The first generation's static helpers, written from their callers (the class itself is not in
 * the code): only the members that the built files call.
 */
public class Helpers
{
    private static final String TAG = "Briroto";

    public static void Log(String strMessage)
    {
        android.util.Log.d(TAG, String.valueOf(strMessage));
    }

    public static void Log(Throwable oThrowable)
    {
        android.util.Log.e(TAG, String.valueOf(oThrowable), oThrowable);
    }

    public static boolean IsEmpty(String str)
    {
        return (null == str) || (0 == str.length());
    }

    /**
     * Parses a decimal int; anything else gives 0.
     */
    public static int ParseInt(String str)
    {
        try
        {
            return Integer.parseInt(str.trim());
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    /**
     * Splits at each cChar; empty parts are kept.
     */
    public static Vector StrSplit(String str, char cChar)
    {
        Vector<String> listParts = new Vector<String>();
        int nStart = 0;
        for (int nEnd = str.indexOf(cChar); nEnd >= 0; nEnd = str.indexOf(cChar, nStart))
        {
            listParts.addElement(str.substring(nStart, nEnd));
            nStart = nEnd + 1;
        }
        listParts.addElement(str.substring(nStart));
        return listParts;
    }

    public static String LatitudeToStr(double dLatitude)
    {
        return String.format(Locale.US, "%.5f", dLatitude);
    }

    public static String LongitudeToStr(double dLongitude)
    {
        return String.format(Locale.US, "%.5f", dLongitude);
    }

    /**
     * Escapes a string for the wire format's quoted values, the reverse of the decoding in
     * legacy.GFile.DecodeProtocolString: quote, backslash and control chars get a backslash
     * escape, other chars outside printable ASCII become backslash-u and four hex digits.
     */
    public static String EncodeProtocolString(String str)
    {
        StringBuilder strbld = new StringBuilder();
        for (int nChar = 0; nChar < str.length(); nChar++)
        {
            char c = str.charAt(nChar);
            switch (c)
            {
                case '"':  strbld.append("\\\""); break;
                case '\\': strbld.append("\\\\"); break;
                case '\n': strbld.append("\\n");  break;
                case '\r': strbld.append("\\r");  break;
                case '\t': strbld.append("\\t");  break;
                case 8:    strbld.append("\\b");  break;
                case 12:   strbld.append("\\f");  break;
                default:
                    if ((c < ' ') || (c > '~'))
                    {
                        strbld.append(String.format(Locale.US, "\\u%04x", (int)c));
                    }
                    else
                    {
                        strbld.append(c);
                    }
                    break;
            }
        }
        return strbld.toString();
    }
}
