package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GServerError extends GCommon
{
    int getType();
    String getError();
    Object getExtraParam();
    String getErrorDetails();
}
