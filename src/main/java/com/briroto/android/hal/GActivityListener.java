package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GActivityListener extends GCommon
{
    void activityRecognized(int activity, int confidence);
}
