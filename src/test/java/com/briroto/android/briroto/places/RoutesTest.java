package com.briroto.android.briroto.places;

import static com.briroto.android.briroto.billing.PremiumTagTest.buyTag;
import static com.briroto.android.briroto.billing.PremiumTagTest.top;
import static com.briroto.android.briroto.billing.PremiumTagTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StoreShelf;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.FragmentConfigurePremiumTag;
import com.briroto.android.briroto.FragmentConfigureRoute;
import com.briroto.android.briroto.FragmentManageRoutes;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogConfirmDeleteRoute;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.dialogs.DialogNameRoute;
import com.briroto.android.briroto.dialogs.DialogSelectPredefinedRoute;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.LatLngImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Predefined routes, past the premium-tag gate (the tag bought in a test that lets the user pay). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutesTest {

    @After
    public void emptyShelf() {
        StoreShelf.clear();
    }

    @Test
    public void routeIsCreatedNamedChosenForTheTagAndDeleted() throws Exception {
        try (MainScreen screen = buyTag("walkers")) {
            Briroto app = screen.activity;
            Location here = new Location(LocationManager.GPS_PROVIDER); // the phone knows where it is
            here.setLatitude(47.61);
            here.setLongitude(-122.33);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            top(app).requireView().findViewById(R.id.btn_configure).performClick();
            screen.idle();
            View tagPage = top(app).requireView();
            tagPage.findViewById(R.id.btn_predefined_routes).performClick();
            screen.idle();
            button(screen, DialogSelectPredefinedRoute.class, DialogInterface.BUTTON_POSITIVE);
            assertTrue(String.valueOf(top(app)), top(app) instanceof FragmentConfigureRoute);

            // two stops tapped on the map, saved under a name
            FragmentConfigureRoute route = (FragmentConfigureRoute) top(app);
            List<Integer> inserted = new ArrayList<>();
            ((RecyclerView) route.requireView().findViewById(R.id.recycler_view)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    inserted.add(start);
                }
            });
            route.locationWasTapped(new LatLngImpl(47.6097, -122.3422));
            route.locationWasTapped(new LatLngImpl(47.6205, -122.3493));
            waitFor(screen, () -> FragmentConfigureRoute.getStopList(route).size() == 2);
            screen.idle();
            assertEquals("each stop is inserted at its own row", Arrays.asList(0, 1), inserted);
            assertEquals("each stop has its row", 2, ((RecyclerView) route.requireView().findViewById(R.id.recycler_view)).getChildCount());
            shadowOf(app).clickMenuItem(R.id.menuitem_save);
            screen.idle();
            ((EditText) dialog(DialogNameRoute.class).findViewById(R.id.edit_name)).setText("Commute");
            button(screen, DialogNameRoute.class, DialogInterface.BUTTON_POSITIVE);
            waitFor(screen, () -> top(app) instanceof FragmentConfigurePremiumTag);
            GGroupManagerPrivate groups = (GGroupManagerPrivate) BrirotoUtils.getGroupManager();
            waitFor(screen, () -> groups.getAllDefinedRoutes().at(0).getState() == 2); // its stops, as the server keeps them
            assertEquals("Commute", groups.getAllDefinedRoutes().at(0).getName());
            assertEquals(2, groups.getAllDefinedRoutes().at(0).getPlaces().length());

            // the tag's changes dropped; opened again from the premium tab, the route is chosen for it
            app.getOnBackPressedDispatcher().onBackPressed();
            screen.idle();
            button(screen, DialogMsgBox.class, DialogInterface.BUTTON_NEGATIVE);
            app.findViewById(R.id.bottom_nav_map).performClick();
            screen.idle();
            app.findViewById(R.id.bottom_nav_manage_premium).performClick();
            screen.idle();
            MainScreen.clickText(app.getWindow().getDecorView(), "walkers");
            screen.idle();
            View routes = top(app).requireView().findViewById(R.id.route_container);
            routes.findViewById(R.id.remove).performClick();
            assertNull(Ui.find(routes, "Commute"));
            top(app).requireView().findViewById(R.id.btn_predefined_routes).performClick();
            screen.idle();
            Ui.tap(dialog(DialogSelectPredefinedRoute.class).getWindow().getDecorView(), "Commute");
            screen.idle();
            assertNotNull(Ui.find(routes, "Commute"));
            top(app).requireView().findViewById(R.id.btn_save).performClick();
            waitFor(screen, () -> !(top(app) instanceof FragmentConfigurePremiumTag));

            // the drawer now opens the routes screen; the route is deleted there and on the server
            ((DrawerLayout) app.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            screen.idle();
            MainScreen.clickText(app.getWindow().getDecorView(), app.getString(R.string.manage_predefined_routes));
            screen.idle();
            assertTrue(String.valueOf(top(app)), top(app) instanceof FragmentManageRoutes);
            View list = top(app).requireView();
            assertNotNull(Ui.find(list, "Commute"));
            list.findViewById(R.id.delete).performClick();
            screen.idle();
            button(screen, DialogConfirmDeleteRoute.class, DialogInterface.BUTTON_POSITIVE);
            waitFor(screen, () -> Ui.find(list, "Commute") == null);
            groups.refreshOwnedGroups();
            screen.idle();
            assertEquals(0, groups.getAllDefinedRoutes().length());
        }
    }

    /** A route back to its start: the stop tapped again at the first one's place is a row of its own, for the list and its drag. */
    @Test
    public void aStopAtAnEarlierStopsPlaceHasItsOwnRow() throws Exception {
        try (MainScreen screen = buyTag("walkers")) {
            Briroto app = screen.activity;
            top(app).requireView().findViewById(R.id.btn_configure).performClick();
            screen.idle();
            top(app).requireView().findViewById(R.id.btn_predefined_routes).performClick();
            screen.idle();
            button(screen, DialogSelectPredefinedRoute.class, DialogInterface.BUTTON_POSITIVE);
            FragmentConfigureRoute route = (FragmentConfigureRoute) top(app);
            route.locationWasTapped(new LatLngImpl(47.6097, -122.3422));
            route.locationWasTapped(new LatLngImpl(47.6205, -122.3493));
            route.locationWasTapped(new LatLngImpl(47.6097, -122.3422));
            waitFor(screen, () -> FragmentConfigureRoute.getStopList(route).size() == 3);
            screen.idle();
            RecyclerView rows = route.requireView().findViewById(R.id.recycler_view);
            // the drag manager finds the dragged row by its id
            assertSame(rows.findViewHolderForAdapterPosition(2), rows.findViewHolderForItemId(rows.getAdapter().getItemId(2)));
        }
    }

    private static AlertDialog dialog(Class<?> type) {
        Object shown = G.get().getWindowManager().getCurrentDialog();
        assertTrue(String.valueOf(shown), type.isInstance(shown));
        return (AlertDialog) ((androidx.fragment.app.DialogFragment) shown).getDialog();
    }

    private static void button(MainScreen screen, Class<?> type, int which) throws Exception {
        dialog(type).getButton(which).performClick();
        screen.idle();
    }
}
