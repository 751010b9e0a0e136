package com.briroto.android.api;

import com.briroto.android.core.GPersistable;

public interface GPredefinedMessage extends GPersistable
{
    String getMessage();
    long getId();
    long getCreatedTime();
}
