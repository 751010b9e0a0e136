package unnamed;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function0;

/**
 * App lambda (R8-merged): case 28 is the panel background's click action, which does nothing.
 */
public final class NoOpAction implements Function0 {
    public final int mSelector;

    public NoOpAction(int selector) {
        mSelector = selector;
    }

    @Override
    public final Object invoke() {
        return LeftNavigation.noOp();
    }
}
