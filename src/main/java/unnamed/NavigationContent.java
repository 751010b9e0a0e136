package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function3;

/**
 * App composable lambda (R8-merged): case 0 is the profile list item, 1 the routes dialog's OK
 * button label, 2 its premium tags button label.
 */
public final class NavigationContent implements Function3 {
    public final LeftNavigation mNavigation;
    public final int mSelector;

    public NavigationContent(LeftNavigation navigation, int selector) {
        mNavigation = navigation;
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (mSelector) {
            case 0:
                return LeftNavigation.profileItemContent(mNavigation, (LazyItemScope) scope, (Composer) composer, (Integer) changed);
            case 1:
                return LeftNavigation.okButtonContent(mNavigation, (RowScope) scope, (Composer) composer, (Integer) changed);
            default:
                return LeftNavigation.premiumTagsButtonContent(mNavigation, (RowScope) scope, (Composer) composer, (Integer) changed);
        }
    }
}
