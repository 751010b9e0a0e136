package unnamed;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function1;

/**
 * App lambda (R8-merged): case 1 is LeftNavigation's active-tickets DisposableEffect body.
 */
public final class ActiveTicketsEffect implements Function1 {
    public final SnapshotStateList mTickets;
    public final int mSelector;

    public ActiveTicketsEffect(SnapshotStateList tickets, int selector) {
        mTickets = tickets;
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object scope) {
        return LeftNavigation.activeTicketsEffect(mTickets, (DisposableEffectScope) scope);
    }
}
