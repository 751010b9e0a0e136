// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, no longer served by Maven
// Central), with the members the app calls. Jobs run on the main thread's Handler: when a job's window
// opens its JobService is started with the job's tag; a recurring job is then scheduled again.
package com.firebase.jobdispatcher;

import android.content.Context;

/** The backend that runs the jobs; here it only gives the context the services are started in. */
public interface Driver
{
    Context getContext();
}
