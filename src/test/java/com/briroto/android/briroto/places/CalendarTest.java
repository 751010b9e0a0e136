package com.briroto.android.briroto.places;

import static com.briroto.android.briroto.billing.PremiumTagTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.provider.CalendarContract;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.FragmentCalendar;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.start.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** A share offered for a calendar event, to its attendees, for 30 minutes. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest {

    @Test
    public void meetingFromTheCalendarIsSharedWithItsAttendees() throws Exception {
        Robolectric.buildContentProvider(Calendar.class).create(CalendarContract.AUTHORITY);
        Calendar.add("Standup", 10, 30, "boss@example.com", "dan@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        try (MainScreen screen = MainScreen.launch()) {
            Ui.runStarted(screen);
            ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Ui.menu(screen, R.string.tab_calendar);
            assertTrue(Ui.top(screen.activity) instanceof FragmentCalendar);
            Ui.runStarted(screen);
            Ui.tap(Ui.top(screen.activity).getView(), "Standup");
            screen.idle();
            assertTrue(Ui.top(screen.activity) instanceof FragmentConfigurator);
            Ui.send(screen);
            GTicket sent = G.get().getBriroto().getHistoryManager().getTickets().at(0);
            assertEquals(1800000L, sent.getDuration());
            assertEquals("boss@example.com", sent.getInvites().at(0).getAddress());
            assertEquals("dan@example.com", sent.getInvites().at(1).getAddress());
        }
    }

    @Test
    public void meetingAtAPlaceTheSearchDoesNotFindStillOpensTheShare() throws Exception {
        Robolectric.buildContentProvider(Calendar.class).create(CalendarContract.AUTHORITY);
        Calendar.add("Review", "Room 4", 10, 30, "boss@example.com", "dan@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        try (MainScreen screen = MainScreen.launch()) {
            Ui.runStarted(screen);
            ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Ui.menu(screen, R.string.tab_calendar);
            Ui.runStarted(screen);
            Ui.tap(Ui.top(screen.activity).getView(), "Review");
            waitFor(screen, () -> Ui.top(screen.activity) instanceof FragmentConfigurator); // once the place search answers
            assertTrue(Ui.top(screen.activity) instanceof FragmentConfigurator);
        }
    }
}
