/*
 * Holds one calendar entry's title, all-day flag, start time, location, organizer and attendee
 * list exactly as passed to the constructor. It can also turn the entry into a ticket whose
 * invites list the organizer first, then each attendee in array order.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;

class CalendarEvent implements GCalendarEvent
{
    /**
     * Keeps the given references without copying, so later changes to the attendee array show up
     * in getAttendees and toTicket.
     */
    public CalendarEvent(String title, boolean isAllDay, long startTime, String location, GInvite organizer, GArray<GInvite> attendees)
    {
        _title = title;
        _allDay = isAllDay;
        _startTime = startTime;
        _location = location;
        _organizer = organizer;
        _attendees = attendees;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isAllDay() {
        return _allDay;
    }

    public long getStartTime()
    {
        return _startTime;
    }

    public String getLocation()
    {
        return _location;
    }

    public GInvite getOrganizer()
    {
        return _organizer;
    }

    public GArray<GInvite> getAttendees()
    {
        return _attendees;
    }

    public GTicket toTicket()
    {
        GTicket ticket = BrirotoFactory.createTicket(0, _title, null);
        ticket.addInvite(_organizer);
        // The attendee array must be non-null here, since its length is read unconditionally; an
        // empty array yields a ticket holding only the organizer's invite.
        int attendeeCount = _attendees.length();
        for (int i = 0; i < attendeeCount; ++i)
        {
            GInvite invite = _attendees.at(i);
            ticket.addInvite(invite);
        }
        return ticket;
    }

    private String _title;
    private boolean _allDay;
    private long _startTime;
    private String _location;
    private GInvite _organizer;
    private GArray<GInvite> _attendees;
}
