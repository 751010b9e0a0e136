package com.briroto.android.briroto.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The address book queries of this package. Every column array has the order contact id, display
 * name, label type, label, address (the order ContactsManager.LookupCommon reads).
 */
/*package*/ abstract class ContactsHelper
{
    public static String[] ms_astrPhoneColumns = null;
    public static String[] ms_astrPhoneLookupColumns = null;
    public static String[] ms_astrEmailColumns = null;
    public static String[] ms_astrEmailLookupColumns = null;
    public static String[] ms_astrPostalColumns = null;

    public static Uri ms_uriPhone = null;
    public static Uri ms_uriEmail = null;
    public static Uri ms_uriPostal = null;
    public static Uri ms_uriPhoneLookup = null;
    public static Uri ms_uriEmailLookup = null;

    public static String ms_strOrderByPhone = null;
    public static String ms_strWhereEmailArg = null;
    public static String ms_strOrderByEmail = null;
    public static String ms_strWherePostalArg = null;
    public static String ms_strOrderByPostal = null;

    public static void Initialize()
    {
        if (null != ms_strOrderByPostal)
            return;

        String name = ContactsContract.Contacts.DISPLAY_NAME;
        ms_astrPhoneColumns = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, name,
            ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.NUMBER };
        ms_astrPhoneLookupColumns = new String[] { ContactsContract.PhoneLookup._ID, name,
            ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL, ContactsContract.PhoneLookup.NUMBER };
        ms_astrEmailColumns = new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID, name,
            ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.LABEL, ContactsContract.CommonDataKinds.Email.ADDRESS };
        ms_astrEmailLookupColumns = ms_astrEmailColumns;
        ms_astrPostalColumns = new String[] { ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID, name,
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
            ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS };

        ms_uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ms_uriEmail = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        ms_uriPostal = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
        ms_uriPhoneLookup = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
        ms_uriEmailLookup = ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI;

        ms_strOrderByPhone = ms_astrPhoneColumns[0] + " ASC";
        ms_strWhereEmailArg = "LOWER(" + ms_astrEmailColumns[4] + ") == LOWER(?)";
        ms_strOrderByEmail = ms_astrEmailColumns[0] + " ASC";
        ms_strWherePostalArg = "LOWER(" + ms_astrPostalColumns[4] + ") == LOWER(?)";
        ms_strOrderByPostal = ms_astrPostalColumns[0] + " ASC";
    }
}
