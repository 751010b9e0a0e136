package com.briroto.android.briroto.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GPoi;
import com.briroto.android.briroto.FragmentPlaces;
import com.briroto.android.briroto.FragmentUserPoiDetails;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Saved places and predefined routes, from the drawer. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlacesTest {

    private static void drawer(MainScreen screen, int item) throws Exception {
        ((DrawerLayout) screen.activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        screen.idle();
        MainScreen.clickText(screen.activity.getWindow().getDecorView(), screen.activity.getString(item));
        screen.idle();
    }

    /** Signed in (phone verified by the groups' helper), a place picked from a recent one is saved, listed and stored on the server. */
    @Test
    public void savedPlaceIsListedAndKeptOnTheServer() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Method verify = Class.forName("com.briroto.android.briroto.groups.Screens").getDeclaredMethod("verify", MainScreen.class, String.class);
            verify.setAccessible(true);
            verify.invoke(null, screen, "+16505550141");
            G.get().getBriroto().getPlacesManager().addPlace(BrirotoFactory.createPlace(47.6097, -122.3422, "Pike Market"));
            drawer(screen, R.string.settings_title);
            screen.activity.findViewById(R.id.button_custom_poi).performClick();
            screen.idle();
            assertTrue(Ui.top(screen.activity) instanceof FragmentPlaces);
            Ui.top(screen.activity).getView().findViewById(R.id.fab).performClick();
            screen.idle();
            assertTrue(Ui.top(screen.activity) instanceof FragmentUserPoiDetails);
            ((EditText) Ui.top(screen.activity).getView().findViewById(R.id.place_name)).setText("Market");
            Ui.top(screen.activity).getView().findViewById(R.id.fab).performClick(); // no location picked yet: nothing to save
            screen.idle();
            assertTrue(Ui.top(screen.activity) instanceof FragmentUserPoiDetails);
            Ui.top(screen.activity).getView().findViewById(R.id.layout_destination).performClick();
            screen.idle();
            View row = Ui.find(screen.activity.getWindow().getDecorView(), "Pike Market");
            while (!(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
            screen.idle();
            View details = Ui.top(screen.activity).getView();
            ((EditText) details.findViewById(R.id.place_name)).setText("Market");
            details.findViewById(R.id.fab).performClick();
            screen.idle();
            assertTrue(Ui.top(screen.activity) instanceof FragmentPlaces);
            assertNotNull(Ui.find(Ui.top(screen.activity).getView(), "Market"));
            assertNull(Ui.find(Ui.top(screen.activity).getView(), screen.activity.getString(R.string.places_not_signed_in)));
            GPoi poi = G.get().getBriroto().getPoiManager().getPois().at(0);
            for (int i = 0; poi.getId() == null && i < 40; i++) {
                screen.idle();
            }
            assertNotNull("the server stand-in gave the place its id", poi.getId());
            assertEquals("custom", poi.getLabel());
        }
    }

    /** Without a premium tag the drawer's routes entry offers premium tags instead of the routes screen. */
    @Test
    public void unpaidUserIsOfferedPremiumTagsForRoutes() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            drawer(screen, R.string.manage_predefined_routes);
            View offer = Ui.dialog().getWindow().getDecorView();
            assertTrue(MainScreen.composeTexts(offer).contains(screen.activity.getString(R.string.routes_requires_premium_msg)));
            Ui.click(offer, screen.activity.getString(R.string.premium_tags));
            screen.idle();
            assertTrue(Ui.top(screen.activity).getClass().getSimpleName(), Ui.top(screen.activity).getClass().getSimpleName().contains("Premium"));
        }
    }
}
