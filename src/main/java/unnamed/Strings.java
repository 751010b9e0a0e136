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
}
