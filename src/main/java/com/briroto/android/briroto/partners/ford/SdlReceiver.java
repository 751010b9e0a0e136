package com.briroto.android.briroto.partners.ford;

import android.content.Context;
import android.content.Intent;

import com.briroto.android.briroto.partners.sdl.SdlService;
import com.smartdevicelink.transport.SdlBroadcastReceiver;

/**
 * The app's SmartDeviceLink receiver: names the app's local router to the library and, when a head
 * unit connects, starts the app's SDL service.
 */
public class SdlReceiver extends SdlBroadcastReceiver
{
    @Override
    public Class<? extends com.smartdevicelink.transport.SdlRouterService> defineLocalSdlRouterClass()
    {
        return SdlRouterService.class;
    }

    @Override
    public void onSdlEnabled(Context context, Intent intent)
    {
        intent.setClass(context, SdlService.class);
        context.startService(intent);
    }
}
