package unnamed;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function0;

/**
 * App lambda (R8-merged) on LeftNavigation: case 0 profile tap, 1 history, 2 settings.
 */
public final class NavigationAction implements Function0 {
    public final LeftNavigation mNavigation;
    public final int mSelector;

    public NavigationAction(LeftNavigation navigation, int selector) {
        mNavigation = navigation;
        mSelector = selector;
    }

    @Override
    public final Object invoke() {
        switch (mSelector) {
            case 0:
                return LeftNavigation.onProfileClick(mNavigation);
            case 1:
                return LeftNavigation.onHistoryClick(mNavigation);
            default:
                return LeftNavigation.onSettingsClick(mNavigation);
        }
    }
}
