/*
 * Protocol message with two string fields, label and value, whose generic operations are reached
 * through dispatch by a numeric code. The static block creates the shared default instance and
 * registers it; dispatch then returns that instance, a new instance, message info built from it,
 * or a parser for it.
 */
package unnamed;

public final class LabelValueMessage extends GeneratedMessage {

    private static final LabelValueMessage defaultInstance;
    private static volatile Parser parser;
    private int bitField;
    private String label = "";
    private String value = "";

    static {
        LabelValueMessage instance = new LabelValueMessage();
        defaultInstance = instance;
        GeneratedMessage.registerDefaultInstance(LabelValueMessage.class, instance);
    }

    @Override
    public final Object dispatch(int what) {
        // Codes are shifted down by one before matching; for example, code 7 reaches case 6 and
        // returns the parser.
        switch (what - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fields = {"", "", ""};
                LabelValueMessage instance = defaultInstance;
                return new MessageInfo(instance, "", fields);
            case 3:
                return new LabelValueMessage();
            case 4:
                return new RawMessageInfo(defaultInstance);
            case 5:
                return defaultInstance;
            case 6:
                // Double-checked locking on the volatile field creates the parser at most once and
                // lets later calls skip the lock.
                Parser currentParser = parser;
                if (currentParser != null) {
                    return currentParser;
                } else {
                    synchronized (LabelValueMessage.class) {
                        currentParser = parser;
                        if (currentParser == null) {
                            currentParser = new DefaultInstanceParser(defaultInstance);
                            parser = currentParser;
                        }
                    }
                    return currentParser;
                }
            default:
                // Any code without a case throws a NullPointerException.
                throw null;
        }
    }
}
