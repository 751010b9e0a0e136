package unnamed;

import java.util.ArrayList;
import java.util.List;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import com.android.billingclient.api.Purchase;
import com.briroto.android.briroto.FragmentFeatureShowcaseKt;
import com.briroto.android.briroto.FragmentSubscriptionRecovery;
import com.briroto.android.briroto.FragmentTags;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/** App lambdas merged by R8: composable content blocks with a scope receiver (scope, Composer, changed). */
public final class ListLambda extends Lambda implements Function3, Function0 {

    private final int kind;
    private final Object first;
    private final Object second;
    private final int index;

    public ListLambda(int kind, Object first, Object second) {
        this(0, kind, first, second);
    }

    public ListLambda(int index, int kind, Object first, Object second) {
        // Compose checks a block's arity before calling it: case 4 is a click handler, the others content blocks.
        super(kind == 4 ? 0 : 3);
        this.index = index;
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        switch (kind) {
            case 17:
                return FragmentSubscriptionRecovery.callPurchaseViewContent((Purchase) first, (FragmentSubscriptionRecovery) second,
                        (ColumnScope) scope, (Composer) composer, (Integer) changed);
            case 18:
                return FragmentSubscriptionRecovery.callRecoveryScreenHeader((List) first, (FragmentSubscriptionRecovery) second,
                        (LazyItemScope) scope, (Composer) composer, (Integer) changed);
            default:
                return FragmentFeatureShowcaseKt.releaseNoteItems((List) first, (MutableIntState) second,
                        (SingleChoiceSegmentedButtonRowScope) scope, (Composer) composer, (Integer) changed);
        }
    }

    /** Click handlers that capture a list index: case 4 selects a group of FragmentTags' list. */
    @Override
    public Object invoke() {
        return FragmentTags.selectGroup((ArrayList) first, index, (MutableState) second);
    }
}
