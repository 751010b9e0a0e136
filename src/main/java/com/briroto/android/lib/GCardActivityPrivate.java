package com.briroto.android.lib;

import com.briroto.android.api.GCardActivity;
import com.briroto.android.api.GCardEvent;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;

public interface GCardActivityPrivate extends GCardActivity, GEventSink
{
    public void setCardId(String cardId);
    public void addEvents(GVector<GCardEvent> vecEvents);
    public void clearEvents();
    public GCardEvent getLatestSynched();
    public boolean isFetching();
    public boolean isSynced();
    public boolean needToFetch();
    public void setFetching(boolean fetching);
    public void setNeedToFetch(boolean need_to_fetch);
    public void setSynced(boolean synced);
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void updateLatestSynced();
}
