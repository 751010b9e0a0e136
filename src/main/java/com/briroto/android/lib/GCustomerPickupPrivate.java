package com.briroto.android.lib;

import com.briroto.android.api.GCustomerPickup;
import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.api.GPickupHours;
import com.briroto.android.api.GPickupItem;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;

public interface GCustomerPickupPrivate extends GCustomerPickup
{
    public String getId();
    public void setManualEta(long manualEta);
    public void setPhase(String phase);
    public void setCustomerArrivalData(GPickupArrivalData data);
    public boolean isEqual(GCustomerPickup pickup);
}
