package com.briroto.android.briroto;

import com.briroto.android.api.GEventListener;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

/**
 * Target is a MutableState for kind 0 and a GEventListener for any other kind.
 */
public final class EventRegistrationFunction implements Function1 {
    public final int kind;
    public final Object target;

    public EventRegistrationFunction(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 passes the String argument to onEmailChanged. Other kinds pass the listener and a
        // DisposableEffectScope to shareItemListenerEffect.
        switch (this.kind) {
            case 0:
                return FragmentFixHashedAccount.onEmailChanged((MutableState) this.target, (String) obj);
            default:
                return FragmentManagePremiumTabbed.shareItemListenerEffect((GEventListener) this.target, (DisposableEffectScope) obj);
        }
    }
}
