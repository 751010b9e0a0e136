/*
 * Keeps a map in step with one followed user. It draws a polyline of the track of the user's first
 * ticket, a marker at the user's position and one at the ticket's destination, and it moves the
 * camera to follow them until the user moves it. start() joins the event consumer and registers
 * for the user's location updates; stop() undoes both and cancels the pending refresh. Location
 * events append decoded points to the track, set the last one as the user's location and redraw.
 * Companion events copy the destination or mark the user offline.
 */
package com.briroto.android.briroto.map;

import android.graphics.Color;
import android.os.Handler;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.service.ConnectionHolder;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.GTrackPrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.rpc.MessageTrack;
import com.briroto.android.rpc.RpcMethods;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Iterator;

/**
 *
 * Component that draws a ticket to a map.
 *
 */
public class WearMapControl implements GEventListener {

    /**
     * Created once by installCameraListener and set on the map; it tells camera moves made here
     * from moves made by the user.
     */
    private GoogleMap.OnCameraChangeListener cameraChangeListener;

    public interface LocationReadyListener {
        void onLocationReady();
    }

    /**
     * Runs 10 s after the last location update (see scheduleRefresh) and asks for the user list.
     * The answer comes back as a companion event and can set userOffline.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            RpcMethods.getUsers(ConnectionHolder.getConsumer());
        }
    };

    /**
     * Null until setGoogleMap. Markers read it through getGoogleMap and draw nothing while it is
     * null, but updateCamera calls it without a check, so it must be set before the first
     * updateMap.
     */
    private GoogleMap googleMap;

    /**
     * Every update reads this user's ticket at index 0 and that ticket's track.
     */
    private GUser user;

    private WearMarker userMarker;
    private WearMarker destinationMarker;
    private WearPolyline polyline;

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the control, and the refresh runs on that thread.
     */
    private Handler handler;

    /**
     * userOffline turns the marker grey. showingArrow records which green image is on the marker,
     * so the image is swapped only when the presence of a bearing changes.
     */
    private boolean userOffline;
    private boolean showingArrow;
    /**
     * userMovedCamera is never reset once true, so after one user gesture the camera is no longer
     * moved for the life of this control.
     */
    private boolean userMovedCamera;
    private boolean cameraAtRest;
    private boolean cameraInitialized;

    /**
     * One-shot: called on the next location event after being set, then cleared.
     */
    private LocationReadyListener locationReadyListener;

    public static WearMapControl newInstance(GUser user) {
        return new WearMapControl(user);
    }

    private WearMapControl(GUser user) {
        this.user = user;
        cameraInitialized = false;
        userOffline = false;
        showingArrow = false;
        cameraAtRest = true;
        userMovedCamera = false;
        handler = new Handler();
    }

    /**
     * Adds this listener before sending the register call, so an update that answers it reaches
     * eventsOccurred.
     */
    public void start() {
        // install us for events
        ConnectionHolder.getConsumer().addListener(this);
        // register for location updates
        RpcMethods.getLocationUpdates(ConnectionHolder.getConsumer(), "register", null, user.getId());
    }

    public void stop() {
        // remove refresh event
        handler.removeCallbacks(refreshRunnable);
        // Unregisters with the same user id that start() registered.
        RpcMethods.getLocationUpdates(ConnectionHolder.getConsumer(), "unregister", null, user.getId());
        // uninstall us for events
        ConnectionHolder.getConsumer().removeListener(this);
    }

    public void setLocationReadyListener(LocationReadyListener listener) {
        this.locationReadyListener = listener;
    }

    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * The polyline is created on first use with a translucent blue (alpha 160 of 255). Each call
     * hands it the current track of ticket 0 and applies it.
     */
    private void updatePolyline() {
        if (polyline == null) {
            polyline = new WearPolyline(this);
            int color = Color.argb(160, 40, 170, 250);
            polyline.setColor(color);
        }
        GTrack track = user.getTickets().at(0).getTrack();
        polyline.setTrack(track);
        polyline.applyChanges();
    }

