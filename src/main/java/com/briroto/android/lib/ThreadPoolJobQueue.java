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
 * Basic thread pool implementation.
 */
public class ThreadPoolJobQueue implements GJobQueue
{
	/**
	 * Constructs a thread pool with no active jobs or threads.
	 */
	public ThreadPoolJobQueue(GHandler handler)
	{
		// Initialize running state
		m_exiting = false;

		// Create a handler for executing/scheduling tasks
		m_handler = handler;
		// In background mode 1 the queue starts inactive and waits for setActive. In any other
		// mode it is active from the start, and setActive does nothing.
		m_active = (1 != Concurrent.getBackgroundMode());

		// Create our job scheduling semaphore
		m_jobSemaphore = HalFactory.createSemaphore();

		// Create a list of job threads
		m_threads = new GVector<Thread>();

		// Create a mutex used to guard our pending/retry job lists
		m_mutex = HalFactory.createMutex();

		// Create a vector to hold all the pending/executing jobs
		m_pendingJobs = new GVector<GJob>();
		// A worker moves a job from pending to scheduled when it pops it. removeJob only takes
		// jobs off the scheduled list.
		m_scheduledJobs = new GVector<GJob>();
		m_retryQueue = new GVector<RetryRunnable>();
	}

	/**
	 * Start any necessary number of worker threads.
	 *
	 * @return  True if threads were spawned successfully, false otherwise
	 */
	@Override
	public boolean start(int threadCount)
	{
		// Ensure we don't start again
		if (!m_threads.isEmpty()) {
			// A running pool is never restarted or resized here; stop must empty the thread list
			// first.
			return false;
		}

		// Start (or exit) the worker thread(s)
		m_exiting = false;

		// A thread count of zero or less starts no workers but still returns true, and isRunning
		// then stays false.
		for (int i = 0; i < threadCount; ++i) {
			Runnable runnable = new JobQueueWorker(Helpers.wrapThis(this), m_handler);
			Thread thread = HalFactory.createThread(runnable);
			thread.start();
			m_threads.addElement(thread);
		}

		return true;
	}

	/**
	 * Stop all runnable worker threads.
	 *
	 * @param waitForCompletion  Whether or not this method should block
	 *  until all threads have been terminated
	 */
	@Override
	public void stop(boolean waitForCompletion)
	{
		Enumeration<Thread> e;
		Enumeration<GJob> e2;
		Enumeration<RetryRunnable> e3;

		// Abort all pending, scheduled and retrying jobs so that
		// no jobs are left in unterminated state.
		m_exiting = true;

		// Jobs are aborted while the mutex is held, so no worker can pop one during shutdown.
		// Pending and scheduled jobs get abort(); retries only get onAbort().
		try {
			GJob job;
			m_mutex.block();
			e2 = m_pendingJobs.elements();
			while (e2.hasMoreElements()) {
				job = e2.nextElement();
				try {
					job.abort();
				} catch (Exception ex) {
					Debug.ex(ex, true);
				}
			}
			m_pendingJobs.removeAllElements();
			e2 = m_scheduledJobs.elements();
			while (e2.hasMoreElements()) {
				job = e2.nextElement();
				try {
					job.abort();
				} catch (Exception ex) {
					Debug.ex(ex, true);
				}
			}
			m_scheduledJobs.removeAllElements();
			e3 = m_retryQueue.elements();
			while (e3.hasMoreElements()) {
				job = e3.nextElement().job;
				try {
					job.onAbort();
				} catch (Exception ex) {
					Debug.ex(ex, true);
				}
			}
			m_retryQueue.removeAllElements();
			m_mutex.unblock();
		} catch (Exception ex) {
			Debug.ex(ex, true);
		}

		// Make sure we're not leaving any dangling threads behind.
		int count = m_threads.size();
		// m_exiting is already true, so each worker woken by one of these permits sees it in pop
		// and returns null.
		if (0 != count) {
			// Signal threads still waiting in the current pool
			m_jobSemaphore.notify(count);

			// Wait for the worker threads to exit
			if (waitForCompletion) {
				// A failed join is logged, and the remaining threads are still joined.
				e = m_threads.elements();
				while (e.hasMoreElements()) {
					try {
						e.nextElement().join();
					} catch (Exception ex) {
						Debug.ex(ex, true);
					}
				}
			}

			// Remove all threads.
			m_threads.removeAllElements();
		}
	}

