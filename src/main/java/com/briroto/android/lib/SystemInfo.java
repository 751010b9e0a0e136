/*
 * Builds diagnostic strings about the app, the device and the running platforms: a query-style
 * identification string, a report file name, a full text report and a runtime summary that can be
 * embedded in that report. All helpers are static and read platform facts through Platform and
 * Helpers. getReportName and getReport also read the static fields _deviceId, _apiKey, _baseUrl
 * and _contextHolder, which must be assigned outside this class before those methods run.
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

class SystemInfo
{
    /**
     * Produces key=value pairs joined by '&'. Only the app name and the device name are
     * URL-encoded; the other values are appended as returned.
     */
    public static String getUserAgent(GContextHolder contextHolder)
    {
        // Construct the string
        //
        StringBuilder ua = new StringBuilder(512);

        // Build ID
        //
        ua.append("app=");
        ua.append(Helpers.urlEncode(Platform.getAppName(contextHolder.getContext())));
        ua.append("&ver=");
        ua.append(Platform.getAppVersion(contextHolder.getContext()));
        ua.append("&api=");
        // The API version is written as three numbers joined with dots, and the same triple
        // appears in the report name and the report.
        ua.append(2);
        ua.append('.');
        ua.append(20);
        ua.append('.');
        ua.append(97);

        // Device details
        //
        ua.append("&os=");
        ua.append(Platform.getOsName());
        ua.append("&osver=");
        ua.append(Platform.getOsVersion());
        ua.append("&device=");
        ua.append(Helpers.urlEncode(Platform.getDeviceName()));
        ua.append("&build=");
        ua.append(StaticConfig.BUILD_NAME);

        // System data
        //
        ua.append("&tz=");
        
        // Formats the GMT offset as [-]HH:MM. For -16200 seconds the minutes are -270, the hours
        // abs(-270/60)=4 and the minutes abs(-270%60)=30, giving "-04:30". Positive offsets get no
        // plus sign, so 19800 seconds gives "05:30". Java division and remainder truncate toward
        // zero, so both parts are taken as absolute values and the sign is written once.
        long timezoneSec = Platform.secondsFromGMT();
        long timezoneMin = timezoneSec / 60L;
        long timezoneHour = Math.abs(timezoneMin / 60L);
        timezoneMin = Math.abs(timezoneMin % 60L);
        if (timezoneSec < 0)
        {
            ua.append('-');
        }
        if (timezoneHour < 10)
        {
            ua.append('0');
        }
        ua.append(timezoneHour);
        ua.append(':');
        if (timezoneMin < 10)
        {
            ua.append('0');
        }
        ua.append(timezoneMin);
        
        ua.append("&locale=");
        ua.append(Platform.getLanguage());
        ua.append("&region=");
        ua.append(Platform.getRegion());

        return ua.toString();
    }

    /**
     * Joins fields with underscores in a fixed order: time, four random hex characters, device id,
     * build name and API version. Then come "_R_" for release or "_D_" otherwise, followed by
     * language, OS version, device brand and model.
     */
    public static String getReportName(GContextHolder contextHolder, long now, boolean release)
    {
        StringBuilder name = new StringBuilder(256);

        name.append(Platform.timeToString(now));
        name.append('_');
        name.append(Platform.getRandom4Hex());
        name.append('_');
        // Uses a fixed placeholder when no device id has been set.
        name.append((_deviceId == null) ? Helpers.staticString("unknown-device-id") : _deviceId);
        name.append('_');
        name.append(StaticConfig.BUILD_NAME);
        name.append('_');
        name.append(2);
        name.append('.');
        name.append(20);
        name.append('.');
        name.append(97);
        name.append(release ? "_R_" : "_D_");
        name.append(Platform.getLanguage());
        name.append('_');
        name.append(Platform.getOsVersion());
        name.append('_');
        name.append(Platform.getDeviceBrand());
        name.append('_');
        name.append(Platform.getDeviceModel());

        return name.toString();
    }

    public static String getReport(String reportName, long now, String runtimeInfo, String details)
    {
        // Construct the string
        //
        StringBuilder report = new StringBuilder(10 * 1024);

        // Add system information
        //
        String halvedAppKey = Helpers.substrlen(Helpers.safeStr(_apiKey), 0, 6);
        // Only a leading piece of the application key is written, cut with substrlen from position
        // 0 with length 6 and followed by "...". safeStr first turns a null key into a string.
        report.append("Properties:");
        report.append("\nReport Name:       ");
        report.append(reportName);
        report.append("\nBase Url:          ");
        report.append(Helpers.safeStr(_baseUrl));
        report.append("\nApplication Key:   ");
        report.append(halvedAppKey);
        report.append("...");
        report.append("\nApi Version:       ");
        report.append(2);
        report.append('.');
        report.append(20);
        report.append('.');
        report.append(97);
        // The full version extends the three-part version with three zero fields.
        report.append("\nApi Version Full:  ");
        report.append(2);
        report.append('.');
        report.append(20);
        report.append('.');
        report.append(97);
        report.append('.');
        report.append(0);
        report.append('.');
        report.append(0);
        report.append('.');
        report.append(0);
        report.append("\nApp Build Name:    ");
        report.append(StaticConfig.BUILD_NAME);
        // Requires _contextHolder to be set. DebugBase appends platform-specific details to the
        // report here.
        DebugBase.appendReport(_contextHolder.getContext(), report);

        // Runtime information
        //
        if (!Helpers.isEmpty(runtimeInfo))
        {
            // The runtime and error sections are each added only when their text is non-empty, so
            // an absent section leaves no heading.
            report.append("\n\nRuntime:");
            report.append(runtimeInfo);
        }

        // Details
        //
        if (!Helpers.isEmpty(details))
        {
            report.append("\n\nError Details:");
            report.append(details);
        }

        return report.toString();
    }

    /**
     * Describes each platform in the vector. A started one gets its config as JSON, its device id,
     * accounts, timing and state figures, and optionally ticket codes. One that is not started
     * gets a single line. A null or empty vector yields one fixed line instead.
     */
    public static String getRuntimeInfo(GVector<GBrirotoPrivate> glympses, boolean tickets)
    {
        String result;
        if ((glympses == null) || (glympses.size() == 0))
        {
            result = Helpers.staticString("\nNo platforms found");
        }
        else
        {
            // One timestamp is taken before the loop, so every platform's lifetime and state
            // duration are measured against the same moment.
            long now = Concurrent.getTime();

            StringBuilder t = new StringBuilder(10 * 1024);
            for (int i = 0, len = glympses.size(); i < len; ++i)
            {
                GBrirotoPrivate briroto = glympses.elementAt(i);
                if (briroto.isStarted())
                {
                    // Local config
                    //
                    GConfigPrivate localConfig = (GConfigPrivate)briroto.getConfig();

                    t.append("\nConfig:            ");
                    t.append(JsonSerializer.toString(localConfig.getContents()));

                    // Device ID
                    //
                    t.append("\nDevice Id:         ");
                    t.append(Helpers.safeStr(localConfig.getDeviceId()));

                    GPrimitive accountsList = localConfig.getAccounts();
                    if (accountsList != null && accountsList.size() != 0)
                    {
                        // Reduces each account to its "un" value keyed by API URL, so only that
                        // field goes into the summary, not the whole account entry.
                        GPrimitive users = new Primitive(2);
                        for (Enumeration<String> iter = accountsList.getKeys(); iter.hasMoreElements();)
                        {
                            String apiUrl = iter.nextElement();

                            GPrimitive account = accountsList.get(apiUrl);
                            if (account != null)
                            {
                                String userId = account.getString(Helpers.staticString("un"));
                                users.put(apiUrl, userId);
                            }
                        }

                        t.append("\nAccounts:          ");
                        t.append(JsonSerializer.toString(users));
                    }

                    GCorrectedTime platformTime = briroto.getCorrectedTime();
                    // Lifetime and state duration are time differences divided by 1000 and
                    // truncated. Switches is the count of state changes reported by the corrected
                    // time.
                    if (platformTime != null)
                    {
                        // Uptime
                        //
                        t.append("\nLifetime:          ");
                        t.append((now - platformTime.getPlatformStartTime()) / 1000L);

                        // Platform switches
                        //
                        t.append("\nSwitches:          ");
                        t.append(platformTime.getStateChangesCount());

                        // State
                        //
                        t.append("\nState:             ");
                        t.append((briroto.isActive() ? "active" : "passive"));

                        // State duration
                        //
                        t.append("\nState Duration:    ");
                        t.append((now - platformTime.getLastStateChangeTime()) / 1000L);
                    }

                    // When tickets are requested, the total count is written first, then codes
                    // from at most the first three tickets. Each ticket contributes only the code
                    // of its first invite, and only when that code is non-empty. For example, five
                    // tickets whose first invites all carry codes give the count 5 followed by
                    // three codes.
                    if (tickets)
                    {
                        GHistoryManager history = briroto.getHistoryManager();
                        if (history != null)
                        {
                            GArray<GTicket> sentTickets = history.getTickets();
                            if (sentTickets != null)
                            {
                                int sentTicketsCount = sentTickets.length();
                                if (sentTicketsCount != 0)
                                {
                                    t.append("\nTickets Count:     ");
                                    t.append(sentTicketsCount);

                                    t.append("\nTickets:          ");
                                    int len2 = Math.min(sentTicketsCount, 3);

                                    for (int k = 0; k < len2; ++k)
                                    {
                                        GTicket sentTicket = sentTickets.at(k);
                                        if (sentTicket != null)
                                        {
                                            GArray<GInvite> invites = sentTicket.getInvites();
                                            if ((invites != null) && (invites.length() != 0))
                                            {
                                                GInvite defaultInvite = invites.at(0);
                                                if (defaultInvite != null)
                                                {
                                                    String code = defaultInvite.getCode();
                                                    if (!Helpers.isEmpty(code))
                                                    {
                                                        t.append(' ');
                                                        t.append(code);
                                                    }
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
                    t.append("\nNot started platform found");
                }
            }

            result = t.toString();
        }

        return result;
    }

    /**
     * Shared static values read by the report methods; nothing in this class assigns them.
     */
    public static String _apiKey;
    public static String _baseUrl;
    public static GContextHolder _contextHolder;
    public static String _deviceId;
}
