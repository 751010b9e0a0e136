/*
 * Keeps a MutableBoolState built from the initial value; getValue returns this wrapper, not the
 * boolean.
 */
package unnamed;

public final class BooleanState implements ValueHolder {
    public final MutableBoolState state;

    public BooleanState(boolean initialValue) {
        this.state = androidx.compose.runtime.d.h(initialValue);
    }

    @Override
    public final Object getValue() {
        return this;
    }
}
