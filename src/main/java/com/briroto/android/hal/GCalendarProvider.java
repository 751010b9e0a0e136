package com.briroto.android.hal;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.GCalendarEvent;

public interface GCalendarProvider extends GCommon
{
    void start(GCalendarListener listener, GHandler handler);

    void stop();

    void refresh();

    GVector<GCalendarEvent> getEvents();

    boolean isAuthorized();

    void requestAuthorization();
}
