package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GAccountManager extends GCommon
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void setAccountListener(GAccountListener listener);
    public boolean create(String brand);
    public boolean login(String brand, String token, String deviceId);
    public void cancel();
}
