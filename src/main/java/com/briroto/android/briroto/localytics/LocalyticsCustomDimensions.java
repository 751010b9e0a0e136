/*
 * Keeps the values sent to Localytics as custom dimensions 0 to 5. These are the GPS state, the
 * stored launch and intent methods, seven-day bucket counts for shares and requests, and a tester
 * label. Share and request timestamps are kept in preferences as comma-separated millisecond
 * lists. incrementShareVelocity() and incrementRequestVelocity() append to those lists, and
 * refreshCustomDimensions() turns them into buckets.
 */
package com.briroto.android.briroto.localytics;

import android.content.Context;
import android.location.LocationManager;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.localytics.android.Localytics;

import java.util.Calendar;
import java.util.Date;

public class LocalyticsCustomDimensions {
    private static final String SHARE_VELOCITY_KEY = "share_velocity_key";
    private static final String REQUEST_VELOCITY_KEY = "request_velocity_key";

    public static LocalyticsCustomDimensions instance() {
        if (null == _instance) {
            _instance = new LocalyticsCustomDimensions();
        }
        return _instance;
    }

    public void refreshCustomDimensions() {
        getLocationServiceStatus();

        Localytics.setCustomDimension(0, getLocationServiceStatus());

        // The launch and intent methods are set only after LocalyticsAppLaunch has stored them, so
        // before that the existing dimension values are left as they are.
        if (null != _launchMethod) {
            Localytics.setCustomDimension(1, _launchMethod);
        }

        if (null != _intentMethod) {
            Localytics.setCustomDimension(2, _intentMethod);
        }

        Localytics.setCustomDimension(3, getShareVelocity());

        Localytics.setCustomDimension(4, getRequestVelocity());
    }

    private String getLocationServiceStatus() {
        LocationManager service = (LocationManager) G.get().getSystemService(Context.LOCATION_SERVICE);
        String status = "Unknown";

        // Any exception from the provider check leaves the status at "Unknown" instead of failing
        // the refresh.
        try {
            boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (enabled) {
                status = "On";
            }
            else {
                status = "Off";
            }
        }
        catch (Exception e) {
        }

        return status;
    }

    public void setLaunchMethod(String launchMethod) {
        _launchMethod = launchMethod;
    }

    public void setIntentMethod(String intentMethod) {
        _intentMethod = intentMethod;
    }

    private String getShareVelocity() {
        return getVelocity(SHARE_VELOCITY_KEY);
    }

    private String getRequestVelocity() {
        return getVelocity(REQUEST_VELOCITY_KEY);
    }

    /**
     * Counts the timestamps from midnight seven days ago up to midnight today. At 15:00 on a
     * Wednesday, for example, the window runs from the previous Wednesday at 00:00 to this
     * Wednesday at 00:00, so today's entries are not counted.
     */
    private String getVelocity(String velocityKey) {
        String velocity = "0";

        long currentDate = (new Date()).getTime();
        long millisecondSinceMidnight = millisecondsSinceMidnight(currentDate);

        String velocityString = G.get().getStringPref(velocityKey, "");
        if (velocityString.isEmpty()) {
            velocity = "0";
        }
        else {
            String[] velocities = velocityString.split(",");
            // 7 * 24 * 60 * 60 * 1000 is 604,800,000 milliseconds, one week, which fits in an int
            // before being subtracted from the long.
            long oldestTime = currentDate - millisecondSinceMidnight - (7 * 24 * 60 * 60 * 1000) ;
            long newestTime = currentDate - millisecondSinceMidnight;
            long valueCount = 0;
            for (String value : velocities) {
                // Every entry must parse as a long; a malformed entry throws
                // NumberFormatException.
                long timestamp = Long.valueOf(value);
                if (oldestTime <= timestamp && timestamp <= newestTime) {
                    valueCount += 1;
                }
            }

            // Buckets the count by upper bound; for example, 7 timestamps fail "< 5" but pass "<
            // 10", giving "<10".
            velocity = valueCount == 0 ? "0" :
                    valueCount < 5 ? "<5" :
                            valueCount < 10 ? "<10" :
                                    valueCount < 25 ? "<25" :
                                            valueCount < 50 ? "<50" :
                                                    valueCount < 100 ? "<100" :
                                                            valueCount < 200 ? "<200" : "200+";

        }

        return velocity;
    }

    /**
     * Subtracts local midnight, taken from Calendar in the default time zone, from the given time;
     * at 15:00 this gives 54,000,000.
     */
    private long millisecondsSinceMidnight(long currentDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long midnight = calendar.getTimeInMillis();

        long millisecondSinceMidnight = currentDate - midnight;

        return millisecondSinceMidnight;
    }

    public void incrementShareVelocity() {
        incrementVelocity(SHARE_VELOCITY_KEY);
    }

    public void incrementRequestVelocity() {
        incrementVelocity(REQUEST_VELOCITY_KEY);
    }

    /**
     * Appends the current time to the stored list and, in the same write, drops entries older than
     * midnight seven days ago. This keeps the preference from growing without limit.
     */
    private void incrementVelocity(String velocityKey) {
        String velocityString = G.get().getStringPref(velocityKey, "");

        long currentDate = (new Date()).getTime();
        long millisecondSinceMidnight = millisecondsSinceMidnight(currentDate);

        if (velocityString.isEmpty()) {
            G.get().putPref(velocityKey, String.valueOf(currentDate));
            G.get().commitPrefs();
        }
        else {
            String[] velocities = velocityString.split(",");
            long oldestTime = currentDate - millisecondSinceMidnight - (7 * 24 * 60 * 60 * 1000) ;
            StringBuilder newVelocity = new StringBuilder();
            for (String value : velocities) {
                long timestamp = Long.valueOf(value);
                // Today's entries are kept here, even though getVelocity() leaves them out until
                // the next day.
                if (timestamp >= oldestTime) {
                    if (newVelocity.length() > 0) {
                        newVelocity.append(',');
                    }
                    newVelocity.append(timestamp);
                }
            }

            // The comma is added only when older entries survived, so the list never starts with a
            // separator.
            if (newVelocity.length() > 0) {
                newVelocity.append(',');
            }

            newVelocity.append(currentDate);

            G.get().putPref(velocityKey, newVelocity.toString());
            G.get().commitPrefs();
        }
    }

    // Tester interface

    public static int getTesterOrdinal() { return G.get().getIntPref("tester_key", 0); }
    public static void setTester(int index)
    {
        // Reading with a default of -1 makes the first call always write. Later calls with an
        // unchanged index skip both the dimension update and the preference write.
        if (index != G.get().getIntPref("tester_key", -1)) {
            // The index selects an entry of the debug tester array; an index outside that array
            // throws before anything is saved.
            Localytics.setCustomDimension(5, G.get().getResources().getStringArray(R.array.debug_localytics_testers)[index]);
            G.get().putPref("tester_key", index);
            G.get().commitPrefs();
        }
    }
    /**
     * Picks tester 0 only when no index has been stored yet; a saved choice is left alone.
     */
    public static void initTester()
    {
        int index = G.get().getIntPref("tester_key", -1);
        if (-1 == index) {
            setTester(0);
        }
    }

    // Private methods

    private LocalyticsCustomDimensions() {
    }

    // Private data

    public static LocalyticsCustomDimensions _instance;

    private static final String TESTER_KEY = "tester_key";

    /**
     * Set by LocalyticsAppLaunch on each launch and read by refreshCustomDimensions(); both stay
     * null until the first launch event.
     */
    private String _intentMethod;
    private String _launchMethod;
}
