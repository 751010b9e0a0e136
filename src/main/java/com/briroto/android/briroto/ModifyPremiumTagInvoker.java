package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/** App lambdas merged by R8: composable blocks (Composer, changed) of FragmentModifyPremiumTag. */
public final class ModifyPremiumTagInvoker implements Function2 {

    public final int kind;
    public final FragmentModifyPremiumTag fragment;

    public ModifyPremiumTagInvoker(FragmentModifyPremiumTag fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: return FragmentModifyPremiumTag.invokePurchaseResultButton(fragment, (Composer) composer, (Integer) changed);
            case 1: return FragmentModifyPremiumTag.invokeSuccessText(fragment, (Composer) composer, (Integer) changed);
            case 2: return FragmentModifyPremiumTag.invokeSubscriptionUpdatedText(fragment, (Composer) composer, (Integer) changed);
            default: return FragmentModifyPremiumTag.invokeScreenContent(fragment, (Composer) composer, (Integer) changed);
        }
    }
}
