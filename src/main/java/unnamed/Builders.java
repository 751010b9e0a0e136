package unnamed;

/**
 * StringBuilder helper the core library uses.
 */
public final class Builders
{
    private Builders()
    {
    }

    /** A builder that starts with text. */
    public static StringBuilder from(String text)
    {
        return new StringBuilder(text);
    }
}
