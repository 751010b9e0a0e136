package unnamed;

import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function0;

/**
 * App lambda (R8-merged): case 2 opens the ticket at an index of LeftNavigation's list.
 */
public final class TicketAction implements Function0 {
    public final LeftNavigation mNavigation;
    public final SnapshotStateList mTickets;
    public final int mIndex;
    public final int mSelector;

    public TicketAction(LeftNavigation navigation, SnapshotStateList tickets, int index, int selector) {
        mNavigation = navigation;
        mTickets = tickets;
        mIndex = index;
        mSelector = selector;
    }

    @Override
    public final Object invoke() {
        return LeftNavigation.onTicketClick(mNavigation, mTickets, mIndex);
    }
}
