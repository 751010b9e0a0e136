package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GPickupHours extends GCommon
{
    GPickupDay getMonday();
    GPickupDay getTuesday();
    GPickupDay getWednesday();
    GPickupDay getThursday();
    GPickupDay getFriday();
    GPickupDay getSaturday();
    GPickupDay getSunday();
}
