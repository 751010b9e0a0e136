package com.briroto.android.api;

import com.briroto.android.core.GPersistable;

public interface GAction extends GPersistable
{
}
