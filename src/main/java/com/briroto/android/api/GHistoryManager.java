package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GHistoryManager extends GCommon
{
    void refresh();
    boolean isSynced();
    GArray<GTicket> getTickets();
    boolean anyActive();
    boolean anyActive(boolean includeMine);
    boolean anyActive(boolean includeMine, boolean includeSiblings);
    boolean isSomeoneWatching();
    long getLastViewTime();
    boolean canSend(GInvite invite);
    void triggerXoAUpdate();
    void setXoAListener(GXoAListener listener);
    void setExpirationMode(int mode);
    int getExpirationMode();
    void enableCancellationTimer(boolean enable);
    boolean isCancellationTimerEnabled();
    void setCancellationTimeout(int timeout);
    int getCancellationTimeout();
    void enablePreSyncEvents(boolean enable);
    boolean arePreSyncEventsEnabled();
    void simulateAddedEvents(GEventListener listener);
    GTicket findTicketByInviteCode(String code);
    GTicket findTicketByTicketId(String ticketId);
}
