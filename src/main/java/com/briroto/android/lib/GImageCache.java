package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;

public interface GImageCache extends GCommon
{
    public boolean cache(GImage image, String key);
    public boolean extract(GImage image, String key);
    public boolean remove(String key);
}
