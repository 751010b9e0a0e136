/*
 * Runs on a worker thread, taking jobs from a GJobQueue until the queue reports it is exiting.
 * Each job is processed unless aborted, removed from the queue, and then handed to a
 * TaskDispatcher with code 4. That dispatcher is posted to the GHandler when the job's useHandler
 * is true and is run at once on this thread otherwise.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GHandler;
import com.briroto.android.debug.TaskDispatcher;

public class JobQueueWorker implements Runnable 
{
    public GJobQueue m_queue;
    public GHandler m_handler;
    
    
    public JobQueueWorker(GJobQueue queue, GHandler handler)
    {
        m_queue = queue;
        m_handler = handler;
    }
    
    @Override
    public void run()
    {
        try
        {
            while(!m_queue.isExiting())
            {
                GJob job = m_queue.pop();
                
                // if Queue was stopped by external request
                if (m_queue.isExiting()) {
                    break;
                }
                
                if (job != null)
                {
                    try
                    {
                        if (!job.isAborted())
                            job.onProcess();
                    }
                    catch(Exception e)
                    {
                        // A failing job is logged and then still removed and dispatched, so one
                        // exception does not end the loop.
                        Debug.ex(e, true);
                    }
                    
                    m_queue.removeJob(job);
                    
                    // if Queue was stopped by an event handler
                    if (m_queue.isExiting()) {
                        break;
                    }
                    
                    TaskDispatcher task = new TaskDispatcher(4);
                    task.target = job;
                    
                    if (job.useHandler()) 
                    {
                        m_handler.post(task);
                    } 
                    else
                    {
                        task.run();
                    }
                }
            }
        }
        catch(Exception e)
        {
            Debug.ex(e, true);
        }
        
        // The worker is single-use, because m_queue is null once run returns.
        m_queue = null;
    }
}
