/*
 * Function chosen by kind: kind 0 reads field b of a zzoh input, while kinds 1 and 2 both return
 * the number of set bits in an Integer input.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzoh;

import java.util.function.Function;

public final class SelectorFunction implements Function {

    public static final SelectorFunction valueSelector = new SelectorFunction(0);
    public static final SelectorFunction bitCounter = new SelectorFunction(1);
    public static final SelectorFunction bitCounterAlt = new SelectorFunction(2);

    public final int kind;

    public SelectorFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (this.kind) {
            case 0:
                return ((zzoh) value).b;
            case 1:
                // For example, 13 (binary 1101) gives 3, and -1 gives 32 because all of its two's
                // complement bits are set.
                int bits = Integer.bitCount(((Integer) value).intValue());
                return new Integer(bits);
            default:
                int bits2 = Integer.bitCount(((Integer) value).intValue());
                return new Integer(bits2);
        }
    }
}
