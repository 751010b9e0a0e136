package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;

public interface GJob extends GCommon
{
    public boolean useHandler();
    public void abort();
    public boolean isAborted();
    public void reset();
    public void onProcess();
    public void onAbort();
    public void onComplete();
    public void onRetry();
    public void onSchedule(GJobQueue queue, GHandler briroto);
    public void onDetach();
}
