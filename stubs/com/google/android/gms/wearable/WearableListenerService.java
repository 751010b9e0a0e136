// Stand-in for com.google.android.gms.wearable.WearableListenerService (Google Play services' Wearable data layer;
// see DataLayer). The app's subclass is the service its manifest declares for MESSAGE_RECEIVED; while it runs,
// the data layer hands it the messages peers send to this device.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;

import java.util.List;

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

    /** Starts the app's declared listener service for a message from this node, as the system would; null if none. */
    static WearableListenerService start(Context context, String sourceNodeId) throws Exception
    {
        Intent intent = new Intent(MessageApi.ACTION_MESSAGE_RECEIVED, Uri.parse("wear://" + sourceNodeId + "/")).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (null == found || found.isEmpty())
        {
            return null;
        }
        WearableListenerService service = (WearableListenerService)Class.forName(found.get(0).serviceInfo.name).getDeclaredConstructor().newInstance();
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        return service;
    }
}
