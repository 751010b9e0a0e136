package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GPerson extends GCommon
{
    public long getId();
    public String getFirstName();
    public String getNormalizedFirstName();
    public String getLastName();
    public String getNormalizedLastName();
    public String getName();
    public String getNormalizedName();
    public String getCompany();
    public String getNormalizedCompany();
    public GArray<GContact> getContacts();
    public GImage getAvatar();
    public void addContact(GContact contact);
    public void sortContacts();
    public void prepareAvatar();
    public int getSpan();
}