    /**
     * Picks the image from three states: grey while offline, a green arrow when the location has a
     * bearing, and a green dot otherwise. The arrow flag makes the online branches act only on a
     * change. For example, when a bearing first appears the arrow is set; while it stays nothing
     * is set; when it goes the dot returns. Rotation follows the bearing, or 0 without one. An
     * anchor y of 0.57 places the pivot just below the image's vertical centre.
     */
    private void updateUserMarker() {
        if (userMarker == null) {
            userMarker = new WearMarker(this);
            userMarker.setImageResource(R.drawable.marker_64_dot_green);
            userMarker.setAnchor(0.5f, 0.57f);
        }
        if (userOffline) {
            userMarker.setImageResource(R.drawable.marker_64_dot_grey);
        } else if (user.getLocation().hasBearing() && !showingArrow) {
            userMarker.setImageResource(R.drawable.marker_64_arrow_green);
            showingArrow = true;
        } else if (!user.getLocation().hasBearing() && showingArrow) {
            userMarker.setImageResource(R.drawable.marker_64_dot_green);
            showingArrow = false;
        }
        userMarker.setPosition(user.getLocation().getLatitude(), user.getLocation().getLongitude());
        userMarker.setRotation(user.getLocation().hasBearing() ? user.getLocation().getBearing() : 0);
        userMarker.applyChanges();
    }

    /**
     * Nothing is drawn until the ticket has a destination. If the destination later becomes null,
     * the marker keeps its last position because applyChanges is skipped.
     */
    private void updateDestinationMarker() {
        if (destinationMarker == null) {
            destinationMarker = new WearMarker(this);
            destinationMarker.setImageResource(R.drawable.marker_64_destination);
        }
        GTicket ticket = user.getTickets().at(0);
        GPlace place = ticket.getDestination();
        if (null != place) {
            destinationMarker.setPosition(place.getLatitude(), place.getLongitude());
            destinationMarker.applyChanges();
        }
    }

