package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;

public interface GLocationManagerPrivate extends GLocationManager, GEventSink, GLocationListener, GProximityListener
{
    public boolean areProfilesEnabled();
    public GLocationProfile getCurrentProfile();
    public GLocationProvider getLocationProvider();
    public GLocationProfile getProfile(int profile);
    public GProximityProvider getProximityProvider();
    public void handleGeofence(String identifier, int type);
    public boolean isFilteringEnabled();
    public void locationAccuracyAuthChanged();
    public void restartProvider();
    public void setActive(boolean active);
    public void setProximityProvider(GProximityProvider provider);
    public boolean shouldStartLocationManager(int profileMode, boolean sharing);
    public void start(GBrirotoPrivate briroto);
    public void startMonitoring(GRegion region);
    public void startStopLocation(boolean sharing);
    public void stop();
    public void stopMonitoring(GRegion region);
    public boolean updateProfile(GLocationProfile profile);
}
