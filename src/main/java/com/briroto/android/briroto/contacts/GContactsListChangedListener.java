package com.briroto.android.briroto.contacts;

public interface GContactsListChangedListener
{
    public void onContactsListChanged(GContactsList sender);
}
