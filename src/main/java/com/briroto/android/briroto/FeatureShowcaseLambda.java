/*
 * Wraps the what's-new screen as a two-argument Compose restart function, passing the captured
 * slides, remember callback and width plus the Composer and integer it is invoked with.
 */
package com.briroto.android.briroto;

import java.util.List;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class FeatureShowcaseLambda implements Function2 {
    public final int kind;
    public final Function0 remember;
    public final List slides;
    public final int width;

    /**
     * Argument order differs from field order: i is the width and i2 the kind, so new
     * FeatureShowcaseLambda(slides, f, 320, 0) renders with width 320 and kind 0.
     */
    public FeatureShowcaseLambda(List list, Function0 function0, int i, int i2) {
        this.kind = i2;
        this.slides = list;
        this.remember = function0;
        this.width = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return FragmentFeatureShowcaseKt.restartWhatsNewScreen(this.slides, this.remember, this.width, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return FragmentFeatureShowcaseKt.restartWhatsNewScreenAgain(this.slides, this.remember, this.width, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
