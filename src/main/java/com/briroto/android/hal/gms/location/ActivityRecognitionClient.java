package com.briroto.android.hal.gms.location;

import android.app.PendingIntent;

/**
 * Activity recognition client; gms6.location.ActivityRecognitionClient reaches Play services.
 */
public abstract class ActivityRecognitionClient
{
    public abstract void connect();

    public abstract void disconnect();

    public abstract void requestActivityUpdates(long interval, PendingIntent intent);

    public abstract void removeActivityUpdates(PendingIntent intent);
}
