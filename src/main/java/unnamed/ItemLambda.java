package unnamed;

import java.util.List;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.briroto.android.briroto.FragmentPrivateGroups;
import com.briroto.android.briroto.FragmentSubscriptionRecovery;

import kotlin.jvm.functions.Function4;

/** App lambdas merged by R8: lazy-list item blocks (item scope, index, Composer, changed). */
public final class ItemLambda implements Function4 {

    private final Object owner;
    private final Object items;
    private final int kind;

    public ItemLambda(Object owner, Object items, int kind) {
        this.owner = owner;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        switch (kind) {
            case 4:
                return FragmentSubscriptionRecovery.callRecoveryScreenItem((FragmentSubscriptionRecovery) owner, (List) items,
                        (LazyItemScope) scope, (Integer) index, (Composer) composer, (Integer) changed);
            default:
                return FragmentPrivateGroups.accessRenderListItem((FragmentPrivateGroups) owner, (SnapshotStateList) items,
                        (LazyItemScope) scope, (Integer) index, (Composer) composer, (Integer) changed);
        }
    }
}
