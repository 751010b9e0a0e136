package com.briroto.android.api;

/**
 * String constants of the API. Callers read them through static methods.
 */
public class BrirotoConstants
{
    // Linked account types, as the server names them (also the profile "type").
    public static String LINKED_ACCOUNT_TYPE_PHONE() { return "phone"; }
    public static String LINKED_ACCOUNT_TYPE_EMAIL() { return "email"; }
    public static String LINKED_ACCOUNT_TYPE_TWITTER() { return "twitter"; }
    public static String LINKED_ACCOUNT_TYPE_FACEBOOK() { return "facebook"; }
    public static String LINKED_ACCOUNT_TYPE_EVERNOTE() { return "evernote"; }
    public static String LINKED_ACCOUNT_TYPE_GOOGLE() { return "google"; }
    public static String LINKED_ACCOUNT_TYPE_PAIRING() { return "pairing"; }
    public static String LINKED_ACCOUNT_TYPE_VERIZON() { return "verizon"; }

    // Logo alignment of a premium tag's branding.
    public static String LOGO_ALIGN_LEFT() { return "left"; }
    public static String LOGO_ALIGN_CENTER() { return "center"; }

    // Image categories of a premium tag.
    public static String TAG_IMAGE_TYPE_LOGO() { return "logo"; }
    public static String TAG_IMAGE_TYPE_AVATAR() { return "avatar"; }
    public static String TAG_IMAGE_TYPE_AD() { return "ad"; }

    // Names of the data rate modules.
    public static String MODULE_ETA() { return "eta"; }
    public static String MODULE_PREMIUM() { return "premium"; }
    public static String MODULE_CARDS() { return "cards"; }
    public static String MODULE_VIEWERS() { return "viewers"; }
    public static String MODULE_IDLE() { return "idle"; }
    public static String MODULE_FIXED() { return "fixed"; }
    public static String MODULE_TRACKING() { return "tracking"; }

    // User consent states and consent types (users/self/consent "consent" and "type").
    public static String USER_CONSENT_YES() { return "yes"; }
    public static String USER_CONSENT_NO() { return "no"; }
    public static String USER_CONSENT_NONE() { return "none"; }
    public static String USER_CONSENT_EXEMPT() { return "exempt"; }
    public static String CONSENT_TYPE_SUBJECT() { return "subject"; }
    public static String CONSENT_TYPE_GUARDIAN() { return "guardian"; }

    // Ticket visibility: the keys (set_visibility?location=&context=) and the location levels.
    public static String TICKET_VISIBILITY_KEY_LOCATION() { return "location"; }
    public static String TICKET_VISIBILITY_KEY_CONTEXT() { return "context"; }
    public static String TICKET_VISIBILITY_LOCATION_VISIBLE() { return "visible"; }
    public static String TICKET_VISIBILITY_LOCATION_HIDDEN() { return "hidden"; }
    public static String TICKET_VISIBILITY_LOCATION_CLOAKED() { return "cloaked"; }

    // Customer pickup phases (pickup/set_phase "phase").
    public static String CUSTOMER_PICKUP_PHASE_HOLD() { return "hold"; }
    public static String CUSTOMER_PICKUP_PHASE_ARRIVED() { return "arrived"; }
    public static String CUSTOMER_PICKUP_PHASE_COMPLETED() { return "completed"; }

    // Rule types of remote triggers (users/self/triggers "rule"."type").
    public static String TRIGGER_REMOTE_GEO_CIRCLE_KEY() { return "geo_circle"; }
    public static String TRIGGER_REMOTE_ETA_KEY() { return "eta"; }

    // Card object type of an invite object, and the card type id of a private group.
    public static String CARD_OBJECT_TYPE_INVITE() { return "invite"; }
    public static String CARD_ID_PRIVATE_GROUP() { return "private_group"; }

    // Legal pages shown from the consent screen and the about dialog.
    public static String PRIVACY_POLICY_URL() { return "https://help.example/privacy/"; }
    public static String TERMS_AND_CONDITIONS_URL() { return "https://help.example/terms/"; }
}
