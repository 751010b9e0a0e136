package com.briroto.android.briroto.platform;

/**
 * Platform constants on top of the API ones. Avatar states run from 0 to 7, and
 * AvatarProgress.isBusy treats 2 to 5 and any undefined value as busy. Sources run from 0 to 4,
 * and toString prints values outside these ranges as numbers.
 */
public class GC extends com.briroto.android.api.GC {

    /**
     * A special avatar progress value.
     *
     * Indicates that you do not know the source.
     */
    public static final int SOURCE_UNDEFINED = 0;

    /**
     * A special avatar progress value.
     *
     * Indicates the user entered the URL manually.
     */
    public static final int SOURCE_MANUAL = 1;

    /**
     * A special avatar progress value.
     *
     * Indicates the user got the avatar from the camera.
     */
    public static final int SOURCE_CAMERA = 2;

    /**
     * A special avatar progress value.
     *
     * Indicates the user got the avatar from the gallery page.
     */
    public static final int SOURCE_GALLERY = 3;

    /**
     * A special avatar progress value.
     *
     * Indicates the user got the avatar from a canned set of avatars.
     */
    public static final int SOURCE_CANNED = 4;

    /**
     * A special avatar progress status.
     *
     * Indicates just idle.
     */
    public static final int AVATAR_STATE_IDLE = 0;

    /**
     * A special avatar progress status.
     *
     * Indicates that we are still need to logon to get things working.
     */
    public static final int AVATAR_STATE_LOGGING_IN = 1;

    /**
     * A special avatar progress status.
     *
     * Indicates that we are still working on trying to get the URL to download.
     */
    public static final int AVATAR_STATE_DOWNLOADING_URL = 2;

    /**
     * A special avatar progress status.
     *
     * Indicates that we are trying to pull the image down from the URL.
     */
    public static final int AVATAR_STATE_DOWNLOADING_IMAGE = 3;

    /**
     * A special avatar progress status.
     *
     * Indicates that we are attemping to upload the avatar back to the server.
     */
    public static final int AVATAR_STATE_UPLOADING_AVATAR = 4;

    /**
     * A special avatar progress status.
     *
     * Indicates that we are trying to download the avatar back down from the server.
     */
    public static final int AVATAR_STATE_DOWNLOADING_AVATAR = 5;

    /**
     * A special avatar progress status.
     *
     * Indicates that everything worked as expected.
     */
    public static final int AVATAR_STATE_SUCCESS = 6;

    /**
     * A special avatar progress status.
     *
     * Indicates something bad happened.
     */
    public static final int AVATAR_STATE_FAILED = 7;

    /**
     * Screen identifiers as plain lowercase strings.
     */
    public static final String SCREEN_FAVORITES = "favorites";
    public static final String SCREEN_HISTORY = "history";
    public static final String SCREEN_SEND = "send";
    public static final String SCREEN_REQUEST = "request";
    public static final String SCREEN_AUTO_MAIN = "auto";

    /**
     * Bit flags combined with OR. Each field uses its own hex digit: name at 0x00F, phone at
     * 0x0F0, email at 0xF00 and postal at 0xF000. Within a digit, RETURN is 1, SUBSTRING is 2 and
     * EXACT is 4, and 8 is unused. For example, name substring plus phone exact is 0x02 | 0x40 =
     * 0x42. CONTACTS_SEARCH_EXCLUDE_CRAPPY, at 0x10000000, sits clear of all of them.
     */
    public static final int CONTACTS_SEARCH_NAME_RETURN      = 0x01;
    public static final int CONTACTS_SEARCH_NAME_SUBSTRING   = 0x02;
    public static final int CONTACTS_SEARCH_NAME_EXACT       = 0x04;
    public static final int CONTACTS_SEARCH_PHONE_RETURN     = 0x10;
    public static final int CONTACTS_SEARCH_PHONE_SUBSTRING  = 0x20;
    public static final int CONTACTS_SEARCH_PHONE_EXACT      = 0x40;
    public static final int CONTACTS_SEARCH_EMAIL_RETURN     = 0x100;
    public static final int CONTACTS_SEARCH_EMAIL_SUBSTRING  = 0x200;
    public static final int CONTACTS_SEARCH_EMAIL_EXACT      = 0x400;
    public static final int CONTACTS_SEARCH_POSTAL_RETURN    = 0x1000;
    public static final int CONTACTS_SEARCH_POSTAL_SUBSTRING = 0x2000;
    public static final int CONTACTS_SEARCH_POSTAL_EXACT     = 0x4000;

    /**
     * Standard contacts search option.
     *
     * Remove crappy contacts from consideration.  A crappy contact is one that is not useful for getting in touch with somebody.
     * For example, a phone number with no phone number.
     */
    public static final int CONTACTS_SEARCH_EXCLUDE_CRAPPY   = 0x10000000;
}
