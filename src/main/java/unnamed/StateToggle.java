package unnamed;

import androidx.compose.runtime.MutableState;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function0;

/**
 * App lambda (R8-merged) over one boolean state: case 8 hides the routes dialog, case 9 flips the
 * sandbox footer colour.
 */
public final class StateToggle implements Function0 {
    public final MutableState mState;
    public final int mSelector;

    public StateToggle(MutableState state, int selector) {
        mState = state;
        mSelector = selector;
    }

    @Override
    public final Object invoke() {
        switch (mSelector) {
            case 8:
                return LeftNavigation.hideRoutesDialog(mState);
            default:
                return LeftNavigation.toggleSandboxColor(mState);
        }
    }
}
