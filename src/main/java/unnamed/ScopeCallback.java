package unnamed;

import androidx.compose.runtime.Composer;

import com.briroto.android.api.GGroup;
import com.briroto.android.briroto.FragmentTags;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** App lambdas merged by R8: recompose blocks (Composer, changed) of composable members with two arguments. */
public final class ScopeCallback implements Function2 {

    private final Object owner;
    private final Object first;
    private final Object second;
    private final int changed;
    private final int kind;

    public ScopeCallback(Object owner, Object first, Object second, int changed, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.changed = changed;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object composer, Object force) {
        switch (kind) {
            default:
                return FragmentTags.restartTagActionsDialog((FragmentTags) owner, (GGroup) first, (Function0) second, changed,
                        (Composer) composer, (Integer) force);
        }
    }
}
