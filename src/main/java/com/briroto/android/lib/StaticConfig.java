package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/**
 * Statically defined configuration values.
 */
public class StaticConfig
{
    /**
     * These are compile-time constants, so Java inlines them into other classes, and changing one
     * needs those classes recompiled. They read as major.minor.bugfix plus build: 2.111.0 build
     * 309.
     */
    public static final int     CLIENT_API_MAJOR            = 2;
    public static final int     CLIENT_API_MINOR            = 111;
    public static final int     CLIENT_API_BUGFIX           = 0;
    public static final int     CLIENT_API_BUILD            = 309;
    public static final int     CLIENT_API_STATUS           = 0;
    public static final int     CLIENT_API_ITER             = 0;

    /**
     * For example, 40 endpoints split into batches of 16, 16 and 8.
     */
    public static final int     BATCH_MAXIMUM_ENDPOINTS                 = 16;       // Network library will split large requests to a maximum threshold (this value) per batch.

    public static final int     HTTP_TIMEOUT_BUFFER                     = 2000;     // Additional time, in milliseconds, added to the wait for a HTTP response.
    public static final int     HTTP_MAX_OS_CONNECT_TIMEOUT             = 28000;    // The max time, in milliseconds, which the SDK will allow to establish the client-server connection.
    public static final int     HTTP_OS_READ_TIMEOUT                    = 28000;    // The time, in milliseconds, which the SDK will wait for a socket read.
    public static final int     HTTP_API_STATUS_RETRIES                 = 4;        // The number of times the status service request will be retried on network/error failure.
    public static final int     HTTP_IMAGE_UPLOAD_RETRIES               = 12;       // The number of times an image upload will be retried on network/error failure.
    public static final int     HTTP_UPLOAD_DIAGNOSTICS_RETRIES         = 1;        // The number of times a diagnostics batch upload will be retried on network/error failure.
    public static final int     HTTP_IMAGE_DOWNLOAD_RETRIES             = 5;        // The number of times an image download will be retried on network/error failure.

    /**
     * Together with the next constant, a batch holds at most 32 × 32 = 1024 events.
     */
    public static final int     MAX_DIAGNOSTICS_EVENTS_PER_TICKET       = 32;       // Max events to store in current ticket before sending to server.
    public static final int     MAX_DIAGNOSTICS_TICKETS_PER_BATCH       = 32;       // Max tickets to store in current batch before sending to server.

    public static final int     MAX_MEMORY_IMAGE_CACHE_SIZE             = 80;       // The maximum number of images cached in memory.
    public static final int     MEMORY_IMAGE_CACHE_SIZE_THRESHOLD       = 120;      // The desired maximum number of images that should be cached in memory.
    public static final int     MAX_DISK_IMAGE_CACHE_SIZE               = 100;      // The maximum number of images cached to the filesystem.
    public static final int     MAX_RECENT_CACHE_SIZE                   = 128;      // The maximum number of recently viewed data cached.

    public static final int     PLACE_SEARCH_CACHE_SIZE                 = 10;       // Define how many recently searched place searches to cache
    public static final int     PLACE_SEARCH_CACHE_CLEANUP              = 16;
    public static final int     PLACE_SEARCH_DISTANCE_FILTER            = 240;      // The minimum distance (in meters) a user must move before the popular places service will perform a spacial search.

    public static final int     ETA_DISTANCE_FILTER                     = 150;      // The minimum distance (in meters) a user must move before the ETA service will perform a new dest => current location routing check.
    /**
     * 30000 ms is 30 s, half of the 60 s default below.
     */
    public static final long    MIN_ETA_UPDATE_INTERVAL                 = 30000L;   // If ETA supports request tracking, the minimum duration (ms) between updates.
    public static final long    ETA_UPDATE_INTERVAL                     = 60000L;   // If ETA supports request tracking, the default duration (ms) between updates.

