/*
 * Wraps an activity recognition client so that any number of listeners share one client connection
 * and one broadcast receiver. The first registration connects the client and registers a receiver
 * for a package-scoped action, and removing the last listener disconnects and unregisters it. Each
 * listener gets its own PendingIntent, requested at once if already connected or later in
 * onConnected; onDisconnected clears them so they are requested again on the next connection.
 * Recognized activities arrive as broadcasts and are passed to every listener. When the device is
 * unsupported the members stay null and the public methods do nothing.
 */
package com.briroto.android.hal;

import android.app.PendingIntent;
import android.os.Bundle;

import com.briroto.android.hal.gms.common.GooglePlayServicesUtil;
import com.briroto.android.hal.gms.common.Permission;

import java.util.Map;

/**
 * Implementation of GActivityProvider for usage within the Android environment.
 */
class ActivityProvider implements GActivityProvider,
                                  com.briroto.android.hal.gms.common.GooglePlayServicesClient.ConnectionCallbacks,
                                  com.briroto.android.hal.gms.common.GooglePlayServicesClient.OnConnectionFailedListener
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Static methods
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Static helper method used to detect whether device supports the Activity Recognition API.
     * @param   context Native context used to run all operations on.
     * @return  Whether device has the Activity Recognition API support.
     */
    public static boolean isSupported(android.content.Context context)
    {
        // Defaults to false so that any exception thrown by the checks below reports the feature
        // as unsupported.
        boolean supported = false;

        // The checks short-circuit in order, so each later check runs only when every earlier one
        // passed.
        try
        {
            // Get availability code from the Google Play Services.
            supported = (GooglePlayServicesUtil.isSupported(context) &&
                         GooglePlayServicesUtil.isVersionSupported(context, 4000000) &&
                         GooglePlayServicesUtil.isActivityRecognitionSupported(context) &&
                         ContextHolder.checkPermission(context, Permission.ACTIVITY_RECOGNITION));
        }
        catch (Throwable ignored)
        {
            // If an exception is thrown and we can't determine support.
        }

        return supported;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public ActivityProvider(android.content.Context context)
    {
        // Keep reference to the context.
        _context = context;

        // Determine support locally
        _supported = ActivityProvider.isSupported(context);

        // If provider is supported create base members and ActivityRecognitionClient.
        if (_supported)
        {
            // Order matters here: createIntent reads _action, so createAction must run first.
            _connected = false;
            _client = GooglePlayServicesUtil.createActivityRecognitionClient(context, this, this);
            _listeners = new GHashtable<GActivityListener, ListenerInfo>();
            _action = createAction();
            _intent = createIntent();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // GActivityProvider implementation
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isSupported()
    {
        return _supported;
    }

    public void registerUpdates(GActivityListener subscriber, long interval)
    {
        // The _supported test short-circuits, so the null _listeners of an unsupported provider is
        // never touched; a subscriber already present is ignored and keeps its first interval.
        if (_supported && !_listeners.contains(subscriber))
        {
            ListenerInfo info = new ListenerInfo();
            info._interval = interval;
            _listeners.put(subscriber, info);
            // Only the first listener connects the client and registers the receiver; later
            // listeners reuse both.
            if (1 == _listeners.size())
            {
                _client.connect();
                _receiver = new IntentsReceiver();
                _context.registerReceiver(_receiver, new android.content.IntentFilter(_action));
            }

            // While not yet connected the listener's intent stays null, and onConnected requests
            // its updates once the connection arrives.
            if (_connected)
            {
                info._intent = registerCore(interval);
            }
        }
    }

    public void removeUpdates(GActivityListener subscriber)
    {
        if (_supported)
        {
            ListenerInfo listener = _listeners.get(subscriber);
            if (null != listener)
            {
                _listeners.remove(subscriber);
                // When disconnected, onDisconnected has already cleared every intent, so there is
                // nothing to remove from the client.
                if (_connected)
                {
                    if (null != listener._intent)
                    {
                        _client.removeActivityUpdates(listener._intent);
                    }
                }
                // Removing the last listener releases the connection and the receiver, which the
                // next registerUpdates creates again.
                if (0 == _listeners.size())
                {
                    _client.disconnect();
                    _connected = false;
                    _context.unregisterReceiver(_receiver);
                    _receiver = null;
                }
            }
        }
    }

    /**
     * Unlisted types fall through to 0; for example type 3 maps to 4 while type 4 maps to 0.
     */
    private int convertType(int type)
    {
        // Map the detected activity type to the provider's activity code.
        switch (type)
        {
            case 0: return 1;
            case 1: return 2;
            case 2: return 3;
            case 3: return 4;
            case 5: return 5;
        }
        return 0;
    }

    private PendingIntent registerCore(long interval)
    {
        // Incrementing the request code gives each listener a distinct PendingIntent, because the
        // platform returns the same PendingIntent for an equal intent with an equal request code.
        PendingIntent intent = PendingIntent.getBroadcast(_context, _requestCode++, _intent, 0);
        _client.requestActivityUpdates(interval, intent);
        return intent;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Utility methods.
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private String createAction()
    {
        // Adding the package name and this instance's hash code keeps the action specific to one
        // provider object, so separate instances do not receive each other's broadcasts.
        return ACTIVITY_INTENT + "_" + _context.getPackageName() + "_" + hashCode();
    }

    private android.content.Intent createIntent()
    {
        android.content.Intent intent = new android.content.Intent(_action);
        // Setting the package limits delivery of the broadcast to this app.
        intent.setPackage(_context.getPackageName());
        return intent;
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Only listeners without an intent are registered, meaning those added while disconnected
        // or cleared by a disconnect.
        _connected = true;
        // service has connected so register
        for (Map.Entry<GActivityListener, ListenerInfo> entry : _listeners.entrySet())
        {
            ListenerInfo listener = entry.getValue();
            if (null == listener._intent)
            {
                listener._intent = registerCore(listener._interval);
            }
        }
    }

    @Override
    public void onDisconnected()
    {
        _connected = false;
        // service has disconnected so remove pending registrations
        for (Map.Entry<GActivityListener, ListenerInfo> entry : _listeners.entrySet())
        {
            // Clearing the intents marks every listener as pending so onConnected requests its
            // updates again.
            entry.getValue()._intent = null;
        }
    }

    @Override
    public void onNetworkLost()
    {
        // service has disconnected so remove pending registrations
        onDisconnected();
    }

    /**
     * A failed connection leaves _connected false, so listeners keep null intents until a
     * connection succeeds.
     */
    @Override
    public void onConnectionFailed(com.briroto.android.hal.gms.common.ConnectionResult connectionResult)
    {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Internal classes
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private class ListenerInfo
    {
        /**
         * Interval requested by the listener, kept so updates can be requested again after
         * reconnecting.
         */
        public long _interval = 0;
        /**
         * PendingIntent used for this listener's updates; null while the request has not yet been
         * made.
         */
        public PendingIntent _intent = null;
    }

    private class IntentsReceiver extends android.content.BroadcastReceiver
    {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent)
        {
            try
            {
                // Intents without a recognition result are ignored, and every exception is
                // swallowed so the receiver never throws.
                if (com.briroto.android.hal.gms.location.ActivityRecognitionResult.hasResult(intent))
                {
                    com.briroto.android.hal.gms.location.ActivityRecognitionResult result = com.briroto.android.hal.gms.location.ActivityRecognitionResult.extractResult(intent);
                    com.briroto.android.hal.gms.location.DetectedActivity activity = result.getMostProbableActivity();
                    if (null != activity)
                    {
                        int type = convertType(activity.getType());
                        int confidence = activity.getConfidence();
                        for (Map.Entry<GActivityListener, ListenerInfo> entry : _listeners.entrySet())
                        {
                            // Each listener receives every update, whatever interval it asked for,
                            // since all PendingIntents deliver to this one receiver.
                            entry.getKey().activityRecognized(type, confidence);
                        }
                    }
                }
            }
            catch (Throwable ignored)
            {
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Data members
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private static final String ACTIVITY_INTENT = "com.briroto.android.hal.activity.CHANGED";

    private android.content.Context _context;
    private boolean _supported;
    private boolean _connected;
    private com.briroto.android.hal.gms.location.ActivityRecognitionClient _client;
    private IntentsReceiver _receiver;
    private GHashtable<GActivityListener, ListenerInfo> _listeners;
    private String _action;
    private android.content.Intent _intent;
    private int _requestCode = 0;
}
