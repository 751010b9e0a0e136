package com.briroto.android.briroto.contacts;

import android.content.Context;

import com.briroto.android.api.GBriroto;

public class ContactsFactory
{
    public static GContactsManager createContactsManager(Context context, GBriroto briroto)
    {
        return new ContactsManager(context, briroto);
    }
}
