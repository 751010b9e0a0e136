/*
 * Resolves, once per process, the column lists, content URIs, GLOB filters and sort orders used to
 * query phone numbers, email addresses and postal addresses from the device contacts. Initialize
 * first reads the newer ContactsContract constants by reflection. If any lookup throws, it fills
 * every field from the older android.provider.Contacts constants instead. The three Get*Label
 * methods turn a row's numeric type code into a display word. Initialize must run before any
 * static field is read, since every field starts null.
 */
package com.briroto.android.briroto;

import android.net.Uri;

import com.briroto.android.hal.Helpers;

public class ContactsHelper
{
    /**
     * The three column arrays keep the same order (display name, type, label, value), so cursor
     * readers can use indices 0 to 3 for any kind.
     */
    public static String[]  ms_astrPhoneColumns = null;
    public static String[]  ms_astrEmailColumns = null;
    public static String[]  ms_astrAddressColumns = null;
    public static Uri       ms_uriPhone = null;
    public static Uri       ms_uriEmail = null;
    public static Uri       ms_uriAddress = null;
    public static String    ms_strWhereGlobPhone = null;
    public static String    ms_strOrderByPhone = null;
    /**
     * Assigned only on the older-API path and used inside ms_strWhereGlobEmail there; after the
     * reflection path succeeds it stays null.
     */
    public static String    ms_strWhereEmail = null;
    public static String    ms_strWhereGlobEmail = null;
    public static String    ms_strOrderByEmail = null;
    public static String    ms_strWhereGlobAddress = null;
    public static String    ms_strOrderByAddress = null;

    public static void Initialize()
    {
        // ms_strOrderByAddress is the last field assigned on either path, so a non-null value
        // means initialization finished and later calls do nothing.
        if (ms_strOrderByAddress == null)
        {
            // The classes and fields are looked up by name rather than referenced directly, so a
            // missing class or field throws here and is caught below.
            try {
                Class<?> cls_Contacts = Class.forName("android.provider.ContactsContract$Contacts");
                Class<?> cls_Phone = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
                Class<?> cls_Email = Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");
                Class<?> cls_Postal = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredPostal");

                String strName = (String) cls_Contacts.getField("DISPLAY_NAME").get(null);
                String strPhoneType = (String) cls_Phone.getField("TYPE").get(null);
                String strPhoneLabel = (String) cls_Phone.getField("LABEL").get(null);
                String strPhoneNumber = (String) cls_Phone.getField("NUMBER").get(null);
                String strEmailType = (String) cls_Email.getField("TYPE").get(null);
                String strEmailLabel = (String) cls_Email.getField("LABEL").get(null);
                String strEmailAddress = (String) cls_Email.getField("DATA").get(null);
                String strAddressType = (String) cls_Postal.getField("TYPE").get(null);
                String strAddressLabel = (String) cls_Postal.getField("LABEL").get(null);
                String strAddress = (String) cls_Postal.getField("FORMATTED_ADDRESS").get(null);

                // The display-name column comes from the Contacts class in all three arrays, so
                // the name is always at index 0.
                ms_astrPhoneColumns = new String[] { strName, strPhoneType, strPhoneLabel, strPhoneNumber };
                ms_astrEmailColumns = new String[] { strName, strEmailType, strEmailLabel, strEmailAddress };
                ms_astrAddressColumns = new String[] { strName, strAddressType, strAddressLabel, strAddress };
                ms_uriPhone = (Uri) cls_Phone.getField("CONTENT_URI").get(null);
                ms_uriEmail = (Uri) cls_Email.getField("CONTENT_URI").get(null);
                ms_uriAddress = (Uri)cls_Postal.getField("CONTENT_URI").get(null);
                // Each filter has two placeholders, name first and value second, so callers pass
                // two selection arguments. Both columns are lowercased and SQLite GLOB is
                // case-sensitive, so letters in a pattern must be lowercase to match: "*smi*"
                // matches the name "Smith" because LOWER yields "smith".
                ms_strWhereGlobPhone = "LOWER(" + strName + ") GLOB ? OR LOWER(" + strPhoneNumber + ") GLOB ?";
                ms_strOrderByPhone = strName + " ASC";
                ms_strWhereGlobEmail = "LOWER(" + strName + ") GLOB ? OR LOWER(" + strEmailAddress + ") GLOB ?";
                // Email and address sort by the same name-ascending string.
                ms_strOrderByEmail = ms_strOrderByPhone;
                ms_strWhereGlobAddress = "LOWER(" + strName + ") GLOB ? OR LOWER(" + strAddress + ") GLOB ?";
                ms_strOrderByAddress = ms_strOrderByPhone;
            }
            catch (Exception ex) {
                Helpers.log(1, "ContactsContract class not found.  Reverting back to just using older Contacts class.");
            }

            // Still null here if the try threw at any step. This branch overwrites every field, so
            // values assigned before the failure are all replaced.
            if (ms_strOrderByAddress == null)
            {
                ms_astrPhoneColumns = new String[] {
                    android.provider.Contacts.People.NAME,
                    android.provider.Contacts.Phones.TYPE,
                    android.provider.Contacts.Phones.LABEL,
                    android.provider.Contacts.Phones.NUMBER,
                };
                ms_astrEmailColumns = new String[] {
                    android.provider.Contacts.People.NAME,
                    android.provider.Contacts.ContactMethods.TYPE,
                    android.provider.Contacts.ContactMethods.LABEL,
                    android.provider.Contacts.ContactMethods.DATA,
                };
                // Email and postal rows share the ContactMethods URI here, so the address array is
                // the same object as the email array. The two kinds are told apart only by the
                // KIND term in their filters.
                ms_astrAddressColumns = ms_astrEmailColumns;
                ms_uriPhone = android.provider.Contacts.Phones.CONTENT_URI;
                ms_uriEmail = android.provider.Contacts.ContactMethods.CONTENT_URI;
                ms_uriAddress = android.provider.Contacts.ContactMethods.CONTENT_URI;
                ms_strWhereGlobPhone = "LOWER(name) GLOB ? OR LOWER(number) GLOB ?";
                ms_strOrderByPhone = android.provider.Contacts.People.NAME + " ASC";
                ms_strWhereEmail = android.provider.Contacts.ContactMethods.KIND + "=" + android.provider.Contacts.KIND_EMAIL;
                // The KIND test is ANDed with a parenthesised OR. Without the parentheses AND
                // would bind first, and a data match alone would also return rows of other kinds.
                ms_strWhereGlobEmail = ms_strWhereEmail + " AND (LOWER(name) GLOB ? OR LOWER(data) GLOB ?)";
                ms_strOrderByEmail = ms_strOrderByPhone;
                ms_strWhereGlobAddress = android.provider.Contacts.ContactMethods.KIND + "=" + android.provider.Contacts.KIND_POSTAL + " AND (LOWER(name) GLOB ? OR LOWER(data) GLOB ?)";
                ms_strOrderByAddress = ms_strOrderByPhone;
            }
        }
    }

