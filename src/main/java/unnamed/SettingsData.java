/*
 * Lite message type that registers a shared default instance and answers framework requests by an
 * operation code passed to dynamicMethod.
 */
package unnamed;

public final class SettingsData extends LegacyLiteMessage {

    private static final SettingsData defaultInstance = new SettingsData();
    private int bitField;
    private PrimaryItem primaryItem;
    private SecondaryItem secondaryItem;

    static {
        // Runs after the defaultInstance field initializer above, so the instance being registered
        // is already non-null.
        LegacyLiteMessage.registerDefaultInstance(SettingsData.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The code is shifted down by one. So i=1 returns the byte 1, i=3 the schema info, i=4 a
        // new instance, i=5 a builder and i=6 the default instance. A code of 2, or any other
        // unlisted code, throws NullPointerException.
        switch (i-1) {
            case 0:
                return (byte) 1;
            case 2:
                return new LegacyMessageSchemaInfo(defaultInstance, "", new Object[]{"", "", ""});
            case 3:
                return new SettingsData();
            case 4:
                return new LegacyMessageBuilder(defaultInstance);
            case 5:
                return defaultInstance;
            default:
                throw new NullPointerException();
        }
    }
}
