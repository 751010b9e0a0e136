/*
 * Holds int constants in groups that share a name prefix: LISTENER_ values and small codes for
 * CALENDAR, PLATFORM, PUSH, MESSAGES, SEARCH and RPC. The class has no methods or state. The same
 * small numbers recur across groups; for example, 1 is CALENDAR_CHANGED, PLATFORM_URL_INVITES,
 * PUSH_INVITE, MESSAGES_RECEIVED, SEARCH_COMPLETED and RPC_FAVORITES_READY. A code is therefore
 * distinct only within its own prefix group.
 */
package com.briroto.android.lib;

public class GEP
{
    /**
     * All LISTENER_ values lie between 0x10002 and 0x10008 (65538 to 65544), and no two of them
     * are equal.
     */
    public static final int LISTENER_PERSONS            = 0x10003;
    public static final int LISTENER_CALENDAR           = 0x10004;

    /**
     * CALENDAR_CHANGED and CALENDAR_AUTH_CHANGED are separate bits (1 and 2), so both can be set
     * at once as 3.
     */
    public static final int CALENDAR_CHANGED            = 1;
    public static final int CALENDAR_AUTH_CHANGED       = 2;

    public static final int LISTENER_PLATFORM           = 0x10002;
    public static final int LISTENER_PUSH               = 0x10006;
    public static final int LISTENER_MESSAGES           = 0x10007;
    public static final int LISTENER_RPC                = 0x10008;

    /**
     * Each PLATFORM_ value is a distinct power of two, so several can be ORed into one int and
     * tested with a bitwise AND. For example, PLATFORM_SHARING | PLATFORM_NOT_SHARING is 8192 +
     * 16384 = 24576.
     */
    public static final int PLATFORM_URL_INVITES        = 1;
    public static final int PLATFORM_URL_TICKET         = 2;
    public static final int PLATFORM_URL_SCREEN         = 4;
    public static final int PLATFORM_URL_GROUPS         = 8;
    public static final int PLATFORM_NOTIFICATION       = 16;
    public static final int PLATFORM_STANDALONE_USER_ADDED      = 32;
    public static final int PLATFORM_STANDALONE_USER_REMOVED    = 64;
    public static final int PLATFORM_LOGGING_ENABLED    = 128;
    public static final int PLATFORM_LOGGING_DISABLED   = 256;
    public static final int PLATFORM_DEVICE_REGISTERED      = 512;
    public static final int PLATFORM_DEVICE_UNREGISTERED    = 1024;
    public static final int PLATFORM_USER_MESSAGE       = 4096;
    public static final int PLATFORM_SHARING            = 8192;
    public static final int PLATFORM_NOT_SHARING        = 16384;
    public static final int PLATFORM_WRONG_SERVER       = 32768;
    public static final int PLATFORM_DEVICE_REGISTER_FAILED = 65536;
    public static final int PLATFORM_DEVICE_UNREGISTER_FAILED = 131072;
    public static final int PLATFORM_REQUEST_AUTH       = 262144;
    public static final int PLATFORM_CANCEL_AUTH_REQUEST       = 524288;

    /**
     * PUSH_ values are also distinct powers of two, from 1 to 512. PUSH_SYNC (64) is declared last
     * but fills the bit between PUSH_ECHO (32) and PUSH_CONFIG (128).
     */
    public static final int PUSH_INVITE                 = 1;
    public static final int PUSH_GROUP                  = 2;
    public static final int PUSH_VIEWER                 = 4;
    public static final int PUSH_DATA_VALUE             = 8;
    public static final int PUSH_REFRESH                = 16;
    public static final int PUSH_ECHO                   = 32;
    public static final int PUSH_CONFIG                 = 128;
    public static final int PUSH_CARDS_FEED             = 256;
    public static final int PUSH_CARD                   = 512;
    public static final int PUSH_SYNC                   = 64;

    public static final int MESSAGES_RECEIVED        = 1;

    public static final int SEARCH_COMPLETED            = 1;

    public static final int RPC_FAVORITES_READY         = 1;
    public static final int RPC_INVITE_READY            = 2;
}
