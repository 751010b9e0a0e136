package com.briroto.android.toolbox.listener;

import com.briroto.android.core.GCommon;

public interface GListener extends GCommon
{
    void eventsOccurred(GSource source, int type, int code, Object extra1, Object extra2);
}
