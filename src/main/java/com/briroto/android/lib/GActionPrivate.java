package com.briroto.android.lib;

import com.briroto.android.api.GAction;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;

public interface GActionPrivate extends GAction, GPersistable
{
    public GPrimitive getHeaders();
    public GPrimitive getJson();
    public String getMethod();
    public String getType();
    public String getUrl();
    public void setHeaders(GPrimitive headers);
    public void setJson(GPrimitive json);
    public void setMethod(String method);
    public void setType(String type);
    public void setUrl(String url);
}
