package unnamed;

import androidx.compose.runtime.Composer;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function2;

/**
 * Restart block (R8-merged): case 3 recomposes LeftNavigation.ProfileView with the flags it had.
 */
public final class ProfileRestart implements Function2 {
    public final LeftNavigation mNavigation;
    public final int mChanged;
    public final int mSelector;

    public ProfileRestart(LeftNavigation navigation, int changed, int selector) {
        mNavigation = navigation;
        mChanged = changed;
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object composer, Object force) {
        return LeftNavigation.restartProfileView(mNavigation, mChanged, (Composer) composer, (Integer) force);
    }
}
