package unnamed;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function1;

/**
 * App lambda (R8-merged): case 8 is the LazyColumn content of LeftNavigation.
 */
public final class NavListContent implements Function1 {
    public final SnapshotStateList mTickets;
    public final LeftNavigation mNavigation;
    public final Context mContext;
    public final MutableState mReportVisible;
    public final int mSelector;

    public NavListContent(SnapshotStateList tickets, LeftNavigation navigation, Context context, MutableState reportVisible, int selector) {
        mTickets = tickets;
        mNavigation = navigation;
        mContext = context;
        mReportVisible = reportVisible;
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object scope) {
        return LeftNavigation.listContent(mTickets, mNavigation, mContext, mReportVisible, (LazyListScope) scope);
    }
}
