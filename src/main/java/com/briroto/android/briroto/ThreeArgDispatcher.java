/*
 * Dispatches three-argument Compose content to four screens by kind, forwarding the stored target
 * with the scope, Composer and integer of the call. The scope type differs per branch: BoxScope
 * for the color demo, LazyItemScope for a history item, RowScope for a share-list button label and
 * PaddingValues for the subscription-recovery body.
 */
package com.briroto.android.briroto;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;


public final class ThreeArgDispatcher implements Function3 {
    public final int kind;
    /**
     * Kind 2 needs a String; the other kinds need the matching fragment, or the cast throws.
     */
    public final Object target;

    public ThreeArgDispatcher(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return FragmentColorDemo.previewConfigurationsSection((FragmentColorDemo) this.target, (BoxScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 1:
                return FragmentHistoryCompose.renderHistoryItem((FragmentHistoryCompose) this.target, (LazyItemScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 2:
                return FragmentManagePremiumTabbed.shareListButtonLabel((String) this.target, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            default:
                return FragmentSubscriptionRecovery.callOnCreateViewBody((FragmentSubscriptionRecovery) this.target, (PaddingValues) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }
}
