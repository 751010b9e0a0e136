package unnamed;

import java.util.ArrayList;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import com.briroto.android.briroto.FragmentManagePremiumTabbed;

import kotlin.jvm.functions.Function1;

/** App lambdas merged by R8 (lazy-list contents (LazyListScope) with three captures); each case calls the public bridge in the calling class. */
public final class ListContentLambda implements Function1 {

    private final int kind;
    private final Object first;
    private final Object second;
    private final Object third;

    public ListContentLambda(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object invoke(Object listScope) {
        switch (kind) {
            case 13:
                return FragmentManagePremiumTabbed.tagListContent((ArrayList) first, (FragmentManagePremiumTabbed) second, (MutableState) third,
                        (LazyListScope) listScope);
            case 14:
                return FragmentManagePremiumTabbed.shareListContent((ArrayList) first, (FragmentManagePremiumTabbed) second, (Ref.BooleanRef) third,
                        (LazyListScope) listScope);
            default:
                return FragmentManagePremiumTabbed.selectTagListContent((ArrayList) first, (FragmentManagePremiumTabbed) second, (Function0) third,
                        (LazyListScope) listScope);
        }
    }
}
