package unnamed;

import androidx.compose.runtime.Composer;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Restart block (R8-merged): case 10 recomposes LeftNavigation.PredefinedRoutesDialog.
 */
public final class DialogRestart implements Function2 {
    public final int mChanged;
    public final int mSelector;
    public final LeftNavigation mNavigation;
    public final Function0 mOnDismiss;

    public DialogRestart(int changed, int selector, LeftNavigation navigation, Function0 onDismiss) {
        mChanged = changed;
        mSelector = selector;
        mNavigation = navigation;
        mOnDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object composer, Object force) {
        return LeftNavigation.restartPredefinedRoutesDialog(mNavigation, mOnDismiss, mChanged, (Composer) composer, (Integer) force);
    }
}
