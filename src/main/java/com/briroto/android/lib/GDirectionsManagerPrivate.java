package com.briroto.android.lib;

import com.briroto.android.api.GDirections;
import com.briroto.android.api.GDirectionsManager;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GNavigationStep;
import com.briroto.android.api.GRoutingConfigProvider;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;

public interface GDirectionsManagerPrivate extends GDirectionsManager, GEventSink
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void onAnnouncement(String text);
    public void onUpdateCurrentManeuverDisplay(double distance, GNavigationStep step, String text);
    public void onStepsUpdated(GArray<GNavigationStep> steps);
    public void onOffRouteDetected();
    public void refreshNavigation(GTicketPrivate ticket);
    public void setPaused(boolean pause);
    public boolean isPaused();
    public void emitSnappedLocation(GLocation loc);
    public void setEtaEnabled(boolean force);
    public void setActive(boolean active);
    public int getDirectionsProviderCount();
}
