package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.mb0;
import unnamed.mo1;
import unnamed.zx3;

/**
 * Holds no fragment, so every case needs only its arguments. Kinds 3 and 4 take an mb0 first
 * argument and the others take a zx3; a wrong type throws ClassCastException. Any kind outside 0
 * to 4 yields the info button.
 */
public final class ComposableSingletonsFactory implements mo1 {
    public final int kind;

    public ComposableSingletonsFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object a(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return ComposableSingletons$FragmentColorDemoKt.SaveButton((zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
            case 1:
                return ComposableSingletons$FragmentFeatureShowcaseKt.ContinueButton((zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
            case 2:
                return ComposableSingletons$FragmentSubscriptionRecoveryKt.ShareButton((zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
            case 3:
                return ComposableSingletons$FragmentSubscriptionRecoveryKt.SubscriptionHelpText((mb0) obj, (af0) obj2, ((Integer) obj3).intValue());
            case 4:
                return ComposableSingletons$FragmentSubscriptionRecoveryKt.NoSubscriptionMessage((mb0) obj, (af0) obj2, ((Integer) obj3).intValue());
            default:
                return ComposableSingletons$FragmentSubscriptionsComposeKt.GetInfoButton((zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
        }
    }
}
