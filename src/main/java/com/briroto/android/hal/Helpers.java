package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briroto.android.core.GArray;
import com.briroto.android.lib.Debug;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static string, collection and formatting helpers used across the core.
 */
public class Helpers
{
    //! Returns the literal. Strings in the core are passed through here so they are shared.
    public static String staticString(String str)
    {
        return str;
    }

    //! Returns the object itself. Used wherever an object hands out a reference to itself.
    public static <T> T wrapThis(T obj)
    {
        return obj;
    }

    //! Returns obj cast to type, or null if obj is not of that type.
    public static <T> T tryCast(Object obj, Class<T> type)
    {
        return type.isInstance(obj) ? type.cast(obj) : null;
    }

    public static String emptyString()
    {
        return "";
    }

    public static boolean isEmpty(String str)
    {
        return (null == str) || (0 == str.length());
    }

    public static boolean isEmpty(CharSequence str)
    {
        return (null == str) || (0 == str.length());
    }

    public static boolean isEmpty(GArray<?> array)
    {
        return (null == array) || (0 == array.length());
    }

    public static boolean isEmpty(Collection<?> collection)
    {
        return (null == collection) || collection.isEmpty();
    }

    public static boolean isEmpty(GVector<?> vector)
    {
        return (null == vector) || vector.isEmpty();
    }

    public static boolean isEmpty(GLinkedList<?> list)
    {
        return (null == list) || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map)
    {
        return (null == map) || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array)
    {
        return (null == array) || (0 == array.length);
    }

    //! Null-safe equality. Two nulls are equal.
    public static boolean safeEquals(Object a, Object b)
    {
        return (a == b) || ((null != a) && a.equals(b));
    }

    public static boolean safeEqualsIgnoreCase(String a, String b)
    {
        return (a == b) || ((null != a) && a.equalsIgnoreCase(b));
    }

    //! Returns "" for null.
    public static String safeStr(String str)
    {
        return (null == str) ? "" : str;
    }

    //! Trims, leaving null as null.
    public static String safeTrim(String str)
    {
        return (null == str) ? null : str.trim();
    }

    public static String emptyIfNull(String str)
    {
        return (null == str) ? "" : str;
    }

    public static String[] emptyIfNull(String[] array)
    {
        return (null == array) ? new String[0] : array;
    }

    //! For null, the empty array that the call site makes of its own element type.
    @SuppressWarnings("unchecked")
    public static <T> T[] emptyIfNull(T[] array, T... empty)
    {
        return (null == array) ? empty : array;
    }

    //! An empty list of the same kind for null (the GVector below is no ArrayList).
    public static <T> java.util.ArrayList<T> emptyIfNull(java.util.ArrayList<T> list)
    {
        return (null == list) ? new java.util.ArrayList<T>() : list;
    }

    //! An empty list of the same kind for null (the GVector below is no LinkedList).
    public static <T> java.util.LinkedList<T> emptyIfNull(java.util.LinkedList<T> list)
    {
        return (null == list) ? new java.util.LinkedList<T>() : list;
    }

    //! The same for a GLinkedList, which an ObservableList also is.
    public static <T> GLinkedList<T> emptyIfNull(GLinkedList<T> list)
    {
        return (null == list) ? new GLinkedList<T>() : list;
    }

    //! An empty set for null (the GVector below is no Set).
    public static <T> java.util.Set<T> emptyIfNull(java.util.Set<T> set)
    {
        return (null == set) ? new java.util.HashSet<T>() : set;
    }

    //! Returns the collection, or an empty one for null, so it can be iterated directly.
    @SuppressWarnings("unchecked")
    public static <C extends Iterable<?>> C emptyIfNull(C iterable)
    {
        return (null == iterable) ? (C)new GVector<Object>() : iterable;
    }

    public static String toString(long value)
    {
        return Long.toString(value);
    }

    public static String toString(double value)
    {
        return Double.toString(value);
    }

