// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, no longer served by Maven
// Central), with the members the app calls. Jobs run on the main thread's Handler: when a job's window
// opens its JobService is started with the job's tag; a recurring job is then scheduled again.
package com.firebase.jobdispatcher;

/** A job: the JobService doing the work, its tag, when it runs and whether it repeats. */
public class Job
{
    private final Class<? extends JobService> _service;
    private final String _tag;
    private final boolean _recurring;
    private final JobTrigger _trigger;
    private final boolean _replaceCurrent;

    Job(Builder builder)
    {
        _service = builder._service;
        _tag = builder._tag;
        _recurring = builder._recurring;
        _trigger = builder._trigger;
        _replaceCurrent = builder._replaceCurrent;
    }

    public Class<? extends JobService> getService()
    {
        return _service;
    }

    public String getTag()
    {
        return _tag;
    }

    public boolean isRecurring()
    {
        return _recurring;
    }

    public JobTrigger getTrigger()
    {
        return _trigger;
    }

    public boolean shouldReplaceCurrent()
    {
        return _replaceCurrent;
    }

    public static final class Builder
    {
        private Class<? extends JobService> _service;
        private String _tag;
        private boolean _recurring;
        private int _lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private JobTrigger _trigger = Trigger.NOW;
        private boolean _replaceCurrent;
        private RetryStrategy _retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

        Builder()
        {
        }

        public Builder setService(Class<? extends JobService> service)
        {
            _service = service;
            return this;
        }

        public Builder setTag(String tag)
        {
            _tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring)
        {
            _recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime)
        {
            _lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger)
        {
            _trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent)
        {
            _replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy)
        {
            _retryStrategy = retryStrategy;
            return this;
        }

        public Job build()
        {
            if ((null == _service) || (null == _tag))
            {
                throw new IllegalStateException("a job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
