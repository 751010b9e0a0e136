package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GContactsProvider;

public interface GContactsManager extends GCommon
{
    public void abort(GPersonList personList);
    public void addProvider(GContactsProvider provider);
    public void clear();
    public void clearLookup();
    public void clearSearch();
    public void findPeopleForInvites(GArray<GInvite> invites, GEvent evt);
    public GPersonList getPersonList(String filter, int maxResults);
    public void refresh();
    public void setActive(boolean active);
    public void start(GBriroto briroto);
    public void stop();
}
