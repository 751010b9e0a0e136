package com.briroto.android.briroto;

import androidx.compose.runtime.snapshots.SnapshotStateList;

import unnamed.af0;
import unnamed.g42;
import unnamed.ix2;
import unnamed.ko1;

/**
 * mTarget's type is fixed by the selector, and a mismatch fails only at invoke. Case 2 is the odd
 * one: it compares two g42 values against a list instead of taking af0 and Integer. Case 4 expects
 * a ReleaseNote, 5 an ix2 and 8 a String. Selectors 12 and up render the tags screen.
 */
public final class ComposeInvoker implements ko1 {

    public final int mSelector;
    public final Object mTarget;

    public ComposeInvoker(int selector, Object target) {
        mSelector = selector;
        mTarget = target;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        int selector = mSelector;
        Object target = mTarget;
        switch (selector) {
            case 0: return FragmentColorDemo.onCreateViewContent((FragmentColorDemo) target, (af0) arg1, (Integer) arg2);
            case 1: return FragmentDataRateView.renderDataRate((FragmentDataRateView) target, (af0) arg1, (Integer) arg2);
            case 2: return FragmentFavoritesCompose.compareFavorites((SnapshotStateList) target, (g42) arg1, (g42) arg2);
            case 3: return FragmentFavoritesCompose.renderFavoriteFooter((FragmentFavoritesCompose) target, (af0) arg1, (Integer) arg2);
            case 4: return FragmentFeatureShowcaseKt.releaseVersionLabel((ReleaseNote) target, (af0) arg1, (Integer) arg2);
            case 5: return FragmentFixHashedAccount.composeErrorText((ix2) target, (af0) arg1, (Integer) arg2);
            case 6: return FragmentHistoryCompose.renderHistoryList((FragmentHistoryCompose) target, (af0) arg1, (Integer) arg2);
            case 7: return FragmentLoadBrandingImages.renderBrandingImages((FragmentLoadBrandingImages) target, (af0) arg1, (Integer) arg2);
            case 8: return FragmentManagePremiumTabbed.renderTabLabel((String) target, (af0) arg1, (Integer) arg2);
            case 9: return FragmentPickAssetImages.renderAssetPicker((FragmentPickAssetImages) target, (af0) arg1, (Integer) arg2);
            case 10: return FragmentPrivateGroups.renderScreen((FragmentPrivateGroups) target, (af0) arg1, (Integer) arg2);
            case 11: return FragmentSubscriptionsCompose.renderSubscriptionsScreen((FragmentSubscriptionsCompose) target, (af0) arg1, (Integer) arg2);
            default: return FragmentTags.renderTagsScreen((FragmentTags) target, (af0) arg1, (Integer) arg2);
        }
    }
}
