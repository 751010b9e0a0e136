package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.no1;
import unnamed.pf;

/**
 * Arguments in order are pf, ReleaseNote and af0, then a non-null Integer.
 */
public final class ReleaseNoteComposable implements no1 {
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        return ComposableSingletons$FragmentFeatureShowcaseKt.ReleaseNoteCard((pf) obj, (ReleaseNote) obj2, (af0) obj3, ((Integer) obj4).intValue());
    }
}
