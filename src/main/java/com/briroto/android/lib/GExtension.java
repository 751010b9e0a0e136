package com.briroto.android.lib;

import android.content.ComponentName;
import android.os.IBinder;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

public interface GExtension extends GCommon
{
    public void start(GBriroto briroto, GExtensionListener listener);
    public void stop();
    public void setActive(boolean active);
    public String getName();
    public String getBrand();
    public void onServiceConnected(ComponentName name, IBinder binder);
    public void onServiceDisconnected(ComponentName name);
}
