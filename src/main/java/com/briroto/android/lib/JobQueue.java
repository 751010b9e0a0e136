package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GMutex;
import com.briroto.android.hal.GSemaphore;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * FIFO of jobs served by worker threads, plus retry timers posted on the handler. _jobsSync guards
 * _pendingJobs and _runningJobs. The semaphore gets one permit per added job and one per thread on
 * stop.
 */
class JobQueue implements GJobQueue
{
    /** Job queue status */
    private boolean _active;

    /** Set to true when the threads should exit */
    private boolean _exitThreads;
    
    /** Semaphore to signal the FIFO is ready */
    private GSemaphore _semaphore;
    
    /** Vector of thread objects **/
    private GVector<Thread> _threads;
    
    /** Handler to use to run jobs */
    private GHandler _handler;
    
    /** Mutex guarding the job and retry lists */
    private GMutex _jobsSync;
    
    /** FIFO of jobs yet to be started */
    private GVector<GJob> _pendingJobs;
    
    /** Jobs currently being executed */
    private GVector<GJob> _runningJobs;
    
    /** Retry Timers waiting to be started */
    private GVector<GRetryTimer> _retryQueue;
    
    /**
     * Constructs a JobQueue object.
     * 
     * @param handler handler object to use to run jobs.
     */
    public JobQueue(GHandler handler)
    {
        _exitThreads = false;
        _semaphore = HalFactory.createSemaphore();
        _threads = new GVector<Thread>();
        _handler = handler;
        _jobsSync = HalFactory.createMutex();
        _pendingJobs = new GVector<GJob>();
        _runningJobs = new GVector<GJob>();
        
        // Active unless the background mode is 1
        _active = (1 != Concurrent.getBackgroundMode());
        
        // Retry timers stay in this list from retryDelayed until they fire, are flushed by
        // retryAll or setActive(true), or are dropped by stop.
        _retryQueue = new GVector<GRetryTimer>();
    }

    /**
     * Starts queue
     * 
     * @param numThreads number of threads to run 
     * @return true on success.
     */
    public boolean start(int numThreads)
    {
        Runnable jobRunnable;
        Thread   jobThread;
        boolean  result = false;
        
        // Only start threads if we're not running already
        if (_threads.isEmpty())
        {
            // Cleared so that a queue stopped earlier can be started again. JobThread loops only
            // while isExiting() is false, so new threads would otherwise exit at once.
            _exitThreads = false;
            for (int i=0; i<numThreads; i++)
            {
                // Every thread gets its own runnable, but all of them share this queue and the
                // same handler.
                jobRunnable = new JobThread(Helpers.wrapThis(this), _handler);
                
                jobThread = HalFactory.createThread(jobRunnable);
                jobThread.start();
                
                // A non-empty _threads is what both isRunning and the start guard test.
                _threads.addElement(jobThread);
            }
            
            // Reports success even when numThreads is zero or less. No threads are recorded then,
            // so a later start call can still create them.
            result = true;
        }
        
        return result;
    }

    /**
     * Stops jobs and queue
     * 
     * @param wait when true, wait for all threads to exit.
     */
    public void stop(boolean wait)
    {
        // Set before anything is cleared, so a thread that wakes in pop returns null instead of
        // taking a job.
        _exitThreads = true;
        
        try 
        {
            // abort and remove any pending jobs -- ie, have not started
            _jobsSync.block();
            Enumeration<GJob> iter = _pendingJobs.elements();
            while (iter.hasMoreElements()) 
            {
                GJob job = iter.nextElement();
                // Pending jobs have never reached a worker, so abort() here is the only abort they
                // see.
                job.abort();
            }
            _pendingJobs.removeAllElements();
            
            // abort and remove any running jobs -- ie, are started
            Enumeration<GJob> iter2 = _runningJobs.elements();
            while (iter2.hasMoreElements()) 
            {
                GJob job = iter2.nextElement();
                job.abort();
            }
            // A worker still inside onProcess calls removeJob afterwards; by then its job is no
            // longer in this list.
            _runningJobs.removeAllElements();
            
            // abort the jobs of all retry timers and remove the timers
            Enumeration<GRetryTimer> iter3 = _retryQueue.elements();
            while (iter3.hasMoreElements()) 
            {
                GRetryTimer retryTimer = iter3.nextElement();
                // Timers are not cancelled on the handler. One that fires later is ignored by
                // handleRetry while the queue is exiting.
                retryTimer.getJob().onAbort();
            }
            _retryQueue.removeAllElements();
        }
        catch (Exception exception)
        {
            Debug.ex(exception, true);
        }
        finally
        {
            _jobsSync.unblock();
        }
        
        int size = _threads.size();
        if (0 != size)
        {
            // Notify all threads so they can exit, and join for completion
            _semaphore.notify(size);
            
            if (wait)
            {
                Thread thread;
                Enumeration<Thread> iter = _threads.elements();
                while (iter.hasMoreElements())
                {
                    try
                    {
                        thread = iter.nextElement();
                        thread.join();
                    }
                    catch (Exception e)
                    {
                        Debug.ex(e, true);
                    }
                }
            }
            // With wait false the threads may still be running. Clearing the list still makes
            // isRunning false and lets start create new threads.
            _threads.removeAllElements();
        }
    }
    
