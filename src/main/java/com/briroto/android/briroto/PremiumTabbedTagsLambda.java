package com.briroto.android.briroto;

import java.util.ArrayList;

import unnamed.Composer;
import unnamed.Function0;
import unnamed.Function4;
import unnamed.MutableBoolState;
import unnamed.ComposeScope;

/**
 * Owner and tags are typed Object because their real types differ by constructor. The two must
 * never be mixed.
 */
public final class PremiumTabbedTagsLambda implements Function4 {
    public final int kind;
    public final ArrayList items;
    public final Object owner;
    public final Object tags;

    /**
     * Sets kind 1, so invoke casts owner to MutableBoolState and tags to FragmentTags.
     */
    public PremiumTabbedTagsLambda(ArrayList arrayList, MutableBoolState mutableBoolState, FragmentTags fragmentTags) {
        this.kind = 1;
        this.items = arrayList;
        this.owner = mutableBoolState;
        this.tags = fragmentTags;
    }

    /**
     * Sets kind 0. Here owner holds the fragment and tags holds a Function0 callback, not a
     * FragmentTags.
     */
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
                return FragmentManagePremiumTabbed.renderSelectTagRow((FragmentManagePremiumTabbed) this.owner, this.items, (Function0) this.tags, (ComposeScope) obj, ((Integer) obj2).intValue(), (Composer) obj3, ((Integer) obj4).intValue());
            default:
                return FragmentTags.renderTagListItem(this.items, (MutableBoolState) this.owner, (FragmentTags) this.tags, (ComposeScope) obj, ((Integer) obj2).intValue(), (Composer) obj3, ((Integer) obj4).intValue());
        }
    }
}
