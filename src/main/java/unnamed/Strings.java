package unnamed;

/**
 * Small StringBuilder helpers the core library uses.
 */
public final class Strings
{
    private Strings()
    {
    }

    /** A builder of the given capacity that starts with prefix. */
    public static StringBuilder newBuilder(int capacity, String prefix)
    {
        return new StringBuilder(capacity).append(prefix);
    }

    /** Appends every part to builder, in order, and returns it. */
    public static StringBuilder append(StringBuilder builder, Object... parts)
    {
        for (Object part : parts)
        {
            builder.append(part);
        }
        return builder;
    }

    /** The strings a, b and c joined. */
    public static String concat3(String a, String b, String c)
    {
        return a + b + c;
    }

    /** The strings a, b, c and d joined. */
    public static String concat4(String a, String b, String c, String d)
    {
        return a + b + c + d;
    }

    /** The sum of the four counts. */
    public static int sum(int a, int b, int c, int d)
    {
        return a + b + c + d;
    }
}
