/*
 * Pairs a label with a count and exposes two static keys.
 */
package unnamed;

public final class LabeledCount {
    public static final String KEY_0;
    public static final String KEY_1;
    public final String label;
    public final int count;

    static {
        String str = gs7.a;
        // Base-36 strings of 0 and 1, which are "0" and "1".
        KEY_0 = Integer.toString(0, 36);
        KEY_1 = Integer.toString(1, 36);
    }

    public LabeledCount(String str, int i) {
        this.label = str;
        this.count = i;
    }
}
