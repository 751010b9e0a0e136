package com.briroto.android.briroto.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.briroto.android.api.GPlace;
import com.briroto.android.briroto.FragmentMap;
import com.briroto.android.briroto.FragmentSettings;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.PlaceBuilder;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.TicketImpl;
import com.briroto.android.lib.UserImpl;
import com.briroto.android.map.GPathSegment;
import com.briroto.android.map.MapConstants;
import com.briroto.android.map.MapFactory;
import com.briroto.android.map.MapLayerApp;
import com.briroto.android.map.MapLayerConversation;
import com.briroto.android.map.MapLayerMarkers;
import com.briroto.android.map.MapManager;
import com.briroto.android.map.PathSegmentListBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** The map's layers hold my location and my saved places (the drawing itself needs the maps library). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    @Test
    public void mapShowsMyLocationAndMySavedPlaces() throws Exception {
        try (MainScreen s = Screens.open()) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(47.61);
            here.setLongitude(-122.33);
            here.setAccuracy(5f);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) s.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            PoiHelpers.savePlace(new PlaceBuilder(47.6097, -122.3422, "Pike Market"), null, "custom");
            s.idle();
            s.activity.navigate(FragmentSettings.class); // away from the map and back: it redraws its places
            s.idle();
            s.activity.getOnBackPressedDispatcher().onBackPressed();
            s.idle();

            FragmentMap map = (FragmentMap) s.activity.getSupportFragmentManager().getFragments().get(0);
            assertTrue(((MapLayerApp) FragmentMap.getMapLayerApp(map)).mapLayer.getUserElements().containsKey(G.get().getSelf()));
            assertEquals(47.61, G.get().getSelf().getLocation().getLatitude(), 1e-6);
            List<String> places = new ArrayList<>();
            for (Object layer : ((MapManager) FragmentMap.getManager(map)).layers) {
                if (layer instanceof MapLayerMarkers) {
                    for (Object place : ((MapLayerMarkers) layer).placeAnnotations.keySet()) {
                        places.add(((GPlace) place).getName());
                    }
                }
            }
            assertEquals(List.of("Pike Market"), places);
        }
    }

    @Test
    public void trailKeepsEveryPointAfterAGap() {
        // A share's track with a 10 s gap: the trail breaks there but loses no point.
        GLinkedList<GLocation> track = new GLinkedList<>();
        for (long t : new long[] {0, 10000, 11000, 12000}) {
            track.addLast(CoreFactory.createLocation(t, 47.61, -122.33 + t / 1e7, 0f, 0f, 0f, 5f, 5f));
        }
        List<Long> times = new ArrayList<>();
        for (GPathSegment segment : new PathSegmentListBuilder().appendLocations(track)) {
            for (GLocation location : segment.getLocations()) {
                times.add(location.getTime());
            }
        }
        assertEquals(List.of(0L, 10000L, 10000L, 11000L, 12000L), times);
    }

    @Test
    public void otherUsersStyleKeepsTheirActiveTicketsDestinationHidden() throws Exception {
        // Someone whose active ticket is not the one watched: the active one shows no destination.
        try (MainScreen s = Screens.open()) {
            FragmentMap map = (FragmentMap) s.activity.getSupportFragmentManager().getFragments().get(0);
            MapLayerConversation conversation = (MapLayerConversation) MapFactory.createMapLayerConversation();
            ((MapManager) FragmentMap.getManager(map)).addMapLayer(conversation);
            UserImpl ann = new UserImpl();
            ann.briroto = (GBrirotoPrivate) G.get().getBriroto();
            ann.activeTicket = new TicketImpl(false);
            TicketImpl watching = new TicketImpl(true);
            watching.setBriroto(ann.briroto, ann);
            conversation.addUser(ann);
            conversation.addTicket(watching);
            GPrimitive style = CoreFactory.createPrimitive(2);
            conversation.setUserStyle(ann, style);
            assertFalse(conversation.layer.ticketElements.get(ann.activeTicket)._isDestinationVisible);
            assertFalse(style.hasKey(MapConstants.STYLE_DESTINATION_VISIBLE_KEY()));
        }
    }

    @Test
    public void otherUsersGivenStyleStaysWhenTheirTicketsPart() throws Exception {
        // Added with a style that shows destination and trail: her one ticket shows the destination,
        // and the next active ticket still shows her trail.
        try (MainScreen s = Screens.open()) {
            FragmentMap map = (FragmentMap) s.activity.getSupportFragmentManager().getFragments().get(0);
            MapLayerConversation conversation = (MapLayerConversation) MapFactory.createMapLayerConversation();
            ((MapManager) FragmentMap.getManager(map)).addMapLayer(conversation);
            UserImpl ann = new UserImpl();
            ann.briroto = (GBrirotoPrivate) G.get().getBriroto();
            ann.activeTicket = new TicketImpl(false);
            GPrimitive style = CoreFactory.createPrimitive(2);
            style.put(MapConstants.STYLE_DESTINATION_VISIBLE_KEY(), true);
            style.put(MapConstants.STYLE_TRAIL_VISIBLE_KEY(), true);
            conversation.addUser(ann, style);
            assertTrue(conversation.layer.ticketElements.get(ann.activeTicket)._isDestinationVisible);
            ann.activeTicket = new TicketImpl(false);
            conversation.updateActiveTicket(ann, ann.activeTicket);
            assertTrue(conversation.layer.ticketElements.get(ann.activeTicket)._isTrailVisible);
        }
    }

    @Test
    public void removedUserLeavesTheConversationAndComesBack() throws Exception {
        // Ann removed is no longer among its users, and added again she is back with her ticket;
        // stopping then takes off everyone.
        try (MainScreen s = Screens.open()) {
            FragmentMap map = (FragmentMap) s.activity.getSupportFragmentManager().getFragments().get(0);
            MapLayerConversation conversation = (MapLayerConversation) MapFactory.createMapLayerConversation();
            ((MapManager) FragmentMap.getManager(map)).addMapLayer(conversation);
            UserImpl ann = new UserImpl();
            ann.briroto = (GBrirotoPrivate) G.get().getBriroto();
            ann.activeTicket = new TicketImpl(false);
            conversation.addUser(ann);
            conversation.removeUser(ann);
            assertFalse(conversation.users.contains(ann));
            conversation.addUser(ann);
            assertTrue(conversation.activeTickets.containsKey(ann));
            conversation.addUser(G.get().getSelf());
            conversation.stop();
            assertFalse(conversation.started);
        }
    }
}
