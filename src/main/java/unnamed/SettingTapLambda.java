package unnamed;

import com.briroto.android.briroto.components.SwitchSettingViewKt;

import kotlin.jvm.functions.Function0;

/** App lambdas merged by R8 (no-argument click handlers); the case number picks the body. */
public final class SettingTapLambda implements Function0 {

    private final int kind;
    private final Function0 onClick;

    public SettingTapLambda(int kind, Function0 onClick) {
        this.kind = kind;
        this.onClick = onClick;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 12: return SwitchSettingViewKt.invokeInfoTap(onClick);
            default: return SwitchSettingViewKt.invokeSwitchTap(onClick);
        }
    }
}
