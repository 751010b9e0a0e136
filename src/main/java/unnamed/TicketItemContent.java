package unnamed;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function4;

/**
 * App composable lambda (R8-merged): case 1 draws one ticket row of LeftNavigation's list.
 */
public final class TicketItemContent implements Function4 {
    public final SnapshotStateList mTickets;
    public final LeftNavigation mNavigation;
    public final int mSelector;

    public TicketItemContent(SnapshotStateList tickets, LeftNavigation navigation, int selector) {
        mTickets = tickets;
        mNavigation = navigation;
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object scope, Object index, Object composer, Object changed) {
        return LeftNavigation.ticketItemContent(mTickets, mNavigation, (LazyItemScope) scope, (Integer) index, (Composer) composer, (Integer) changed);
    }
}
