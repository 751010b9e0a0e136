package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;

public interface GPeopleHolder extends GCommon
{
    public void setPeople(GVector<GPerson> people);
}
