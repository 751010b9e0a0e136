package com.briroto.android.api;

import com.briroto.android.core.GArray;

public interface GCardManager extends GEventSink
{
    GArray<GCard> getCards();
    boolean createCard(GCard card);
    GCard findCardByCardId(String id);
    int stopTracking(GCard card);
    boolean anyActiveTracked();
    boolean isSynced();
    int startTracking(GCard card);
}
