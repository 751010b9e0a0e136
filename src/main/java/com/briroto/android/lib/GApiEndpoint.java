package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.lib.json.GJsonHandler;
import com.briroto.android.lib.json.GJsonHandlerStack;

public interface GApiEndpoint extends GCommon
{
    public boolean url(StringBuilder url);
    public int methodType();
    public String post();
    public boolean process();
    public void cancel();
    public long getCode();
    public String getResult();
    public String getError();
    public String getErrorDetail();
    public GJsonHandler getHandler(GJsonHandlerStack stack);
    public long getTime();
    public int getInitialRetryInterval();
    public void setCode(long code);
    public boolean userAgent();
    public boolean shouldRetry(boolean offline, int code);
    public int shouldAdd(GApiEndpoint endpoint);
}
