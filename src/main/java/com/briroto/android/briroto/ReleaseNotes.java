/*
 * Keeps the app's release-note history as a fixed single-entry list, reached through the INSTANCE
 * singleton. Each note and item id is a random UUID made when the class loads, so ids differ
 * between process runs; the list is immutable, so changing it throws
 * UnsupportedOperationException.
 */
package com.briroto.android.briroto;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class ReleaseNotes {

    public static final ReleaseNotes INSTANCE = new ReleaseNotes();

    private ReleaseNotes() {
    }

    private static final List<ReleaseNote> history = Collections.singletonList(
            new ReleaseNote(UUID.randomUUID().toString(), 33, "4.0.33", LocalDate.of(2026, 8, 1), R.string.rn_title_33,
                    Arrays.asList(new WhatsNewItem[]{
                            new WhatsNewItem(UUID.randomUUID().toString(), R.drawable.map_marker, R.string.rn_feature_title_33_1, R.string.rn_feature_description_33_1),
                            new WhatsNewItem(UUID.randomUUID().toString(), R.drawable.bell, R.string.rn_feature_title_33_2, R.string.rn_feature_description_33_2)})
            )
    );

    public final List<ReleaseNote> getHistory() {
        return history;
    }
}
