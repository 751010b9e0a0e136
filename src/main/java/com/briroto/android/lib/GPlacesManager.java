package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GContextHolder;

public interface GPlacesManager extends GCommon
{
    public void addPlace(GPlace place);
    public void removePlace(int index);
    public boolean hasPlace(GPlace place);
    public GArray<GPlace> getPlaces();
    public void save();
    public void load(GContextHolder contextHolder, String storageKey);
    public void start(GBriroto briroto);
    public void stop();
}
