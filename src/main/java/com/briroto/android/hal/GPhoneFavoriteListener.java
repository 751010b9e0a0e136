package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GPhoneFavoriteListener extends GCommon
{
    void phoneFavoritesReady(GPhoneFavoriteProvider provider);
}
