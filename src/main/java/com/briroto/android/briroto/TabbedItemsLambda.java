/*
 * Renders items of the two premium tabbed lists as lazy-list item functions. Kind 0 draws a
 * tag-list item and any other kind a share-list item, each given the captured fragment and list
 * plus the item scope, index, Composer and integer of the call.
 */
package com.briroto.android.briroto;

import java.util.ArrayList;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function4;

public final class TabbedItemsLambda implements Function4 {
    public final int kind;
    public final ArrayList list;
    public final FragmentManagePremiumTabbed tabbed;

    public TabbedItemsLambda(FragmentManagePremiumTabbed fragmentManagePremiumTabbed, ArrayList arrayList, int i) {
        this.kind = i;
        this.tabbed = fragmentManagePremiumTabbed;
        this.list = arrayList;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        // obj2 is the item index, unboxed from Integer before forwarding.
        switch (this.kind) {
            case 0:
                return FragmentManagePremiumTabbed.tagListItem(this.tabbed, this.list, (LazyItemScope) obj, ((Integer) obj2).intValue(), (Composer) obj3, ((Integer) obj4).intValue());
            default:
                return FragmentManagePremiumTabbed.shareListItem(this.tabbed, this.list, (LazyItemScope) obj, ((Integer) obj2).intValue(), (Composer) obj3, ((Integer) obj4).intValue());
        }
    }
}
