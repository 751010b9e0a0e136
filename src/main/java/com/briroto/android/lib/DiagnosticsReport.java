/*
 * Builds plain-text and query-string descriptions of the running app, device and platforms for
 * diagnostics. describePlatforms walks a list of platforms and writes labelled lines for each
 * started one, optionally adding ticket invite codes. buildErrorReport wraps a report name,
 * caller-supplied runtime text and a stack trace with fixed build properties. buildSessionId and
 * buildAppQuery compose identifiers from Platform device and locale data. The static fields are
 * shared state that callers must fill before buildSessionId and buildErrorReport read them.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.DebugBase;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

import unnamed.Strings;

public class DiagnosticsReport
{
    /**
     * These three statics are written elsewhere and read here: baseUrl and appKey by
     * buildErrorReport, and deviceId by buildSessionId, which substitutes a placeholder while it
     * is null.
     */
    public static String baseUrl;
    public static String appKey;
    public static String deviceId;

    /**
     * Read by buildErrorReport; a null holder there throws NullPointerException. buildAppQuery
     * takes its own holder as a parameter instead.
     */
    public static GContextHolder contextHolder;

    /**
     * Returns a block of "Label: value" lines, each starting with a newline, so the text always
     * begins with one. A null or empty list yields the single no-platforms line. A platform that
     * is not started adds only a marker line, and detailed adds ticket data.
     */
    public static String describePlatforms(GVector<GBrirotoPrivate> platforms, boolean detailed)
    {
        // Is there a platform list?
        String info;
        if ((null == platforms) || (0 == platforms.size()))
        {
            // No platforms.
            info = Helpers.staticString("\nNo platforms found");
        }
        else
        {
            // Grab the current time and create a temporary string.
            long time = Concurrent.getTime();
            // The single time value read just above is shared by every platform, so all durations
            // are measured against the same instant.
            StringBuilder output = new StringBuilder(10240);

            // Loop through all of the platforms.
            GBrirotoPrivate platform;
            int length = platforms.size();
            for (int ii = 0; ii < length; ++ii)
            {
                // Is this platform started?
                platform = platforms.elementAt(ii);
                if (platform.isStarted())
                {
                    // Yes. Grab the config.
                    GConfigPrivate config = (GConfigPrivate)platform.getConfig();
                    output.append("\nConfig:            ");
                    output.append(JsonSerializer.toString(config.getContents()));
                    output.append("\nDevice Id:         ");
                    output.append(Helpers.safeStr(config.getDeviceId()));

                    // Does it have any linked accounts?
                    GPrimitive accounts = config.getAccounts();
                    // Accounts are summarised as handle-to-username pairs from each account's "un"
                    // field. Null entries are skipped, and a null or empty account set omits the
                    // Accounts line entirely.
                    if ((null != accounts) && (0 != accounts.size()))
                    {
                        // Yes. Create a temporary primitive.
                        Primitive tempAccounts = new Primitive(2);

                        // Loop through all the accounts.
                        Enumeration<String> iter = accounts.getKeys();
                        String accountHandle;
                        GPrimitive account;
                        while (iter.hasMoreElements())
                        {
                            accountHandle = iter.nextElement();
                            account = accounts.get(accountHandle);
                            if (null == account)
                            {
                                continue;
                            }

                            // Map the handle to the username.
                            tempAccounts.put(accountHandle, account.getString(Helpers.staticString("un")));
                        }

                        // Add the accounts to the string.
                        output.append("\nAccounts:          ");
                        output.append(JsonSerializer.toString(tempAccounts));
                    }

                    // Without corrected time, the lifetime, switch count, state and state duration
                    // lines are all left out.
                    GCorrectedTime correctedTime = platform.getCorrectedTime();
                    if (null != correctedTime)
                    {
                        output.append("\nLifetime:          ");
                        // Elapsed times use integer division by 1000, e.g. a difference of 125900
                        // is printed as 125.
                        output.append((time - correctedTime.getPlatformStartTime()) / 1000);
                        output.append("\nSwitches:          ");
                        output.append(correctedTime.getStateChangesCount());
                        output.append("\nState:             ");
                        output.append(platform.isActive() ? "active" : "passive");
                        output.append("\nState Duration:    ");
                        output.append((time - correctedTime.getLastStateChangeTime()) / 1000);
                    }

                    // Ticket lines are added only when detailed is true and a history manager with
                    // a non-empty ticket array exists.
                    if (detailed)
                    {
                        // Do we have tickets?
                        GHistoryManager historyManager = platform.getHistoryManager();
                        if (null != historyManager)
                        {
                            GArray<GTicket> storedTickets = historyManager.getTickets();
                            if (null != storedTickets)
                            {
                                // Do we have stuff to process?
                                int ticketCount = storedTickets.length();
                                if (0 != ticketCount)
                                {
                                    // Dump the count.
                                    output.append("\nTickets Count:     ");
                                    output.append(ticketCount);
                                    output.append("\nTickets:          ");

                                    // Loop through the first few tickets.
                                    String code;
                                    GInvite invite;
                                    GArray<GInvite> invites;
                                    GTicket ticket;
                                    // At most the first three tickets are inspected, e.g. 10
                                    // stored tickets print a count of 10 but no more than three
                                    // codes.
                                    int maxTickets = Math.min(ticketCount, 3);
                                    for (int jj = 0; jj < maxTickets; ++jj)
                                    {
                                        ticket = storedTickets.at(jj);
                                        if (null != ticket)
                                        {
                                            invites = ticket.getInvites();
                                            if ((null == invites) || (0 == invites.length()))
                                            {
                                                continue;
                                            }

                                            // Only the first invite of each ticket is used. A
                                            // ticket with no invites, a null first invite or an
                                            // empty code adds nothing, so fewer than three codes
                                            // can appear.
                                            invite = invites.at(0);
                                            if (null != invite)
                                            {
                                                code = invite.getCode();
                                                if (!Helpers.isEmpty(code))
                                                {
                                                    // Each code is preceded by a space, giving a
                                                    // space-separated list after the Tickets label.
                                                    output.append(' ');
                                                    output.append(code);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // One of the platforms isn't started!
                    output.append("\nNot started platform found");
                }
            }

            // Extract the string from output.
            info = output.toString();
        }

        // All done.  Return our info string.
        return info;
    }

    /**
     * Joins these parts with underscores: start time, a random hex part, device id, build name, a
     * fixed API version, an R or D release flag, language, OS version, brand and model. Only the
     * language is URL-encoded; the other parts are appended as returned, so an underscore inside a
     * model name also appears in the id.
     */
    public static String buildSessionId(GContextHolder contextHolder, long startTime, boolean released)
    {
        StringBuilder result = new StringBuilder(256);

        result.append(Platform.timeToString(startTime)).append('_').append(Platform.getRandom4Hex()).append('_');

        String uid = deviceId;
        if (null == uid)
        {
            uid = Helpers.staticString("unknown-device-id");
        }

        // released true gives "_R_" before the language and false gives "_D_".
        return result.append(uid).append('_').append(StaticConfig.BUILD_NAME).append("_2.111_309")
                     .append(released ? "_R_" : "_D_").append(Helpers.urlEncode(Platform.getLanguage()))
                     .append('_').append(Platform.getOsVersion()).append('_')
                     .append(Platform.getDeviceBrand()).append('_').append(Platform.getDeviceModel()).toString();
    }

    /**
     * Produces a "Properties:" block of labelled lines, then the details DebugBase appends, then
     * optional Runtime and Error Details sections that are omitted when their text is empty.
     */
    public static String buildErrorReport(String type, long when, String propertiesReport, String stackTrace)
    {
        // Create a string buffer.
        StringBuilder output = new StringBuilder(10240);

        // Add all of the properties.
        String safeAppKey = Helpers.substrlen(Helpers.safeStr(appKey), 0, 6);
        output.append("Properties:");
        output.append("\nReport Name:       ");
        output.append(type);
        output.append("\nBase Url:          ");
        output.append(Helpers.safeStr(baseUrl));
        output.append("\nApplication Key:   ");
        // Only the slice of the app key that substrlen takes from offset 0 with bound 6 is
        // written, followed by a literal "...".
        output.append(safeAppKey);
        output.append("...");
        output.append("\nApi Version:       ");
        output.append("2.111.309");
        output.append("\nApi Version Full:  ");
        // The full version line is the same fixed string with ".0.0.0" appended.
        output.append("2.111.309");
        output.append(".0.0.0");
        output.append("\nApp Build Name:    ");
        output.append(StaticConfig.BUILD_NAME);
        // Reads the static contextHolder, which must be set before any error report is built.
        DebugBase.appendReport(contextHolder.getContext(), output);

        // Is there a properties report?
        if (!Helpers.isEmpty(propertiesReport))
        {
            // Yup.  Add separator and the string.
            output.append("\n\nRuntime:");
            // The runtime text follows its header directly with no separator, so any leading
            // newline must come from the caller's text.
            output.append(propertiesReport);
        }

        // Is there a stack trace?
        if (!Helpers.isEmpty(stackTrace))
        {
            // Yup.
            output.append("\n\nError Details:");
            output.append(stackTrace);
        }

        return output.toString();
    }

    /**
     * Builds an "app=...&ver=..." query string describing the app, OS, device, build, UTC offset,
     * locale and region. App name, device name, language and region are URL-encoded; version, OS
     * and build values are appended as returned.
     */
    public static String buildAppQuery(GContextHolder contextHolder)
    {
        // Put it all in the string.
        StringBuilder result = Strings.newBuilder(512, "app=");
        result.append(Helpers.urlEncode(Platform.getAppName(contextHolder.getContext())));
        result.append("&ver=");
        result.append(Platform.getAppVersion(contextHolder.getContext()));
        result.append("&api=");
        result.append("2.111.309");
        result.append("&os=");
        result.append(Platform.getOsName());
        result.append("&osver=");
        result.append(Platform.getOsVersion());
        result.append("&device=");
        result.append(Helpers.urlEncode(Platform.getDeviceName()));
        result.append("&build=");
        result.append(StaticConfig.BUILD_NAME);
        result.append("&tz=");

        // The offset is written as [-]HH:MM. For example, -16200 gives minutesAll -270, hours 4
        // and minutes 30, so "-04:30"; 19800 gives "05:30" with no plus sign.
        long seconds = Platform.secondsFromGMT();
        long minutesAll = seconds / 60;
        // Math.abs is needed because Java division and remainder keep the sign of a negative
        // offset (-270/60 is -4, -270%60 is -30); the sign is written once, from seconds.
        long hours = Math.abs(minutesAll / 60);
        long minutes = Math.abs(minutesAll % 60);

        if (seconds < 0)
        {
            result.append('-');
        }

        // Pads to two digits; hours of 10 or more are written as is.
        if (hours < 10)
        {
            result.append('0');
        }

        result.append(hours);
        result.append(':');

        if (minutes < 10)
        {
            result.append('0');
        }

        result.append(minutes);
        result.append("&locale=");
        result.append(Helpers.urlEncode(Platform.getLanguage()));
        result.append("&region=");
        result.append(Helpers.urlEncode(Platform.getRegion()));

        return result.toString();
    }
}
