/*
 * Holds the fields of a calendar event, set once through the constructor, and exposes them through
 * the GCalendarEvent getters. toTicket turns the event into an invite ticket that starts with the
 * organizer and then holds every attendee in list order.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;

public class CalendarEventData implements GCalendarEvent
{
    public String title;
    public String description;
    public boolean allDay;
    public long startTime;
    public String location;
    public GInvite organizer;
    public GArray<GInvite> attendees;

    public CalendarEventData(String title, String description, boolean allDay, long startTime, String location, GInvite organizer, GArray<GInvite> attendees) {
        this.title = title;
        this.description = description;
        this.allDay = allDay;
        this.startTime = startTime;
        this.location = location;
        this.organizer = organizer;
        this.attendees = attendees;
    }

    @Override
    public GArray<GInvite> getAttendees() {
        return attendees;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public GInvite getOrganizer() {
        return organizer;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isAllDay() {
        return allDay;
    }

    /**
     * Creates the ticket with id 0, the event title and a null third argument, so the description,
     * location, time and all-day flag are not carried over. attendees must be non-null because
     * length() is called on it. An event with two attendees yields three invites: the organizer,
     * then attendee 0, then attendee 1.
     */
    @Override
    public GTicket toTicket() {
        GTicket inviteTicket = BrirotoFactory.createTicket(0l, this.title, null);
        inviteTicket.addInvite(this.organizer);
        int count = attendees.length();
        for (int i = 0; i < count; i++) {
            GInvite invite = attendees.at(i);
            inviteTicket.addInvite(invite);
        }
        return inviteTicket;
    }
}
