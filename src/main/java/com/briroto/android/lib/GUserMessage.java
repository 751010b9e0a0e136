package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GUserMessage extends GCommon
{
}
