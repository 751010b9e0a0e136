package com.briroto.platform.common;

/**
 * The first generation's job queue, written from its callers (the class itself is not in the
 * code): only the members that the built files call, the job base that HttpJob extends.
 */
public class JobQueue
{
    public static class Job
    {
        /**
         * Set by Abort; a running job checks it between its steps and stops early.
         */
        public volatile boolean m_fAbort = false;

        public void Abort()
        {
            m_fAbort = true;
        }
    }
}
