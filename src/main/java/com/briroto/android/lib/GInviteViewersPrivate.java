package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInviteViewer;
import com.briroto.android.api.GInviteViewers;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GMap;
import com.briroto.android.core.GPrimitive;

public interface GInviteViewersPrivate extends GInviteViewers, GEventSink
{
    public boolean addViewer(GBriroto briroto, GInviteViewer viewer);
    public void clearViewers(GBriroto briroto);
    public GPrimitive getChanges();
    public GMap<String, GInviteViewer> getViewersIndex();
    public void merge(GBriroto briroto, GInviteViewers other, boolean removeMissing);
    public void removeViewer(GBriroto briroto, GInviteViewer viewer);
    public void setChanges(GPrimitive changes);
}
