package com.briroto.android.briroto.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

import java.util.Collections;
import java.util.HashMap;

/**
 * Reads the phone numbers, e-mail and postal addresses of the address book on a background thread
 * and hands one contact per address-book id, sorted by name, to the listener on the core's handler.
 */
/*package*/ class QueryLocalContacts
{
    public interface QueryLocalContactsListener
    {
        public void onQueryLocalContacts(GVector<GContact> contacts);
    }

    public void execute(final GBriroto briroto, final Context context, final QueryLocalContactsListener listener)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                final GVector<GContact> contacts = query(context.getContentResolver());
                briroto.getHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onQueryLocalContacts(contacts);
                    }
                });
            }
        }.start();
    }

    private GVector<GContact> query(ContentResolver resolver)
    {
        ContactsHelper.Initialize();
        HashMap<Integer, ContactLocal> byId = new HashMap<Integer, ContactLocal>();
        read(resolver, GMethod.Type.Phone, ContactsHelper.ms_uriPhone, ContactsHelper.ms_astrPhoneColumns, ContactsHelper.ms_strOrderByPhone, byId);
        read(resolver, GMethod.Type.Email, ContactsHelper.ms_uriEmail, ContactsHelper.ms_astrEmailColumns, ContactsHelper.ms_strOrderByEmail, byId);
        read(resolver, GMethod.Type.Postal, ContactsHelper.ms_uriPostal, ContactsHelper.ms_astrPostalColumns, ContactsHelper.ms_strOrderByPostal, byId);

        GVector<GContact> contacts = new GVector<GContact>(byId.values());
        Collections.sort(contacts, ContactBase.getComparator());
        for (GContact contact : contacts)
            Collections.sort(((ContactBase)contact)._methods, MethodBase.getComparator());
        return contacts;
    }

    private void read(ContentResolver resolver, GMethod.Type type, Uri uri, String[] columns, String order, HashMap<Integer, ContactLocal> byId)
    {
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(uri, columns, null, null, order);
            while (null != cursor && cursor.moveToNext())
            {
                String address = cursor.getString(4);
                if (Helpers.isEmpty(address))
                    continue;
                int id = cursor.getInt(0);
                ContactLocal contact = byId.get(id);
                if (null == contact)
                {
                    contact = new ContactLocal(id, cursor.getString(1));
                    byId.put(id, contact);
                }
                int labelType = cursor.getInt(2);
                String label = cursor.getString(3);
                switch (type)
                {
                case Phone:
                    contact._methods.add(new MethodPhone(labelType, label, address));
                    break;
                case Email:
                    contact._methods.add(new MethodEmail(labelType, label, address));
                    break;
                default:
                    contact._methods.add(new MethodPostal(labelType, label, address));
                    break;
                }
            }
        }
        catch (Throwable ex)
        {
            // No contacts permission or no provider: nothing from this table.
            Debug.ex(ex, false);
        }
        finally
        {
            if (null != cursor)
                cursor.close();
        }
    }
}
