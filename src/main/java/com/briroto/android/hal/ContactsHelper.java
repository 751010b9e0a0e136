/*
 * Resolves the Android ContactsContract column names, content URIs and query fragments by
 * reflection and keeps them in static fields, so that other code can query phone, e-mail and
 * postal rows with one shared column layout. Initialize fills every field in one pass, and each
 * projection array lists its columns in the order given by the COLUMN_ constants. If any class or
 * field lookup throws, the pass stops, a notice is logged, and fields assigned before the failure
 * keep their values while the rest stay null.
 */
package com.briroto.android.hal;

import android.net.Uri;

import com.briroto.android.lib.Debug;

/**
 * Every member is static, and the abstract modifier keeps the class from being instantiated, so it
 * serves only as a holder of shared settings.
 */
abstract class ContactsHelper
{
    /**
     * Index constants into each projection array; for example, index 6 (COLUMN_ADDRESS) holds the
     * phone number, e-mail address or formatted postal address column, depending on the array.
     */
    public final static int COLUMN_ID = 0;
    public final static int COLUMN_NAME = 1;
    public final static int COLUMN_FIRST_NAME = 2;
    public final static int COLUMN_LAST_NAME = 3;
    public final static int COLUMN_TYPE = 4;
    public final static int COLUMN_LABEL = 5;
    public final static int COLUMN_ADDRESS = 6;
    
    /**
     * Projection arrays, each null until Initialize gets past its assignment.
     */
    public static String[] ms_astrPhoneColumns = null;
    public static String[] ms_astrPhoneLookupColumns = null;
    public static String[] ms_astrEmailColumns = null;
    public static String[] ms_astrEmailLookupColumns = null;
    public static String[] ms_astrPostalColumns = null;

    /**
     * Content URIs, read from the provider classes' static CONTENT_URI, CONTENT_FILTER_URI and
     * CONTENT_LOOKUP_URI fields.
     */
    public static Uri ms_uriPhone = null;
    public static Uri ms_uriEmail = null;
    public static Uri ms_uriPostal = null;
    public static Uri ms_uriPhoneLookup = null;
    public static Uri ms_uriEmailLookup = null;

    /**
     * SQL sort and selection fragments; each Arg variant contains a single ? placeholder that
     * takes one selection argument.
     */
    public static String ms_strOrderByPhone = null;
    public static String ms_strWhereEmail = null;
    public static String ms_strWhereEmailArg = null;
    public static String ms_strOrderByEmail = null;
    public static String ms_strWherePostal = null;
    public static String ms_strWherePostalArg = null;
    public static String ms_strOrderByPostal = null;

