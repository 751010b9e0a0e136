/*
 * Message type with a bit field and three long values, backed by the wu8 base class. The static
 * block creates the default instance and registers it through wu8.t. v answers the base class's
 * requests by ordinal, returning a byte 1, message info, a new instance, a y26 built on the
 * default instance, the default instance itself, or a shared parser.
 */
package unnamed;

public final class ProtoMessage extends wu8 {

    private static final ProtoMessage DEFAULT_INSTANCE;
    private static volatile aw8 PARSER;
    private int bitField;
    private long firstValue;
    private long secondValue;
    private long thirdValue;

    static {
        ProtoMessage msg = new ProtoMessage();
        DEFAULT_INSTANCE = msg;
        wu8.t(ProtoMessage.class, msg);
    }

    @Override
    public final Object v(int method, wu8 argument) {
        // Ordinal 1 and any value above 6 fall through to throw null, which raises a
        // NullPointerException.
        int methodIndex = Strings.ordinalOf(method);
        if(methodIndex == 0) {
            return (byte) 1;
        }
        aw8 parser = null;
        switch(methodIndex) {
            case 2: {
                return new ew8(ProtoMessage.DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
            }
            case 3: {
                return new ProtoMessage();
            }
            case 4: {
                return new y26(ProtoMessage.DEFAULT_INSTANCE);
            }
            case 5: {
                return ProtoMessage.DEFAULT_INSTANCE;
            }
            case 6: {
                // Double-checked creation: the volatile PARSER is read once without a lock, then
                // again under the class lock, so concurrent callers end up sharing one vu8.
                if(ProtoMessage.PARSER != null) {
                    return ProtoMessage.PARSER;
                }

                synchronized(ProtoMessage.class) {
                    parser = ProtoMessage.PARSER;
                    if(parser == null) {
                        parser = new vu8(ProtoMessage.DEFAULT_INSTANCE);
                        ProtoMessage.PARSER = parser;
                    }
                }

                return parser;
            }
        }

        throw null;
    }
}
