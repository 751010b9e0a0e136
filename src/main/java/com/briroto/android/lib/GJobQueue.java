package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;

public interface GJobQueue extends GCommon
{
    public boolean start(int threadCount);
    public void stop(boolean waitForCompletion);
    public boolean isRunning();
    public void addJob(GJob job);
    public void addJob(GJob job, boolean forceAsync);
    public boolean removeJob(GJob job);
    public GHandler getHandler();
    public void retryDelayed(GJob job, long delay);
    public void setActive(boolean active);
    public GJob pop();
    public boolean isExiting();
    public int getRetryQueueLength();
    public void retryAll(boolean resetJobs);
    public void handleRetry(GCommon context);
}
