// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, no longer served by Maven
// Central), with the members the app calls. Jobs run on the main thread's Handler: when a job's window
// opens its JobService is started with the job's tag; a recurring job is then scheduled again.
package com.firebase.jobdispatcher;

/** What a running job is told: its tag. */
public class JobParameters
{
    private final String _tag;

    public JobParameters(String tag)
    {
        _tag = tag;
    }

    public String getTag()
    {
        return _tag;
    }
}
