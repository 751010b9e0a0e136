package com.briroto.android.toolbox.listener;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GSource extends GCommon
{
    GArray<GListener> getListeners();
    boolean removeListener(GListener listener);
    boolean addListener(GListener listener);
    void eventsOccurred(GSource source, int type, int code, Object extra1, Object extra2);
}
