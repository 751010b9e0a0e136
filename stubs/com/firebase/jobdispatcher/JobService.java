// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, no longer served by Maven
// Central), with the members the app calls. Jobs run on the main thread's Handler: when a job's window
// opens its JobService is started with the job's tag; a recurring job is then scheduled again.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the services that do a job's work. The dispatcher starts the service with the job's tag;
 * onStartJob runs on the main thread and returns whether work is still going on (else the
 * service stops).
 */
public abstract class JobService extends Service
{
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String tag = (null != intent) ? intent.getStringExtra(EXTRA_TAG) : null;
        if ((null == tag) || !onStartJob(new JobParameters(tag)))
        {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
