package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GContentResolver extends GCommon
{
    public boolean isMatches(GUri uri);
    public GCommon load(GUri uri);
    public void registerProvider(GContentProvider provider);
    public void stop();
}
