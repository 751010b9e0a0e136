// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, no longer served by Maven
// Central), with the members the app calls. Jobs run on the main thread's Handler: when a job's window
// opens its JobService is started with the job's tag; a recurring job is then scheduled again.
package com.firebase.jobdispatcher;

/** When a job may run: a window from windowStart to windowEnd seconds after scheduling. */
public class JobTrigger
{
    private final int _windowStart;
    private final int _windowEnd;

    JobTrigger(int windowStart, int windowEnd)
    {
        _windowStart = windowStart;
        _windowEnd = windowEnd;
    }

    public int getWindowStart()
    {
        return _windowStart;
    }

    public int getWindowEnd()
    {
        return _windowEnd;
    }
}