    /**
     * Named constants cover the first types, and codes 8 to 20 are matched by literal value; a
     * switch allows no duplicate labels, so those literals differ from every constant. Any other
     * code yields null, so callers must handle null. For example, 17 gives "Work mobile" and 21
     * gives null.
     */
    static String GetPhoneLabel(int nType)
    {
        String strLabel = null;

        switch (nType)
        {
            case android.provider.Contacts.PhonesColumns.TYPE_CUSTOM:
                strLabel = "Custom";
                break;
            case android.provider.Contacts.PhonesColumns.TYPE_HOME:
                strLabel = "Home";
                break;
            case android.provider.Contacts.PhonesColumns.TYPE_MOBILE:
                strLabel = "Mobile";
                break;
            case android.provider.Contacts.PhonesColumns.TYPE_WORK:
                strLabel = "Work";
                break;
            case android.provider.Contacts.PhonesColumns.TYPE_FAX_WORK:
                strLabel = "Work fax";
                break;
            case android.provider.Contacts.PhonesColumns.TYPE_FAX_HOME:
                strLabel = "Home fax";
                break;
            case android.provider.Contacts.PhonesColumns.TYPE_PAGER:
                strLabel = "Pager";
                break;
            case android.provider.Contacts.PhonesColumns.TYPE_OTHER:
                strLabel = "Other";
                break;
            case 8:
                strLabel = "Callback";
                break;
            case 9:
                strLabel = "Car";
                break;
            case 10:
                strLabel = "Company main";
                break;
            case 11:
                strLabel = "ISDN";
                break;
            case 12:
                strLabel = "Main";
                break;
            case 13:
                strLabel = "Other fax";
                break;
            case 14:
                strLabel = "Radio";
                break;
            case 15:
                strLabel = "Telex";
                break;
            case 16:
                strLabel = "TTY/TDD";
                break;
            case 17:
                strLabel = "Work mobile";
                break;
            case 18:
                strLabel = "Work pager";
                break;
            case 19:
                strLabel = "Assistant";
                break;
            case 20:
                strLabel = "MMS";
                break;
        }

        return strLabel;
    }

    /**
     * Uses the same scheme for email types: the four ContactMethodsColumns constants plus literal
     * 4, which must differ from them for the switch to compile. Any other code gives null.
     */
    static String GetEmailLabel(int nType)
    {
        String strLabel = null;

        switch (nType)
        {
            case android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM:
                strLabel = "Custom";
                break;
            case android.provider.Contacts.ContactMethodsColumns.TYPE_HOME:
                strLabel = "Home";
                break;
            case android.provider.Contacts.ContactMethodsColumns.TYPE_WORK:
                strLabel = "Work";
                break;
            case android.provider.Contacts.ContactMethodsColumns.TYPE_OTHER:
                strLabel = "Other";
                break;
            case 4:
                strLabel = "Mobile";
                break;
        }

        return strLabel;
    }

    /**
     * Only the four ContactMethodsColumns constants are accepted. Every other code, including 4,
     * returns null.
     */
    static String GetAddressLabel(int nType)
    {
        String strLabel = null;

        switch (nType)
        {
            case android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM:
                strLabel = "Custom";
                break;
            case android.provider.Contacts.ContactMethodsColumns.TYPE_HOME:
                strLabel = "Home";
                break;
            case android.provider.Contacts.ContactMethodsColumns.TYPE_WORK:
                strLabel = "Work";
                break;
            case android.provider.Contacts.ContactMethodsColumns.TYPE_OTHER:
                strLabel = "Other";
                break;
        }

        return strLabel;
    }
}
