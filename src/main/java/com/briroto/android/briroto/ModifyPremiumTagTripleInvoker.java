package com.briroto.android.briroto;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

/** App lambdas merged by R8: the button labels (RowScope, Composer, changed) of FragmentModifyPremiumTag. */
public final class ModifyPremiumTagTripleInvoker implements Function3 {

    public final int kind;
    public final FragmentModifyPremiumTag fragment;

    public ModifyPremiumTagTripleInvoker(FragmentModifyPremiumTag fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object rowScope, Object composer, Object changed) {
        switch (kind) {
            case 0: return FragmentModifyPremiumTag.invokeOkLabel(fragment, (RowScope) rowScope, (Composer) composer, (Integer) changed);
            case 1: return FragmentModifyPremiumTag.invokeMonthlyPlanLabel(fragment, (RowScope) rowScope, (Composer) composer, (Integer) changed);
            case 2: return FragmentModifyPremiumTag.invokeAnnualPlanLabel(fragment, (RowScope) rowScope, (Composer) composer, (Integer) changed);
            default: return FragmentModifyPremiumTag.invokeCancelPlanLabel(fragment, (RowScope) rowScope, (Composer) composer, (Integer) changed);
        }
    }
}
