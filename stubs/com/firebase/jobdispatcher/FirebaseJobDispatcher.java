// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, no longer served by Maven
// Central), with the members the app calls. Jobs run on the main thread's Handler: when a job's window
// opens its JobService is started with the job's tag; a recurring job is then scheduled again.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Schedules and cancels jobs by tag. */
public class FirebaseJobDispatcher
{
    // Scheduled jobs by tag, shared by all dispatchers like the real backend's table.
    private static final Map<String, Runnable> _scheduled = new HashMap<>();
    private static final Handler _handler = new Handler(Looper.getMainLooper());

    private final Driver _driver;

    public FirebaseJobDispatcher(Driver driver)
    {
        _driver = driver;
    }

    public Job.Builder newJobBuilder()
    {
        return new Job.Builder();
    }

    /** Schedules the job; an existing job with the same tag stays unless the job replaces it. */
    public void mustSchedule(final Job job)
    {
        synchronized (_scheduled)
        {
            if (_scheduled.containsKey(job.getTag()))
            {
                if (!job.shouldReplaceCurrent())
                {
                    return;
                }
                cancel(job.getTag());
            }
            post(job);
        }
    }

    private void post(final Job job)
    {
        final Context context = _driver.getContext();
        Runnable run = new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (_scheduled)
                {
                    if (_scheduled.get(job.getTag()) != this)
                    {
                        return;
                    }
                    _scheduled.remove(job.getTag());
                    if (job.isRecurring())
                    {
                        post(job);
                    }
                }
                Intent intent = new Intent(context, job.getService());
                intent.putExtra(JobService.EXTRA_TAG, job.getTag());
                context.startService(intent);
            }
        };
        _scheduled.put(job.getTag(), run);
        _handler.postDelayed(run, job.getTrigger().getWindowStart() * 1000L);
    }

    public int cancel(String tag)
    {
        synchronized (_scheduled)
        {
            Runnable run = _scheduled.remove(tag);
            if (null != run)
            {
                _handler.removeCallbacks(run);
            }
        }
        return 0;
    }

    public int cancelAll()
    {
        synchronized (_scheduled)
        {
            for (Runnable run : _scheduled.values())
            {
                _handler.removeCallbacks(run);
            }
            _scheduled.clear();
        }
        return 0;
    }
}
