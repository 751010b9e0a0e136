/*
 * Builds a name-keyed map of device contacts that have a mobile number or an e-mail address. It
 * reads the Android contacts provider and runs one phone query and one e-mail query per contact.
 * Contacts with neither are left out. Each map key is the display name, so two contacts with the
 * same name collapse into one entry, and the later row wins.
 */
package com.briroto.android.briroto.partners;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;

public class AutoContacts extends HashMap<String, AutoContact>
{
    private static final long serialVersionUID = 1L;

    public AutoContacts(Context context)
    {
        ContentResolver cr = context.getContentResolver();
        // The cursor is closed only after the whole loop has run. A failure inside one contact's
        // block is swallowed there, so the loop goes on to the next contact.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext())
        {
            try
            {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // When a contact has several mobile numbers, the last non-null one read is kept.
                String sms = null;
                // has_phone_number is stored as an integer flag
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0)
                {
                    // The phone rows are filtered by contact id. Only TYPE_MOBILE rows count, so
                    // home or work numbers never become the SMS address.
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
                    while (pCur.moveToNext())
                    {
                        if (pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        {
                            try
                            {
                                String s = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                if (s != null) sms = s;
                            }
                            catch (Throwable t)
                            {
                            }
                        }
                    }
                    pCur.close();
                }
                String email = null;
                // The e-mail rows are queried for every contact, whatever the has-phone flag says.
                // As with numbers, the last non-null address read is kept.
                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);
                while (pCur.moveToNext())
                {
                    try
                    {
                        String s = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        if (s != null) email = s;
                    }
                    catch (Throwable t)
                    {
                    }
                }
                pCur.close();
                // A contact is stored only if at least one channel was found. For example, a
                // contact with only a landline and no e-mail gets sms and email both null and is
                // skipped.
                if (sms != null || email != null)
                {
                    put(name, new AutoContact(name, sms, email));
                }
            }
            catch (Throwable t)
            {
            }
        }
        cursor.close();
    }
}
