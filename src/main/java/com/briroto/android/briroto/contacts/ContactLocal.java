package com.briroto.android.briroto.contacts;

import android.content.ContentUris;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import com.briroto.android.api.GBriroto;
import com.briroto.android.briroto.G;
import com.briroto.android.lib.Debug;
import com.briroto.android.ui.GLYImageView;

import java.io.InputStream;

/**
 * A contact of the phone's address book (id 0: made up from an address alone).
 */
/*package*/ class ContactLocal extends ContactBase
{
    public ContactLocal(int id, String name)
    {
        this(id, name, 0);
    }

    public ContactLocal(int id, String name, int avatarResId)
    {
        super(0);
        _id = id;
        _name = name;
        _normalized = ContactBase.getNormalizedName(name);
        _avatarResId = avatarResId;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public String getNormalizedName()
    {
        return _normalized;
    }

    @Override
    public boolean hasImage(GBriroto briroto)
    {
        if (0 != _avatarResId)
            return true;
        InputStream stream = openPhoto();
        if (null == stream)
            return false;
        try { stream.close(); } catch (Throwable ex) { }
        return true;
    }

    @Override
    public boolean setImageViewWithAvatar(GLYImageView iv, GBriroto briroto, boolean prefetch)
    {
        if (0 != _avatarResId)
        {
            iv.setImageResource(_avatarResId);
            return true;
        }
        InputStream stream = openPhoto();
        if (null == stream)
            return false;
        try
        {
            iv.setImageBitmap(BitmapFactory.decodeStream(stream));
            stream.close();
            return true;
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
            try { stream.close(); } catch (Throwable closeEx) { }
        }
        return false;
    }

    private InputStream openPhoto()
    {
        if (0 == _id)
            return null;
        try
        {
            return ContactsContract.Contacts.openContactPhotoInputStream(G.get().getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _id));
        }
        catch (Throwable ex)
        {
            return null;
        }
    }

    /*package*/ int _id;
    /*package*/ String _name;
    /*package*/ String _normalized;
    /*package*/ int _avatarResId;
}
