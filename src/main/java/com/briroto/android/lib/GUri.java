package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GUri extends GCommon
{
    public String getAuthority();
    public String getHost();
    public String getPath();
    public String getPort();
    public String getQuery();
    public String getScheme();
    public GArray<String> getSegments();
    public String getUriString();
}
