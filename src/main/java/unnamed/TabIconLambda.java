package unnamed;

import androidx.compose.runtime.Composer;

import kotlin.jvm.internal.Ref;

import com.briroto.android.briroto.FragmentManagePremiumTabbed;

import kotlin.jvm.functions.Function2;

/** App lambdas merged by R8 (composable blocks (Composer, changed) with a list and an index); each case calls the public bridge in the calling class. */
public final class TabIconLambda implements Function2 {

    private final Ref.ObjectRef list;
    private final int index;
    private final int kind;

    public TabIconLambda(Ref.ObjectRef list, int index, int kind) {
        this.list = list;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            default: return FragmentManagePremiumTabbed.tabIcon(list, index, (Composer) composer, (Integer) changed);
        }
    }
}
