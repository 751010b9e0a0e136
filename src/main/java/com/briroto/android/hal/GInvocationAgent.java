package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GInvocationAgent extends GCommon
{
    boolean startActivity(GIntent intent);

    boolean sendBroadcast(GIntent intent);

    boolean install(GIntent intent);

    boolean isInstalled(GIntent intent);
}
