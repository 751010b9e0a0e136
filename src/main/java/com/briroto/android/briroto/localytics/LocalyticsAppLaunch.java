/*
 * Reports an "App Launch" analytics event built from the intent that started the app, together
 * with a few facts about the app's state. It sorts the intent into a launch source and an intent
 * method, stores both in LocalyticsCustomDimensions for later dimension refreshes, and tags the
 * event with the source, the calendar setting and a size bucket for the log files.
 */
package com.briroto.android.briroto.localytics;

import android.content.Intent;

import com.briroto.android.briroto.G;
import com.briroto.android.hal.DebugBase;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsAppLaunch {
    private static final String NOT_DETERMINED = "Not Determined";
    private static final String AUTHORIZED = "Authorized";

    // Public interface

    public static void sendAppLaunchEvent(Intent intent) {
        String source = getSource(intent);

        // The dimensions are stored here, but they only reach Localytics when
        // refreshCustomDimensions() is next called.
        LocalyticsCustomDimensions.instance().setLaunchMethod(source);

        String intentMethod = getIntentMethod(intent);

        LocalyticsCustomDimensions.instance().setIntentMethod(intentMethod);

        Map<String, String> values = new HashMap<>();

        values.put("Source", source);
        values.put("Calendar shared", getCalendarShared());
        values.put("Log File Size", getLogFileSize());

        Localytics.tagEvent("App Launch", values);
    }

    // Private methods

    private static String getSource(Intent intent) {
        // A null intent or an action not listed below leaves the source as an empty string.
        String source = "";

        if (null != intent) {
            if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                source = "Direct";
            }
            else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                source = "Protocol Handler: " + intent.getData().getScheme();
            }
            else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    source = "ShareVia";
            }
            else if ("android.nfc.action.NDEF_DISCOVERED".equals(intent.getAction())) {
                source = "NFC";
            }
        }

        return source;
    }

    private static String getIntentMethod(Intent intent) {
        String method = "Other";
        if (null == intent) {
            method = "Other";
        }
        else {
            String uri =  intent.getDataString();
            if (null != uri && uri.contains("src=\"shortcut\"")) {
                method = "Source Shortcut";
            }
            else if (null != uri && uri.contains("briroto://view/")) {
                method = "View in App";
            }
            else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                method = "Source Other";
            }
        }

        return method;
    }

    /**
     * Reports "Authorized" when the calendar setting is on and "Not Determined" otherwise; no
     * "denied" value is produced.
     */
    private static String getCalendarShared() {
        String calendarShared = NOT_DETERMINED;

        if (G.get().isCalendarEnabled()) {
            calendarShared = AUTHORIZED;
        }

        return calendarShared;
    }

    private static String getLogFileSize() {
        GVector<String> files = HalFactory.openDirectory(G.get(), null, true).getContents();
        int size = files.length();
        long totalSize = 0;
        for (int i=0; i<size; i += 1) {
            String file = files.elementAt(i);
            // Only files ending in ".log" or ".err" are added to the total.
            if (file.endsWith(".log") || file.endsWith(".err")) {
                totalSize += DebugBase.getFileSize(G.get(), file);
            }
        }

        // Maps the total byte count to an upper-bound bucket; for example, 5000 bytes fails "<
        // 1024" but passes "< 10240", giving "<10K".
        return totalSize == 0 ? "No logs" :
                totalSize < 1024L ? "<1K" :
                        totalSize < 10240L ? "<10K" :
                                totalSize < 102400L ? "<100K" :
                                        totalSize < 1048576L ? "<1M" :
                                                totalSize < 10485760L ? "<10M" :
                                                        totalSize < 104857600L ? "<100M" : "100M+";
    }
}
