package com.briroto.android.briroto;

import java.util.List;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;


/**
 * One-argument callback whose owner and argument types both depend on kind.
 */
public final class HashedAccountCallback implements Function1 {
    public final int kind;
    public final MutableState state;
    public final MutableState state2;
    public final MutableState state3;
    public final Object owner;

    public HashedAccountCallback(Object obj, MutableState state, MutableState state2, MutableState state3, int i) {
        this.kind = i;
        this.owner = obj;
        this.state = state;
        this.state2 = state2;
        this.state3 = state3;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 expects a FragmentFixHashedAccount owner and a DisposableEffectScope argument. Any
        // other kind expects a List owner and a Function1 argument. The three states keep constructor
        // order.
        switch (this.kind) {
            case 0:
                return FragmentFixHashedAccount.accountListenerEffect((FragmentFixHashedAccount) this.owner, this.state, this.state2, this.state3, (DisposableEffectScope) obj);
            default:
                return FragmentImageDemo.handleImageResult((List) this.owner, this.state, this.state2, this.state3, (Function1) obj);
        }
    }
}
