package unnamed;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import com.briroto.android.briroto.FragmentManagePremiumTabbed;
import com.briroto.android.briroto.components.SettingItem;
import com.briroto.android.briroto.components.SwitchSettingViewKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;

/** App lambdas merged by R8: composable content blocks with a scope receiver (scope, Composer, changed). */
public final class ScopedContentLambda implements Function3 {

    private final int kind;
    private final Object first;
    private final Object second;

    public ScopedContentLambda(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        switch (kind) {
            case 5:
                return SwitchSettingViewKt.infoRowContent((SettingItem) first, (Function0) second,
                        (AnimatedVisibilityScope) scope, (Composer) composer, (Integer) changed);
            default:
                return FragmentManagePremiumTabbed.shareListManageItem((Ref.BooleanRef) first,
                        (FragmentManagePremiumTabbed) second, (LazyItemScope) scope, (Composer) composer, (Integer) changed);
        }
    }
}
