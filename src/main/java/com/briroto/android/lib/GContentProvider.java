package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GContentProvider extends GCommon
{
    public GCommon load(GUri uri);
    public void stop();
    public boolean isMatches(GUri data);
}
