/*
 * Builds the column names, content URIs, selections and sort orders for phone numbers, phone
 * lookups, e-mail addresses and postal addresses by reflection over the platform's
 * ContactsContract classes, and publishes them as public statics. All four projections share one
 * layout: id, display name, primary and alternative display names, then type, label and value. A
 * cursor from any of them is therefore read with the same COLUMN_ indices. Callers must run
 * loadColumns before reading these fields, which are null until a load sets them. Any failure is
 * logged and leaves the remaining fields unset.
 */
package com.briroto.android.hal;

import android.net.Uri;

import com.briroto.android.lib.Debug;

/**
 * Holds the contacts content provider schema elements, loaded by reflection
 * via loadColumns().
 */
@SuppressWarnings("ConstantConditions")
public abstract class ContactsSchema
{
    // Precondition:  All projections must follow same key order as indexed here (eg. COLUMN_ID, COLUMN_DISPLAY_NAME, ...)
    public static final int COLUMN_ID              = 0;
    public static final int COLUMN_DISPLAY_NAME    = 1;
    public static final int COLUMN_GIVEN_NAME      = 2;
    public static final int COLUMN_FAMILY_NAME     = 3;
    public static final int COLUMN_TYPE            = 4;
    public static final int COLUMN_LABEL           = 5;
    /**
     * COLUMN_VALUE is the highest index, so each projection is sized COLUMN_VALUE + 1, which gives
     * seven columns numbered 0 to 6.
     */
    public static final int COLUMN_VALUE           = 6;

    // Static content provider schema elements (Phone)
    public static Uri PHONE_CONTENT_URI;
    /**
     * Indexed by the COLUMN_ constants; COLUMN_ID holds the phone row's contact id column.
     */
    public static String[] PHONE_PROJECTION;
    public static String PHONE_SORT_ORDER;

    // Static content provider shcema elements (Phone - Lookup / Filtering)
    public static Uri PHONE_LOOKUP_FILTER_URI;
    /**
     * Uses the PhoneLookup _ID column in the COLUMN_ID slot rather than a contact id column.
     */
    public static String[] PHONE_LOOKUP_PROJECTION;

    // Static content provider schema elements (E-Mail)
    public static Uri EMAIL_CONTENT_URI;
    public static Uri EMAIL_LOOKUP_URI;
    public static String[] EMAIL_PROJECTION;
    /**
     * loadColumns points this at the same array held by EMAIL_PROJECTION, so a change to one shows
     * in the other.
     */
    public static String[] EMAIL_PROJECTION_ALT;
    public static String EMAIL_FILTER_SELECTION;
    public static String EMAIL_SORT_ORDER;

    // Not set by loadColumns().
    public static String LEGACY_FILTER_SELECTION;
    public static String LEGACY_SORT_ORDER;

    // Static content provider schema elements (Postal)
    public static Uri POSTAL_CONTENT_URI;
    public static String[] POSTAL_PROJECTION;
    public static String POSTAL_FILTER_SELECTION;
    public static String POSTAL_SORT_ORDER;

