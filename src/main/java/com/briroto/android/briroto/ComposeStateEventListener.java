/*
 * Forwards Briroto events to one of four Compose update functions chosen by the fixed kind,
 * passing the stored target and all four event arguments unchanged. Kinds 0 to 2 each update a
 * SnapshotStateList for favorites, history or private-group cards. Each branch casts the target,
 * so its type has to match the kind given at construction.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;

import androidx.compose.runtime.MutableState;

public final class ComposeStateEventListener implements GEventListener {
    /**
     * Held as Object so one class can carry either a list state or a single-value state.
     */
    public final Object target;
    public final int kind;

    public ComposeStateEventListener(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void eventsOccurred(GBriroto gBriroto, int i, int i2, Object obj) {
        // Any kind other than 0, 1 or 2, negative values included, falls to the card-name update.
        // In that case target must be a MutableState.
        switch (this.kind) {
            case 0:
                FragmentFavoritesCompose.onFavoritesEvent((SnapshotStateList) this.target, gBriroto, i, i2, obj);
                return;
            case 1:
                FragmentHistoryCompose.onHistoryEvent((SnapshotStateList) this.target, gBriroto, i, i2, obj);
                return;
            case 2:
                FragmentPrivateGroups.accessReloadCardsOnChange((SnapshotStateList) this.target, gBriroto, i, i2, obj);
                return;
            default:
                FragmentPrivateGroups.accessSetCardNameOnChange((MutableState) this.target, gBriroto, i, i2, obj);
                return;
        }
    }
}
