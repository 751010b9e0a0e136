package app.common.util.text.strings;

/**
 * Joins display strings in order.
 */
public class StringConcatHelper
{
    public static String concat(String a, String b, String c)
    {
        return a + b + c;
    }

    public static String concatAll(String... parts)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : parts)
        {
            sb.append(part);
        }
        return sb.toString();
    }
}