    /**
     * Retrieve and set all the static constants relating to the contacts schema dynamically.
     */
    public static void loadColumns()
    {
        // POSTAL_SORT_ORDER is the last value assigned, so it stays null after any failed load and
        // the next call tries again; fields assigned before the failure keep their values.
        if (ContactsSchema.POSTAL_SORT_ORDER == null)
        {
            try
            {
                // One projection per content type.
                String[] postalProjection = new String[COLUMN_VALUE + 1];
                String[] emailProjection = new String[COLUMN_VALUE + 1];
                String[] lookupProjection = new String[COLUMN_VALUE + 1];
                String[] phoneProjection = new String[COLUMN_VALUE + 1];

                // Get references to all the classes that we care about.
                Class<?> contactsContractContactsClass = Class.forName("android.provider.ContactsContract$Contacts");
                // Class.forName throws if any of these classes is absent, which skips everything
                // below and lands in the catch block.
                Class<?> contactsContractStructuredNameClass = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredName");
                Class<?> contactsContractPhoneClass = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
                Class<?> contactsContractEmailClass = Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");
                Class<?> contactsContractPostalClass = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredPostal");
                Class<?> contactsContractPhoneLookupClass = Class.forName("android.provider.ContactsContract$PhoneLookup");

                // Build up projection for phone search.
                String displayName = (String)contactsContractContactsClass.getField("DISPLAY_NAME").get(null);
                // The primary and alternative display name columns fill COLUMN_GIVEN_NAME and
                // COLUMN_FAMILY_NAME in all four projections.
                String displayNamePrimary = (String)contactsContractContactsClass.getField("DISPLAY_NAME_PRIMARY").get(null);
                String displayNameAlt = (String)contactsContractContactsClass.getField("DISPLAY_NAME_ALTERNATIVE").get(null);
                // The chained assignment also keeps the column name for PHONE_SORT_ORDER further
                // down.
                String phoneContactId = phoneProjection[COLUMN_ID] = (String)contactsContractPhoneClass.getField("CONTACT_ID").get(null);
                phoneProjection[COLUMN_DISPLAY_NAME] = displayName;
                phoneProjection[COLUMN_GIVEN_NAME] = displayNamePrimary;
                phoneProjection[COLUMN_FAMILY_NAME] = displayNameAlt;
                phoneProjection[COLUMN_TYPE] = (String)contactsContractPhoneClass.getField("TYPE").get(null);
                phoneProjection[COLUMN_LABEL] = (String)contactsContractPhoneClass.getField("LABEL").get(null);
                phoneProjection[COLUMN_VALUE] = (String)contactsContractPhoneClass.getField("NUMBER").get(null);
                ContactsSchema.PHONE_PROJECTION = phoneProjection;

                // Build up projection for phone lookup.
                String lookup_id = (String)contactsContractPhoneLookupClass.getField("_ID").get(null);
                String lookup_type = (String)contactsContractPhoneLookupClass.getField("TYPE").get(null);
                String lookup_label = (String)contactsContractPhoneLookupClass.getField("LABEL").get(null);
                String lookup_number = (String)contactsContractPhoneLookupClass.getField("NUMBER").get(null);
                lookupProjection[COLUMN_ID] = lookup_id;
                lookupProjection[COLUMN_DISPLAY_NAME] = displayName;
                lookupProjection[COLUMN_GIVEN_NAME] = displayNamePrimary;
                lookupProjection[COLUMN_FAMILY_NAME] = displayNameAlt;
                lookupProjection[COLUMN_TYPE] = lookup_type;
                lookupProjection[COLUMN_LABEL] = lookup_label;
                lookupProjection[COLUMN_VALUE] = lookup_number;
                ContactsSchema.PHONE_LOOKUP_PROJECTION = lookupProjection;

                // Build up projection for e-mail search.  Notice, just using a different field for value.
                String emailID = (String)contactsContractEmailClass.getField("CONTACT_ID").get(null);
                String emailType = (String)contactsContractEmailClass.getField("TYPE").get(null);
                String emailLabel = (String)contactsContractEmailClass.getField("LABEL").get(null);
                String emailValue = (String)contactsContractEmailClass.getField("ADDRESS").get(null);
                emailProjection[COLUMN_ID] = emailID;
                emailProjection[COLUMN_DISPLAY_NAME] = displayName;
                emailProjection[COLUMN_GIVEN_NAME] = displayNamePrimary;
                emailProjection[COLUMN_FAMILY_NAME] = displayNameAlt;
                emailProjection[COLUMN_TYPE] = emailType;
                emailProjection[COLUMN_LABEL] = emailLabel;
                emailProjection[COLUMN_VALUE] = emailValue;

                ContactsSchema.EMAIL_PROJECTION_ALT = EMAIL_PROJECTION = emailProjection;

                // Build up projection for postal search.
                String postalID = (String)contactsContractPostalClass.getField("CONTACT_ID").get(null);
                String postalType = (String)contactsContractPostalClass.getField("TYPE").get(null);
                String postalLabel = (String)contactsContractPostalClass.getField("LABEL").get(null);
                // FORMATTED_ADDRESS fills COLUMN_VALUE, so postal rows expose the whole address as
                // one string.
                String postalAddress = (String)contactsContractPostalClass.getField("FORMATTED_ADDRESS").get(null);
                postalProjection[COLUMN_ID] = postalID;
                postalProjection[COLUMN_DISPLAY_NAME] = displayName;
                postalProjection[COLUMN_GIVEN_NAME] = displayNamePrimary;
                postalProjection[COLUMN_FAMILY_NAME] = displayNameAlt;
                postalProjection[COLUMN_TYPE] = postalType;
                postalProjection[COLUMN_LABEL] = postalLabel;
                postalProjection[COLUMN_VALUE] = postalAddress;
                ContactsSchema.POSTAL_PROJECTION = postalProjection;

                // Content URIs.
                ContactsSchema.PHONE_CONTENT_URI = (Uri)contactsContractPhoneClass.getField("CONTENT_URI").get(null);
                ContactsSchema.EMAIL_CONTENT_URI = (Uri)contactsContractEmailClass.getField("CONTENT_URI").get(null);
                ContactsSchema.POSTAL_CONTENT_URI = (Uri)contactsContractPostalClass.getField("CONTENT_URI").get(null);
                ContactsSchema.PHONE_LOOKUP_FILTER_URI = (Uri)contactsContractPhoneLookupClass.getField("CONTENT_FILTER_URI").get(null);
                ContactsSchema.EMAIL_LOOKUP_URI = (Uri)contactsContractEmailClass.getField("CONTENT_LOOKUP_URI").get(null);

                // Sort orders.
                ContactsSchema.PHONE_SORT_ORDER = phoneContactId + " ASC";
                // The selection lowercases both the address column and the bound argument, so one
                // selection argument matches an address regardless of case; the postal selection
                // works the same way on the formatted address.
                ContactsSchema.EMAIL_FILTER_SELECTION = "LOWER(" + EMAIL_PROJECTION[COLUMN_VALUE] + ") == LOWER(?)";
                ContactsSchema.EMAIL_SORT_ORDER = EMAIL_PROJECTION[COLUMN_ID] + " ASC";
                ContactsSchema.POSTAL_FILTER_SELECTION = "LOWER(" + POSTAL_PROJECTION[COLUMN_VALUE] + ") == LOWER(?)";
                ContactsSchema.POSTAL_SORT_ORDER = POSTAL_PROJECTION[COLUMN_ID] + " ASC";
            }
            catch (Throwable t)
            {
                // ContactsContract is not available.
                Debug.log(Debug.NOTICE, "ContactsContract class not found.  Reverting back to just using older Contacts class.");
            }
        }
    }
}
