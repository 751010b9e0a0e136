package com.briroto.android.briroto;

import java.util.ArrayList;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

/**
 * Has no kind field. It always renders the name of the tag at the captured index in items.
 */
public final class ManagePremiumListLambda implements Function3 {
    public final int index;
    public final ArrayList items;

    public ManagePremiumListLambda(int i, ArrayList arrayList) {
        this.items = arrayList;
        this.index = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        return FragmentManagePremiumTabbed.selectTagButtonLabel(this.items, this.index, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
    }
}
