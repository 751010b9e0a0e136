package com.briroto.android.api;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GCommon;

public interface GTimeConstraint extends GCommon
{
    boolean validate();
    void encode(GPrimitive primitive, int flags);
}
