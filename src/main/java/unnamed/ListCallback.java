package unnamed;

import java.util.ArrayList;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;

import com.briroto.android.briroto.FragmentTags;

import kotlin.jvm.functions.Function1;

/** App lambdas merged by R8: lazy-list contents (LazyListScope) with three captures. */
public final class ListCallback implements Function1 {

    private final int kind;
    private final Object first;
    private final Object second;
    private final Object third;

    public ListCallback(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object invoke(Object listScope) {
        switch (kind) {
            default: return FragmentTags.renderTagItems((ArrayList) first, (MutableState) second, (FragmentTags) third, (LazyListScope) listScope);
        }
    }
}
