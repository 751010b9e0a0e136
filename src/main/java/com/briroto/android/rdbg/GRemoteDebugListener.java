package com.briroto.android.rdbg;

import com.briroto.android.core.GCommon;

/**
 * Told when the remote debugger's console connection comes up, goes down or fails.
 */
public interface GRemoteDebugListener extends GCommon
{
    void connected();

    void disconnected();

    void failed();
}
