// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, no longer served by Maven
// Central), with the members the app calls. Jobs run on the main thread's Handler: when a job's window
// opens its JobService is started with the job's tag; a recurring job is then scheduled again.
package com.firebase.jobdispatcher;

public final class Trigger
{
    public static final JobTrigger NOW = new JobTrigger(0, 0);

    private Trigger()
    {
    }

    /** A window opening windowStart seconds from now and closing at windowEnd seconds. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd)
    {
        if ((windowStart < 0) || (windowEnd < windowStart))
        {
            throw new IllegalArgumentException("bad execution window");
        }
        return new JobTrigger(windowStart, windowEnd);
    }
}
