/*
 * Reacts to calendar alarm broadcasts. For the alarm time carried in the intent, it reads the
 * matching calendar alert rows. For each event that is neither dismissed nor already handled, it
 * builds a meeting ticket from the event's attendees. The event id goes into m_listEventIds once
 * that ticket has at least one invite, so later broadcasts skip it, while events with no
 * qualifying attendees are retried. getTimeAsTrueUtc is a standalone offset helper.
 */
package com.briroto.android.briroto;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.CalendarAlerts;

import com.briroto.android.api.BrirotoTools;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Reflection;
import com.briroto.android.lib.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TimeZone;

public class CalendarIntegration extends BroadcastReceiver
{
    /**
     * The ALERT_ and ATTENDEE_ index constants are positions in these projections, so reorder each
     * array and its constants together.
     */
    private static final String[] ALERT_COLUMNS = new String[]
    {
        CalendarAlerts.EVENT_ID,        // 0
        CalendarAlerts.STATE,           // 1
        CalendarAlerts.TITLE,           // 2
    };

    private static final int ALERT_EVENT_ID = 0;
    private static final int ALERT_STATE    = 1;
    private static final int ALERT_TITLE    = 2;

    private static final String[] ATTENDEE_COLUMNS = new String[]
    {
        Attendees.ATTENDEE_EMAIL,
        Attendees.ATTENDEE_NAME,
    };

    private static final int ATTENDEE_EMAIL = 0;
    private static final int ATTENDEE_NAME  = 1;

    /**
     * Returns null only when the attendee query yields no cursor; otherwise it returns a builder
     * with a fixed 30-minute duration (30 × 60 × 1000 = 1,800,000 ms) and message, possibly with
     * no invites. Attendees whose address ends with calendar.google.com, or equals any account
     * name ignoring case, are left out. listAccounts must therefore be non-null whenever an
     * attendee reaches that loop.
     */
    public static TicketBuilder buildEventTicket(ContentResolver cr, long id, String title, ArrayList<String> listAccounts)
    {
        TicketBuilder builder = null;
        Cursor cursor = Reflection._Attendees.query(cr, id, ATTENDEE_COLUMNS);
        if (null != cursor)
        {
            builder = new TicketBuilder();
            builder._durationMs = 30 * 60 * 1000;
            builder._message = "Heading to meeting" + (Helpers.isEmpty(title) ? "" : (": " + title));
            for (boolean go = cursor.moveToFirst(); go; go = cursor.moveToNext())
            {
                String email = cursor.getString(ATTENDEE_EMAIL);
                String  name = cursor.getString(ATTENDEE_NAME);
                int invite = BrirotoTools.guessInviteType(email);
                // only invite types 2 and 3 are turned into invites
                if (2 == invite || 3 == invite)
                {
                    if (!email.toLowerCase().endsWith("calendar.google.com"))
                    {
                        boolean skip = false;
                        for (String name2 : listAccounts)
                        {
                            if (email.equalsIgnoreCase(name2))
                            {
                                skip = true;
                            }
                        }

                        if (!skip)
                        {
                            builder.add(new InviteBuilder(true, invite, email, name));
                        }
                    }
                }
            }

            cursor.close();
        }
        return builder;
    }

    /**
     * Shifts time by the event zone's offset minus the device zone's, both taken at time. An event
     * zone at +2 h and a device at +0 h give time + 7,200,000 ms. Any exception is logged and the
     * input is returned unchanged.
     */
    public static long getTimeAsTrueUtc(long time, String tzId)
    {
        long result = time;

        try
        {
            TimeZone tzEventZone = TimeZone.getTimeZone(tzId);
            if (null != tzEventZone)
            {
                TimeZone tzDefaultZone = TimeZone.getDefault();
                if (null != tzDefaultZone)
                {
                    int diffEvent = tzEventZone.getOffset(time);
                    int diffDefault = tzDefaultZone.getOffset(time);
                    result = time + diffEvent - diffDefault;
                }
            }
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
        }

        return result;
    }

    public CalendarIntegration()
    {
        m_fStarted = false;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ContentResolver cr = context.getContentResolver();
        // A missing intent, a missing calendar-alerts URI or an absent alarmTime extra (read with
        // default 0) ends the broadcast without a query.
        if (null == intent)
        {
            return;
        }
        Uri uri = Reflection._CalendarAlerts.CONTENT_URI(cr);
        if (null == uri)
        {
            return;
        }

        long alarmTime = intent.getLongExtra("alarmTime", 0);
        if (0L == alarmTime)
        {
            return;
        }

        // Selects every alert with this exact alarm time, so one broadcast can cover several
        // events.
        final String selection = CalendarAlerts.ALARM_TIME + "=" + alarmTime;
        Cursor cursor = cr.query(uri, ALERT_COLUMNS, selection, null, CalendarAlerts.DEFAULT_SORT_ORDER);
        if (null != cursor)
        {
            // Account names are fetched at most once per broadcast, and only if some event needs a
            // ticket.
            ArrayList<String> listAccounts = null;
            for (boolean go = cursor.moveToFirst(); go; go = cursor.moveToNext())
            {
                long    id = cursor.getLong(ALERT_EVENT_ID);
                int state  = cursor.getInt(ALERT_STATE);
                String title = cursor.getString(ALERT_TITLE);
                if (CalendarAlerts.STATE_DISMISSED != state)
                {
                    // m_listEventIds belongs to this receiver instance, so deduplication spans
                    // only the broadcasts it receives; the linked list makes each check a linear
                    // scan.
                    if (!m_listEventIds.contains(id))
                    {
                        if (null == listAccounts)
                        {
                            listAccounts = Reflection._CalendarContract.GetAccountNames(cr);
                        }

                        TicketBuilder builder = buildEventTicket(cr, id, title, listAccounts);
                        if (null != builder)
                        {
                            ObservableList<InviteBuilder> listAttendees = builder._invites;
                            if (null != listAttendees && listAttendees.size() > 0)
                            {
                                // Recording only once an invite exists means an event whose
                                // attendees were all filtered out is tried again on the next
                                // matching alarm.
                                m_listEventIds.add(id);
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    public void start()
    {
    }

    public void stop()
    {
        // Unregisters only while m_fStarted is set, clearing it first; any exception from
        // unregistering is logged rather than rethrown.
        if (m_fStarted)
        {
            m_fStarted = false;
            try
            {
                G.get().unregisterReceiver(this);
            }
            catch (Throwable ex)
            {
                Debug.ex(ex, false);
            }
        }
    }

    private boolean m_fStarted;
    private LinkedList<Long> m_listEventIds = new LinkedList<Long>();
}
