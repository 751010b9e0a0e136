/*
 * Receives ticket viewer events as a GEventSink. The events are idle start and end, off-route,
 * arrival, and arrival-soon checks per ticket, and each kind has an enable setter and a matching
 * query for its notification. start takes the public GBriroto.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;

public interface GTicketViewerEventManager extends GEventSink
{
    void start(GBriroto _briroto);
    void stop();

    /**
     * The idle methods take no ticket, unlike the off-route, arrival and arrival-soon methods.
     */
    void onIdleDetected();
    void onIdleEnded();

    void onOffRouteDetected(GTicket ticket);

    void onArrivalDetected(GTicket ticket);

    void onCheckForArrivalSoon(GTicket ticket);

    void enableArrivalNotification(boolean enable);
    void enableArrivalSoonNotification(boolean enable);
    void enableOffRouteNotification(boolean enable);
    void enableIdleNotification(boolean enable);

    boolean isArrivalNotificationEnabled();
    boolean isArrivalSoonNotificationEnabled();
    boolean isOffRouteNotificationEnabled();
    boolean isIdleNotificationEnabled();
}
