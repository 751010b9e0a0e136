/*
 * A protobuf-lite message holding seven boolean flags. Each setter records its field's presence
 * bit in bitField before storing the value. The protobuf runtime calls s with one-based operation
 * codes to get the default instance, a builder, a new message, message info, the byte 1 or the
 * shared parser. The default instance is built and registered when the class loads.
 */
package unnamed;

public final class FlagSettings extends GeneratedMessageLite {
    /**
     * The setter for flag N sets bit N-1, so setFlagThree sets 0b100 (4). No method here clears a
     * bit.
     */
    private int bitField;
    private boolean flagOne;
    private boolean flagTwo;
    private boolean flagThree;
    private boolean flagFour;
    private boolean flagFive;
    private boolean flagSix;
    private boolean flagSeven;

    public final boolean getFlagOne() {
        return flagOne;
    }

    public final void setFlagOne(boolean value) {
        bitField |= 0b1;
        flagOne = value;
    }

    public final boolean getFlagTwo() {
        return flagTwo;
    }

    public final void setFlagTwo(boolean value) {
        bitField |= 0b10;
        flagTwo = value;
    }

    public final boolean getFlagThree() {
        return flagThree;
    }

    public final void setFlagThree(boolean value) {
        bitField |= 0b100;
        flagThree = value;
    }

    public final boolean getFlagFour() {
        return flagFour;
    }

    public final void setFlagFour(boolean value) {
        bitField |= 0b1000;
        flagFour = value;
    }

    public final boolean getFlagFive() {
        return flagFive;
    }

    public final void setFlagFive(boolean value) {
        bitField |= 0b10000;
        flagFive = value;
    }

    public final boolean getFlagSix() {
        return flagSix;
    }

    public final void setFlagSix(boolean value) {
        bitField |= 0b100000;
        flagSix = value;
    }

    public final boolean getFlagSeven() {
        return flagSeven;
    }

    public final void setFlagSeven(boolean value) {
        bitField |= 0b1000000;
        flagSeven = value;
    }

    @Override
    public final Object s(int method) {
        // Operation codes are one-based; unknown codes throw.
        switch (method - 1) {
            // Code 6 returns the shared default instance.
            case 5: {
                return DEFAULT_INSTANCE;
            }
            // Code 5 returns a new builder seeded with the default instance.
            case 4: {
                return new Builder(DEFAULT_INSTANCE);
            }
            case 3: {
                return new FlagSettings();
            }
            // Code 3 returns a RawMessageInfo built over the default instance.
            case 2: {
                final Object[] objects = new Object[]{
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        ""
                };
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            // Code 1 returns the byte 1. Code 2 has no case, so it falls through to the throw
            // along with any unknown code.
            case 0: {
                return (byte) 1;
            }
            // Code 7 builds the parser lazily with double-checked locking. The volatile read skips
            // the lock once PARSER is set. The second read inside the lock stops two threads from
            // each creating a parser.
            case 6: {
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (FlagSettings.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
        }
        throw null;
    }

    public FlagSettings() {
    }

    private static final FlagSettings DEFAULT_INSTANCE;

    static {
        // The class is registered with its default instance so the runtime can look it up.
        // newBuilder and getDefaultInstance rely on this block having run.
        DEFAULT_INSTANCE = new FlagSettings();
        GeneratedMessageLite.registerDefaultInstance(
                FlagSettings.class, DEFAULT_INSTANCE);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static FlagSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser PARSER;
}
