package com.briroto.android.hal;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.GCalendarEvent;
import com.briroto.android.lib.LibFactory;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * Loads calendar event instances on a pool thread and delivers them through the handler given to
 * start(). m_events is null until the first load, and at most one query runs at a time.
 */
public class CalendarProvider implements GCalendarProvider
{
    public CalendarProvider(Context context)
    {
        m_context = context;
    }

    public GVector<GCalendarEvent> getEvents()
    {
        return m_events;
    }

    /**
     * Always reports unauthorized, and requestAuthorization() does nothing.
     */
    public boolean isAuthorized()
    {
        return false;
    }

    public void requestAuthorization()
    {
    }

    public void refresh()
    {
        // If currently processing, just get out.
        if (null != m_calendarQueryTask && !m_calendarQueryFuture.isDone())
        {
            // A non-null task whose future is not done means a query is in flight. It is cleared
            // in onEventsLoaded() or stop().
            return;
        }

        // If we don't have permission to query, just mark as empty.
        if (!AppContext.hasPermission(m_context, Manifest.permission.READ_CALENDAR))
        {
            // We're missing permission, mark calendar as empty.
            onEventsLoaded(new GVector<GCalendarEvent>());
            // Without permission the listener is notified synchronously with an empty list, not
            // null.
            return;
        }

        // Otherwise, fire off query now.
        m_calendarQueryTask = new CalendarQueryTask(this, m_listener, m_context);
        // The task copies m_handler when it is constructed, so start() must store the handler
        // before calling refresh().
        m_calendarQueryFuture = BrirotoThreadPool.instance().submit(m_calendarQueryTask);
    }

    public void start(GCalendarListener listener, GHandler handler)
    {
        // Store what we were given.
        m_listener = listener;
        m_handler = handler;

        // Now that we're running, kick off a refresh.
        refresh();
    }

    public void stop()
    {
        // Interrupt worker if currently running.
        if (null != m_calendarQueryTask)
        {
            try
            {
                // cancel(true) interrupts the worker, and the query loops check the thread's
                // interrupt flag to stop early. A notifier already posted is ignored once its task
                // is no longer the current one.
                m_calendarQueryFuture.cancel(true);
            }
            catch (Throwable t)
            {
            }

            m_calendarQueryTask = null;
            m_calendarQueryFuture = null;
        }

        // Discard references.
        m_handler = null;
        m_listener = null;
    }

    private void onEventsLoaded(GVector<GCalendarEvent> events)
    {
        // Events have been loaded.  Release task and store what we just loaded.
        m_calendarQueryTask = null;
        // events is null when the event query returned no cursor.
        m_events = events;

        // If we have a listener, notify.
        GCalendarListener listener = m_listener;
        if (null != listener)
        {
            listener.calendarChanged(this);
        }
    }

    private Context m_context = null;
    private GHandler m_handler = null;
    private GCalendarListener m_listener = null;
    private GVector<GCalendarEvent> m_events = null;
    private CalendarQueryTask m_calendarQueryTask = null;
    private Future m_calendarQueryFuture = null;


    /**
     * Runs on a pool thread. It keeps its own listener, handler and context references, so stop()
     * clearing the provider's fields does not affect a running query.
     */
    private static class CalendarQueryTask implements Runnable
    {
        CalendarQueryTask(CalendarProvider provider, GCalendarListener listener, Context context)
        {
            m_provider = provider;
            m_listener = listener;
            m_handler = provider.m_handler;
            m_context = context;
            m_events = new GVector<GCalendarEvent>();
        }

        public void run()
        {
            try
            {
                queryEvents();
                // Hands the result to the handler thread, so onEventsLoaded() runs there rather
                // than on this pool thread.
                CalendarEventsNotifier notifier = new CalendarEventsNotifier(m_provider, m_events);
                notifier.m_task = this;
                m_handler.post(notifier);
            }
            catch (Exception e)
            {
                // Just absorb it for now.
            }
        }

