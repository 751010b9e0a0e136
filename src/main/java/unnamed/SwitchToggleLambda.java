package unnamed;

import com.briroto.android.briroto.components.SwitchSettingViewKt;

import kotlin.jvm.functions.Function1;

/** App lambdas merged by R8 (one-argument handlers); the case number picks the body. */
public final class SwitchToggleLambda implements Function1 {

    private final Function1 handler;
    private final int kind;

    public SwitchToggleLambda(Function1 handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            default: return SwitchSettingViewKt.invokeSwitchToggle(handler, (Boolean) value);
        }
    }
}
