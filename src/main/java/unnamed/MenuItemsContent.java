package unnamed;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function3;

/**
 * App composable lambda (R8-merged): case 1 draws LeftNavigation's menu entries.
 */
public final class MenuItemsContent implements Function3 {
    public final int mSelector;
    public final LeftNavigation mNavigation;
    public final Context mContext;
    public final MutableState mReportVisible;

    public MenuItemsContent(int selector, LeftNavigation navigation, Context context, MutableState reportVisible) {
        mSelector = selector;
        mNavigation = navigation;
        mContext = context;
        mReportVisible = reportVisible;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        return LeftNavigation.menuItemsContent(mNavigation, mContext, mReportVisible, (LazyItemScope) scope, (Composer) composer, (Integer) changed);
    }
}
