/*
 * Adapts a composable slot call into one of two DialogFeatureShowcase render methods, passing the
 * stored dialog along with the Composer and Integer.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class FeatureShowcaseSlot implements Function2 {

    public final int mSelector;
    public final DialogFeatureShowcase mShowcase;

    public FeatureShowcaseSlot(DialogFeatureShowcase showcase, int selector) {
        mSelector = selector;
        mShowcase = showcase;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        int selector = mSelector;
        DialogFeatureShowcase showcase = mShowcase;
        Composer $composer = (Composer) arg1;
        // Unboxing throws NullPointerException when the second argument is null, before either
        // method runs.
        int $changed = (Integer) arg2;
        // 0 renders the header; any other value, negatives included, renders the body.
        switch (selector) {
            case 0: return DialogFeatureShowcase.renderShowcaseHeader(showcase, $composer, $changed);
            default: return DialogFeatureShowcase.renderShowcaseBody(showcase, $composer, $changed);
        }
    }
}
