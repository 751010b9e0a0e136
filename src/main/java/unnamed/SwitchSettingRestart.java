package unnamed;

import androidx.compose.runtime.Composer;

import com.briroto.android.briroto.components.SettingItem;
import com.briroto.android.briroto.components.SwitchSettingViewKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** App lambdas merged by R8: recompose blocks (Composer, changed) of composables with three arguments. */
public final class SwitchSettingRestart implements Function2 {

    private final Object first;
    private final Object second;
    private final Object third;
    private final int changed;
    private final int kind;

    public SwitchSettingRestart(Object first, Object second, Object third, int changed, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.changed = changed;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object composer, Object force) {
        switch (kind) {
            default:
                return SwitchSettingViewKt.recomposeSwitchSetting((SettingItem) first, (Function1) second, (Function0) third,
                        changed, (Composer) composer, (Integer) force);
        }
    }
}
