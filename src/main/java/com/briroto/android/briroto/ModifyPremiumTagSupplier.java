/*
 * Wraps two dismiss actions of FragmentModifyPremiumTag as no-argument Kotlin functions. Kind 0
 * dismisses the dialog and any other kind the purchase result, each returning the helper's result.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class ModifyPremiumTagSupplier implements Function0 {
    public final int kind;
    public final FragmentModifyPremiumTag tag;

    public ModifyPremiumTagSupplier(FragmentModifyPremiumTag fragmentModifyPremiumTag, int i) {
        this.kind = i;
        this.tag = fragmentModifyPremiumTag;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return FragmentModifyPremiumTag.invokeDialogDismiss(this.tag);
            default:
                return FragmentModifyPremiumTag.invokeDismissPurchaseResult(this.tag);
        }
    }
}
