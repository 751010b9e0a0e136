package unnamed;

import java.util.ArrayList;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.android.billingclient.api.Purchase;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GGroup;
import com.briroto.android.briroto.FragmentPrivateGroups;
import com.briroto.android.briroto.FragmentSubscriptionRecovery;
import com.briroto.android.briroto.FragmentTags;

import kotlin.jvm.functions.Function2;

/** App lambdas merged by R8: recompose blocks (Composer, changed) of composable members with one argument. */
public final class UpdateScopeLambda implements Function2 {

    private final int changed;
    private final int kind;
    private final Object owner;
    private final Object argument;

    public UpdateScopeLambda(int changed, int kind, Object owner, Object argument) {
        this.changed = changed;
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public Object invoke(Object composer, Object force) {
        switch (kind) {
            case 22:
                return FragmentSubscriptionRecovery.callPurchaseViewRestart((FragmentSubscriptionRecovery) owner, (Purchase) argument, changed,
                        (Composer) composer, (Integer) force);
            case 25:
                return FragmentTags.renderTagList((FragmentTags) owner, (ArrayList<GGroup>) argument, changed, (Composer) composer, (Integer) force);
            case 26:
                return FragmentTags.renderTagItem((FragmentTags) owner, (GGroup) argument, changed, (Composer) composer, (Integer) force);
            case 20:
                return FragmentPrivateGroups.accessRenderCardComposable((FragmentPrivateGroups) owner, (GCard) argument, changed,
                        (Composer) composer, (Integer) force);
            default:
                return FragmentPrivateGroups.accessDelegateGroupList((FragmentPrivateGroups) owner, (SnapshotStateList) argument,
                        changed, (Composer) composer, (Integer) force);
        }
    }
}
