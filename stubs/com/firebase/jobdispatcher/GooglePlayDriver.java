// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, no longer served by Maven
// Central), with the members the app calls. Jobs run on the main thread's Handler: when a job's window
// opens its JobService is started with the job's tag; a recurring job is then scheduled again.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver implements Driver
{
    private final Context _context;

    public GooglePlayDriver(Context context)
    {
        _context = context.getApplicationContext();
    }

    @Override
    public Context getContext()
    {
        return _context;
    }
}
