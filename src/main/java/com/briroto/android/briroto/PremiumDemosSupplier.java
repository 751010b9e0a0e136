/*
 * Binds a FragmentPremiumDemos and a kind code into a no-argument Kotlin function. It dispatches
 * to one of eight static fragment methods and returns that method's result.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class PremiumDemosSupplier implements Function0 {
    public final int kind;
    public final FragmentPremiumDemos fragment;

    public PremiumDemosSupplier(FragmentPremiumDemos fragmentPremiumDemos, int kind) {
        this.kind = kind;
        this.fragment = fragmentPremiumDemos;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 6 select one method each, and 7 or any other value selects onImageDemoClick.
        // Kind 3 calls getActivityOwner, the only target not named as a click handler.
        switch (this.kind) {
            case 0:
                return FragmentPremiumDemos.onRouteDemoClick(this.fragment);
            case 1:
                return FragmentPremiumDemos.onShowPreviewClick(this.fragment);
            case 2:
                return FragmentPremiumDemos.onBackClick(this.fragment);
            case 3:
                return FragmentPremiumDemos.getActivityOwner(this.fragment);
            case 4:
                return FragmentPremiumDemos.onImagePreviewClick(this.fragment);
            case 5:
                return FragmentPremiumDemos.onPreviewDemoClick(this.fragment);
            case 6:
                return FragmentPremiumDemos.onColorDemoClick(this.fragment);
            default:
                return FragmentPremiumDemos.onImageDemoClick(this.fragment);
        }
    }
}
