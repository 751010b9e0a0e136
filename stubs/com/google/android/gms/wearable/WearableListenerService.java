// Stand-in for com.google.android.gms.wearable.WearableListenerService (Google Play services' Wearable data layer;
// see DataLayer). The app's subclasses are the services its manifest declares for MESSAGE_RECEIVED; while one
// runs, the data layer hands it the messages the other node sends to its device.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;

public abstract class WearableListenerService extends Service implements MessageApi.MessageListener
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        DataLayer.listenerStarted(this);
    }

    @Override
    public void onDestroy()
    {
        DataLayer.listenerStopped(this);
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onMessageReceived(MessageEvent event)
    {
    }

    /**
     * Starts, as the system would, the app's declared listener service for a message from this node: the one named
     * (phone), or the other one (watch); null if none.
     */
    static WearableListenerService start(Context context, String sourceNodeId, String named, boolean isNamed) throws Exception
    {
        Intent intent = new Intent(MessageApi.ACTION_MESSAGE_RECEIVED, Uri.parse("wear://" + sourceNodeId + "/")).setPackage(context.getPackageName());
        for (ResolveInfo found : context.getPackageManager().queryIntentServices(intent, 0))
        {
            if (found.serviceInfo.name.equals(named) == isNamed)
            {
                WearableListenerService service = (WearableListenerService)Class.forName(found.serviceInfo.name).getDeclaredConstructor().newInstance();
                service.attachBaseContext(context.getApplicationContext());
                service.onCreate();
                return service;
            }
        }
        return null;
    }
}
