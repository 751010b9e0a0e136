package unnamed;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function0;

/**
 * App lambda (R8-merged) that runs another action: case 5 the routes dialog's OK, case 6 a menu row.
 */
public final class ActionInvoker implements Function0 {
    public final int mSelector;
    public final Function0 mAction;

    public ActionInvoker(int selector, Function0 action) {
        mSelector = selector;
        mAction = action;
    }

    @Override
    public final Object invoke() {
        switch (mSelector) {
            case 5:
                return LeftNavigation.onDialogOkClick(mAction);
            default:
                return LeftNavigation.onNavItemClick(mAction);
        }
    }
}
