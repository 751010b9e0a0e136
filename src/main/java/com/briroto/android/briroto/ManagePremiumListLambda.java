package com.briroto.android.briroto;

import java.util.ArrayList;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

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
        return FragmentManagePremiumTabbed.selectTagButtonLabel(this.items, this.height, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
    }
}
