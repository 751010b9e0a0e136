package unnamed;

import java.util.List;

import androidx.compose.foundation.lazy.LazyListScope;

import com.briroto.android.briroto.FragmentSubscriptionRecovery;

import kotlin.jvm.functions.Function1;

/** App lambdas merged by R8: lazy-list contents (LazyListScope) with two captures. */
public final class PurchasesLambda implements Function1 {

    private final int kind;
    private final Object first;
    private final Object second;

    public PurchasesLambda(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object listScope) {
        switch (kind) {
            default:
                return FragmentSubscriptionRecovery.callRecoveryScreenContent((List) first, (FragmentSubscriptionRecovery) second,
                        (LazyListScope) listScope);
        }
    }
}
