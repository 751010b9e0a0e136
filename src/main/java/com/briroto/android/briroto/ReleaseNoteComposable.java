/*
 * Implements a four-argument Kotlin function that casts its arguments and draws a ReleaseNoteCard
 * with them, returning Unit whatever the card call does.
 */
package com.briroto.android.briroto;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * Arguments in order are AnimatedContentScope, ReleaseNote and Composer, then a non-null Integer.
 */
public final class ReleaseNoteComposable implements Function4 {
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        // The casts run before the call, so a wrong type throws ClassCastException before anything
        // is drawn.
        ComposableSingletons$FragmentFeatureShowcaseKt.ReleaseNoteCard((AnimatedContentScope) obj, (ReleaseNote) obj2, (Composer) obj3, ((Integer) obj4).intValue());
        return Unit.INSTANCE;
    }
}
