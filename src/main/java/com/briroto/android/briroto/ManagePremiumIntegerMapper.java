package com.briroto.android.briroto;

import unnamed.rf;
import unnamed.wn1;

/**
 * Selector 0 expects an rf. Every other value expects a non-null Integer and applies the index
 * transform that the selector picks.
 */
public final class ManagePremiumIntegerMapper implements wn1 {

    public final int mSelector;

    public ManagePremiumIntegerMapper(int selector) {
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (mSelector) {
            case 0: return FragmentManagePremiumTabbed.createTabTransition((rf) arg);
            case 1: return FragmentManagePremiumTabbed.identityIndex((Integer) arg);
            case 2: return FragmentManagePremiumTabbed.negateIndex((Integer) arg);
            case 3: return FragmentManagePremiumTabbed.invertIndex((Integer) arg);
            default: return FragmentManagePremiumTabbed.identityOffset((Integer) arg);
        }
    }
}
