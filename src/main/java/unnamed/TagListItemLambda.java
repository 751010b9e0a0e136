package unnamed;

import java.util.ArrayList;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.briroto.android.briroto.FragmentManagePremiumTabbed;

import kotlin.jvm.functions.Function3;

/** App lambdas merged by R8 (lazy-list item blocks (item scope, Composer, changed) with three captures); each case calls the public bridge in the calling class. */
public final class TagListItemLambda implements Function3 {

    private final int kind;
    private final Object first;
    private final Object second;
    private final Object third;

    public TagListItemLambda(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        switch (kind) {
            default:
                return FragmentManagePremiumTabbed.tagListManageItem((ArrayList) first, (FragmentManagePremiumTabbed) second, (MutableState) third,
                        (LazyItemScope) scope, (Composer) composer, (Integer) changed);
        }
    }
}
