package com.briroto.android.hal;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.briroto.android.core.GDrawable;
import com.briroto.android.lib.Debug;

import java.io.InputStream;

/**
 * The device owner's name and photo from the contacts profile.
 */
public class UserProfile implements GUserProfile
{
    public UserProfile(Context context)
    {
        m_context = context;
    }

    //! Reads the profile; false if there is none or it cannot be read.
    @Override
    public boolean fetch()
    {
        Cursor cursor = null;
        try
        {
            cursor = m_context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[] { ContactsContract.Profile.DISPLAY_NAME, ContactsContract.Profile.PHOTO_URI }, null, null, null);
            if ((null == cursor) || !cursor.moveToFirst())
            {
                return false;
            }
            m_name = cursor.getString(0);
            String photo = cursor.getString(1);
            if (!Helpers.isEmpty(photo))
            {
                InputStream stream = m_context.getContentResolver().openInputStream(Uri.parse(photo));
                if (null != stream)
                {
                    m_avatar = new CompressibleBitmap(BitmapFactory.decodeStream(stream));
                    stream.close();
                }
            }
            return !Helpers.isEmpty(m_name);
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
            return false;
        }
        finally
        {
            if (null != cursor) cursor.close();
        }
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public GDrawable getAvatar()
    {
        return m_avatar;
    }

    public Context m_context;
    public String m_name;
    public GDrawable m_avatar;
}
