package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import androidx.compose.foundation.layout.ColumnScope;
import kotlin.jvm.functions.Function3;
import androidx.compose.foundation.layout.RowScope;

/**
 * Holds no fragment, so every case needs only its arguments. Kinds 3 and 4 take an ColumnScope first
 * argument and the others take a RowScope; a wrong type throws ClassCastException. Any kind outside 0
 * to 4 yields the info button.
 */
public final class ComposableSingletonsFactory implements Function3 {
    public final int kind;

    public ComposableSingletonsFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return ComposableSingletons$FragmentColorDemoKt.SaveButton((RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 1:
                ComposableSingletons$FragmentFeatureShowcaseKt.ContinueButton((RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue()); return Unit.INSTANCE;
            case 2:
                ComposableSingletons$FragmentSubscriptionRecoveryKt.ShareButton((RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue()); return Unit.INSTANCE;
            case 3:
                ComposableSingletons$FragmentSubscriptionRecoveryKt.SubscriptionHelpText((ColumnScope) obj, (Composer) obj2, ((Integer) obj3).intValue()); return Unit.INSTANCE;
            case 4:
                ComposableSingletons$FragmentSubscriptionRecoveryKt.NoSubscriptionMessage((ColumnScope) obj, (Composer) obj2, ((Integer) obj3).intValue()); return Unit.INSTANCE;
            default:
                ComposableSingletonsFragmentSubscriptionsComposeKt.GetInfoButton((RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue()); return Unit.INSTANCE;
        }
    }
}