    public static void Initialize()
    {
        // ms_strOrderByPostal is assigned last, so a non-null value means the whole pass finished;
        // after a failed pass it stays null, and the next call starts over from the beginning.
        if (ms_strOrderByPostal == null)
        {
            try
            {
                // Loading classes by name turns a missing class into a ClassNotFoundException, and
                // a missing field into a NoSuchFieldException, both handled by the catch below.
                Class<?> class_ContactsContract_Contacts = Class.forName("android.provider.ContactsContract$Contacts");
                Class<?> class_ContactsContract_CommonDataKinds_StructuredName = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredName");
    
                Class<?> class_ContactsContract_CommonDataKinds_Phone = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
                Class<?> class_ContactsContract_CommonDataKinds_Email = Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");
                Class<?> class_ContactsContract_CommonDataKinds_StructuredPostal = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredPostal");
    
                Class<?> class_ContactsContract_PhoneLookup = Class.forName("android.provider.ContactsContract$PhoneLookup");
    
                // getField(...).get(null) reads a public static field, which yields the constant's
                // column-name string.
                String strDisplayName = (String) class_ContactsContract_Contacts.getField("DISPLAY_NAME").get(null);
                // The primary and alternative display names fill the first and last name slots:
                // the phone, e-mail and postal rows hold their type and label in the columns of
                // the structured name's given and family names.
                String strFirstName = (String) class_ContactsContract_Contacts.getField("DISPLAY_NAME_PRIMARY").get(null);
                String strLastName = (String) class_ContactsContract_Contacts.getField("DISPLAY_NAME_ALTERNATIVE").get(null);
    
                String strPhoneContactId = (String) class_ContactsContract_CommonDataKinds_Phone.getField("CONTACT_ID").get(null);
                String strPhoneType = (String) class_ContactsContract_CommonDataKinds_Phone.getField("TYPE").get(null);
                String strPhoneLabel = (String) class_ContactsContract_CommonDataKinds_Phone.getField("LABEL").get(null);
                String strPhoneData = (String) class_ContactsContract_CommonDataKinds_Phone.getField("NUMBER").get(null);
    
                // PhoneLookup rows use _ID as their identifier column, whereas the other three
                // kinds use CONTACT_ID.
                String strPhoneLookupContactId = (String) class_ContactsContract_PhoneLookup.getField("_ID").get(null);
                String strPhoneLookupType = (String) class_ContactsContract_PhoneLookup.getField("TYPE").get(null);
                String strPhoneLookupLabel = (String) class_ContactsContract_PhoneLookup.getField("LABEL").get(null);
                String strPhoneLookupData = (String) class_ContactsContract_PhoneLookup.getField("NUMBER").get(null);
    
                String strEmailContactId = (String) class_ContactsContract_CommonDataKinds_Email.getField("CONTACT_ID").get(null);
                String strEmailType = (String) class_ContactsContract_CommonDataKinds_Email.getField("TYPE").get(null);
                String strEmailLabel = (String) class_ContactsContract_CommonDataKinds_Email.getField("LABEL").get(null);
                String strEmailData = (String) class_ContactsContract_CommonDataKinds_Email.getField("ADDRESS").get(null);
    
                String strPostalContactId = (String) class_ContactsContract_CommonDataKinds_StructuredPostal.getField("CONTACT_ID").get(null);
                String strPostalType = (String) class_ContactsContract_CommonDataKinds_StructuredPostal.getField("TYPE").get(null);
                String strPostalLabel = (String) class_ContactsContract_CommonDataKinds_StructuredPostal.getField("LABEL").get(null);
                String strPostalData = (String) class_ContactsContract_CommonDataKinds_StructuredPostal.getField("FORMATTED_ADDRESS").get(null);
        
                ms_astrPhoneColumns = new String[]
                {
                    strPhoneContactId,
                    strDisplayName,
                    strFirstName,
                    strLastName,
                    strPhoneType,
                    strPhoneLabel,
                    strPhoneData
                };
    
                ms_astrPhoneLookupColumns = new String[]
                {
                    strPhoneLookupContactId,
                    strDisplayName,
                    strFirstName,
                    strLastName,
                    strPhoneLookupType,
                    strPhoneLookupLabel,
                    strPhoneLookupData
                };
    
                ms_astrEmailColumns = new String[]
                {
                    strEmailContactId,
                    strDisplayName,
                    strFirstName,
                    strLastName,
                    strEmailType,
                    strEmailLabel,
                    strEmailData
                };
    
                // The lookup projection is the same array object as the e-mail projection, not a
                // copy, so a change to one shows in the other.
                ms_astrEmailLookupColumns = ms_astrEmailColumns;
    
                ms_astrPostalColumns = new String[]
                {
                    strPostalContactId,
                    strDisplayName,
                    strFirstName,
                    strLastName,
                    strPostalType,
                    strPostalLabel,
                    strPostalData
                };
    
                ms_uriPhone = (Uri) class_ContactsContract_CommonDataKinds_Phone.getField("CONTENT_URI").get(null);
                ms_uriEmail = (Uri) class_ContactsContract_CommonDataKinds_Email.getField("CONTENT_URI").get(null);
                ms_uriPostal = (Uri) class_ContactsContract_CommonDataKinds_StructuredPostal.getField("CONTENT_URI").get(null);
                ms_uriPhoneLookup = (Uri) class_ContactsContract_PhoneLookup.getField("CONTENT_FILTER_URI").get(null);
                ms_uriEmailLookup = (Uri) class_ContactsContract_CommonDataKinds_Email.getField("CONTENT_LOOKUP_URI").get(null);
    
                // Sorting by contact id in ascending order places the rows of each contact next to
                // one another.
                ms_strOrderByPhone = strPhoneContactId + " ASC";
                // Both sides are lowercased, so the match ignores case; with a column named X and
                // the argument "A@B", the fragment LOWER(X) == LOWER(?) matches a stored "a@b".
                ms_strWhereEmailArg = "LOWER(" + ms_astrEmailColumns[COLUMN_ADDRESS] + ") == LOWER(?)";
                ms_strOrderByEmail = ms_astrEmailColumns[COLUMN_ID] + " ASC";
                ms_strWherePostalArg = "LOWER(" + ms_astrPostalColumns[COLUMN_ADDRESS] + ") == LOWER(?)";
                ms_strOrderByPostal = ms_astrPostalColumns[COLUMN_ID] + " ASC";
            }
            catch (Throwable e)
            {
                // The catch covers Throwable, so linkage errors are handled as well as reflection
                // exceptions; nothing is rethrown, and the caller cannot tell a failed pass from a
                // successful one except by checking the fields.
                Debug.log(Debug.NOTICE, "ContactsContract class not found.  Reverting back to just using older Contacts class.");
            }
        }
    }
}
