package unnamed;

public final class ProtoMessage2 extends GeneratedMessage {

    private static final ProtoMessage2 defaultInstance;
    private static volatile Parser parser;
    private int bitField;
    private String label = "";
    private String value = "";

    static {
        ProtoMessage2 instance = new ProtoMessage2();
        defaultInstance = instance;
        GeneratedMessage.registerDefaultInstance(ProtoMessage2.class, instance);
    }

    @Override
    public final Object dispatch(int what) {
        switch (what - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fields = {"", "", ""};
                ProtoMessage2 instance = defaultInstance;
                return new MessageInfo(instance, "", fields);
            case 3:
                return new ProtoMessage2();
            case 4:
                return new RawMessageInfo(defaultInstance);
            case 5:
                return defaultInstance;
            case 6:
                Parser currentParser = parser;
                if (currentParser != null) {
                    return currentParser;
                } else {
                    synchronized (ProtoMessage2.class) {
                        currentParser = parser;
                        if (currentParser == null) {
                            currentParser = new DefaultInstanceParser(defaultInstance);
                            parser = currentParser;
                        }
                    }
                    return currentParser;
                }
            default:
                throw null;
        }
    }
}
