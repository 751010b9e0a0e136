/*
 * Runs one of many deferred actions on a single target object, chosen by an integer kind that is
 * fixed at construction. Each kind casts target to the type it expects and calls into it, so a
 * caller must pair each kind with a target of the matching type. Kinds 0 to 14 have their own
 * cases, and any other value treats target as a SendTicketHelper. Most cases are one or two calls:
 * finishing a job, a region check followed by a reschedule, a timeout. Kind 13 is a full redraw
 * pass over a map layer: it clears state bits, draws and marks members, removes unmarked elements,
 * builds the span to show, and opens a pending bubble.
 */
package com.briroto.android.debug;

import android.graphics.Color;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.FlightStatusJob;
import com.briroto.android.lib.GJob;
import com.briroto.android.lib.GJobQueue;
import com.briroto.android.lib.GServerPost;
import com.briroto.android.lib.BrirotoImpl;
import com.briroto.android.lib.ListenerRelay;
import com.briroto.android.lib.ManualLocationProvider;
import com.briroto.android.lib.PeriodicLocationProvider;
import com.briroto.android.lib.PlaceRegionManager;
import com.briroto.android.lib.RegionProximityMonitor;
import com.briroto.android.lib.RouteTracker;
import com.briroto.android.lib.SineLocationProvider;
import com.briroto.android.lib.ViewerEventNotifier;
import com.briroto.android.mapfragment.GMapFragment;
import com.briroto.android.mapfragment.GMapBrirotoLayer;
import com.briroto.android.mapfragment.GMapSpan;
import com.briroto.android.mapfragment.MemberEntry;
import com.briroto.android.mapfragment.R;
import com.briroto.android.mapfragment.TicketElements;
import com.briroto.android.mapfragment.UserElements;
import com.briroto.android.mapprovider.GMapControl;
import com.briroto.android.mapprovider.GMapElementGroundOverlay;
import com.briroto.android.mapprovider.GMapElementMarker;
import com.briroto.android.toolbox.CurrentLocationHelper;
import com.briroto.android.toolbox.SendTicketHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class TaskDispatcher implements Runnable
{
    /**
     * Selects the case that run executes. Because it is final, an instance always performs the
     * same action each time it runs.
     */
    public final int     kind;
    /**
     * Cast in run to the type the kind expects. It is not final, so an instance made with the
     * one-argument constructor can receive its target later, but that must happen before run is
     * called.
     */
    public       Object  target;

    /**
     * Leaves target null, so target has to be assigned before this instance is run.
     */
    public TaskDispatcher(int value)
    {
        kind = value;
    }

    public TaskDispatcher(int value, Object directTarget)
    {
        kind = value;
        target = directTarget;
    }

    @Override
    public final void run()
    {
        // Every case ends in a return, so no case falls through into the next one.
        switch (kind) {
            case 0: {
                ((ActivityOMExplorer) target).updateActivity(((ActivityOMExplorer) target).getCurrentActivity());
                return;
            }

            case 1: {
                ((ManualLocationProvider) target).locationUpdated();
                return;
            }

            case 2: {
                ((SineLocationProvider) target).locationUpdated();
                return;
            }

            case 3: {
                PlaceRegionManager prm = ((PlaceRegionManager) target);
                // The time is read once here and passed in. The refresh is rescheduled only after
                // the region timers have been checked against that time.
                prm.checkRegionTimers(Concurrent.getTime());
                prm.rescheduleRefresh();
                return;
            }

            case 4: {
                // Call the proper "finish" method on the given job
                GJob job = (GJob) target;
                // An aborted job gets onAbort instead of onComplete, never both. onDetach then
                // follows in either case, as the last call on the job.
                if (job.isAborted()) {
                    job.onAbort();
                } else {
                    job.onComplete();
                }
                job.onDetach();
                return;
            }

            case 5: {
                Debug.log(Debug.NOTICE, "[DirectionsTimer.run] Fired");
                RouteTracker.onDirectionsTimer((RouteTracker) target);
                return;
            }

            case 6: {
                BrirotoImpl briroto = (BrirotoImpl) target;
                // Nothing changes unless the instance passes checkStarted. When it does, the
                // stored deactivation task is cleared first and the instance is then marked
                // inactive.
                if (BrirotoImpl.checkStarted(briroto)) {
                    BrirotoImpl.setDeactivationTask(briroto, null);
                    BrirotoImpl.setActiveState(briroto, false);
                }
                return;
            }

            case 7: {
                ((GBriroto) target).stop();
                return;
            }

            case 8: {
                ((PeriodicLocationProvider) target).requestLocation();
                return;
            }

            case 9: {
                ListenerRelay relay = (ListenerRelay) target;
                GJobQueue jobQueue = relay.m_queue;
                // With no queue, the run does nothing. Otherwise each run adds a fresh job, built
                // from the wrapped relay and the relay's tag.
                if (jobQueue != null) {
                    jobQueue.addJob(new FlightStatusJob(Helpers.wrapThis(relay), relay.m_tag));
                }
                return;
            }

            case 10: {
                ViewerEventNotifier.runIdleCheck((ViewerEventNotifier) target);
                return;
            }

            case 11: {
                RegionProximityMonitor rpm = ((RegionProximityMonitor) target);
                // This has the same shape as kind 3: the regions are checked against a time read
                // once, and then the next check is scheduled.
                rpm.checkRegions(Concurrent.getTime());
                rpm.scheduleCheck();
                return;
            }

            case 12: {
                ((GServerPost) target).doPost();
                return;
            }

            case 13: {
                GMapBrirotoLayer layer = (GMapBrirotoLayer) target;
                // The pending flag is cleared before the guard below, so it is already false even
                // when this pass returns without drawing anything.
                layer.refreshPending = false;

                // Cache information locally
                HashMap<GGroup,Integer> loGroups = layer.groupFlags;
                // The group and member flag maps are read here and used twice: for the lock
                // button, and later for building the span.
                HashMap<GGroupMember,Integer> loMembers = layer.memberFlags;
                GMapFragment fragment = layer.fragment;
                // Without briroto, a fragment, or a map control with an internal control, nothing
                // can be drawn. The pass ends here and no element is touched.
                if ((layer.briroto == null) || (fragment == null) || (fragment.getMapControl() == null)
                    || (fragment.getMapControl().getInternalControl() == null))
                {
                    return;
                }

                // The dirty flag is consumed even when updateLockButton is off. When the button is
                // updated, it is visible only while both flag maps are empty.
                if (layer.lockButtonDirty) {
                    layer.lockButtonDirty = false;
                    if (layer.updateLockButton) {
                        fragment.setLockButtonVisible(loMembers.isEmpty() && loGroups.isEmpty());
                    }
                }

                /*
                 * Reset state bits for all elements that we
                 * know are currently on the map.
                 */
                boolean miSelf = false;
                // Setting every state to 0 starts a mark-and-sweep. The drawing below sets bits on
                // the elements that are still wanted. For a UserElements, the sweep reads 0x01 as
                // the circle, 0x02 as the overlay and marker, and 0x04 as the polyline. For a
                // TicketElements, it reads 0x01 as the marker and 0x02 as the polyline. Whatever
                // is still unmarked at the sweep is removed from the map.
                HashMap<String,UserElements> loUserElementMap = layer.userElementMap;
                Iterable<UserElements> items = Helpers.emptyIfNull(loUserElementMap.values());
                for (UserElements elements : items) {
                    elements.state = 0;
                    if (elements.ticketElements != null) {
                        Iterable<TicketElements> trackers = Helpers.emptyIfNull(elements.ticketElements.values());
                        for (TicketElements tracker : trackers) {
                            tracker.state = 0;
                        }
                    }
                }

                // This stays 0 unless the focused member has no usable location. Whatever value it
                // ends with is passed to showWarning after the loop, including 0.
                int errorString = 0;
                // With both showSelf and showOthers off, no member is visited. Every state then
                // stays 0, and the sweep removes every element on the layer.
                if (layer.showSelf || layer.showOthers) {
                    long nowTime = layer.briroto.getTime();

                    // Loop through all group members.
                    Iterable<GGroupMember> members = Helpers.emptyIfNull(layer.getGroupMembers());
                    for (GGroupMember member : members) {
                        // Determine parameters.
                        boolean tiSelf = GMapBrirotoLayer.isSelf(member);
                        boolean tiFocus = (member == layer.focusMember);
                        // This is the z-index base: 2 for the focus member, 1 for self and 0 for
                        // anyone else. Each element kind adds its own offset: circle +10, tracks
                        // +20, history routes +30, overlay and marker +40, destinations +50. For
                        // example, a focused member's marker sits at 42, above another member's
                        // 40.
                        int lo = tiFocus ? 2 : tiSelf ? 1 : 0;

                        // Determine if we should be showing this member.
                        if ((layer.showSelf   && tiSelf)
                          || (layer.showOthers && (null != member.getTicket())))
                        {
                            // The self marker is only drawn once.
                            if (!tiSelf || !miSelf) {
                                int lz = lo + 40;

                                // Determine parameters.
                                tiSelf = GMapBrirotoLayer.isSelf(member);
                                if (((!tiSelf && layer.showOthers)
                                  || (tiSelf && layer.showSelf)))
                                {
                                    // Check that we have a location to show.
                                    GLocation location = layer.getLocation(member);
                                    if ((null != location) && (location.hasLocation())) {
                                        // Determine if there is an active ticket and whether the member is in flight.
                                        boolean tiTicket = ((member.getTicket() != null)
                                                              && (member.getTicket().getExpireTime() > layer.briroto.getTime()));
                                        // Self counts as in flight only while holding an active
                                        // ticket. Other members depend only on their travel mode
                                        // comparing equal to 4.
                                        boolean tiInFlight = (((tiSelf && tiTicket) || !tiSelf)
                                                               && (layer.getTravelMode(member) == 4));
                                        UserElements elements = layer.getUserElements(member.getUser());
                                        boolean tiArrow = location.hasBearing();
                                        float tfBearing = tiArrow ? location.getBearing() : 0;

                                        // Determine which icon to use.
                                        int li = tiSelf ?
                                                 (tiArrow ?
                                                  (tiInFlight ? R.drawable.marker_256_inflight_blue : R.drawable.marker_512_arrow_blue) :
                                                  R.drawable.marker_512_dot_blue) :
                                                 tiTicket ?
                                                 (tiArrow ?
                                                  (tiInFlight ? R.drawable.marker_256_inflight_green : R.drawable.marker_512_arrow_green) :
                                                  R.drawable.marker_512_dot_green) :
                                                 (tiArrow ?
                                                  (tiInFlight ? R.drawable.marker_256_inflight_grey : R.drawable.marker_512_arrow_grey) :
                                                  R.drawable.marker_512_dot_grey);

                                        // Create an overlay.
                                        if (elements.overlay == null) {
                                            // The overlay is created on first need and reused on
                                            // later passes. Only its properties are refreshed
                                            // here, and the changes are applied in the sweep.
                                            elements.overlay = fragment.getMapControl().createGroundOverlay();
                                        }

                                        // Setup the overlay.
                                        elements.overlay.setZIndex(lz);
                                        elements.overlay.setPosition(location.getLatitude(), location.getLongitude());
                                        // When an arrow is drawn, the image centre is moved down
                                        // to 0.57 of its height. A dot stays centred at 0.5.
                                        elements.overlay.setImageCenter(0.5f, tiArrow ? 0.57f : 0.5f);
                                        // The width is given in device pixels, so the icon keeps
                                        // the same on-screen size at any zoom.
                                        elements.overlay.setWidth(28, GMapElementGroundOverlay.WidthType.DevicePixels);
                                        elements.overlay.setImageResource(li);
                                        elements.overlay.setBearing(tfBearing);

                                        // Create a marker.
                                        if (elements.marker == null) {
                                            elements.marker = fragment.getMapControl().createMarker();
                                        }

                                        // Setup the marker.
                                        elements.marker.setZIndex(lz);
                                        elements.marker.setPosition(location.getLatitude(), location.getLongitude());
                                        elements.marker.setAnchor(0.5f, 0.5f);
                                        elements.marker.setTitle(layer.getNickname(member));
                                        // The marker uses a blank image, so the visible icon comes
                                        // from the overlay. The marker carries the nickname as its
                                        // title, and it is the element later passed to showBubble.
                                        elements.marker.setImageResource(R.drawable.marker_40_blank);

                                        // Mark element as dirty.
                                        elements.state |= 0x02;
                                    }
                                }
                            }

                            // If this is self, then use the self track.
                            if (tiSelf) {
                                // Only the first self member adds the self track, and only when
                                // routes are shown.
                                if ((layer.briroto != null) && (layer.showRoutes) && (!miSelf)) {
                                    GTrack track = layer.briroto.getUserManager().getSelfTrack();
                                    if (track != null) {
                                        layer.addTrack(member.getUser(), member.getTicket(), track, false, lo + 20);
                                    }
                                }
                            } else if (layer.showRoutes && tiFocus) {
                                // A non-self member can only reach here with a non-null ticket,
                                // because the outer test required one. Its track is drawn only
                                // while that member has focus.
                                GTrack track = member.getTicket().getTrack();
                                if (track != null) {
                                    layer.addTrack(member.getUser(), member.getTicket(), track, false, lo + 20);
                                }
                            }

                            // Add any other related GTickets.
                            if (layer.showHistory) {
                                // The self history adds destinations, and routes when showRoutes
                                // is set. The walk follows the ticket list's own order and stops
                                // at the first ticket that fails the tests.
                                if (tiSelf && layer.showSelfHistory) {
                                    GHistoryManager historyManager = layer.briroto.getHistoryManager();
                                    if (historyManager != null) {
                                        int count = 0;
                                        for (GTicket historyTicket : Helpers.emptyIfNull(historyManager.getTickets())) {
                                            long expireTime = historyTicket.getExpireTime();
                                            // Before any destination has been counted, a ticket is
                                            // accepted even if expired, unless it expired an hour
                                            // or more ago. After that, only unexpired tickets are
                                            // accepted. Example: at now = 10,000,000 ms, a first
                                            // ticket expiring at 9,000,000 gives 12,600,000 > now,
                                            // so it is drawn and count becomes 1. A following
                                            // expired ticket then ends the loop.
                                            if ((count <= 0) || (expireTime > nowTime)) {
                                                // Stop at tickets that expired more than an hour ago.
                                                if (expireTime + 1000 * 60 * 60 <= nowTime) {
                                                    break;
                                                }
                                                GLatLng destination = historyTicket.getDestination();
                                                if ((destination != null) && (destination.hasLocation())) {
                                                    layer.addDestination(member.getUser(), historyTicket, tiFocus, lo + 50);
                                                    // Only tickets with a usable destination are
                                                    // counted. A ticket without one leaves count at 0,
                                                    // so the expired-ticket allowance still applies to
                                                    // the next ticket.
                                                    count++;

                                                    // Add route if configured.
                                                    if (layer.showRoutes) {
                                                        GTrack track = historyTicket.getRoute();
                                                        if (track != null) {
                                                            layer.addTrack(member.getUser(), historyTicket, track, true, lo + 30);
                                                        }
                                                    }
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // For non-self members, and for self when self history is off,
                                    // only the member's current ticket supplies a destination. The
                                    // null checks make a member without a ticket add nothing.
                                    GLatLng destination = ((member != null) && (member.getTicket() != null)) ? member.getTicket().getDestination() : null;

                                    // Verify there is a destination.
                                    if ((destination != null) && (destination.hasLocation())) {
                                        layer.addDestination(member.getUser(), member.getTicket(), tiFocus, lo + 50);

                                        // Add route if configured.
                                        if (layer.showRoutes && tiFocus) {
                                            GTrack track = member.getTicket().getRoute();
                                            if (track != null) {
                                                layer.addTrack(member.getUser(), member.getTicket(), track, true, lo + 30);
                                            }
                                        }
                                    }
                                }
                            }

                            // Add (or remove) location HAccuracy circle.
                            if (tiFocus) {
                                GLocation location = layer.getLocation(member);
                                if ((null != location) && (location.hasLocation())) {
                                    if (location.hasHAccuracy()) {
                                        UserElements elements = layer.getUserElements(member.getUser());
                                        if (elements.circle == null) {
                                            elements.circle = fragment.getMapControl().createCircle();
                                        }
                                        // The circle uses base +10, so it stays below that
                                        // member's tracks, routes, markers and destinations.
                                        elements.circle.setZIndex(lo + 10);
                                        elements.circle.setPosition(location.getLatitude(), location.getLongitude());
                                        // The radius is the horizontal accuracy taken directly.
                                        // The fill and stroke use the same colour, with fill alpha
                                        // 45 and stroke alpha 175, and the stroke width is scaled
                                        // by screen density.
                                        elements.circle.setRadius(location.getHAccuracy());
                                        elements.circle.setFillColor(Color.argb(45, 90, 90, 255));
                                        elements.circle.setStrokeColor(Color.argb(175, 90, 90, 255));
                                        elements.circle.setStrokeWidth(layer.getDensity() * 2.5f);
                                        // A location without horizontal accuracy leaves bit 0x01
                                        // clear, so an existing circle is removed in the sweep.
                                        elements.state |= 0x01;
                                    }
                                } else if (tiSelf) {
                                    // For self without a location, the warning depends on the
                                    // manager's state. A missing briroto or location manager, or
                                    // any state other than 2, all give the acquiring message.
                                    if (layer.briroto == null) {
                                        // Briroto has no instance yet.
                                        errorString = R.string.gmap_location_acquiring;
                                    } else {
                                        GLocationManager locationManager = layer.briroto.getLocationManager();
                                        if (locationManager == null) {
                                            // Location manager not setup yet.
                                            errorString = R.string.gmap_location_acquiring;
                                        } else {
                                            int state = locationManager.getLocationState();

                                            // If location is disabled, display appropriate error string.
                                            if (state == 2) {
                                                errorString = R.string.gmap_location_disabled;
                                            }

                                            // Otherwise the location is still being acquired.
                                            else {
                                                errorString = R.string.gmap_location_acquiring;
                                            }
                                        }
                                    }
                                } else {
                                    // For other members, the acquiring message is shown only when
                                    // the member is sharing and bit 0x02 of the layer's state for
                                    // that member is set. In every other case the none message is
                                    // shown.
                                    if ((member == null) || (member.getUser() == null)) {
                                        // No member or user to check.
                                        errorString = R.string.gmap_location_none;
                                    } else if (member.getTicket() == null) {
                                        // Member not currently sharing, and has no location.
                                        errorString = R.string.gmap_location_none;
                                    } else {
                                        // Member is sharing; check whether a location is still expected.
                                        errorString = ((layer.getState(member) & 0x02) != 0)
                                                ? R.string.gmap_location_acquiring
                                                : R.string.gmap_location_none;
                                    }
                                }
                            }

                            // Record whether self was present on the map.
                            if (tiSelf) {
                                // This is set after the track, history and circle steps, so the
                                // first self member still gets all of them on this pass.
                                miSelf = true;
                            }
                        }
                    }
                }

                // Show warnings if needed.
                fragment.showWarning(errorString);

                // Remove any elements which are no longer needed.
                GMapControl control = fragment.getMapControl();
                if (control != null) {
                    Collection<UserElements> values = loUserElementMap.values();
                    if ((values != null) && (!values.isEmpty())) {
                        // The loop walks an array copy of the values, so removing entries from the
                        // map inside the loop does not disturb the iteration. Walking the live
                        // HashMap view while removing would throw ConcurrentModificationException.
                        for (UserElements elements : Helpers.emptyIfNull(values.toArray(new UserElements[values.size()]))) {
                            // TicketElements.
                            if (elements.ticketElements != null) {
                                Collection<TicketElements> ticketValues = elements.ticketElements.values();
                                if ((ticketValues != null) && (!ticketValues.isEmpty())) {
                                    // The trackers are likewise walked through a copy, because a
                                    // tracker that keeps nothing is removed from its own map
                                    // inside this loop.
                                    for (TicketElements tracker : Helpers.emptyIfNull(ticketValues.toArray(new TicketElements[ticketValues.size()]))) {
                                        // See if the marker exists.
                                        boolean kept;
                                        // kept is true when the tracker kept its marker or its
                                        // polyline. Only when it ends false is the tracker removed.
                                        if (tracker.marker != null) {
                                            // See if the marker is dirty.
                                            if ((tracker.state & 0x01) != 0) {
                                                // Update marker information.
                                                tracker.marker.applyChanges();
                                                // A marker kept here makes kept true. A polyline
                                                // kept below can also make it true, and an unmarked
                                                // polyline never makes it false again.
                                                kept = true;
                                            } else {
                                                // Default marker no longer exists, remove.
                                                control.removeMarker(tracker.marker);
                                                tracker.marker = null;
                                                kept = false;
                                            }
                                        } else {
                                            kept = false;
                                        }
                                        if (tracker.polyline != null) {
                                            if ((tracker.state & 0x02) != 0) {
                                                // Update polyline information.
                                                tracker.polyline.applyChanges();
                                                kept = true;
                                            } else {
                                                // Polyline no longer exists, remove.
                                                control.removePolyline(tracker.polyline);
                                                tracker.polyline = null;
                                            }
                                        }

                                        // If nothing was kept, remove tracker.
                                        if (!kept) {
                                            // Removing through values() deletes the first entry
                                            // whose value equals this tracker. The map key is not
                                            // needed.
                                            elements.ticketElements.values().remove(tracker);
                                        }
                                    }
                                }
                            }

                            // As for trackers. The circle sets the starting value, and
                            // keeping an overlay, marker or polyline turns it true.
                            boolean kept;

                            // Circle
                            if (elements.circle != null) {
                                // See if the circle is dirty.
                                if ((elements.state & 0x01) != 0) {
                                    // Update circle information.
                                    elements.circle.applyChanges();
                                    kept = true;
                                } else {
                                    // Circle no longer exists, remove.
                                    control.removeCircle(elements.circle);
                                    elements.circle = null;
                                    kept = false;
                                }
                            } else {
                                kept = false;
                            }

                            // GroundOverlay
                            if (elements.overlay != null) {
                                // The overlay and the marker both test bit 0x02, so they are kept
                                // or removed together.
                                if ((elements.state & 0x02) != 0) {
                                    // Update overlay information.
                                    elements.overlay.applyChanges();
                                    kept = true;
                                } else {
                                    // Overlay no longer exists, remove.
                                    control.removeGroundOverlay(elements.overlay);
                                    elements.overlay = null;
                                }
                            }

                            // Marker
                            if (elements.marker != null) {
                                // See if the marker is dirty.
                                if ((elements.state & 0x02) != 0) {
                                    // Update marker information.
                                    elements.marker.applyChanges();
                                    kept = true;
                                } else {
                                    // Marker no longer exists, remove.
                                    control.removeMarker(elements.marker);
                                    elements.marker = null;
                                }
                            }

                            // Polyline
                            if (elements.polyline != null) {
                                // See if the polyline is dirty.
                                if ((elements.state & 0x04) != 0) {
                                    // Update polyline information.
                                    elements.polyline.applyChanges();
                                    kept = true;
                                } else {
                                    // Polyline no longer exists, remove.
                                    control.removePolyline(elements.polyline);
                                    elements.polyline = null;
                                }
                            }

                            // If nothing was kept, remove wrapper.
                            if (!kept) {
                                // A wrapper with none of its four elements kept is dropped. Its
                                // trackers were already swept above, and they do not affect this
                                // decision.
                                loUserElementMap.values().remove(elements);
                            }
                        }
                    }
                }
                // Save whether we have on-screen presence or not
                layer.setSelfPresent(miSelf);

                // Determine parameters.
                LinkedList<MemberEntry> loDestinations = null;

                // Check if we have groups to show.
                for (Map.Entry<GGroup,Integer> entry : loGroups.entrySet()) {
                    // Get list of GGroupMember objects in group.
                    GGroup group = entry.getKey();
                    Iterable<GGroupMember> members = group.getMembers();
                    // A group without a member list is skipped before the list is allocated, so
                    // groups like this alone never lead to a new span.
                    if (members == null) {
                        continue;
                    }

                    // Allocate a list, if needed.
                    if (loDestinations == null) {
                        loDestinations = new LinkedList<MemberEntry>();
                    }

                    // Add all members of the group.
                    for (GGroupMember member : members) {
                        // Each group member carries the group's flags. A member that sits in
                        // several groups, or is also listed on its own, is added once for each.
                        loDestinations.add(new MemberEntry(member, entry.getValue()));
                    }
                }

                // Check if we have individual members to show.
                for (Map.Entry<GGroupMember,Integer> entry : loMembers.entrySet()) {
                    // Allocate a list, if needed.
                    if (loDestinations == null) {
                        loDestinations = new LinkedList<MemberEntry>();
                    }

                    // Add member.
                    loDestinations.add(new MemberEntry(entry.getKey(), entry.getValue()));
                }

                // If we have entries to show, add them to a span.
                if ((loDestinations != null) && (fragment.getMapControl() != null)) {
                    // Create a span.
                    GMapSpan span = new GMapSpan();

                    // Walk through the list.
                    GGroupMember member;
                    for (MemberEntry entry : loDestinations) {
                        // Determine parameters.
                        member = entry.member;
                        int type = entry.flags;
                        boolean tiSelf = GMapBrirotoLayer.isSelf(member);

                        // Should we include location locations.
                        if (((layer.showSelf && tiSelf) || (layer.showOthers && !tiSelf)) && ((type & 0x01) != 0)) {
                            // Get location.
                            GLocation location = layer.getLocation(member);
                            if ((null != location) && (location.hasLocation())) {
                                span.addPoint(location);
                            }
                        }

                        // Should we include destination locations.
                        if (layer.showHistory && ((type & 0x02) != 0)) {
                            // Add any other related GTickets.
                            if (tiSelf && layer.showSelfHistory) {
                                if (layer.briroto != null) {
                                    GHistoryManager historyManager = layer.briroto.getHistoryManager();
                                    if (historyManager != null) {
                                        long nowTime = layer.briroto.getTime();
                                        int count = 0;
                                        for (GTicket ticket : Helpers.emptyIfNull(historyManager.getTickets())) {
                                            // Verify the ticket is valid.
                                            long expireTime = ticket.getExpireTime();
                                            // The same acceptance rule as in the drawing loop: the
                                            // first counted destination may be expired by under an
                                            // hour, and later ones must be unexpired.
                                            if ((count <= 0) || (expireTime > nowTime)) {
                                                // Stop at tickets that expired more than an hour ago.
                                                if (expireTime + 1000 * 60 * 60 <= nowTime) {
                                                    break;
                                                }
                                                GLatLng destination = ticket.getDestination();
                                                if ((destination != null) && (destination.hasLocation())) {
                                                    span.addPoint(destination);
                                                    count++;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                GLatLng destination = ((member != null) && (member.getTicket() != null)) ? member.getTicket().getDestination() : null;

                                // Verify there is a destination.
                                if ((destination != null) && (destination.hasLocation())) {
                                    span.addPoint(destination);
                                }
                            }
                        }
                    }

                    // Set the span in the layer.
                    layer.setSpan(span);
                }

                // Show the bubble, if necessary
                if (layer.bubblePending) {
                    // The pending flag is cleared before the control check, so a missing control
                    // drops the request instead of keeping it for the next pass.
                    layer.bubblePending = false;
                    GMapControl ctrl = fragment.getMapControl();
                    if (ctrl != null) {
                        GMapElementMarker more = null;
                        // When the focus member has no user elements, showBubble is called with
                        // null.
                        UserElements ue = layer.getUserElements(layer.focusMember.getUser());
                        if (ue != null) {
                            more = ue.marker;
                        }
                        ctrl.showBubble(more);
                    }
                }

                return;
            }

            case 14: {
                CurrentLocationHelper helper = (CurrentLocationHelper) target;
                // The task that is running now is this one, so the stored reference is cleared
                // first.
                helper.timeoutTask = null;
                if (helper.locationManager != null) {
                    // A true return from the callback ends the request: location updates are
                    // stopped and the helper is removed as a listener. A false return restarts the
                    // timer and keeps waiting.
                    if (helper.callback.locationTimeout()) {
                        GBriroto briroto = helper.briroto;
                        GLocationManager locationManager = helper.locationManager;
                        if (locationManager != null) {
                            locationManager.stopLocation(false);
                        }
                        // The manager is cleared after stopping it, so a later run of this kind
                        // with the same helper does nothing.
                        helper.locationManager = null;
                        if (helper.timeoutTask != null) {
                            briroto.getHandler().cancel(helper.timeoutTask);
                        }
                        helper.timeoutTask = null;
                        briroto.removeListener(helper);
                    } else {
                        helper.restartTimer();
                    }
                }
                return;
            }

            default:
            {
                // Any kind with no case of its own lands here, so target must be a
                // SendTicketHelper. The timer is restarted before locationFailed is called.
                SendTicketHelper helper = (SendTicketHelper) target;
                helper.timeoutTask = null;
                helper.restartTimer();
                helper.callback.locationFailed();
                return;
            }
        }
    }
}
