/*
 * A Runnable that does one of two jobs chosen by mode. Mode 0 treats service and helper as the
 * location and history managers: it updates history with the briroto time, starts or stops
 * location according to the sharing state, and calls setKeepAwake on the battery manager. Any
 * other mode treats them as the group manager and an EventNotification: it marks the group store
 * loaded and sends the notification. The fields must hold the matching types before run.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

public final class StateSyncTask implements Runnable
{
    private static final int TYPE_LOCATION_MANAGER      = 0;

    public GCommon  service;
    public GCommon  helper;
    public GBriroto briroto;
    public final int mode;

    public StateSyncTask(int userData)
    {
        mode = userData;
    }

    @Override
    public final void run()
    {
        switch(mode)
        {
            case TYPE_LOCATION_MANAGER:
                GBrirotoPrivate briroto = (GBrirotoPrivate)this.briroto;
                if(!briroto.isStarted())
                {
                    return;
                }

                // update history manager time
                GHistoryManagerPrivate history = (GHistoryManagerPrivate)helper;
                history.updateState(briroto.getTime());

                boolean isSharing = briroto.isSharing();
                ((GLocationManagerPrivate)service).startStopLocation(isSharing);

                // update battery manager
                GBatteryManagerPrivate battery = (GBatteryManagerPrivate)briroto.getBatteryManager();
                battery.setKeepAwake();
                break;

            // Every value of mode other than 0 lands here.
            default:
                GBriroto localBriroto = this.briroto;
                if(!localBriroto.isStarted())
                {
                    return;
                }

                GroupManagerImpl groups = (GroupManagerImpl)helper;
                groups.markStoreLoaded();

                EventNotification notification = (EventNotification)service;
                notification.send(localBriroto);
                break;
        }
    }
}
