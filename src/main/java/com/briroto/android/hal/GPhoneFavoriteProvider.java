package com.briroto.android.hal;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.GPhoneFavorite;

public interface GPhoneFavoriteProvider extends GCommon
{
    void start(GPhoneFavoriteListener listener, GHandler handler);

    void stop();

    void refresh(boolean force);

    GArray<GPhoneFavorite> getPhoneFavorites();
}
