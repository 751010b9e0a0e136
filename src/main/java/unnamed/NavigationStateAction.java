package unnamed;

import androidx.compose.runtime.MutableState;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function0;

/**
 * App lambda (R8-merged) on LeftNavigation with one capture: case 19 opens premium tag creation
 * (capture: the dialog's dismiss action), case 20 the routes entry (capture: the dialog state).
 */
public final class NavigationStateAction implements Function0 {
    public final int mSelector;
    public final LeftNavigation mNavigation;
    public final Object mCapture;

    public NavigationStateAction(int selector, LeftNavigation navigation, Object capture) {
        mSelector = selector;
        mNavigation = navigation;
        mCapture = capture;
    }

    @Override
    public final Object invoke() {
        switch (mSelector) {
            case 19:
                return LeftNavigation.onPremiumTagsClick(mNavigation, (Function0) mCapture);
            default:
                return LeftNavigation.onManageRoutesClick(mNavigation, (MutableState) mCapture);
        }
    }
}