        private void queryEvents()
        {
            // Collect the device's calendar account names, then query the event
            // instances within the snapshot time range.

            // Obtain content resolver.
            ContentResolver cr = m_context.getContentResolver();
            ArrayList<String> accountNames = Reflection._CalendarContract.GetAccountNames(cr);

            // Calculate max event range that we're interested in processing.
            long now = System.currentTimeMillis();
            long lookbackMs = m_listener.getSnapshotLookback();
            long lookforwardMs = m_listener.getSnapshotDuration();
            // The window spans lookback before now to duration after it. E.g. 3600000 and 7200000
            // give one hour back to two hours ahead.
            long startTime = now - lookbackMs;
            long endTime = now + lookforwardMs;

            // Perform query now.
            Cursor eventCursor = !Thread.currentThread().isInterrupted() ?
                    Reflection._Instances.query(cr, getEventProjection(), startTime, endTime) : null;
            if (null != eventCursor)
            {
                // Minor optimization, pre-allocate list with expected capacity.
                int eventCount = eventCursor.getCount();
                GVector<GCalendarEvent> events = new GVector<GCalendarEvent>(eventCount);
                // Once interrupted, every check below sees it; the events read before that point
                // are kept.
                boolean hasNext = eventCursor.moveToFirst();

                // For each event ...
                while (hasNext && !Thread.currentThread().isInterrupted())
                {
                    // Pull out event ID so we can query attendee list.
                    long eventId = eventCursor.getLong(EVENT_ID_INDEX);

                    long beginTimeMs = eventCursor.getLong(BEGIN_INDEX);

                    // Pull out remaining base details.
                    String title = Helpers.safeTrim(eventCursor.getString(TITLE_INDEX));
                    String description = Helpers.safeTrim(eventCursor.getString(DESCRIPTION_INDEX));
                    String location = Helpers.safeTrim(eventCursor.getString(LOCATION_INDEX));
                    boolean allDay = eventCursor.getInt(ALL_DAY_INDEX) == 1;
                    // An organizer address ending in calendar.google.com yields a null organizer.
                    String organizerAddress = Helpers.safeTrim(eventCursor.getString(ORGANIZER_INDEX));

                    // If organizer address is a Google calendar address, then discard.
                    GInvite organizer = organizerAddress.toLowerCase().endsWith("calendar.google.com")
                            ? null
                            : LibFactory.createInvite(LibFactory.guessInviteType(organizerAddress), organizerAddress, organizerAddress);

                    // Query the attendee list for the current event.
                    Cursor attendeeCursor = !Thread.currentThread().isInterrupted() ?
                            Reflection._Attendees.query(cr, eventId, getAttendeeProjection()) : null;
                    // Stays null when the attendee query was skipped or returned no cursor, which
                    // differs from an empty list.
                    GVector<GInvite> attendees = null;
                    if (null != attendeeCursor)
                    {
                        // Minor optimization, pre-allocate list with expected capacity.
                        attendees = new GVector<GInvite>(attendeeCursor.getCount());
                        boolean hasAttendee = attendeeCursor.moveToFirst();

                        // For each attendee ...
                        while (hasAttendee && !Thread.currentThread().isInterrupted())
                        {
                            String attendeeName = Helpers.safeTrim(attendeeCursor.getString(ATTENDEE_NAME_INDEX));
                            String attendeeAddress = Helpers.safeTrim(attendeeCursor.getString(ATTENDEE_EMAIL_INDEX));
                            int inviteType = LibFactory.guessInviteType(attendeeAddress);

                            // Only invite types 2 and 3 are kept, and Google calendar addresses are skipped.
                            Locale locale = m_context.getResources().getConfiguration().locale;
                            // This check lowercases with the device locale, while the organizer
                            // check uses the default locale.
                            if ((2 == inviteType || 3 == inviteType) &&
                                    !attendeeAddress.toLowerCase(locale).endsWith("calendar.google.com"))
                            {
                                // Skip attendees that match one of the device's calendar accounts.
                                boolean existingCalendar = false;
                                // Account names are compared case-insensitively against the
                                // attendee address.
                                for (Object o : accountNames)
                                {
                                    String accountName = (String)o;
                                    if (attendeeAddress.equalsIgnoreCase(accountName))
                                    {
                                        existingCalendar = true;
                                    }
                                }

                                // Not an existing calendar so let's add it to the list.
                                if (!existingCalendar)
                                {
                                    GInvite invite = LibFactory.createInvite(inviteType, attendeeName, attendeeAddress);
                                    attendees.add(invite);
                                }
                            }

                            // Advance to next attendee.
                            hasAttendee = attendeeCursor.moveToNext();
                        }

                        // All done.  Release cursor.
                        attendeeCursor.close();
                    }

                    // Add the event to the list.
                    GCalendarEvent event = LibFactory.createCalendarEvent(title, description, allDay, beginTimeMs, location, organizer, attendees);
                    events.add(event);

                    // Advance to next event.
                    hasNext = eventCursor.moveToNext();
                }

                // All done.  Release cursor.
                eventCursor.close();
                // Published only after the loop completes or is interrupted. A null cursor sets
                // m_events to null, and the provider then receives null.
                m_events = events;
            }
            else
            {
                m_events = null;
            }
        }

        private Context m_context = null;
        private CalendarProvider m_provider = null;
        private GCalendarListener m_listener = null;
        private GHandler m_handler = null;
        private GVector<GCalendarEvent> m_events = null;
    }

    /**
     * Posted to the handler so the provider's state changes on the handler thread.
     */
    private static class CalendarEventsNotifier implements Runnable
    {
        CalendarEventsNotifier(CalendarProvider provider, GVector<GCalendarEvent> events)
        {
            m_provider = provider;
            m_events = events;
        }

        public void run()
        {
            // Pass down to provider only if this notifier's task is still the current one.
            if (m_provider.m_calendarQueryTask == m_task)
            {
                m_provider.onEventsLoaded(m_events);
            }
        }

        private CalendarProvider m_provider = null;
        private GVector<GCalendarEvent> m_events = null;
        private CalendarQueryTask m_task = null;
    }


    private static String[] getEventProjection()
    {
        return EVENT_PROJECTION;
    }
    /**
     * Each index must match its position in EVENT_PROJECTION; reorder both together.
     */
    private static final int EVENT_ID_INDEX = 0;
    private static final int TITLE_INDEX = 1;
    private static final int BEGIN_INDEX = 2;
    private static final int TIMEZONE_INDEX = 3;
    private static final int LOCATION_INDEX = 4;
    private static final int ALL_DAY_INDEX = 5;
    private static final int ORGANIZER_INDEX = 6;
    private static final int DESCRIPTION_INDEX = 7;
    private static final String[] EVENT_PROJECTION =
    {
        "event_id",
        "title",
        "begin",
        "eventTimezone",
        "eventLocation",
        "allDay",
        "organizer",
        "description"
    };

    private static String[] getAttendeeProjection()
    {
        return ATTENDEE_PROJECTION;
    }
    /**
     * Each index must match its position in ATTENDEE_PROJECTION.
     */
    private static final int ATTENDEE_NAME_INDEX = 0;
    private static final int ATTENDEE_EMAIL_INDEX = 1;
    private static final String[] ATTENDEE_PROJECTION =
    {
        "attendeeName",
        "attendeeEmail"
    };
}
