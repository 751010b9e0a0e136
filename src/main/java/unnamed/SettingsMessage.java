/*
 * Lite message type that registers its default instance and answers dynamicMethod requests
 * according to Strings.ordinal of the code. Ordinal 6 returns a parser that is created lazily and
 * then shared by every later call.
 */
package unnamed;

public final class SettingsMessage extends LiteMessage {

    /**
     * Declared volatile so that threads reading it outside the lock see the parser fully
     * constructed after it is published inside the synchronized block.
     */
    private static volatile MessageParser parser;
    private static final SettingsMessage defaultInstance = new SettingsMessage();
    private int bitField;
    private SettingsPayload settings;

    static {
        // Runs after defaultInstance is assigned, because the field initializer comes first in the
        // source.
        LiteMessage.registerDefaultInstance(SettingsMessage.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(int i, LiteMessage message) {
        // Ordinal 0 yields the byte 1, 2 the schema info, 3 a fresh instance, 4 a builder, 5 the
        // default instance and 6 the parser. Ordinal 1, or any other unlisted ordinal, throws
        // NullPointerException.
        switch (Strings.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageSchemaInfo(defaultInstance, "", new Object[]{"", ""});
            case 3:
                return new SettingsMessage();
            case 4:
                return new MessageBuilder(defaultInstance);
            case 5:
                return defaultInstance;
            case 6:
                // Double-checked lazy creation of the shared parser.
                MessageParser currentParser = parser;
                if (currentParser == null) {
                    synchronized (SettingsMessage.class) {
                        // The field is read again under the lock because another thread may have
                        // created the parser since the first check. Skipping this second read
                        // would let two parsers be created.
                        currentParser = parser;
                        if (currentParser == null) {
                            currentParser = new DefaultMessageParser(defaultInstance);
                            parser = currentParser;
                        }
                    }
                }
                // Returns the local copy, so the fast path reads the volatile field only once.
                return currentParser;
            default:
                throw new NullPointerException();
        }
    }
}
