package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.api.GFavoritesManager;

public interface GFavoritesManagerPrivate extends GFavoritesManager
{
    public void checkFavoritesVersion(String version);
    public void updateFavorites(GPrimitive blob, String version, long maxSyncedVersion);
}
