package com.briroto.android.hal;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

public interface GServiceWrapper extends GCommon
{
    void start(GBriroto briroto);

    void stop();

    void setActive(boolean active);

    void enableXoANotifications(boolean enabled);

    void updatePushAvailability();
}
