package com.briroto.android.briroto;

import unnamed.Function0;
import unnamed.MutableBoolState;

/**
 * Owner is cast per kind: kind 0 needs a FragmentColorDemo, and any other kind needs a
 * FragmentFixHashedAccount. A mismatch throws ClassCastException.
 */
public final class ColorDemoSupplier implements Function0 {
    public final int kind;
    public final GFragment owner;
    public final MutableBoolState state;
    public final MutableBoolState state2;
    public final MutableBoolState state3;

    public ColorDemoSupplier(GFragment gFragment, MutableBoolState mutableBoolState, MutableBoolState mutableBoolState2, MutableBoolState mutableBoolState3, int i) {
        this.kind = i;
        this.owner = gFragment;
        this.state = mutableBoolState;
        this.state2 = mutableBoolState2;
        this.state3 = mutableBoolState3;
    }

    @Override
    public final Object invoke() {
        // The three states reach either handler in constructor order, so swapping arguments
        // changes which state each handler updates.
        switch (this.kind) {
            case 0:
                return FragmentColorDemo.onColorPickerDismissed((FragmentColorDemo) this.owner, this.state, this.state2, this.state3);
            default:
                return FragmentFixHashedAccount.verifyEmailAddress((FragmentFixHashedAccount) this.owner, this.state, this.state2, this.state3);
        }
    }
}
