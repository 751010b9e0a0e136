/*
 * Serves contact avatars as content. load extracts a person id from the URI using the person
 * schema set in the constructor, then asks the contacts provider for that person's avatar. Any
 * exception during the lookup is logged and yields null.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.GContactsProvider;

class PersonAvatarProvider extends ContentProvider
{
    public PersonAvatarProvider(GContactsProvider contactsProvider)
    {
        _contactsProvider = contactsProvider;
        setSchema(PersonBase.personSchema());
    }

    //////////////////////////////////////////////////////////////////////////
    // CONTENTPROVIDER THREADED //////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////

    public GCommon load(GUri uri)
    {
        GDrawable drawable = null;
        try
        {
            long id = PersonBase.personIdFromUri(uri);
            // -1 marks a URI with no person id; the contacts provider is not called, and null is
            // returned.
            if (-1 != id)
            {
                drawable = _contactsProvider.loadAvatar(id);
            }
        }
        catch (Exception ex)
        {
            Debug.ex(ex, false);
        }

        return drawable;
    }

    private GContactsProvider _contactsProvider;
}
