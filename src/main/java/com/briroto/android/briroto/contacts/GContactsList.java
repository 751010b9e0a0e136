package com.briroto.android.briroto.contacts;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * The result of one contacts search; null from getContacts() until the search is done.
 */
public interface GContactsList extends GCommon
{
    public void abort();
    public GArray<GContact> getContacts();
}
