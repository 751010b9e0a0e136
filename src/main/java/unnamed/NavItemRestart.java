package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Restart block (R8-merged): case 1 recomposes LeftNavigation.NavItem with its arguments.
 */
public final class NavItemRestart implements Function2 {
    public final LeftNavigation mNavigation;
    public final String mText;
    public final ImageVector mIcon;
    public final Function0 mAction;
    public final int mChanged;
    public final int mSelector;

    public NavItemRestart(LeftNavigation navigation, String text, ImageVector icon, Function0 action, int changed, int selector) {
        mNavigation = navigation;
        mText = text;
        mIcon = icon;
        mAction = action;
        mChanged = changed;
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object composer, Object force) {
        return LeftNavigation.restartNavItem(mNavigation, mText, mIcon, mAction, mChanged, (Composer) composer, (Integer) force);
    }
}
