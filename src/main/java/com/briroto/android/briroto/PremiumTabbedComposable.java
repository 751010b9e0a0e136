/*
 * Supplies the root and scaffold composables of FragmentManagePremiumTabbed as two-argument Kotlin
 * functions, chosen by kind: 0 gives screenRoot and any other value screenScaffold.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class PremiumTabbedComposable implements Function2 {
    public final int kind;
    public final FragmentManagePremiumTabbed tabbed;

    public PremiumTabbedComposable(FragmentManagePremiumTabbed fragmentManagePremiumTabbed, int i) {
        this.kind = i;
        this.tabbed = fragmentManagePremiumTabbed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both branches cast obj to Composer and unbox obj2 as the integer argument.
        switch (this.kind) {
            case 0:
                return FragmentManagePremiumTabbed.screenRoot(this.tabbed, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return FragmentManagePremiumTabbed.screenScaffold(this.tabbed, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
