package com.briroto.android.briroto.partners;

import android.os.Handler;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.G;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.rpc.MessageTrack;

/**
 * Singleton manager which handles switching between primary and consumer location providers
 */
public class ConsumerLocationManager
{
    /**
     * Milliseconds without a consumer update before the primary provider is restored: 10000 ms is
     * 10 s.
     */
    private static final int PROVIDER_SWITCH_TIMEOUT = 10000;

    private static ConsumerLocationManager _instance;

    private Handler _handler;
    private ConsumerLocationProvider _locationProvider;
    private Runnable _restoreProviderTask;
    private boolean _enabled;

    /**
     * A Handler created this way binds to the current thread's looper, so the first getInstance
     * call must run on a looper thread.
     */
    private ConsumerLocationManager()
    {
        _restoreProviderTask = new Runnable()
        {
            @Override
            public void run()
            {
                toggleConsumerLocationProvider(false);
            }
        };
        _enabled = false;
        _handler = new Handler();
    }

    public static ConsumerLocationManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new ConsumerLocationManager();
        }

        return _instance;
    }

    public void handleConsumerLocationUpdate(GPrimitive track)
    {
        // If no consumer provider is active then switch it on now
        if (!_enabled)
        {
            toggleConsumerLocationProvider(true);
        }

        // Schedule a runnable to restore the primary provider after a timeout in case
        // we don't get a new location from the consumer
        _handler.removeCallbacks(_restoreProviderTask);
        _handler.postDelayed(_restoreProviderTask, PROVIDER_SWITCH_TIMEOUT);

        // Pass the new location to the consumer provider
        GTrack decodedTrack = MessageTrack.decodeTrack(track.get(Helpers.staticString("track")));
        for (GLocation location : decodedTrack.getLocations())
        {
            if (_locationProvider != null)
            {
                _locationProvider.locationChanged(location);
            }
        }
    }

    public void toggleConsumerLocationProvider(boolean enabled)
    {
        // Calls with the current value do nothing, so a restore that fires while already off has
        // no effect.
        if (_enabled == enabled)
        {
            return;
        }

        _enabled = enabled;

        GBrirotoPrivate briroto = G.get().getBriroto();
        if (_enabled)
        {
            // Switch in consumer location provider
            if (_locationProvider == null)
            {
                // Created once and reused on later switches, so its last known location carries
                // over.
                _locationProvider = new ConsumerLocationProvider(briroto.getHandler());
            }

            briroto.getLocationManager().setLocationProvider(_locationProvider);
        }
        else
        {
            // Switch back to primary provider
            GContextHolder contextHolder = briroto.getContextHolder();
            // A new primary provider is created on each switch back.
            briroto.getLocationManager().setLocationProvider(HalFactory.createLocationProvider(contextHolder.getContext()));
        }
    }
}
