package com.briroto.android.lib;

import com.briroto.android.api.GApplication;
import com.briroto.android.api.GApplicationsManager;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;

public interface GApplicationsManagerPrivate extends GApplicationsManager, GEventSink
{
    public GPerson createApplicationPerson(GInvitePrivate invite);
    public GArray<GApplication> getApplications();
    public boolean canInstall(GApplication app);
    public boolean install(GApplication app);
    public boolean isInstalled(GApplication app);
    public boolean send(GTicket ticket, GInvite invite);
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
