/*
 * Turns a FragmentPremiumDemos and a kind code into a three-argument Kotlin function of RowScope,
 * Composer and Integer. It draws either the preview title or the return-to-app label.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function3;
import androidx.compose.foundation.layout.RowScope;

public final class PremiumDemosTransform implements Function3 {
    public final int kind;
    public final FragmentPremiumDemos fragment;

    public PremiumDemosTransform(FragmentPremiumDemos fragmentPremiumDemos, int kind) {
        this.kind = kind;
        this.fragment = fragmentPremiumDemos;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Kind 0 draws the preview title, and all other kinds draw the return-to-app label. A
        // wrong argument type throws ClassCastException.
        switch (this.kind) {
            case 0:
                return FragmentPremiumDemos.composePreviewTitle(this.fragment, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            default:
                return FragmentPremiumDemos.composeReturnToAppLabel(this.fragment, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }
}
