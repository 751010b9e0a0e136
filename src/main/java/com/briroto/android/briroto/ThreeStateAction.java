/*
 * Runs one of two three-state actions as a no-argument Kotlin function. Kind 0 handles the color
 * picker being dismissed on a FragmentColorDemo, and any other kind submits on a
 * FragmentFixHashedAccount. Both receive the three states in constructor order.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class ThreeStateAction implements Function0 {
    public final int kind;
    /**
     * Typed as GFragment but cast to the fragment class that the kind requires.
     */
    public final GFragment owner;
    public final MutableState state;
    public final MutableState state2;
    public final MutableState state3;

    public ThreeStateAction(GFragment gFragment, MutableState state, MutableState state2, MutableState state3, int i) {
        this.kind = i;
        this.owner = gFragment;
        this.state = state;
        this.state2 = state2;
        this.state3 = state3;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return FragmentColorDemo.onColorPickerDismissed((FragmentColorDemo) this.owner, this.state, this.state2, this.state3);
            default:
                return FragmentFixHashedAccount.submitAction((FragmentFixHashedAccount) this.owner, this.state, this.state2, this.state3);
        }
    }
}