    /**
     * Pauses or resumes the retry timers. Only has an effect
     * when the background mode is 1.
     *
     * @param active true if should be running jobs, false otherwise.
     */
    public void setActive(boolean active)
    {
        // In any other mode _active keeps its constructor value, true, and this call changes
        // nothing.
        if( 1 == Concurrent.getBackgroundMode() )
        {
            // only act when the new state differs from the old state
            boolean changed = (active != _active);
            if( changed )
            {
                _active = active;
                if( _active )
                {
                    // resume: queue the jobs of all retry timers right away
                    Enumeration<GRetryTimer> iter = _retryQueue.elements();
                    while (iter.hasMoreElements())
                    {
                        GRetryTimer retryTimer = iter.nextElement();
                        
                        GJob job = retryTimer.getJob();
                        if( !job.isAborted() )
                        {
                            // Resumed jobs are queued at once, ignoring their remaining delay, and
                            // onRetry is not called, unlike in retryJob.
                            addJob(job);
                        }
                        else
                        {
                            // An aborted job will never be queued again, so its onAbort runs here.
                            job.onAbort();
                        }
                    }
                    // Every timer is consumed on resume. Timers that were posted were cancelled on
                    // pause, so none can fire and queue its job a second time.
                    _retryQueue.removeAllElements();
                }
                else
                {
                    // pause: cancel any retry timers posted on the handler
                    Enumeration<GRetryTimer> iter = _retryQueue.elements();
                    while (iter.hasMoreElements())
                    {
                        GRetryTimer retryTimer = iter.nextElement();
                        // Timers stay in _retryQueue while paused so that resuming can queue their
                        // jobs.
                        _handler.cancel(retryTimer);
                    }
                }
            }
        }
    }
    
    /**
     * @return true if this queue has one or more runner threads
     */
    public boolean isRunning()
    {
        return (_threads.size() > 0);
    }
    
    /**
     * @return true if this queue has been stopped/asked to exit all running threads.
     */
    public boolean isExiting()
    {
        return _exitThreads;
    }
    
    /**
     * @return handler use to run jobs.
     */
    public GHandler getHandler()
    {
        return _handler;
    }
    
    /**
     * @param job job to add to the pending FIFO.
     */
    public void addJob(GJob job)
    {
        try 
        {
            _jobsSync.block();
            _pendingJobs.addElement(job);
            _jobsSync.unblock();
            // One permit for each added job. It is given after unlocking, so a woken thread can
            // take _jobsSync in pop.
            _semaphore.notify(1);
        }
        catch (Exception exception)
        {
            Debug.ex(exception, true);
        }
    }
    
    /**
     * @param job job to add.
     * @param vipSpace when true, the job is added from the handler.
     */
    public void addJob(GJob job, boolean vipSpace)
    {
        // With vipSpace the job reaches the FIFO later, on the handler's thread, not before this
        // call returns.
        if(vipSpace)
        {
            // add the job from the handler
            _handler.post(new AddJobHelper(Helpers.wrapThis(this), job));
        }
        else
        {
            addJob(job);
        }
    }
    
    /**
     * @param job job to remove from the running list.
     * @return always false.
     */
    public boolean removeJob(GJob job)
    {
        boolean result = false;
        
        try 
        {
            _jobsSync.block();
            _runningJobs.removeElement(job);
            _jobsSync.unblock();
        }
        catch (Exception exception)
        {
            Debug.ex(exception, true);
        }    
        return result;
    }
    
    /**
     * Waits for a job and moves it from the pending FIFO to the running list.
     * 
     * @return the next job, or null if exiting or none is pending.
     */
    public GJob pop()
    {
        GJob job = null;

        // Blocks until a permit comes from addJob or from stop.
        _semaphore.acquire();
        
        // stop may have been called while waiting
        if (isExiting())
        {
            // Returns before locking, because stop has already cleared the lists.
            return null;
        }
        
        try 
        {
            _jobsSync.block();

            int size = _pendingJobs.size();
            // The FIFO can be empty here, for example when stop cleared it. The null result makes
            // JobThread loop again.
            if( 0!=size )
            {
                job = _pendingJobs.elementAt(0);
                _pendingJobs.removeElementAt(0);
                // The move happens under one lock, so stop finds each job in exactly one of the
                // two lists.
                _runningJobs.addElement(job);
                // Called while _jobsSync is still held.
                job.onSchedule(Helpers.wrapThis(this), _handler);
            }
        }
        catch (Exception exception)
        {
            Debug.ex(exception, true);
        }
        finally
        {
            _jobsSync.unblock();
        }
        
        return job;
    }
    
    
    
    
    /**
     * Queues a retry timer for the job; it is posted on the
     * handler only while the queue is active.
     */
    public void retryDelayed(GJob job, long delay)
    {
        GRetryTimer retryTimer = new RetryTimer(Helpers.wrapThis(this), job);
        // The timer is listed even while inactive, but it is only posted when active. Otherwise
        // its job waits for setActive(true).
        _retryQueue.addElement(retryTimer);
        if( _active )
        {
            _handler.postDelayed(retryTimer, delay);
        }
    }
    
