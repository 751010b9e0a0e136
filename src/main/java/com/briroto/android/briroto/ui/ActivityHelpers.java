package com.briroto.android.briroto.ui;

import android.content.Context;
import android.text.format.DateUtils;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.R;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

/**
 * Intent extra keys and text helpers of the watch screens and notifications.
 */
public class ActivityHelpers
{
    public static final String TICKET_ID = "ticket_id";
    public static final String TICKET_CODE = "ticket_code";
    public static final String USER_ID = "user_id";
    public static final String NOTIFICATION_ID = "notification_id";

    /**
     * True when the list came with viewer stats (the phone's active tickets, not the recents):
     * InviteCodec marks each ticket of such a list with a "stats" property.
     */
    public static boolean checkForStats(GArray<GTicket> tickets)
    {
        int count = tickets.length();
        for (int i = 0; i < count; ++i)
        {
            if (null != tickets.at(i).getProperty(0, Helpers.staticString("stats")))
            {
                return true;
            }
        }
        return false;
    }

    //! Duration such as "30m" (shortForm) or "30 minute"; roundUp counts a started minute as whole.
    public static String durationToStr(Context context, long duration, boolean roundUp, boolean shortForm)
    {
        long ms = roundUp ? ((duration + 59999L) / 60000L) * 60000L : duration;
        return Helpers.formatDuration(context, ms, shortForm);
    }

    //! Time of day at which the ticket would expire if it started now.
    public static String formatExpireTimeFromDuration(Context context, GTicket ticket)
    {
        return DateUtils.formatDateTime(context, System.currentTimeMillis() + ticket.getDuration(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
    }

    //! "3 <total viewers>, 1 <recent viewers>"; the recent part only when someone is viewing now.
    public static String formatViewCounts(Context context, GArray<GInvite> invites)
    {
        int viewers = 0;
        int viewing = 0;
        int count = invites.length();
        for (int i = 0; i < count; ++i)
        {
            viewers += invites.at(i).getViewers();
            viewing += invites.at(i).getViewing();
        }
        String text = viewers + " " + context.getString(R.string.number_of_total_viewers);
        if (viewing > 0)
        {
            text = text + ", " + viewing + " " + context.getString(R.string.number_of_recent_viewers);
        }
        return text;
    }
}
