/*
 * A source of calendar events that is started with a GBriroto and later stopped, handles
 * authorization, an active flag and refreshing, and can hold listeners as a GEventSink.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;

public interface GCalendarManager extends GEventSink {
    void start(GBriroto briroto);
    void stop();
    boolean isAuthorized();
    void requestAuthorization();
    void setActive(boolean active);
    void refresh();
    GArray<GCalendarEvent> getEvents();
}
