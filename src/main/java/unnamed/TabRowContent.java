package unnamed;

import androidx.compose.runtime.Composer;

import kotlin.jvm.internal.Ref;

import com.briroto.android.briroto.FragmentManagePremiumTabbed;

import kotlin.jvm.functions.Function2;

/** App lambdas merged by R8 (composable blocks (Composer, changed) with three captures); each case calls the public bridge in the calling class. */
public final class TabRowContent implements Function2 {

    private final int kind;
    private final Object first;
    private final Object second;
    private final Object third;

    public TabRowContent(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            default:
                return FragmentManagePremiumTabbed.tabRowTabs((Ref.ObjectRef) first, (FragmentManagePremiumTabbed) second, (Ref.ObjectRef) third,
                        (Composer) composer, (Integer) changed);
        }
    }
}
