/*
 * Describes a calendar event by its text fields, start time and all-day flag, with organizer and
 * attendees as GInvite objects, and can convert itself into a GTicket.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GCalendarEvent extends GCommon {
    String getDescription();
    String getLocation();
    String getTitle();
    GInvite getOrganizer();
    GArray<GInvite> getAttendees();
    long getStartTime();
    boolean isAllDay();

    GTicket toTicket();
}
