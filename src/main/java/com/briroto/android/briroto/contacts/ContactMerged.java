package com.briroto.android.briroto.contacts;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.GVector;
import com.briroto.android.ui.GLYImageView;

/**
 * A contact standing for one or more others (same name, or a chosen subset of the methods); it
 * starts with no methods of its own.
 */
/*package*/ class ContactMerged extends ContactBase
{
    public ContactMerged(GContact contact)
    {
        super(2);
        _contacts.add(contact);
    }

    @Override
    public String getName()
    {
        return _contacts.get(0).getName();
    }

    @Override
    public String getNormalizedName()
    {
        return _contacts.get(0).getNormalizedName();
    }

    @Override
    public boolean hasImage(GBriroto briroto)
    {
        for (GContact contact : _contacts)
            if (contact.hasImage(briroto))
                return true;
        return false;
    }

    @Override
    public boolean setImageViewWithAvatar(GLYImageView iv, GBriroto briroto, boolean prefetch)
    {
        for (GContact contact : _contacts)
            if (contact.setImageViewWithAvatar(iv, briroto, prefetch))
                return true;
        return false;
    }

    /*package*/ GVector<GContact> _contacts = new GVector<GContact>();
}
