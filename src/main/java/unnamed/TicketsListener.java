package unnamed;

import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.briroto.components.LeftNavigation;

/**
 * App listener (R8-merged): case 1 reloads LeftNavigation's ticket list on history events.
 */
public final class TicketsListener implements GEventListener {
    public final SnapshotStateList mTickets;
    public final int mSelector;

    public TicketsListener(SnapshotStateList tickets, int selector) {
        mTickets = tickets;
        mSelector = selector;
    }

    @Override
    public final void eventsOccurred(GBriroto briroto, int listener, int events, Object obj) {
        LeftNavigation.onBrirotoEvent(mTickets, briroto, listener, events, obj);
    }
}
