package unnamed;

import androidx.compose.runtime.Composer;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * App composable lambda (R8-merged): case 9 is the body of LeftNavigation's routes dialog.
 */
public final class RoutesDialogContent implements Function2 {
    public final int mSelector;
    public final LeftNavigation mNavigation;
    public final Function0 mOnDismiss;

    public RoutesDialogContent(int selector, LeftNavigation navigation, Function0 onDismiss) {
        mSelector = selector;
        mNavigation = navigation;
        mOnDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        return LeftNavigation.predefinedRoutesDialogContent(mNavigation, mOnDismiss, (Composer) composer, (Integer) changed);
    }
}
