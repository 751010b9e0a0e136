/*
 * Renders one row of a lazy tag list for either of two screens, selected by which constructor
 * built it. Rows for the premium tabbed screen get the fragment, items and a Function0, while rows
 * for the tags screen get the items, a selected-group state and the FragmentTags. invoke then adds
 * the item scope, index, Composer and integer it receives.
 */
package com.briroto.android.briroto;

import java.util.ArrayList;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

public final class PremiumTabbedTagsLambda implements Function4 {
    /**
     * Set by the constructor rather than passed in: 0 for the premium tabbed screen, 1 for the
     * tags screen.
     */
    public final int kind;
    public final ArrayList items;
    public final Object owner;
    /**
     * Holds a Function0 when kind is 0 and a FragmentTags otherwise.
     */
    public final Object tags;

    /**
     * Sets kind 1, so invoke casts owner to MutableState and tags to FragmentTags.
     */
    public PremiumTabbedTagsLambda(ArrayList arrayList, MutableState selectedGroup, FragmentTags fragmentTags) {
        this.kind = 1;
        this.items = arrayList;
        this.owner = selectedGroup;
        this.tags = fragmentTags;
    }

    public PremiumTabbedTagsLambda(FragmentManagePremiumTabbed fragmentManagePremiumTabbed, ArrayList arrayList, Function0 function0) {
        this.kind = 0;
        this.owner = fragmentManagePremiumTabbed;
        this.items = arrayList;
        this.tags = function0;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        switch (this.kind) {
            case 0:
                return FragmentManagePremiumTabbed.selectTagListItem((FragmentManagePremiumTabbed) this.owner, this.items, (Function0) this.tags, (LazyItemScope) obj, ((Integer) obj2).intValue(), (Composer) obj3, ((Integer) obj4).intValue());
            default:
                return FragmentTags.renderTagListItem(this.items, (MutableState) this.owner, (FragmentTags) this.tags, (LazyItemScope) obj, ((Integer) obj2).intValue(), (Composer) obj3, ((Integer) obj4).intValue());
        }
    }
}