    public static final int     XOA_DEFAULT_GEOFENCE_RADIUS             = 60;       // Safe zone/middle point (major threshold) geofence radius to use for arrival if none set on associated briroto.
    public static final int     XOA_DEFAULT_GEOFENCE_FILTER_RADIUS      = 1000;     // Outer (minor threshold) geofence radius to use for optimizing geofence polling.

    public static final int     LOCATIONS_CHUNK_SIZE                    = 610;
    public static final int     MAX_AVATAR_SIZE                         = 320;
    public static final int     AVATAR_COMPRESSION_QUALITY              = 80;
    public static final int     MAX_NICKNAME_LENGTH                     = 64;
    public static final long    LAST_UPLOAD_TIME                        = 0L;
    public static final long    LOG_UPLOAD_FREQUENCY                    = 0L;

    /**
     * 604800000 = 7 × 24 × 3600 × 1000.
     */
    public static final long    PUSH_TOKEN_EXPIRATION_TIME              = 604800000L;   // week.
    public static final long    PLATFORM_WATCHDOG_INTERVAL              = 30000L;       // By default, run every 30 seconds.
    public static final long    PLATFORM_DEACTIVATE_DELAY               = 2000L;        // Auto-deactivate the platform after 2 seconds by default.

    /**
     * 2592000000 = 30 × 86400000, which exceeds the int maximum of 2147483647, so it must stay
     * long with the L suffix.
     */
    public static final long    HISTORY_LOOKBACK_DEFAULT                = 2592000000L;  // 30 days.
    public static final long    ACTIVITY_UPDATE_INTERVAL                = 30000L;

    public static final long    TICKET_EXPIRATION_TIMER_BUFFER          = 250L;

    public static final long    PRIVACY_POLICY_VERSION_CODE             = 1L;
    public static final long    TERMS_AND_CONDITIONS_VERSION_CODE       = 1L;
    public static final boolean DEBUG_VIEW_ENABLED                      = true;

    public static final boolean TICKET_CANCELLATION_TIMER               = false;        // Remove partial tickets after a length of time.
    public static final int     TICKET_CANCELLATION_TIMEOUT             = 60000;        // Length of time to wait before cancelling, if timer enabled.
    /**
     * 120000 ms is 2 minutes, twice the cancellation timeout above.
     */
    public static final int     TICKET_EXPIRATION_TO_COMPLETION         = 120000;       // The length of time (after a ticket expires) to finalize a ticket with available post URLs.

    public static final int     MIN_TICKET_DURATION                     = 10000;
    public static final int     MAX_SHORT_TICKET_DURATION               = 60000;
    /**
     * 14400000 = 4 × 3600000. The three limits rise in order: 10 s minimum, 60 s short maximum, 4
     * hour maximum.
     */
    public static final int     MAX_TICKET_DURATION                     = 14400000;     // 4 hours.

    /**
     * 172800000 = 2 × 86400000.
     */
    public static final long    MAX_PENDING_TRACK                       = 172800000L;   // 2 days.

    /**
     * Equals MAX_TICKET_DURATION, 4 hours, but is held as a long.
     */
    public static final long    HISTORY_RECENTLY_SENT                   = 14400000L;    // The length of time history is considered recently sent.
    public static final long    PERMISSION_CHECK_INTERVAL               = 15000L;

    public static final int     FILE_LOG_LEVEL                          = 7;
    public static final int     DEBUG_LOG_LEVEL                         = 7;

    /**
     * 1048576 = 2^20 bytes.
     */
    public static final int     MAX_LOGSIZE_WITHOUT_WIFI                = 1048576;      // 1 MB of data

    public static final long    STANDARD_TRACK_TRIM_LENGTH              = 600000L;      // 10 min.
    /**
     * Same week as PUSH_TOKEN_EXPIRATION_TIME, 7 × 86400000.
     */
    public static final long    EXTENDED_TRACK_TRIM_LENGTH              = 604800000L;   // 1 week.

    /**
     * Same 2 days as MAX_PENDING_TRACK.
     */
    public static final long    INVITE_LIFETIME                         = 172800000L;   // 2 days.