	/**
	 * Return the running state of the job queue.
	 *
	 * @return  True if the job queue is currently running, false otherwise.
	 */
	@Override
	public boolean isRunning()
	{
		return m_threads.size() > 0;
	}

	/**
	 * Schedule a job for execution.
	 *
	 * @param job  Job to be queued for execution
	 */
	@Override
	public void addJob(GJob job)
	{
		// Place this job in the pending queue and signal
		// a waiting thread that it's ready to be launched.
		try {
			m_mutex.block();
			m_pendingJobs.addElement(job);
			m_mutex.unblock();
			// Each added job releases one permit, so one waiting worker wakes per job.
			m_jobSemaphore.notify(1);
		} catch (Exception e) {
			Debug.ex(e, true);
		}
	}

	@Override
	public void addJob(GJob job, boolean forceAsync)
	{
		// With forceAsync the job is posted to the handler together with this queue instead of
		// being added to the pending list on this thread.
		if (forceAsync) {
			GJobQueue queue = Helpers.wrapThis(this);
			TaskRunnable runnable = new TaskRunnable(2);
			runnable._target = queue;
			runnable._parameters = job;
			m_handler.post(runnable);
		} else {
			addJob(job);
		}
	}

	/**
	 * Removes a job from the list of scheduled jobs.
	 *
	 * @param job  Job to be removed from the queue
	 *
	 * @return  Always false
	 */
	@Override
	public boolean removeJob(GJob job)
	{
		// Only the scheduled list is searched, so a job that is still pending stays queued. The
		// result is always false.
		try {
			m_mutex.block();
			m_scheduledJobs.removeElement(job);
			m_mutex.unblock();
		} catch (Exception e) {
			Debug.ex(e, true);
		}
		return false;
	}

	/**
	 * Get a handle to the parent handler for this job queue.
	 *
	 * @return the underlying GHandler
	 */
	@Override
	public GHandler getHandler()
	{
		return m_handler;
	}

