package com.briroto.android.briroto.contacts;

import android.net.Uri;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GCommon;

/**
 * The app's view of the address book: searches and single lookups by address.
 */
public interface GContactsManager extends GCommon
{
    public interface RefreshListener
    {
        public void onRefreshDone();
    }

    public GContactsList getContactsList(String search, int search_flags, GContactsListChangedListener listener);
    public GContact getContactAndMethod(GContact contact, GMethod method);
    public GContact getContactAndMethod(GInvite invite);
    public GContact getContactAndMethod(GMethod.Type type, String address, String display, boolean create);
    public GContact getContactAndMethod(GMethod.Type type, String address, String display, boolean create, boolean needImage);
    public GContact getContactAndMethod(GMethod.Type type, Uri address);
    public void refresh(RefreshListener listener);
    public void start();
    public void stop();
    public void setActive(boolean isActive);
}
