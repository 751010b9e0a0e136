/*
 * Supplies the submit and done button contents of FragmentFixHashedAccount as Kotlin
 * three-argument functions, selected by kind: 0 gives the submit content and any other value the
 * done content.
 */
package com.briroto.android.briroto;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

public final class FixHashedAccountLambda implements Function3 {
    public final int kind;
    public final FragmentFixHashedAccount account;

    public FixHashedAccountLambda(FragmentFixHashedAccount fragmentFixHashedAccount, int i) {
        this.kind = i;
        this.account = fragmentFixHashedAccount;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Arguments arrive as RowScope, Composer and a boxed Integer, in that order, and are cast
        // before forwarding.
        switch (this.kind) {
            case 0:
                return FragmentFixHashedAccount.submitButtonContent(this.account, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            default:
                return FragmentFixHashedAccount.doneButtonContent(this.account, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }
}
