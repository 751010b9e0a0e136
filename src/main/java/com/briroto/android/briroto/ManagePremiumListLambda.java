package com.briroto.android.briroto;

import java.util.ArrayList;

import unnamed.Composer;
import unnamed.Function3;
import unnamed.BoxScope;

/**
 * Has no kind field. It always renders the selected tag name from items, using the captured
 * height.
 */
public final class ManagePremiumListLambda implements Function3 {
    public final int height;
    public final ArrayList items;

    public ManagePremiumListLambda(int i, ArrayList arrayList) {
        this.items = arrayList;
        this.height = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        return FragmentManagePremiumTabbed.renderSelectedTagName(this.items, this.height, (BoxScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
    }
}
