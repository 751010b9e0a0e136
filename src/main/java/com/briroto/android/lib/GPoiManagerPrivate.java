package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GPoiManager;
import com.briroto.android.core.GArray;

public interface GPoiManagerPrivate extends GPoiManager, GEventSink
{
    public void addPoi(GPoi poi);
    public GPoi findPoiById(String id);
    public boolean isSynced();
    public void updatePoi(GPoi oldPoi, GPoi newPoi);
    public void start(GBriroto instance);
    public void stop();
    public void syncWithServer();
}
