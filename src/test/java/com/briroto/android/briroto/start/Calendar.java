package com.briroto.android.briroto.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The phone's calendar (Robolectric has none): events and attendees put in by a test or a start
 * step, answered for the columns asked (instances overlapping the range of the path's
 * .../instances/when/BEGIN/END, in the order asked by begin, an event's attendees by its event_id);
 * any other table (calendars) has one account, "me@example.com".
 */
public final class Calendar extends ContentProvider {
    static final List<Map<String, Object>> EVENTS = new ArrayList<>();
    static final List<Map<String, Object>> ATTENDEES = new ArrayList<>();

    /** An event starting that many minutes from now, for that many; the first address invited the others (names are the addresses). */
    public static void add(String title, long inMinutes, long minutes, String organizer, String... attendees) {
        add(title, "", inMinutes, minutes, organizer, attendees);
    }

    /** The same at a place (the event's location text). */
    public static void add(String title, String location, long inMinutes, long minutes, String organizer, String... attendees) {
        long id = EVENTS.size() + 1, begin = System.currentTimeMillis() + inMinutes * 60000;
        EVENTS.add(Map.of("event_id", id, "title", title, "begin", begin, "end", begin + minutes * 60000, "eventLocation", location,
                "allDay", 0, "organizer", organizer, "description", ""));
        for (String address : attendees) {
            ATTENDEES.add(Map.of("event_id", id, "attendeeName", address, "attendeeEmail", address));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String path = uri.getPath();
        List<Map<String, Object>> rows = path.contains("instances") ? EVENTS : path.contains("attendees") ? ATTENDEES : null;
        String[] columns = projection != null ? projection : new String[] {"account_name"};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (rows == null) {
            cursor.addRow(new Object[] {"me@example.com"});
            return cursor;
        }
        List<String> segments = uri.getPathSegments();
        List<Map<String, Object>> listed = new ArrayList<>(rows);
        if (rows == EVENTS && order != null && order.startsWith("begin")) {
            listed.sort(Comparator.comparing(row -> (Long) row.get("begin"))); // Instances.query asks "begin ASC"
        }
        for (Map<String, Object> row : listed) {
            if (rows == EVENTS && segments.size() >= 4 && ((Long) row.get("begin") > Long.parseLong(segments.get(segments.size() - 1))
                    || (Long) row.get("end") < Long.parseLong(segments.get(segments.size() - 2)))) {
                continue;
            }
            if (rows == ATTENDEES && args != null && args.length > 0 && !args[0].equals(row.get("event_id").toString())) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
