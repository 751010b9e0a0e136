package unnamed;

import androidx.compose.runtime.MutableState;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function1;

/**
 * App lambda (R8-merged): case 6 stores a new orientation value in LeftNavigation's orientation state.
 */
public final class OrientationCallback implements Function1 {
    public final MutableState mState;
    public final int mSelector;

    public OrientationCallback(MutableState state, int selector) {
        mState = state;
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object value) {
        return LeftNavigation.onOrientationChanged(mState, ((Number) value).intValue());
    }
}
