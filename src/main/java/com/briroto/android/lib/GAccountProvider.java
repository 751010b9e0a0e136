package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GAccountProvider extends GCommon
{
    public void setAccountListener(GAccountImportListener listener);
    public boolean create(String fqdn);
    public void cancel();
}
