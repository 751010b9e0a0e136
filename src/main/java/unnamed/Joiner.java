package unnamed;

/**
 * String joining helpers the core library uses.
 */
public final class Joiner
{
    private Joiner()
    {
    }

    /** The parts one after another. */
    public static String concat(Object... parts)
    {
        return join(new StringBuilder(), parts);
    }

    /** The first text and the parts one after another. */
    public static String join(String first, Object... parts)
    {
        return join(new StringBuilder(first), parts);
    }

    /** Appends the parts to builder, one after another, and returns the whole text. */
    public static String join(StringBuilder builder, Object... parts)
    {
        for (Object part : parts)
        {
            builder.append(part);
        }
        return builder.toString();
    }
}