    /**
     * Called when a retry timer fires; removes it and retries its job.
     */
    public void handleRetry(GCommon retry)
    {
        // When this check fails the timer stays listed and its job is not queued. stop, setActive
        // or retryAll deal with it later.
        if(isRunning() && !isExiting() && _active)
        {
            GRetryTimer retryTimer = (GRetryTimer)retry;
            try 
            {
                _jobsSync.block();
                _retryQueue.removeElement(retryTimer);
                _jobsSync.unblock();
            }
            catch (Exception exception)
            {
                Debug.ex(exception, true);
            }    
            
            GJob job = retryTimer.getJob();
            // Called after unlocking, because retryJob reaches addJob, which takes _jobsSync
            // again.
            retryJob(job);
        }
    }
    
    /**
     * @return number of queued retries.
     */
    public int getRetryQueueLength()
    {
        return _retryQueue.size();
    }
    
    /**
     * Force call of any postponed retries
     * @param aggressive when true, jobs are reset before being retried.
     */
    public void retryAll(boolean aggressive)
    {
        // Runs regardless of _active, so jobs are queued even while paused.
        Enumeration<GRetryTimer> iter = _retryQueue.elements();
        while (iter.hasMoreElements())
        {
            GRetryTimer retryTimer = iter.nextElement();
            
            // cancel on handler
            _handler.cancel(retryTimer);
            
            // reset and schedule immediately
            GJob job = retryTimer.getJob();
            if( aggressive )
            {
                // Reset happens before retryJob, so onRetry sees the reset job.
                job.reset();
            }
            retryJob(job);
        }
        _retryQueue.removeAllElements();
    }

    /**
     * retry if able, otherwise release
     * @param job job to retry.
     */
    private void retryJob(GJob job)
    {
        // Every path ends in exactly one of two outcomes: the job is queued, or its onAbort runs.
        if( !job.isAborted() )
        {
            job.onRetry();
            // onRetry may have aborted the job
            if( !job.isAborted() )
            {
                addJob(job);
                return;
            }
        }
        job.onAbort();
    }
    
    
    /**
     * Helper class for adding a job from the handler
     */
    private class AddJobHelper implements Runnable
    {
        /** Queue to forward event to */
        private GJobQueue _jobQueue;
        
        /** Job to add */
        private GJob _job;

        /**
         * Constructs an AddJobHelper job.
         * 
         * @param jobQueue queue to add the job to.
         * @param job job to add.
         */
        public AddJobHelper(GJobQueue jobQueue, GJob job)
        {
            // Holds the queue and job until the handler runs this helper, which then takes the
            // addJob(job) path.
            _jobQueue = jobQueue;
            _job = job;
        }
        
        /**
         * Add the job.
         */
        public void run()
        {
            _jobQueue.addJob(_job);
        }
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////////////////////
    
    
    /**
     * Timer that hands its job back to the queue when it fires.
     */
    private class RetryTimer extends GRetryTimer
    {
        private GJobQueue _jobQueue;
        private GJob _job;

        /**
         * Constructs RetryTimer object.
         * 
         * @param jobQueue queue to notify.
         * @param job job to re-schedule.
         */
        public RetryTimer(GJobQueue jobQueue, GJob job)
        {
            super();
            _jobQueue = jobQueue;
            _job = job;
        }
        
        /**
         * @return job to re-schedule.
         */
        @Override
        public GJob getJob()
        {
            return _job;
        }
        
        /**
         * Handler callback. Notifies the queue that the timer fired.
         */
        @Override
        public void run()
        {
            // Passes itself so handleRetry can remove this timer from _retryQueue.
            _jobQueue.handleRetry(Helpers.wrapThis(this));
        }
    }
            
    /**
     * Base class for retry timers.
     */
    private class GRetryTimer implements Runnable, GCommon
    {
        /**
         * @return job to re-schedule.
         */
        public GJob getJob()
        {
            // Only RetryTimer supplies a job; the base returns null.
            return null;
        }
        
        /**
         * User handler callback.
         */
        @Override
        public void run()
        {
            
        }
    }
}
