// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, no longer served by Maven
// Central), with the members the app calls. Jobs run on the main thread's Handler: when a job's window
// opens its JobService is started with the job's tag; a recurring job is then scheduled again.
package com.firebase.jobdispatcher;

/** How long a job lives: until the next boot or for ever (kept only in memory here). */
public final class Lifetime
{
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime()
    {
    }
}
