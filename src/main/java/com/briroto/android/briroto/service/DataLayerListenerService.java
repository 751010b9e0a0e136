/*
 * Receives Wearable messages from the paired device, decodes each payload as UTF-8 text and relays
 * it as a local broadcast under ACTION_RPC_RECEIVED. ConnectionHolder's receiver picks that
 * broadcast up and either passes the text to the RPC consumer or, for the text RESTART, reruns its
 * re-init task.
 */
package com.briroto.android.briroto.service;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class DataLayerListenerService extends WearableListenerService
{
    public final static String ACTION_RPC_RECEIVED = "com.briroto.android.briroto.ACTION_RPC_RECEIVED";
    public final static String EVENT_KEY = "event";
    @Override
    public void onCreate()
    {
        super.onCreate();
        // The broadcast manager is obtained once here and reused for every message, so
        // onMessageReceived never has to look it up.
        _broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent)
    {
        try
        {
            String data = new String(messageEvent.getData(), "UTF-8");
            Log.d("DataLayerListener", data);
            if (ConnectionHolder.getConsumer() == null)
            {
                Log.d("DataLayerListener", "Received message but consumer is not yet initialized");
                // init registers the holder's receiver before it returns, so the broadcast sent
                // below has a listener.
                ConnectionHolder.instance().init(getApplicationContext());
            }
            Intent intent = new Intent(ACTION_RPC_RECEIVED);
            intent.putExtra(EVENT_KEY, data);
            _broadcastManager.sendBroadcast(intent);
        }
        catch (Exception ex)
        {

        }
    }

    private LocalBroadcastManager _broadcastManager;
}
