package com.briroto.android.lib;

import com.briroto.android.core.GHandler;

/**
 * Worker loop: take a job, process it, remove it from the running list, then report completion.
 */
class JobThread implements Runnable
{
    /** Queue that we're grabbing jobs from */
    private GJobQueue _jobQueue;
    
    /** Handler to use to run jobs */
    private GHandler _handler;
    
    /**
	 * Constructs a JobThread runnable object.
	 * 
     * @param jobQueue queue that we'll grab jobs from.
     * @param handler handler to use to run jobs.
	 */
    public JobThread(GJobQueue jobQueue, GHandler handler)
    {
        _jobQueue = jobQueue;
        _handler = handler;
    }
    
	/**
	 * Runs jobs until the queue is exiting.
	 */
    public void run()
    {
        try 
        {
            GJob job;
            while (!_jobQueue.isExiting())
            {
                job = _jobQueue.pop();
                // pop returns null when woken by stop, so the exit flag is checked again before
                // using the result.
                if(_jobQueue.isExiting())
                {
                    break;
                }
                
                // Null when woken with an empty FIFO. The loop simply waits again.
                if (null != job)
                {
                    // process the job
                    try 
                    {
                        // skip processing of aborted jobs
                        if(!job.isAborted())
                        {
                            // Aborted jobs skip processing but still get removed and reach
                            // JobCompleteHelper, which calls their onAbort.
                            job.onProcess();
                        }
                    }
                    catch (Exception exception)
                    {
                        // An exception from onProcess is only logged. The job still goes on to
                        // onComplete unless it was aborted.
                        Debug.ex(exception, true);
                    }
                    
                    // job is done, remove from queue
                    _jobQueue.removeJob(job);
                    
                    // notify job callback
                    if (!_jobQueue.isExiting())
                    {
                        // run the completion on the handler if the job asks for it,
                        // otherwise inline on this thread
                        Runnable completeHelper = new JobCompleteHelper(job);
                        // With useHandler true, the completion callbacks and onDetach run on the
                        // handler's thread.
                        if( job.useHandler() )
                        {
                            _handler.post(completeHelper);
                        }
                        else
                        {
                            try
                            {
                                completeHelper.run();
                            }
                            catch (Exception exception)
                            {
                                Debug.ex(exception, true);
                            }
                        }
                    }
                    else
                    {
                        // exit the thread if the queue is exiting
                        break;
                    }
                }
            }
        }
        catch (Exception exception)
        {
            Debug.ex(exception, true);
        }
        
        // To prevent any accidental access
        _jobQueue = null;
    }
    
    /**
     * Calls exactly one of onAbort or onComplete, then always calls onDetach last.
     */
    class JobCompleteHelper implements Runnable
    {
        private GJob _job;
        
        public JobCompleteHelper(GJob job)
        {
            _job = job;
        }
        
        public void run()
        {
            try
            {
                if(_job.isAborted())
                {
                    _job.onAbort();
                }
                else
                {
                    _job.onComplete();
                }
            }
            finally
            {
                _job.onDetach();
            }
        }
    }
   
}