    /**
     * Does nothing once the user has moved the camera. With no destination it centres on the user,
     * and it sets zoom 13 only on the first move, so later moves keep the current zoom. With a
     * destination it fits both points with 50 px padding. cameraAtRest is cleared first so the
     * change this move causes is not taken for a user gesture.
     */
    private void updateCamera() {
        if (!userMovedCamera) {
            this.cameraAtRest = false;
            GTicket ticket = user.getTickets().at(0);
            LatLng startLatLng = new LatLng(user.getLocation().getLatitude(), user.getLocation().getLongitude());
            LatLng destinationLatLng = null == ticket.getDestination()
                    ? null
                    : new LatLng(ticket.getDestination().getLatitude(), ticket.getDestination().getLongitude());
            // get camera target and zoom
            if (null == destinationLatLng) {
                // no destination, just point to start with picked zoom
                if (cameraInitialized) {
                    this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(startLatLng));
                } else {
                    this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 13));
                    cameraInitialized = true;
                }
            } else {
                // got a destination and pick to fit
                LatLngBounds latLngBounds = new LatLngBounds.Builder()
                        .include(new LatLng(startLatLng.latitude, startLatLng.longitude))
                        .include(new LatLng(destinationLatLng.latitude, destinationLatLng.longitude))
                        .build();
                // This form of newLatLngBounds needs the map view to have its size already; used
                // before layout, moveCamera throws IllegalStateException.
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        latLngBounds,
                        50
                ));
            }

            installCameraListener();
        }
    }

    /**
     * The first camera change after updateCamera is taken as the programmatic move and only sets
     * cameraAtRest back to true. A change that comes while already at rest is taken as the user's
     * and sets userMovedCamera. Example: updateCamera sets false, the move fires a change and sets
     * true, then a user drag fires a change while true and sets userMovedCamera.
     */
    private void installCameraListener() {
        if (null == cameraChangeListener) {
            cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (cameraAtRest) {
                        userMovedCamera = true;
                    } else {
                        cameraAtRest = true;
                    }
                }
            };
            googleMap.setOnCameraChangeListener(cameraChangeListener);
        }
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * Ignores updates whose id is missing or belongs to another user. Decoded points are appended
     * in order to the existing track of ticket 0. The user's location becomes the last point of
     * that track after appending, and the user is marked online before the redraw.
     */
    private void applyLocationUpdate(GPrimitive data) {
        String id = data.getString("id");
        if (null != id && id.equals(user.getId())) {
            GTrack track = MessageTrack.decodeTrack(data.get("track"));
            // apply track to user
            GTrackPrivate prv = (GTrackPrivate) user.getTickets().at(0).getTrack();
            for (GLocation location : track.getLocations()) {
                prv.addCore(location);
            }
            // apply last point to user
            GUserPrivate uPrv = (GUserPrivate) user;
            uPrv.setLocation(prv.getLocations().getLast());
            markOnline();

            // update markers, polyline and camera
            updateMap();
        }
    }

    /**
     * Runs the polyline, the user marker, the destination marker and then the camera, in that
     * order.
     */
    public void updateMap() {
        updatePolyline();
        updateUserMarker();
        updateDestinationMarker();
        updateCamera();
    }

    /**
     * Handles event type 2 only. With bit 0x80000, extra is a location primitive; the watchdog is
     * re-armed before the update is applied, and the one-shot ready listener fires afterwards
     * whether or not the id matched. With bit 0x10000, extra is the companion list. If the
     * followed user is found by id, their destination is copied and they are marked online, and
     * the method returns without redrawing, so the new destination shows on the next updateMap. A
     * non-null list without the user marks them offline and redraws.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventMask, Object extra) {
        if (2 == eventType) {
            // 1. Do a full map refresh any time a user's location update comes in
            if (0 != (eventMask & 0x80000)) {
                scheduleRefresh();
                applyLocationUpdate((GPrimitive) extra);
                if (null != this.locationReadyListener) {
                    this.locationReadyListener.onLocationReady();
                    this.locationReadyListener = null;
                }
            }
            // 2. Get tickets update from the companion (to refresh destination)
            if (0 != (eventMask & 0x10000)) {
                // companion update
                GArray companions = (GArray) extra;
                if (null != companions) {
                    for (Iterator it = companions.iterator(); it.hasNext(); ) {
                        GUser u = (GUser) it.next();
                        if (u.getId().equals(user.getId())) {
                            applyDestinationFromUser(u);
                            markOnline();
                            return;
                        }
                    }
                    // user not listed? mark them offline
                    userOffline = true;
                    updateMap();
                }
            }
        }
    }

    /**
     * Needed because updateUserMarker swaps images only when the bearing state changes, so after
     * going offline and back the grey image would otherwise stay. It restores the green image that
     * matches showingArrow and applies it at once.
     */
    private void markOnline() {
        if (userOffline) {
            userOffline = false;
            if (userMarker != null) {
                userMarker.setImageResource(showingArrow
                        ? R.drawable.marker_64_arrow_green
                        : R.drawable.marker_64_dot_green);
                userMarker.applyChanges();
            }
        }
    }

    /**
     * Copies the destination of the companion's first ticket into this user's first ticket, null
     * included. A companion with no tickets leaves the destination unchanged.
     */
    private void applyDestinationFromUser(GUser u) {
        GTicketPrivate prv = (GTicketPrivate) user.getTickets().at(0);

        if (prv != null) {
            if (u.getTickets() != null && u.getTickets().length() > 0) {
                prv.setDestination(u.getTickets().at(0).getDestination());
            }
        }
    }

    /**
     * Removing the callback before posting keeps at most one refresh pending, and each update
     * pushes it back. For example, updates at 0 s and 4 s leave one refresh due at 14 s.
     */
    private void scheduleRefresh() {
        if (null != handler) {
            // remove old event
            handler.removeCallbacks(refreshRunnable);
            // schedule a new one 10s in the future as a "watchdog" assuming we don't get
            // a location update over the next 10s
            handler.postDelayed(refreshRunnable, 10000);
        }
    }
}
