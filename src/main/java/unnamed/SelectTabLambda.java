package unnamed;


import com.briroto.android.briroto.FragmentManagePremiumTabbed;

import kotlin.jvm.functions.Function0;

/** App lambdas merged by R8 (click handlers with an index); each case calls the public bridge in the calling class. */
public final class SelectTabLambda implements Function0 {

    private final FragmentManagePremiumTabbed tabbed;
    private final int index;
    private final int kind;

    public SelectTabLambda(FragmentManagePremiumTabbed tabbed, int index, int kind) {
        this.tabbed = tabbed;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            default: return FragmentManagePremiumTabbed.selectTab(tabbed, index);
        }
    }
}