    //! Formats value with the given number of decimals.
    public static String toString(double value, int decimals)
    {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    public static String toString(boolean value)
    {
        return value ? "true" : "false";
    }

    public static String toString(Object obj)
    {
        return String.valueOf(obj);
    }

    //! Parses a decimal long; returns 0 when str is not a number.
    public static long toLong(String str)
    {
        try
        {
            return Long.parseLong(str.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    //! Parses a double; returns 0 when str is not a number.
    public static double toDouble(String str)
    {
        try
        {
            return Double.parseDouble(str.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static int parseInt(String str)
    {
        return (int)toLong(str);
    }

    public static double parseDouble(String str)
    {
        return toDouble(str);
    }

    public static String substr(String str, int start)
    {
        return str.substring(start);
    }

    public static String substrend(String str, int start, int end)
    {
        return str.substring(start, end);
    }

    //! Up to length characters from start; shorter if the string ends first.
    public static String substrlen(String str, int start, int length)
    {
        return str.substring(start, Math.min(str.length(), start + length));
    }

    //! Splits on a regular expression.
    public static GVector<String> split(String str, String regex)
    {
        GVector<String> parts = new GVector<String>();
        if (null != str)
        {
            for (String part : str.split(regex))
            {
                parts.addElement(part);
            }
        }
        return parts;
    }

    //! Splits on a single character; empty parts are kept.
    public static GVector<String> strSplit(String str, char separator)
    {
        GVector<String> parts = new GVector<String>();
        if (null == str)
        {
            return parts;
        }
        int start = 0;
        for (int end = str.indexOf(separator); end >= 0; end = str.indexOf(separator, start))
        {
            parts.addElement(str.substring(start, end));
            start = end + 1;
        }
        parts.addElement(str.substring(start));
        return parts;
    }

    public static String replaceAll(String str, String regex, String replacement)
    {
        return str.replaceAll(regex, replacement);
    }

    public static char[] toCharArray(String str)
    {
        return str.toCharArray();
    }

    public static String fromCharArray(char[] chars)
    {
        return new String(chars);
    }

    public static byte[] toByteArray(String str)
    {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static boolean isDigit(char c)
    {
        return Character.isDigit(c);
    }

    public static boolean isLetter(char c)
    {
        return Character.isLetter(c);
    }

    public static int floatToIntBits(float value)
    {
        return Float.floatToIntBits(value);
    }

    public static long doubleToLongBits(double value)
    {
        return Double.doubleToLongBits(value);
    }

    //! Keeps only the digits, e.g. of a phone number.
    public static String getDigitsString(String str)
    {
        StringBuilder sb = new StringBuilder();
        int length = (null == str) ? 0 : str.length();
        for (int i = 0; i < length; ++i)
        {
            char c = str.charAt(i);
            if (Character.isDigit(c))
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    //! Form-encodes str as UTF-8; null gives "".
    public static String urlEncode(String str)
    {
        try
        {
            return (null == str) ? "" : URLEncoder.encode(str, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static String urlDecode(String str)
    {
        try
        {
            return (null == str) ? null : URLDecoder.decode(str, "UTF-8");
        }
        catch (Exception e)
        {
            return str;
        }
    }

    //! Encodes str so it can be used as a file name: anything but letters, digits, '.', '-'
    //! and '_' becomes %XX.
    public static String filenameEncode(String str)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : safeStr(str).getBytes(StandardCharsets.UTF_8))
        {
            char c = (char)(b & 0xff);
            if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '.') || (c == '-') || (c == '_'))
            {
                sb.append(c);
            }
            else
            {
                sb.append(String.format(Locale.US, "%%%02X", (int)c));
            }
        }
        return sb.toString();
    }

    //! Escapes str for use inside a JSON string literal (without the quotes).
    public static String jsonEncode(String str)
    {
        if (null == str)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length() + 16);
        for (int i = 0; i < str.length(); ++i)
        {
            char c = str.charAt(i);
            switch (c)
            {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20)
                    {
                        sb.append(String.format(Locale.US, "\\u%04x", (int)c));
                    }
                    else
                    {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    //! True for #RRGGBB or #AARRGGBB.
    public static boolean isValidHexColor(String color)
    {
        return (null != color) && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    //! Trims the url and adds http:// when it has no scheme.
    public static String cleanUrl(String url)
    {
        if (isEmpty(url))
        {
            return url;
        }
        url = url.trim();
        return (url.contains("://") || url.isEmpty()) ? url : ("http://" + url);
    }

    //! HMAC-SHA1 of data with key, Base64 encoded (as used for OAuth signatures).
    public static String calculateHMACSHA1(String data, String key)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return android.util.Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), android.util.Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    //! Intent that opens the SMS app with address and message filled in.
    public static Intent createIntentForSmsShare(Context context, String address, String message)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(safeStr(address))));
        intent.putExtra("sms_body", message);
        if (!(context instanceof android.app.Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    //! Duration such as "1h 5m" or "45s"; with shortForm false the units are spelled out.
    public static String formatDuration(Context context, long ms, boolean shortForm)
    {
        long seconds = Math.max(0, ms / 1000);
        long days = seconds / 86400, hours = (seconds / 3600) % 24, minutes = (seconds / 60) % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) appendUnit(sb, days, shortForm ? "d" : " day");
        if (hours > 0) appendUnit(sb, hours, shortForm ? "h" : " hour");
        if ((minutes > 0) && (days == 0)) appendUnit(sb, minutes, shortForm ? "m" : " minute");
        if (sb.length() == 0) appendUnit(sb, seconds, shortForm ? "s" : " second");
        return sb.toString();
    }

    public static String formatDuration(long ms)
    {
        return formatDuration(null, ms, false);
    }

    private static void appendUnit(StringBuilder sb, long value, String unit)
    {
        if (sb.length() > 0) sb.append(' ');
        sb.append(value).append(unit);
        if ((unit.length() > 2) && (value != 1)) sb.append('s');
    }

    //! Distance in meters as "850 m" / "2.4 km" or "500 ft" / "1.5 mi".
    public static String formatDistance(double meters, boolean metric)
    {
        if (metric)
        {
            return (meters < 1000) ? (toString(meters, 0) + " m") : (toString(meters / 1000, 1) + " km");
        }
        double feet = meters * 3.28084;
        return (feet < 1000) ? (toString(feet, 0) + " ft") : (toString(meters / 1609.344, 1) + " mi");
    }

    //! Compass direction of a bearing in degrees, e.g. "NE" or "northeast".
    public static String formatBearing(double bearing, boolean full)
    {
        final String[] abbr = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
        final String[] names = { "north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest" };
        int index = (int)Math.round((((bearing % 360) + 360) % 360) / 45.0) % 8;
        return full ? names[index] : abbr[index];
    }

    //! Stores the display density of the context.
    public static void initScale(Context context)
    {
        _scale = context.getResources().getDisplayMetrics().density;
    }

    public static void log(int level, String message)
    {
        Debug.log(level, message);
    }

    //! Marks a code path that is not implemented on this platform.
    public static void logTODO()
    {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        Debug.log(Debug.INFO, "TODO: " + ((stack.length > 1) ? stack[1].toString() : ""));
    }

    public static float _scale = 1.0f;
}
