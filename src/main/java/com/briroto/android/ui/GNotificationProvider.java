package com.briroto.android.ui;

import android.app.Service;

import com.briroto.android.api.GBriroto;

/**
 * A part that posts notifications from the app's notification service: it is told when the
 * service starts (with the service to post from and the running core) and when it stops.
 */
public interface GNotificationProvider
{
    void serviceStarted(Service service, GBriroto briroto);

    void serviceStopped();
}
