/*
 * Turns a Function2 call into one of thirteen static calls. mTarget always goes first, and
 * invoke's two arguments follow in the same order. The caller picks both the selector and what it
 * stores as mTarget, so the two must be chosen together. A mismatched pair compiles and only fails
 * when the slot is invoked.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.foundation.lazy.LazyListItemInfo;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function2;

/**
 * mTarget's type is fixed by the selector, and a mismatch fails only at invoke. Case 2 is the odd
 * one: it compares two LazyListItemInfo values against a list instead of taking Composer and Integer.
 * Case 4 expects a ReleaseNote, 5 a MutableState and 8 a String. Selectors 12 and up render the tags screen.
 */
public final class ComposeInvoker implements Function2 {

    /**
     * Set at construction, it decides both which method runs and how mTarget is cast.
     */
    public final int mSelector;
    /**
     * Held as Object because its type differs per selector, for example a FragmentColorDemo for 0
     * and a SnapshotStateList for 2.
     */
    public final Object mTarget;

    public ComposeInvoker(int selector, Object target) {
        mSelector = selector;
        mTarget = target;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        int selector = mSelector;
        Object target = mTarget;
        // Each case returns the called method's result unchanged, so the type of invoke's result
        // also depends on the selector.
        switch (selector) {
            case 0: return FragmentColorDemo.onCreateViewContent((FragmentColorDemo) target, (Composer) arg1, (Integer) arg2);
            case 1: return FragmentDataRateView.renderDataRate((FragmentDataRateView) target, (Composer) arg1, (Integer) arg2);
            case 2: return FragmentFavoritesCompose.compareFavorites((SnapshotStateList) target, (LazyListItemInfo) arg1, (LazyListItemInfo) arg2);
            case 3: return FragmentFavoritesCompose.renderFavoriteFooter((FragmentFavoritesCompose) target, (Composer) arg1, (Integer) arg2);
            case 4: return FragmentFeatureShowcaseKt.releaseVersionLabel((ReleaseNote) target, (Composer) arg1, (Integer) arg2);
            case 5: return FragmentFixHashedAccount.errorTextContent((MutableState) target, (Composer) arg1, (Integer) arg2);
            case 6: return FragmentHistoryCompose.renderHistoryList((FragmentHistoryCompose) target, (Composer) arg1, (Integer) arg2);
            case 7: return FragmentLoadBrandingImages.renderBrandingImages((FragmentLoadBrandingImages) target, (Composer) arg1, (Integer) arg2);
            case 8: return FragmentManagePremiumTabbed.tabText((String) target, (Composer) arg1, (Integer) arg2);
            case 9: return FragmentPickAssetImages.renderAssetPicker((FragmentPickAssetImages) target, (Composer) arg1, (Integer) arg2);
            case 10: return FragmentPrivateGroups.accessComposeScreen((FragmentPrivateGroups) target, (Composer) arg1, (Integer) arg2);
            case 11: return FragmentSubscriptionsCompose.renderSubscriptionsScreen((FragmentSubscriptionsCompose) target, (Composer) arg1, (Integer) arg2);
            // Negative selectors also land here, so they need a FragmentTags target.
            default: return FragmentTags.renderTagsScreen((FragmentTags) target, (Composer) arg1, (Integer) arg2);
        }
    }
}