    public static final long    CALENDAR_SNAPSHOT_LOOKBACK              = 3600000L;     // Show glympses starting 'this long' ago.
    /**
     * 57600000 = 16 hours, against a 1 hour lookback above.
     */
    public static final long    CALENDAR_SNAPSHOT_DURATION              = 57600000L;    // When considering a calendar event, 'this long' in advance of event start.
    public static final long    CALENDAR_REFRESH_INTERVAL               = 600000L;      // 10 min.

    /**
     * Same value as HISTORY_LOOKBACK_DEFAULT, 30 × 86400000, and for the same reason it is too
     * large for an int.
     */
    public static final long    IMAGE_CACHE_CLEANUP_INTERVAL            = 2592000000L;  // 30 days.

    public static final int     GROUP_UPDATES_GET_RATE                  = 60000;

    public static final long    CARD_INITIAL_ACTIVITY_LOOKBACK          = 86400000L;    // 1 day.
    public static final long    CARD_INITIAL_ACTIVITY_LIMIT             = 128L;         // Limit our initial activity download to the 128 most recent events

    public static final int     CARD_GOLDEN_RATIO                       = 3;            // When examining an activity stream, minimum number of events to consider before we decide to not process another
    public static final int     CARD_POLL_RATE                          = 10000;        // Time in ms between polling the activity stream

    public static final int     CARD_ACTIVITY_MAX_EVENTS                = 256;          // The target size for our activity cache

    public static final int     PICKUP_POLL_RATE                        = 15000;

    public static final boolean API_KEY_INVITE_POLL_PUSH_ENABLED        = true;         // Enable invite poll when possible
    public static final boolean API_KEY_ACCURACY_PLUGGED_HIGH           = true;         // Send high accuracy updates when plugged in
    public static final boolean API_KEY_ACCURACY_STATIONARY_LOW         = false;        // Send low accuracy updates when stationary
    public static final boolean API_KEY_POST_RATE_PLUGGED_HIGH          = true;         // Send high rate updates when plugged in
    public static final boolean API_KEY_POST_RATE_STATIONARY_LOW        = false;        // Send low rate updates when stationary

    public static final int     HIGH_GET_RATE                           = 5000;
    public static final int     IDLE_GET_RATE                           = 3600000; // 1 hour

    /**
     * 3600000 is 1 hour, thirty times DEFAULT_POST_RATE.
     */
    public static final int     INITIAL_POST_RATE                       = 3600000;
    public static final int     DEFAULT_POST_RATE                       = 120000;
    public static final int     POST_RATE_PERIOD                        = 120000;
    public static final int     DEFAULT_LOCATION_RATE                   = 30000;

    public static final int     BATTERY_LEVEL_DELTA                     = 2;
    public static final int     CONTACTS_MAX_MERGE_SPAN                 = 16;
    public static final long    NETWORK_ERRORS_BEFORE_STATE_CHANGE      = 3L;
    public static final int     SMS_SENT_TIMEOUT_THRESHOLD              = 10000;

    //=========================================================================
    // Platform testing and debugging
    //=========================================================================
    public static String BUILD_NAME = "api";

    // Internal Helpers

    public static String BASE_URL_SUFFIX()
    {
        // Starts and ends with a slash, so whatever precedes it must not end with one.
        return Helpers.staticString("/v2/");
    }

    public static String API_STATUS_URL_PATH()
    {
        return Helpers.staticString("ping");
    }

    /**
     * Includes the "://" separator, so a host follows directly.
     */
    public static String HTTP()
    {
        return Helpers.staticString("http://");
    }

    public static String HTTPS()
    {
        return Helpers.staticString("https://");
    }

    public static String LOG_URL()
    {
        return Helpers.staticString("https://upload.example/");
    }

    public static String SNAPSHOT_BASE_URL()
    {
        // A bare host with no scheme or slash.
        return Helpers.staticString("snapshot.example");
    }

    public static boolean canAbortNetworkRequest()
    {
        // String.equals is case-sensitive, so only the exact name "android" disables aborting; any
        // other spelling returns true.
        return !Platform.getOsName().equals("android");
    }
}
