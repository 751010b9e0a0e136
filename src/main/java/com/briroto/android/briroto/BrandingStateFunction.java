/*
 * Wraps one string value and a kind code as a one-argument Kotlin function over BrandingState.
 * Invoking it passes the stored value and the incoming state to one of five static helpers, chosen
 * by kind, and returns that helper's result.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function1;

public final class BrandingStateFunction implements Function1 {
    public final int kind;
    public final String value;

    public BrandingStateFunction(String str, int kind) {
        this.kind = kind;
        this.value = str;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 to 3 map one to one, and 4 or any other value falls to withPrimaryColor. An
        // argument that is not a BrandingState throws ClassCastException.
        switch (this.kind) {
            case 0:
                return FragmentPremiumDemos$onCreateView$1$1$1$1$1$1.withValue(this.value, (BrandingState) obj);
            case 1:
                return FragmentColorDemo.withTertiaryColor(this.value, (BrandingState) obj);
            case 2:
                return FragmentColorDemo.withSecondaryColor(this.value, (BrandingState) obj);
            case 3:
                return FragmentColorDemo.withHeaderColor(this.value, (BrandingState) obj);
            default:
                return FragmentColorDemo.withPrimaryColor(this.value, (BrandingState) obj);
        }
    }
}
