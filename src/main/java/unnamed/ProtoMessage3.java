package unnamed;

public final class ProtoMessage3 extends LiteMessage {

    private static volatile MessageParser parser;
    private static final ProtoMessage3 defaultInstance = new ProtoMessage3();
    private int bitField;
    private SettingsPayload settings;

    static {
        LiteMessage.registerDefaultInstance(ProtoMessage3.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(int i, LiteMessage message) {
        switch (Strings.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageSchemaInfo(defaultInstance, "", new Object[]{"", ""});
            case 3:
                return new ProtoMessage3();
            case 4:
                return new MessageBuilder(defaultInstance);
            case 5:
                return defaultInstance;
            case 6:
                // Double-checked lazy creation of the shared parser.
                MessageParser currentParser = parser;
                if (currentParser == null) {
                    synchronized (ProtoMessage3.class) {
                        currentParser = parser;
                        if (currentParser == null) {
                            currentParser = new DefaultMessageParser(defaultInstance);
                            parser = currentParser;
                        }
                    }
                }
                return currentParser;
            default:
                throw new NullPointerException();
        }
    }
}