	/** {@inheritDoc} */
	@Override
	public void retryDelayed(GJob job, long delay)
	{
		// The retry is recorded even while inactive, so setActive(true) or retryAll can still run
		// it. Only an active queue arms the delay.
		RetryRunnable runnable = new RetryRunnable();
		runnable.queue = Helpers.wrapThis(this);
		runnable.job = job;
		m_retryQueue.addElement(runnable);
		if (m_active) {
			m_handler.postDelayed(runnable, delay);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setActive(boolean active)
	{
		// Switching activity only applies in background mode 1. In other modes the queue keeps its
		// constructed state.
		if (1 != Concurrent.getBackgroundMode()) {
			return;
		}

		// if new state is the same as previous, just return
		if (active == m_active) {
			return;
		}
		m_active = active;

		// when becoming active, queue all pending retries right away
		if (m_active) {
			// On activation, retries are queued immediately instead of waiting out their delays.
			// Aborted jobs get onAbort instead.
			Enumeration<RetryRunnable> e = m_retryQueue.elements();
			while (e.hasMoreElements()) {
				GJob job = e.nextElement().job;
				if (!job.isAborted()) {
					addJob(job);
				} else {
					job.onAbort();
				}
			}
			m_retryQueue.removeAllElements();
		} else {
			// On deactivation the timers are cancelled, but the runnables stay in the retry queue
			// for later.
			Enumeration<RetryRunnable> e = m_retryQueue.elements();
			while (e.hasMoreElements()) {
				RetryRunnable runnable = e.nextElement();
				m_handler.cancel(runnable);
			}
		}
	}

	@Override
	public GJob pop()
	{
		// Wait for a job to be pending & available.
		m_jobSemaphore.acquire();

		// Check to see if we exited (e.g. from a shutdown call).
		if (isExiting()) {
			return null;
		}

		// Grab the scheduled handler.
		GJob job = null;
		try {
			// Grab the queue mutex and pop a pending job from the list.
			m_mutex.block();
			// If no job is pending, null is returned even though the queue is not exiting.
			if (m_pendingJobs.size() != 0) {
				job = m_pendingJobs.elementAt(0);
				m_pendingJobs.removeElementAt(0);
				m_scheduledJobs.addElement(job);
				// The job is moved to scheduled and given its queue and handler before the mutex
				// is released.
				try {
					job.onSchedule(Helpers.wrapThis(this), m_handler);
				} catch (Exception e) {
					Debug.ex(e, true);
				}
			}
			m_mutex.unblock();
		} catch (Exception e) {
			Debug.ex(e, true);
		}

		// Return the job if we grabbed one
		return (null == job) ? null : job;

	}

	@Override
	public boolean isExiting()
	{
		return m_exiting;
	}

	@Override
	public int getRetryQueueLength()
	{
		return m_retryQueue.size();
	}

	@Override
	public void retryAll(boolean resetJobs)
    {
        // the retry queue is only flushed here while inactive
        if (m_active) {
            return;
        }

        Enumeration<RetryRunnable> e = m_retryQueue.elements();
        while (e.hasMoreElements()) {
            RetryRunnable runnable = e.nextElement();
            // remove from queue
            m_handler.cancel(runnable);
            // execute job
            GJob job = runnable.job;
            // Resetting happens before retryJob, so the job is retried from its reset state.
            if (resetJobs) {
                job.reset();
            }
            // Going through retryJob means aborted jobs receive onAbort rather than being queued
            // again.
            retryJob(job);
        }
        // remove all retries from queue
        m_retryQueue.removeAllElements();
    }

	@Override
	public void handleRetry(GCommon context)
	{
		// Retries that fire before start or after shutdown are dropped.
		if (!isRunning() || isExiting()) {
			return;
		}

		RetryRunnable runnable = (RetryRunnable) context;
		// While inactive, the runnable stays in the retry queue for setActive or retryAll.
		if (m_active) {
			try {
				m_mutex.block();
				m_retryQueue.removeElement(runnable);
				m_mutex.unblock();
			} catch (Exception e) {
				Debug.ex(e, true);
			}
			retryJob(runnable.job);
		}
	}

	public final void retryJob(GJob job)
    {
		// onRetry may abort the job, so isAborted is checked again before queueing. Any job that
		// ends up aborted gets exactly one onAbort call here.
		if (!job.isAborted()) {
            job.onRetry();
            if (!job.isAborted()) {
                addJob(job);
                return;
            }
        }
        job.onAbort();
    }

	/**
	 * Flag for indicating if we're in "exiting" mode.
	 */
	public boolean m_exiting;

	/**
	 * Semaphore guarding access to job queue.
	 */
	public GSemaphore m_jobSemaphore;

	/**
	 * Collections of threads used for executing tasks.
	 */
	public GVector<Thread> m_threads;

	/**
	 * Mutex to ensure only one thread can access the pendingJobs or retry vectors at a time.
	 */
	public GMutex m_mutex;

	/**
	 * Collection of all pending jobs and currently-executing jobs.
	 */
	public GVector<GJob> m_pendingJobs;
	public GVector<GJob> m_scheduledJobs;

	/**
	 * Vector of jobs to retry when we come back from inactive state
	 */
	public GVector<RetryRunnable> m_retryQueue;

	/**
	 * Handler used to schedule/execute actual callbacks.
	 */
	public GHandler m_handler;

	/**
	 * Flag signaling whether job queue is active or not.
	 */
	public boolean m_active;

}
