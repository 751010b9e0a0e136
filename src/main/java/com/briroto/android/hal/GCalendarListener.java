package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GCalendarListener extends GCommon
{
    void calendarChanged(GCalendarProvider provider);

    void authorizationChanged(boolean authorized);

    long getSnapshotLookback();

    long getSnapshotDuration();
}
