/*
 * Turns a timestamp into a short label: empty for 0, today or yesterday by local calendar day, the
 * weekday name for two to six days back or two to six days ahead, and the locale's short date
 * otherwise.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class FragmentManagePremiumTabbedKt {
    public static final String formatRelativeDate(Context context, long time) {
        if (time == 0) {
            return "";
        }
        long now = BrirotoUtils.currentTime();
        // Adding the zone offset shifts both instants to local wall time, so dividing by 86400000
        // ms counts local midnights. For example, at UTC+2, 23:30 UTC becomes 01:30 on the next
        // local day.
        long localTime = time + TimeZone.getDefault().getOffset(time);
        long localNow = now + TimeZone.getDefault().getOffset(now);
        // day numbers in local time
        int day = (int) (localTime / 86400000);
        int today = (int) (localNow / 86400000);
        Date date = new Date(time);
        if (day == today) {
            return context.getString(R.string.common_today);
        }
        if (day == today - 1) {
            return context.getString(R.string.common_yesterday);
        }
        if (day > today - 7 && day < today - 1) {
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
        }
        // Catches every earlier day not handled above, plus tomorrow and any day seven or more
        // ahead.
        if (day >= today + 7 || day <= today + 1) {
            return DateFormat.getDateFormat(context).format(date);
        }
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }
}
