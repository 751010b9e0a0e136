/*
 * Bridges handoff callbacks to one of three managers, with the id fixed at construction choosing
 * both the target manager and the static call. send forwards an event code and the string
 * argument, while dispatch forwards the JSON primitive and promotedValue. Callers must set
 * promotedManager to the manager class that matches id, and promotedValue to the type that id
 * expects, or the casts fail.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.api.GUserSiteInfo;
import com.briroto.android.core.GPrimitive;

public final class EventForwarder implements HandoffSink {
    public EventForwarder(int id)
    {
        this.id = id;
    }

    @Override
    public void send(String arg)
    {
        // Ids 0 and 1 send invite events 1024 and 256 with arg, and id 2 fires pickup event 32
        // without it. Id 3 forwards site event 2, and any other id forwards 512, both with null.
        switch (id)
        {
            case 0:
                PremiumInvitesManager.fireEvent((PremiumInvitesManager)promotedManager, 1024, arg);
                return;
            case 1:
                PremiumInvitesManager.fireEvent((PremiumInvitesManager)promotedManager, 256, arg);
                return;
            case 2:
                CustomerPickupManager.fireEvent((CustomerPickupManager)promotedManager, 32);
                return;
            case 3:
                SiteConfigurationManager.forwardEvent((SiteConfigurationManager)promotedManager, 2, null);
                return;
            default:
                SiteConfigurationManager.forwardEvent((SiteConfigurationManager)promotedManager, 512, null);
                return;
        }
    }
    
    @Override
    public void dispatch(JsonCommand json_command, GPrimitive primitive, GPrimitive state)
    {
        // promotedValue is read as a GPremiumInvite for id 0, a String for ids 1 and 3, a
        // GPickupArrivalData for id 2 and a GUserSiteInfo otherwise; only ids 0 and 3 pass
        // primitive on.
        switch (id)
        {
            case 0:
                PremiumInvitesManager.handleBrandingSaved((PremiumInvitesManager)promotedManager, primitive, (GPremiumInvite)promotedValue);
                return;
            case 1:
                PremiumInvitesManager.refreshInvite((PremiumInvitesManager)promotedManager, (String)promotedValue);
                return;
            case 2:
                CustomerPickupManager.applyArrivalData((CustomerPickupManager)promotedManager, (GPickupArrivalData)promotedValue);
                return;
            case 3:
                SiteConfigurationManager.forwardLoadSite((SiteConfigurationManager)promotedManager, primitive, (String)promotedValue);
                return;
            default:
                SiteConfigurationManager.forwardSetUserSiteInfo((SiteConfigurationManager)promotedManager, (GUserSiteInfo)promotedValue);
                return;
        }
    }

    public final int          id;
    public GEventSink         promotedManager;
    public Object             promotedValue;
}
