package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GNotification extends GCommon
{
}
