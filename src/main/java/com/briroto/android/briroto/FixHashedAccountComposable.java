/*
 * Exposes two FragmentFixHashedAccount composables as Kotlin two-argument functions. Kind 0 draws
 * the screen content and any other kind the email hint, each receiving the captured fragment, the
 * Composer and the unboxed integer.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class FixHashedAccountComposable implements Function2 {
    public final int kind;
    public final FragmentFixHashedAccount account;

    public FixHashedAccountComposable(FragmentFixHashedAccount fragmentFixHashedAccount, int i) {
        this.kind = i;
        this.account = fragmentFixHashedAccount;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // obj2 must be a boxed Integer; a null would throw on intValue.
                return FragmentFixHashedAccount.screenContent(this.account, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return FragmentFixHashedAccount.emailHintContent(this.account, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
