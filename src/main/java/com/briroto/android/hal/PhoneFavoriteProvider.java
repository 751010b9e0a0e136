package com.briroto.android.hal;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GPhoneFavorite;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.lib.PhoneFavorite;

/**
 * The phone numbers of the user's starred contacts.
 */
public class PhoneFavoriteProvider implements GPhoneFavoriteProvider
{
    public PhoneFavoriteProvider(Context context)
    {
        m_context = context;
    }

    @Override
    public void start(GPhoneFavoriteListener listener, GHandler handler)
    {
        m_listener = listener;
        m_handler = handler;
    }

    @Override
    public void stop()
    {
        m_listener = null;
        m_handler = null;
    }

    //! Reads the favorites now (unless already read and not forced) and tells the listener on
    //! its handler.
    @Override
    public void refresh(boolean force)
    {
        if (force || (null == m_favorites))
        {
            m_favorites = load();
        }
        final GPhoneFavoriteListener listener = m_listener;
        if ((null != listener) && (null != m_handler))
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.phoneFavoritesReady(PhoneFavoriteProvider.this);
                }
            });
        }
    }

    @Override
    public GArray<GPhoneFavorite> getPhoneFavorites()
    {
        return m_favorites;
    }

    public GVector<GPhoneFavorite> load()
    {
        GVector<GPhoneFavorite> favorites = new GVector<GPhoneFavorite>();
        Cursor cursor = null;
        try
        {
            cursor = m_context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
                ContactsContract.CommonDataKinds.Phone.STARRED + "=1", null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            while ((null != cursor) && cursor.moveToNext())
            {
                String number = cursor.getString(1);
                if (!Helpers.isEmpty(number))
                {
                    favorites.addElement(new PhoneFavorite(cursor.getString(0), number, LibFactory.guessInviteType(number)));
                }
            }
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
        finally
        {
            if (null != cursor) cursor.close();
        }
        return favorites;
    }

    public Context m_context;
    public GPhoneFavoriteListener m_listener;
    public GHandler m_handler;
    public GVector<GPhoneFavorite> m_favorites;
}
