package com.briroto.android.map;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GHandoffManager;
import com.briroto.android.api.GHandoffProvider;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.api.GPremiumInvitesManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPartner;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.HandoffConstants;

import java.util.Enumeration;

/**
 * This class encapsulates a modular layer which interacts with both Briroto API data and a {@link GMapProvider}.
 * <p>
 * It acts as a Controller, digesting data from a {@link GBriroto} into elements on a {@link GMapProvider}.
 * Further, it presents a series of convenience methods which are used by other {@link GMapLayer}
 * implementations to encourage code reuse.
 * <p>
 * Certain things that this is concerned with include:
 * <ul>
 * <li>Listening for any Briroto Event relevant to things which would be reflected on a map.</li>
 * <li>Respecting style preferences for color.</li>
 * <li>Drawing customizable bubbles for users.</li>
 * </ul>
 */
public class MapLayerCommon implements GEventListener {

    /**
     * The {@link GBriroto} which feeds this {@link MapLayerCommon}
     */
    public GBriroto briroto;

    /**
     * The {@link GMapProvider} on which this {@link MapLayerCommon} draws layer data.
     */
    public GMapProvider mapProvider;

    /**
     * Data structure used to keep track of each {@link GUser} and its associated user elements,
     * as well as metadata required to present that user on the map.
     */
    public GHashtable<GUser, UserElementHolder> userElements;

    /**
     * Data structure used to keep track of each {@link GTicket} and its associated elements,
     * as well as metadata required to present it on the map.
     */
    public GHashtable<GTicket, TicketElementHolder> ticketElements;

    /**
     * Data structure used to associate a particular line segment with a line segment object
     * provided by the implemented {@link com.briroto.android.map.GMapProvider}.
     */
    public GHashtable<GPathSegment, GMapPath> segmentPaths;

    /**
     * Data structure used to associate map annotations with the users they belong to.
     */
    public GHashtable<GMapAnnotation, GUser> annotationUsers;

    /**
     * Runnable which re-runs the staleness check for a user.
     */
    public static class UserStalenessTimer implements Runnable {
        /**
         * Posted on the layer's handler by scheduleStalenessCheck. One instance is kept per user
         * on the UserElementHolder so it can be cancelled and reposted.
         */
        public final MapLayerCommon layer;
        public final GUser user;

        public UserStalenessTimer(MapLayerCommon layer, GUser user) { this.layer = layer; this.user = user; }

        @Override
        public void run() {
            // Running the whole check again, instead of acting directly, lets a fix that arrived
            // in the meantime push the deadline back.
            layer.scheduleStalenessCheck(user);
        }
    }

    // Mode of checking user staleness
    public int staleUserMode;

    // Time after a user's last known location before the user is considered stale.
    public final long stalenessTimeoutMs;

    /// Handler used to schedule staleness checks.
    public final GHandler handler;

    /**
     * Instance of a {@link GMapLayerListener}
     */
    public GMapLayerListener layerListener;

    /**
     * The active user - the user which is the target of selection or other map customization.
     */
    public GUser activeUser;

    /**
     * Minimum span of the map.
     */
    public double minimumSpan = 0.005d;

    /**
     * A {@link GPrimitive} Dictionary which defines the configuration preferences for this map.
     */
    public GPrimitive configuration;

    /**
     * {@link GPrimitive} object which defines the default style values, built in {@link MapLayerCommon#start}
     * and extended by {@link MapLayerCommon#setDefaultStyle}.
     */
    public GPrimitive defaultStyle;

    /**
     * Default {@link GDrawable} used for a {@link GUser} whose bearing is known.
     */
    public GDrawable defaultArrowDrawable;

    /**
     * Default {@link GDrawable} which is used when the bearing for a {@link GUser} is unknown.
     */
    public GDrawable defaultDotDrawable;

    /**
     * Default {@link GDrawable} which is used when a {@link GUser} is in flight.
     */
    public GDrawable defaultInflightDrawable;

    /**
     * Default {@link GDrawable} used when the destination of a {@link GTicket} is being drawn.
     */
    public GDrawable defaultDestinationDrawable;

    /**
     * The default bubble drawable for user and destination annotations when custom {@link GDrawable} are not defined.
     */
    public GDrawable _defaultBubbleDrawable;

    /** The current mode for result set following, targeting users, or destinations */
    public int followingMode;

    /**
     * {@link GHandoffManager} listened to for event updates.
     */
    public GHandoffManager handoffManager;

    /**
     * The {@link GGroup} whose branding may apply to user avatars.
     */
    public GGroup group;

    /**
     * Whether this map layer is following the self user.
     */
    public boolean _isFollowingSelfUser;

    /**
     * Boolean set to true once {@link MapLayerCommon#start} has bound this layer to events.
     */
    public boolean started;

    public GTicketLookup ticketLookup;
    public GLocationLookup locationLookup;

    /**
     * Partner layer which is present while hybrid mode is enabled.
     */
    public TicketPhaseWatcher partnerLayer;

    /**
     * Boolean which is true while this layer is locked on to a set of items.
     */
    public boolean locked;

    /**
     * The {@link GVector} of items which this layer is 'locked' on to. These are used to
     * calculate the region of interest when {@link MapLayerCommon#isLocked} is true.
     */
    public final GVector lockedItems;

    /**
     * The {@link GHashtable} which keeps track of 'lockedItems' by-key, so the corresponding
     * {@link GLockableItem#getItem} can be quickly removed.
     */
    public final GHashtable lockedItemsByKey;

    // Boolean variable for setting/getting whether user active state adjusts style or not
    public boolean _userActiveStateAdjustsStyle;

    /**
     * Constructor which binds to a {@link GBriroto} and a {@link GMapProvider}.
     */
    public MapLayerCommon(GBriroto briroto, GMapProvider provider) {
        this.briroto = briroto;
        this.mapProvider = provider;
        this.userElements = new GHashtable();
        this.ticketElements = new GHashtable();
        this.segmentPaths = new GHashtable();
        this.annotationUsers = new GHashtable();

        // Users with no update over a 2 minute window are considered stale
        this.stalenessTimeoutMs = 2 * 60 * 1000;
        this.handler = HalFactory.createHandler();

        // This replaces the 0.005 field initializer with the MapConstants default;
        // setConfiguration may change it later.
        this.minimumSpan = MapConstants.CONFIGURATION_MINIMUM_SPAN_DEFAULT();
        this.started = false;
        this._isFollowingSelfUser = false;
        this.locked = false;

        this.lockedItems = new GVector();
        this.lockedItemsByKey = new GHashtable();

        _userActiveStateAdjustsStyle = false;

        // Mode 1 leaves staleness checks off (see scheduleStalenessCheck).
        staleUserMode = 1;
    }

    /*! Schedule (or reschedule) the staleness check of a user.
     *  NOTE: Do not call this function every update, but rather on
     *        first loading a user or after a reported location update
     *
     *  @param _user GUser for which staleness check should be scheduled.
     */
    public final void scheduleStalenessCheck(GUser _user) {
        // Mode 1 turns staleness tracking off. It is also the constructor's default, so nothing is
        // scheduled until a configuration or setUserStalenessCheckMode selects another mode.
        // Timers that were already posted still fire, but they end here at once.
        if (1 == staleUserMode) {
            return;
        }

        // Default timer to one full set of timeout period
        long ms_until_removal = stalenessTimeoutMs;

        boolean schedule_removal = false;
        if (_user != null) {
            // Check if last we've heard of the user lies within
            // the timeout period we set up for the map layer
            GLocation _location = getCorrectLocationForUser(_user);
            if ((_location != null) && _location.hasTime()) {
                // Once location and time for user is known, we
                // set up local timer to run after remaining time
                // elapses from the timeout period
                long expirationTime = _location.getTime() + ms_until_removal;
                long currentTime = Concurrent.getTime();
                if (expirationTime > currentTime) {
                    schedule_removal = true;
                    // Example: timeout 120000 ms, last fix at time T, now T+30000. The deadline is
                    // T+120000, so the next check runs in 90000 + 1000 = 91000 ms. If now is
                    // already past T+120000, no timer is posted and the else branch below treats
                    // the user as stale.
                    ms_until_removal = expirationTime - currentTime + 1000; // 1s of cushion
                }
            }
        }

        // Otherwise no recent location has been received from the user
        if (schedule_removal) {
            // If a user exists, restore full opacity
            if (_user != null) {
                // In mode 2, a fix inside the window sets annotation property 9 back to 1.0. This
                // undoes the 0.5 written below when the user went stale.
                UserElementHolder user_holder = userElements.get(_user);
                if ((user_holder != null) && (2 == staleUserMode)) {
                    user_holder._userAnnotation.setProperty(9, 1.0f);
                }
            }

            // Schedule the next check on a timer
            UserElementHolder userElementHolder = userElements.get(_user);
            // One timer object per user is kept on its holder and reused. Cancelling before
            // posting again keeps at most one pending check per user. A user without a holder in
            // userElements gets no timer.
            if (userElementHolder != null) {
                Runnable removal_timer = userElementHolder._stalenessTimer;
                if (removal_timer == null) {
                    removal_timer = new UserStalenessTimer(Helpers.<MapLayerCommon>wrapThis(this), _user);
                    userElementHolder._stalenessTimer = removal_timer;
                } else {
                    handler.cancel(removal_timer);
                }
                // When the timer fires it calls this method again. That call either posts another
                // check for a newer fix or marks the user stale and stops rescheduling.
                handler.postDelayed(removal_timer, ms_until_removal);
            }
        } else if (_user != null) {
            // If a user exists, adjust their opacity
            UserElementHolder user_holder = userElements.get(_user);
            // A stale user is only dimmed in mode 2; other modes leave the annotation unchanged.
            // No further check is posted until a new fix reaches updateUserLocation.
            if ((user_holder != null) && (2 == staleUserMode)) {
                user_holder._userAnnotation.setProperty(9, 0.5f);
            }
        }
    }

    /*! Adds a {@link GList} collection of {@link GPathSegment} objects to the map, given their path type, and style
     *  customization corresponding to the <b>lineColor</b>, <b>lineWidth</b>, and <b>zIndex</b> field.
     *  @param segments {@link GList} of {@link GPathSegment} objects to be added.
     *  @param pathType Path type to associate with these segments.
     *  @param lineWidth Desired width of the line
     *  @param lineColor Desired color of the line.
     *  @param zIndex Desired Z axis level of the segments as they are added to the map.
     */
    public void addSegmentsToMap(GList<GPathSegment> segments, int pathType, float lineWidth, String lineColor, float zIndex) {
        Enumeration<GPathSegment> segEnum = segments.elements();
        while (segEnum.hasMoreElements()) {
            GPathSegment segment = segEnum.nextElement();

            // Each segment gets its own provider path, recorded in segmentPaths so recoloring,
            // width, visibility and removal can find it.
            GMapPath mapPath = mapProvider.createPath(pathType);
            mapPath.setSegment(segment);
            // A null color leaves the path's color property unset.
            if (null != lineColor)
                mapPath.setProperty(8, lineColor);
            mapPath.setProperty(15, lineWidth);
            mapPath.setProperty(19, zIndex);
            segmentPaths.put(segment, mapPath);

            // Add to map provider
            mapProvider.addPath(mapPath);
        }
    }

    /*! Adds the {@link GTicket} to the {@link GMapAnnotation} and {@link GMapPath} list, using the default styling properties.
     *  @see MapLayerCommon#addTicketToMap
     *  @param _ticket {@link GTicket} to add to the map.
     */
    public void addTicketToMap(GTicket _ticket) {
        addTicketToMap(_ticket, null);
    }

    /*! Adds the {@link GTicket} to the {@link GMapAnnotation} and {@link GMapPath} list
     */
    public void addTicketToMap(GTicket _ticket, GPrimitive _ticketStyle) {
        if (null == _ticket)
            return;

        // A ticket already on the map is left unchanged, and _ticketStyle is not reapplied to it.
        TicketElementHolder existingElement = ticketElements.get(_ticket);
        if (null != existingElement)
            return;

        // Prepare elements which will display on the map
        TicketElementHolder elementHolder = new TicketElementHolder();
        GMapAnnotation anno = mapProvider.createAnnotation(3);
        if ((null != configuration) && configuration.hasKey(MapConstants.CONFIGURATION_TEXT_SIZE_KEY()))
            anno.setProperty(12, configuration.getLong(MapConstants.CONFIGURATION_TEXT_SIZE_KEY()));
        elementHolder._destinationAnnotation = anno;
        elementHolder._routePath = mapProvider.createPath(2);

        // Add route path to map
        mapProvider.addPath(elementHolder._routePath);

        // Track these elements
        ticketElements.put(_ticket, elementHolder);

        // Add annotation to map
        mapProvider.addAnnotation(anno);

        GUser _user = _ticket.getUser();
        if (_user != null) {
            annotationUsers.put(anno, _user);
        }

        // The holder is registered before the styling and update calls below, because each of them
        // looks it up in ticketElements and returns when it is missing.
        setTicketBubbleDrawable(_ticket, null);

        // Apply style
        setTicketStyle(_ticket, _ticketStyle);

        // Add destination
        updateTicketDestination(_ticket);

        // Create path segments from any known locations
        updateTicketTrack(_ticket);

        // Apply route of this ticket
        updateTicketRoute(_ticket);

        // Style the ticket as expired if it already is
        if (64 == _ticket.getState())
            ticketExpired(_ticket);
    }

    /*! Adds the {@link GUser} to the {@link GMapAnnotation} collection, using the default styling properties.
     *  @see MapLayerCommon#userElements
     *  @param _user {@link GUser} to add to the map.
     */
    public void addUserToMap(GUser _user) {
        addUserToMap(_user, null);
    }

    /*! Adds the {@link GUser} to the {@link GMapAnnotation} collection
     */
    public void addUserToMap(GUser _user, GPrimitive _userStyle) {
        if (null == _user)
            return;

        UserElementHolder existingElement = userElements.get(_user);
        if (null != existingElement)
            return;

        UserElementHolder elementHolder = new UserElementHolder();
        GMapAnnotation anno = mapProvider.createAnnotation(2);
        if ((null != configuration) && configuration.hasKey(MapConstants.CONFIGURATION_TEXT_SIZE_KEY()))
            anno.setProperty(12, configuration.getLong(MapConstants.CONFIGURATION_TEXT_SIZE_KEY()));
        elementHolder._userAnnotation = anno;
        // The holder is registered before setUserBubbleDrawable and setUserStyle, which return
        // early for users not in userElements.
        userElements.put(_user, elementHolder);
        mapProvider.addAnnotation(anno);
        annotationUsers.put(anno, _user);

        setUserBubbleDrawable(_user, null);

        // Apply style
        setUserStyle(_user, _userStyle);

        // Update user properties which would change
        updateUserNickname(_user);
        updateUserAvatar(_user);
        // updateUserLocation also schedules the first staleness check when a location is known.
        updateUserLocation(_user);
    }

    /*! Called whenever the corresponding {@link com.briroto.android.map.GMapProvider} reports a selected annotation.
     *  @param annotation The {@link GMapAnnotation} which was selected.
     */
    public void annotationWasSelected(GMapAnnotation annotation) {
    }

    /*! Center the map on the indicated {@link GUser}.
     *  @param _user Denotes which {@link GUser} to center the map on.
     */
    public void centerOnUser(GUser _user) {
        centerOnUser(_user, false);
    }

    /*! Center the map on the indicated {@link GUser}.
     *  @param _user Denotes which {@link GUser} to center the map on.
     *  @param fitDestination A boolean value indicating whether or not the 'active' ticket destination
     *  for the target {@link GUser} should be displayed in conjunction with their current location.
     */
    public void centerOnUser(GUser _user, boolean fitDestination) {
        GLatLng usersLocation = null;
        GTicket activeTicket = null;

        // Nothing happens for a null user or one without a location.
        if ((null == _user) || (null == getCorrectLocationForUser(_user)))
            return;

        activeTicket = getCorrectTicketForUser(_user);

        if (null != (usersLocation = getCorrectLocationForUser(_user))) {
            if (fitDestination && (null != activeTicket) && (null != activeTicket.getDestination())){
                GLatLng destinationLoc = activeTicket.getDestination();

                // both user location and destination exist
                double deltaLat = destinationLoc.getLatitude() - usersLocation.getLatitude();
                double deltaLon = destinationLoc.getLongitude() - usersLocation.getLongitude();
                deltaLat = Math.abs(deltaLat);
                deltaLon = Math.abs(deltaLon);

                // Spans are twice the distance so the destination fits while the user stays
                // centered. Deltas of 0.1 and 0.2 give spans of 0.2 and 0.4.
                mapProvider.setCameraCenter(usersLocation, 2 * deltaLat, 2 * deltaLon);
            } else {
                mapProvider.setCameraCenter(usersLocation);
            }
        }
    }

    /*! Returns a {@link String} nickname for the {@link GUser}, or null if there is no user.
     *  @param _user The {@link GUser} for which the nickname is queried for.
     *  @returns A {@link String} representing the known nickname, or null
     */
    public String getUserNickname(GUser _user) {
        String userNickname = null;

        if (null != _user)
            userNickname = _user.getNickname();

        return userNickname;
    }

    //--------------------------
    // Locking stuff
    //--------------------------
    public final void lockItem(GLockableItem _item) {
        // Nothing to do if we were given a NULL item
        if (null == _item) {
            return;
        }

        // Nothing to do if item has no content
        GCommon content = _item.getItem();
        // Items are indexed by their content so unlockItem and replaceLockedItem can find them.
        // Items without content are not locked.
        if (null == content) {
            return;
        }

        // Add to list of lockable items
        lockedItems.addElement(_item);
        lockedItemsByKey.put(content, _item);
    }

    public final void unlockItem(GCommon _content) {
        // Nothing to do if we were given a NULL item
        if (null == _content) {
            return;
        }

        // Remove locked item by key
        GLockableItem item = (GLockableItem)lockedItemsByKey.get(_content);
        // Content that is not locked is ignored.
        if (null != item) {
            lockedItems.removeElement(item);
            lockedItemsByKey.remove(_content);
        }
    }

    //--------------------------
    // GEventSink
    //--------------------------
    /*! \cond INTERNAL */
    @Override
    public void eventsOccurred(
            GBriroto _source,
            int _type,
            int _code,
            Object _object)
    {
        // Once stop sets briroto to null, late events are ignored here. Each _code bit is tested
        // separately, so one event can run several of the branches below.
        if (null != briroto) {
            switch (_type) {
                case 1:
                    // This bit refreshes every user known to the user manager, not only the one in
                    // _object.
                    if ((_code & 0x2000) != 0) {
                        final GUserManager userManager = briroto.getUserManager();
                        if (null != userManager) {
                            final GArray users = userManager.getUsers();
                            final int len = users.length();

                            for (int i = 0; i < len; i++) {
                                final GUser cur_user = (GUser)users.at(i);
                                updateUserLocation(cur_user);
                            }
                        }
                    }
                    break;

                case 3:
                    if ((_code & 0x40) != 0) {
                        // For this bit and for bits 2 and 1, _object is taken as the GUser whose
                        // ticket or data changed.
                        GTicket expiredTicket = getCorrectTicketForUser((GUser) _object);
                        if (null != expiredTicket) {
                            removeTicketFromMap(expiredTicket);
                            expiredTicket.removeListener(Helpers.<GEventListener>wrapThis(this));
                        }
                    }

                    if ((_code & 2) != 0) {
                        GUser ticketUser = (GUser) _object;

                        // The new ticket gets the style last stored on its user's holder, so its
                        // trail and destination colors follow that user. addTicketToMap ignores a
                        // ticket that is already on the map.
                        GTicket newTicket = getCorrectTicketForUser(ticketUser);
                        if (null != newTicket) {
                            // Add new ticket if possible
                            UserElementHolder userHolder = userElements.get(ticketUser);
                            GPrimitive ticketStyle = (userHolder != null) ? userHolder._ticketStyle : null;
                            addTicketToMap(newTicket, ticketStyle);
                            newTicket.addListener(Helpers.<GEventListener>wrapThis(this));
                        }

                        // Always need to update location for new user
                        updateUserLocation(ticketUser);
                    }

                    if ((_code & 8) != 0) {
                        GTicket ticket = (GTicket) _object;
                        if (null != ticket) {
                            removeTicketFromMap(ticket);
                            ticket.removeListener(Helpers.<GEventListener>wrapThis(this));

                            // A removed ticket stops contributing to the locked region.
                            if (locked) {
                                unlockItem(ticket);
                            }
                        }
                    }

                    if ((_code & 1) != 0) {
                        updateUserNickname((GUser) _object);
                    }
                    break;

                case 4:
                    if ((_code & 2) != 0) {
                        GTicket expiredTicket = (GTicket) _object;
                        if (null != expiredTicket) {
                            // ticketExpired hides the destination, recolors the trail to the
                            // expired color and removes the route path.
                            ticketExpired(expiredTicket);
                        }
                    }

                    if ((_code & 0x40) != 0) {
                        GTicket updateTicket = (GTicket) _object;
                        if (null != updateTicket) {
                            updateTicketDestination(updateTicket);
                        }
                    }

                    if ((_code & 0x80) != 0) {
                        GTicket updateTicket = (GTicket) _object;
                        if (null != updateTicket) {
                            // A track change also moves the user's annotation and re-evaluates
                            // active styling, since both depend on the same ticket data.
                            updateTicketTrack(updateTicket);
                            updateUserLocation(updateTicket.getUser());
                            updateUserActiveState(updateTicket.getUser());
                        }
                    }

                    if ((_code & 0x200) != 0)
                    {
                        GTicket updateTicket = (GTicket) _object;
                        if (null != updateTicket) {
                            updateTicketRoute(updateTicket);
                        }
                    }

                    if ((_code & 0x400) != 0) {
                        GTicket updateTicket = (GTicket) _object;
                        if (null != updateTicket)
                            updateUserDrawable(updateTicket.getUser());
                    }
                    break;

                default:
                    break;
            }

            // This branch follows updateUserAvatar, which subscribes while a premium invite is
            // still unknown. setGroup with the current group recomputes every avatar, and the
            // one-shot listener is then removed.
            if ((33 == _type) && ((_code & 0x4000) != 0)) {
                setGroup(group);
                briroto.getPremiumInvitesManager().removeListener(Helpers.<GEventListener>wrapThis(this));
            }

            if ((12 == _type)) {
                // Both bits only change the self user's drawable, which depends on the handoff
                // provider (see updateUserDrawable).
                if ((_code & 2) != 0)
                    updateUserDrawable(briroto.getUserManager().getSelf());

                if ((_code & 1) != 0)
                    updateUserDrawable(briroto.getUserManager().getSelf());
            }

        }
    }
    /*! \endcond */

    /*! Returns a {@link GMapRegion} which bounds the given points, or null if there are none.
     *  @param points {@link GVector} of {@link GLatLng} which define the points for a region.
     *  @return The {@link GMapRegion} which bounds the passed in <b>points</b>.
     */
    public GMapRegion followRegionForLatLngs(GVector<GLatLng> points) {
        // The starting bounds lie outside valid latitude and longitude, so the first point
        // replaces them. A single point gives a zero-size region, and no points gives null.
        double maxLat = -91.0;
        double minLat = 91.0;
        double maxLon = -181.0;
        double minLon = 181.0;

        Enumeration<GLatLng> pointEnum = points.elements();
        boolean acquiredPoints = false;
        while (pointEnum.hasMoreElements()) {
            GLatLng point = pointEnum.nextElement();
            acquiredPoints = true;

            minLat = Math.min(minLat, point.getLatitude());
            minLon = Math.min(minLon, point.getLongitude());
            maxLat = Math.max(maxLat, point.getLatitude());
            maxLon = Math.max(maxLon, point.getLongitude());
        }

        if (acquiredPoints)
            return new MapRegion(minLat, minLon, maxLat, maxLon);
        return null;
    }

    /*! Returns a {@link GMapRegion} for the {@link GUser}. These follow two basic forms, either consisting
     * of a set of bounding box points, or consisting of the latest known location and destination deltas.
     *  @param _user The {@link GUser} to get a {@link GMapRegion} for.
     *  @param addDestination Boolean value indicating whether destinations should factor into the {@link GMapRegion}.
     *  @param useDeltas Boolean value indicating whether deltas around the user location should be used instead of a bounding set of points.
     *  @return The {@link GMapRegion} which contains the {@link GLocation} and (if applicable) a destination for the passed in {@link GUser}
     */
    public GMapRegion mapRegionForUser(GUser _user, boolean addDestination, boolean useDeltas) {
        GLatLng userLocation = null;

        if (null == _user)
            return null;

        if (null == (userLocation = getCorrectLocationForUser(_user)))
            return null;

        // Delta form: a box centered on the user whose half-sizes are the largest distance to a
        // destination on each axis. Example: user at (47.6, -122.3), destination at (47.7,
        // -122.1): deltas 0.1 and 0.2 give (47.5, -122.5) to (47.7, -122.1).
        if (useDeltas) {
            double latDelta = 0;
            double lonDelta = 0;

            if (addDestination) {
                // For self, every active ticket in history counts. The latitude and longitude
                // maxima may come from different tickets.
                if (_user.isSelf()) {
                    // Adjust bounds to contain all active tickets
                    GArray tickets = briroto.getHistoryManager().getTickets();
                    int count = tickets.length();
                    for (int i = 0; i < count; i++) {
                        GTicket ticket = (GTicket)tickets.at(i);
                        if (ticket.isActive()) {
                            GLatLng destination = ticket.getDestination();
                            if (destination != null) {
                                double absDeltaLat = Math.abs(destination.getLatitude() - userLocation.getLatitude());
                                double absDeltaLon = Math.abs(destination.getLongitude() - userLocation.getLongitude());

                                if (absDeltaLat > latDelta) {
                                    latDelta = absDeltaLat;
                                }
                                if (absDeltaLon > lonDelta) {
                                    lonDelta = absDeltaLon;
                                }
                            }
                        }
                    }
                } else {
                    GTicket activeTicket = getCorrectTicketForUser(_user);
                    if ((null != activeTicket) && (activeTicket.isActive())){
                        GLatLng destinationLoc = activeTicket.getDestination();
                        if (null != destinationLoc){
                            latDelta = Math.abs(destinationLoc.getLatitude() - userLocation.getLatitude());
                            lonDelta = Math.abs(destinationLoc.getLongitude() - userLocation.getLongitude());

                            latDelta = (latDelta > 0) ? latDelta : 0;
                            lonDelta = (lonDelta > 0) ? lonDelta : 0;
                        }
                    }
                }
            }

            // With no destination to include, the region collapses to the user's point.
            if ((0 == latDelta) && (0 == lonDelta)) {
                return new MapRegion(userLocation.getLatitude(), userLocation.getLongitude(), userLocation.getLatitude(), userLocation.getLongitude());
            }

            return new MapRegion(userLocation.getLatitude() - latDelta, userLocation.getLongitude() - lonDelta, userLocation.getLatitude() + latDelta, userLocation.getLongitude() + lonDelta);
        } else {
            // Point form: the bounding box of the user and destination points, not centered on the
            // user.
            GVector<GLatLng> points = new GVector<GLatLng>();
            points.addElement(userLocation);

            if (addDestination) {
                GPlace destLocation = null;
                if (_user.isSelf()) {
                    // Adjust bounds to contain all active tickets
                    GArray tickets = briroto.getHistoryManager().getTickets();
                    int count = tickets.length();
                    for (int i = 0; i < count; i++) {
                        GTicket ticket = (GTicket)tickets.at(i);
                        if (ticket.isActive()) {
                            destLocation = ticket.getDestination();
                            if (null != destLocation)
                                points.addElement(destLocation);
                        }
                    }
                } else {
                    GTicket activeTicket = getCorrectTicketForUser(_user);
                    if ((null != activeTicket) && (activeTicket.isActive())){
                        destLocation = activeTicket.getDestination();
                        if (null != destLocation)
                            points.addElement(destLocation);
                    }
                }
            }

            return followRegionForLatLngs(points);
        }
    }

    /*! Returns a {@link GMapRegion} which contains a {@link GArray} of {@link GUser}, including user elements.
     *  @param users {@link GArray} of {@link GUser} to get a {@link GMapRegion} which contains them, including their elements.
     *  @param addDestination boolean indicating whether destinations should factor into the {@link GMapRegion}.
     *  @return {@link GMapRegion} which contains the {@link GUser} in <b>users</b>
     */
    public GMapRegion mapRegionForUsers(GArray<GUser> users, boolean addDestination) {
        int count = users.length();

        double minLat = 91.0f;
        double minLon = 181.0f;
        double maxLat = -91.0f;
        double maxLon = -181.0f;
        boolean acquiredUserLocation = false;

        for (int i = 0; i < count; i++) {
            GUser user = users.at(i);
            if (null != user) {
                // Each user contributes its point-form box. Users without a location are skipped,
                // and null is returned if none has one.
                GMapRegion userRegion = mapRegionForUser(user, addDestination, false);
                if (null != userRegion) {
                    if (userRegion.getBottomLeft().getLatitude() < minLat)
                        minLat = userRegion.getBottomLeft().getLatitude();
                    if (userRegion.getBottomLeft().getLongitude() < minLon)
                        minLon = userRegion.getBottomLeft().getLongitude();

                    if (userRegion.getTopRight().getLatitude() > maxLat)
                        maxLat = userRegion.getTopRight().getLatitude();
                    if (userRegion.getTopRight().getLongitude() > maxLon)
                        maxLon = userRegion.getTopRight().getLongitude();
                    acquiredUserLocation = true;
                }
            }
        }

        if (acquiredUserLocation)
            return new MapRegion(minLat, minLon, maxLat, maxLon);
        return null;
    }

    /*! Called whenever the corresponding {@link GMapProvider} reports a changed region.
     *  @param fullyLoaded A boolean indicating whether the map region change appears final.
     */
    public void mapRegionWasChanged(final boolean fullyLoaded) {
    }

    /*! Recolor a {@link GList} of {@link GPathSegment} objects to a specific <b>color</b> {@link String}; it notably <em>does not</em> change the default color for the associated {@link GMapPath}, just the {@link GMapPath} used to draw this {@link GPathSegment}
     *  @param trails The {@link GList} of {@link GPathSegment} objects which should be recolored.
     *  @param color The {@link String} <b>#RRGGBB</b> color to recolor <b>trails</b> to.
     *  @see MapLayerCommon#segmentPaths
     */
    public void recolorSegments(final GList<GPathSegment> trails, String color) {
        Enumeration<GPathSegment> trailEnum = trails.elements();
        while (trailEnum.hasMoreElements()) {
            final GPathSegment segment = trailEnum.nextElement();
            final GMapPath mapPath = segmentPaths.get(segment);
            // Segments without a recorded path are skipped. The ticket's stored _pathColor is not
            // changed.
            if (null != mapPath)
                mapPath.setProperty(8, color);
        }
    }

    /*! Removes a locked item, if this layer is locked.
     * @param content content of the item to remove from the locked item set
     */
    public void removeLockedItem(GCommon content) {
        // When the layer is not locked, nothing is removed and no listener is notified.
        if (locked) {
            unlockItem(content);

            if (null != layerListener)
                layerListener.activeRegionChanged();
        }
    }

    /*! Removes a {@link GList} of {@link GPathSegment} objects from this layer's {@link GMapProvider}.
     *  @param trails The {@link GList} of {@link GPathSegment} objects which should be removed.
     *  @see MapLayerCommon#segmentPaths
     */
    public void removeSegmentsFromMap(final GList<GPathSegment> trails) {
        Enumeration<GPathSegment> trailEnum = trails.elements();
        while (trailEnum.hasMoreElements()) {
            final GPathSegment segment = trailEnum.nextElement();
            final GMapPath mapPath = segmentPaths.get(segment);
            mapProvider.removePath(mapPath);
            segmentPaths.remove(segment);
        }
    }

    /*! Removes a {@link GTicket} from the {@link GMapAnnotation} and {@link GMapPath} list
     *  @param _ticket {@link GTicket} to remove from the map.
     *  @see MapLayerCommon#addTicketToMap
     */
    public void removeTicketFromMap(GTicket _ticket) {
        if (null == _ticket) {
            return;
        }

        TicketElementHolder elementHolder = ticketElements.get(_ticket);
        if (null != elementHolder) {
            mapProvider.removeAnnotation(elementHolder._destinationAnnotation);
            if (annotationUsers.containsKey(elementHolder._destinationAnnotation)){
                annotationUsers.remove(elementHolder._destinationAnnotation);
            }

            // Trail segments are removed through their builder so their entries in segmentPaths go
            // as well.
            if (null != elementHolder._trailSegmentListBuilder) {
                GPathSegmentListBuilder segBuilder = (GPathSegmentListBuilder)elementHolder._trailSegmentListBuilder;
                removeSegmentsFromMap(segBuilder.getSegments());
            }

            mapProvider.removePath(elementHolder._routePath);
            ticketElements.remove(_ticket);
        }
    }

    /*! Removes a {@link GUser} from the {@link GMapAnnotation} collection
     *  @param _user {@link GUser} to remove from the map.
     *  @see MapLayerCommon#userElements
     */
    public void removeUserFromMap(GUser _user) {
        if (null == _user) {
            return;
        }

        UserElementHolder element_holder = userElements.get(_user);
        if (null != element_holder) {
            mapProvider.removeAnnotation(element_holder._userAnnotation);
            annotationUsers.remove(element_holder._userAnnotation);

            // The timer is cancelled so a pending check does not run for a user who is no longer
            // on the map. The user's ticket elements are not touched here.
            if (null != element_holder._stalenessTimer) {
                handler.cancel(element_holder._stalenessTimer);
                element_holder._stalenessTimer = null;
            }
            userElements.remove(_user);
        }
    }

    /*! Replaces a locked item, if this layer is locked.
     * @param content content of item to remove
     * @param item item to add to locked item set
     */
    public void replaceLockedItem(GCommon content, GLockableItem item) {
        // When the layer is not locked, the item is not added and no listener is notified. The
        // removed content and the new item's content may differ.
        if (locked) {
            unlockItem(content);
            lockItem(item);

            if (null != layerListener) {
                layerListener.activeRegionChanged();
            }
        }
    }

    /**
     * Setter method which sets the {@link GUser} which this map layer considers to be active.
     * @param user {@link GUser} considered to be most important by the interface.
     */
    public void setActiveUser(GUser user) {
        // Setting the same user again does nothing and sends no notification.
        if (user != activeUser) {
            if (_userActiveStateAdjustsStyle) {
                // The previous user is restyled while activeUser still holds it.
                // setUserStateActive also sets activeUser itself.
                if (null != activeUser) {
                    setUserStateNonActive(activeUser);
                }

                if (null != user) {
                    setUserStateActive(user);
                }
            }

            activeUser = user;

            // Notify partner layer of active user
            if (null != partnerLayer) {
                partnerLayer.setUser(user);
            }

            // Since the active user changes, the region of interest
            // for the map thusly changes.
            if (null != layerListener)
                layerListener.activeRegionChanged();
        }
    }

    /*! Merges the given configuration into this layer's configuration using {@link GPrimitive#merge} and applies it.
     *  @param style The new {@link GPrimitive} configuration preferences for this map.
     */
    public void setConfiguration(GPrimitive style) {
        // A null style changes nothing and sends no region notification.
        if (null != style) {
            if (null != configuration) {
                // Later styles are merged into the existing configuration object. The first style
                // passed in becomes that object, so later merges modify it.
                GPrimitive revalidate = configuration;
                revalidate.merge(style, true);
                configuration = revalidate;
            }else {
                configuration = style;
            }

            // All keys are read from the merged configuration, not only from style. A key set by
            // an earlier call is therefore applied again; for example, a stale-mode key
            // reschedules every user's check on each call.
            if (null != configuration) {
                // Process updated configuration keys
                if (configuration.hasKey(MapConstants.CONFIGURATION_MINIMUM_SPAN_KEY())) {
                    minimumSpan = configuration.getDouble(MapConstants.CONFIGURATION_MINIMUM_SPAN_KEY());
                }

                if (configuration.hasKey(MapConstants.CONFIGURATION_STALE_USER_MODE_KEY())) {
                    int modeStale = (int)configuration.getLong(MapConstants.CONFIGURATION_STALE_USER_MODE_KEY());
                    setUserStalenessCheckMode(modeStale);
                }

                // Existing annotations get the new text size here. Annotations created later read
                // it in addUserToMap and addTicketToMap.
                if (configuration.hasKey(MapConstants.CONFIGURATION_TEXT_SIZE_KEY())) {
                    long size = configuration.getLong(MapConstants.CONFIGURATION_TEXT_SIZE_KEY());
                    Enumeration userIds = userElements.keys();
                    while (userIds.hasMoreElements()) {
                        final Object id = userIds.nextElement();
                        UserElementHolder element_holder = userElements.get(id);
                        if (null != element_holder) {
                            final GMapAnnotation anno = element_holder._userAnnotation;
                            anno.setProperty(12, size);
                        }
                    }

                    userIds = ticketElements.keys();
                    while (userIds.hasMoreElements()) {
                        final Object id = userIds.nextElement();
                        TicketElementHolder element_holder = ticketElements.get(id);
                        if (null != element_holder) {
                            final GMapAnnotation anno = element_holder._destinationAnnotation;
                            anno.setProperty(12, size);
                        }
                    }
                }

                if (configuration.hasKey(MapConstants.CONFIGURATION_HYBRID_MODE_KEY())) {
                    final boolean enable = configuration.getBool(MapConstants.CONFIGURATION_HYBRID_MODE_KEY());
                    if (enable) {
                        // The partner layer is created only once and kept while hybrid mode stays
                        // on. It receives the current listener and the active user.
                        if (null == partnerLayer) {
                            TicketPhaseWatcher watcher = new TicketPhaseWatcher();
                            GBrirotoPartner partner = (GBrirotoPartner) briroto;
                            watcher._partner = partner;

                            // Derive the partner layer's base URL from the API base URL
                            String baseUrl = partner.getBaseUrl();
                            if (baseUrl.startsWith("api.")) {
                                watcher._baseUrl = baseUrl.replace("api.", "http://");
                            }
                            watcher._visible = true;
                            watcher.setPhase(CoreFactory.createString("live"));
                            partnerLayer = watcher;

                            watcher._listener = layerListener;
                            watcher.setUser(activeUser);
                        }
                    } else {
                        // Turning hybrid mode off clears the partner's user before the partner is
                        // dropped.
                        if (null != partnerLayer) {
                            partnerLayer.setUser(null);
                            partnerLayer = null;
                        }
                    }
                }
            }

            if (null != layerListener)
                layerListener.activeRegionChanged();
        }
    }

    /*! Sets the default style for the layer. Takes the passed in default style and applies it to all users currently on the layer.
     *  @param defaultStyle style which will be applied to all existing users on the layer.
     */
    public void setDefaultStyle(GPrimitive defaultStyle) {
        // Add keys to the default style, otherwise they won't apply
        Enumeration styleEnum = defaultStyle.getKeys();
        // Keys are copied into the default style built by start, so start must have run first. A
        // later start rebuilds the default style without these keys.
        while (styleEnum.hasMoreElements()){
            String curKey = (String)styleEnum.nextElement();
            this.defaultStyle.put(curKey, defaultStyle.get(curKey));
        }

        // Enforce the same default style for all existing users
        Enumeration userIds = userElements.keys();
        // The layer's own default style object is passed as each user's style.
        while (userIds.hasMoreElements()){
            final GUser user = (GUser)userIds.nextElement();
            setUserStyle(user, this.defaultStyle);
        }
    }

    //-----------------------------------------------------------------------------------------------
    // Get/Set...
    //-----------------------------------------------------------------------------------------------
    /**
     * Setter method which sets the drawable associated with the destination of a particular
     * {@link GTicket} according to the provided state.
     * @param _ticket {@link GTicket} for the style change.
     * @param state State of the destination {@link GDrawable}; state 1 is the normal state.
     * @param drawable {@link GDrawable} to use for the destination.
     */
    public void setDestinationStateDrawable(GTicket _ticket, int state, GDrawable drawable) {
        if (null == _ticket) {
            return;
        }

        // Resolve ticket element holder for data
        TicketElementHolder element_holder = ticketElements.get(_ticket);
        if (null == element_holder) {
            return;
        }

        // Change internal drawable states
        switch(state)
        {
            // Only state 1 is stored; any other state only reapplies the current marker image. A
            // null drawable restores the default marker recolored with the destination color and
            // clears the custom flag, so styleTicket recolors it again later.
            case 1: // Normal state drawable
                if (null == drawable) {
                    // Set default destination marker image
                    element_holder._destinationMarkerImage = mapProvider.recolorDrawable(defaultDestinationDrawable, element_holder._destinationColor);
                    element_holder._hasCustomDestinationDrawable = false;
                } else {
                    // Set custom destination marker image
                    element_holder._destinationMarkerImage = drawable;
                    element_holder._hasCustomDestinationDrawable = true;
                }
                break;
        }

        // Now assign it
        element_holder = ticketElements.get(_ticket);
        if (null != element_holder) {
            element_holder._destinationAnnotation.setProperty(7, element_holder._destinationMarkerImage);
        }
    }

    /*! Explicitly sets the following mode for the layer
     *  @param followingMode The following mode to apply to this layer.
     */
    public void setFollowingMode(int followingMode) {
        this.followingMode = followingMode;

        StringBuilder logMsg = CoreFactory.createStringBuilder(500);
        logMsg.append("[BrirotoMap] FollowingMode ");
        switch (followingMode) {
            case 1:
                logMsg.append("FREE");
                break;
            case 2:
                logMsg.append("ALL");
                break;
            case 3:
                logMsg.append("ALL_AND_DESTINATIONS");
                break;
            case 5:
                logMsg.append("USER_AND_DESTINATION");
                break;
            case 4:
                logMsg.append("FOLLOWING_MODE_USER");
                break;
            default:
                logMsg.append(Helpers.toString(followingMode));
                break;
        }
        Helpers.log(1, logMsg.toString());

        if (1 != this.followingMode) {
            // Region of interest changes with any non-free mode
            if(null != layerListener)
                layerListener.activeRegionChanged();
        }
    }

    /*! Set reference to a {@link GBriroto} instance to allow this {@link GMapLayer} to read events.
     *  @param briroto A reference to a {@link GBriroto} instance which will generate events relevant to this map layer.
     */
    public void setBrirotoInstance(GBriroto briroto) {
        this.briroto = briroto;
    }

    /*! Setter method which assigns a {@link GGroup} property that (when set) causes group branding avatar images
     * to be considered where specified.
     * @param group The group with branding information; may be null.
     */
    public void setGroup(GGroup group) {
        this.group = group;

        // Every user's avatar is recomputed because the group decides which branding applies. A
        // null group is allowed.
        Enumeration userIds = userElements.keys();
        while (userIds.hasMoreElements()) {
            final GUser user = (GUser)userIds.nextElement();
            updateUserAvatar(user);
        }
    }

    /*! Set reference to a {@link GMapLayerListener Listener} instance.
     *  @param layerListener The {@link GMapLayerListener} for the layer.
     */
    public void setLayerListener(GMapLayerListener layerListener) {
        this.layerListener = layerListener;

        // Update current partner layer
        if (null != partnerLayer) {
            // The partner layer shares the same listener.
            partnerLayer._listener = layerListener;
        }
    }

    public void setLocationLookup(GLocationLookup _lookup) {
        this.locationLookup = _lookup;
    }

    /*! Assign the {@link GMapProvider} to which this {@link GMapLayer} draws.
     *  @param mapProvider the {@link GMapProvider} to which this layer draws.
     */
    public void setMapProvider(GMapProvider mapProvider) {
        this.mapProvider = mapProvider;
    }

    public void setTicketLookup(GTicketLookup _lookup) {
        this.ticketLookup = _lookup;
    }

    /*! Sets the {@link GTicket}'s style.
     *  @param _ticket The {@link GTicket} whose style is going to be set.
     *  @param ticketStyle The style object containing the appropriate styles which will be applied to the ticket.
     */
    public void setTicketStyle(GTicket _ticket, GPrimitive ticketStyle) {
        // Styling runs first, then ticketExpired. For state 64 this overrides the style's
        // visibility and trail color.
        this.styleTicket(_ticket, ticketStyle);
        // Expired tickets get the expired style
        if (64 == _ticket.getState()){
            ticketExpired(_ticket);
        }
    }

    /**
     * Setter method which sets whether the user's active or non active state adjust the map layer's display style accordingly
     * @param userActiveStateAdjust Boolean indicating whether the map layer's display style should reflect whether a user is active or non active.
     */
    public void setUserActiveStateAdjustStyle(boolean userActiveStateAdjust) {
        _userActiveStateAdjustsStyle = userActiveStateAdjust;

        Enumeration userIds = userElements.keys();
        while (userIds.hasMoreElements()) {
            // update current active state of the user
            final GUser user = (GUser)userIds.nextElement();
            updateUserActiveState(user);
        }
    }

    /*! Sets the bubble drawable of the given {@link GUser} and of their ticket's destination.
     *  @param _user The {@link GUser} who is to be assigned a new bubble drawable.
     *  @param bubbleDrawable The drawable which will be assigned; null selects the default bubble.
     */
    public void setUserBubbleDrawable(GUser _user, GDrawable bubbleDrawable) {
        if (null == _user) {
            return;
        }

        // Resolve user element holder for data
        UserElementHolder elementHolder = userElements.get(_user);
        if (null == elementHolder) {
            return;
        }

        // Change internal drawable states

        if (null == bubbleDrawable) {
            // The bubble goes on the user's annotation and on the destination of the user's
            // current ticket.
            elementHolder._bubbleDrawable = _defaultBubbleDrawable;
            elementHolder._userAnnotation.setProperty(14, _defaultBubbleDrawable);

            final GTicket ticket = getCorrectTicketForUser(_user);
            setTicketBubbleDrawable(ticket, _defaultBubbleDrawable);
        } else {
            elementHolder._bubbleDrawable = bubbleDrawable;
            elementHolder._userAnnotation.setProperty(14, bubbleDrawable);

            final GTicket ticket = getCorrectTicketForUser(_user);
            setTicketBubbleDrawable(ticket, bubbleDrawable);
        }
    }

    /*! Sets the bubble drawable of a {@link GTicket}'s destination annotation.
     *  @param _ticket The {@link GTicket} whose destination bubble is set.
     *  @param bubbleDrawable The drawable which will be assigned; null selects the default bubble.
     */
    public final void setTicketBubbleDrawable(GTicket _ticket, GDrawable bubbleDrawable) {
        if (null == _ticket) {
            return;
        }

        TicketElementHolder elementHolder = ticketElements.get(_ticket);
        if (null == elementHolder) {
            return;
        }

        if (null == bubbleDrawable) {
            elementHolder._destinationAnnotation.setProperty(14, _defaultBubbleDrawable);
        } else {
            elementHolder._destinationAnnotation.setProperty(14, bubbleDrawable);
        }
    }

    /*! Assigns a new drawable to this particular {@link GUser}'s ticket destinations with the given state
     *  @param _user The {@link GUser} who is to be assigned a new drawable.
     *  @param state State of the drawable; state 1 is the normal state.
     *  @param drawable The drawable which will be assigned to this {@link GUser}'s ticket destinations.
     */
    public void setUserDestinationDrawable(GUser _user, int state, GDrawable drawable) {
        if (null == _user) {
            return;
        }

        // Resolve user element holder for data
        UserElementHolder elementHolder = userElements.get(_user);
        if (null == elementHolder) {
            return;
        }

        // Change internal drawable states
        switch(state) {
            case 1: // Normal state drawable
                    // The drawable is stored on the user so styleTicket applies it to tickets
                    // added later.
                    elementHolder._ticketDestinationNormalDrawable = drawable;
            break;
        }

        // Now assign it
        if (_user.isSelf()) {
            // Apply to all tickets
            GArray tickets = briroto.getHistoryManager().getTickets();
            // For self, every ticket in history is updated. Tickets not on the map are skipped by
            // setDestinationStateDrawable.
            int count = tickets.length();
            for (int i = 0; i < count; i++) {
                GTicket ticket = (GTicket)tickets.at(i);
                setDestinationStateDrawable(ticket, state, drawable);
            }
        } else {
            GTicket ticket = getCorrectTicketForUser(_user);
            if (null != ticket) {
                setDestinationStateDrawable(ticket, state, drawable);
            }
        }
    }

    public void setUserStalenessCheckMode(int _mode) {
        // Restore full opacity under the previous mode
        if (null != userElements) {
            // Opacity is reset while staleUserMode still holds the old value, so users dimmed
            // under mode 2 are restored before the switch.
            Enumeration userEnum = userElements.keys();
            while (userEnum.hasMoreElements()) {
                Object userObj = userEnum.nextElement();
                if (null != userObj) {
                    GUser userKey = (GUser)userObj;
                    if (null == userKey)
                        continue;

                    UserElementHolder element_holder = userElements.get(userKey);
                    if ((null != element_holder) && (2 == staleUserMode)) {
                        element_holder._userAnnotation.setProperty(9, 1.0f);
                    }
                }
            }
        }

        // Assign new value
        staleUserMode = _mode;

        // Reschedule any staleness checks that apply
        if (null != userElements) {
            // Every user is checked again under the new mode. After a switch to mode 1, each call
            // returns at once.
            Enumeration userEnum = userElements.keys();
            while (userEnum.hasMoreElements()) {
                Object userObj = userEnum.nextElement();
                if (null != userObj) {
                    GUser userKey = (GUser)userObj;
                    scheduleStalenessCheck(userKey);
                }
            }
        }
    }

    /*! Styles the given user as the 'active' user of this layer.
     */
    public void setUserStateActive(GUser user) {
        if (null != user) {
            this.activeUser = user;

            // Both branches show the user's bubble as styled. They rebuild the trail from the full
            // track with a new builder at width 3.0, and raise the trail and route to the
            // foreground.
            if (user.isSelf()) {
                // Set the label visibility
                UserElementHolder elementHolder = userElements.get(user);
                if (null != elementHolder) {
                    elementHolder._userAnnotation.setProperty(11, elementHolder._isUserBubbleVisible);
                    elementHolder._userAnnotation.setProperty(22, true);
                }

                final GTicket ticket = getCorrectTicketForUser(user);
                if (null != ticket) {
                    TicketElementHolder eh = ticketElements.get(ticket);
                    if (null != eh) {
                        if (null != eh._trailSegmentListBuilder) {
                            removeSegmentsFromMap(eh._trailSegmentListBuilder.getSegments());
                        }
                        GPathSegmentListBuilder builder = new PathSegmentListBuilder();

                        if (ticket.getTrack() != null) {

                            float zIndex = MapConstants.Z_INDEX_BACKGROUND();

                            if (null != activeUser) {
                                if (ticket.getUser() == activeUser) {
                                    zIndex = MapConstants.Z_INDEX_FOREGROUND();
                                }
                            }

                            addSegmentsToMap(builder.appendLocations(ticket.getTrack().getLocations()), 1, 3.0f, eh._pathColor, zIndex);
                        }

                        // The builder is stored even when the track is null, so updateTicketTrack
                        // can append to it later.
                        eh._trailSegmentListBuilder = builder;
                        eh._destinationAnnotation.setProperty(11, eh._isDestinationBubbleVisible);

                        setVisibilityForSegments(eh._isTrailVisible, builder.getSegments());

                        eh._routePath.setProperty(3, eh._isRouteVisible);

                        // Foreground is forced here regardless of the z-index chosen for the new
                        // segments above.
                        setZIndexForSegments(MapConstants.Z_INDEX_FOREGROUND(), builder.getSegments());
                        eh._routePath.setProperty(19, MapConstants.Z_INDEX_FOREGROUND());
                    }
                }
            } else {
                // Set the label visibility
                UserElementHolder element_holder = userElements.get(user);
                if (null != element_holder) {
                    element_holder._userAnnotation.setProperty(11, element_holder._isUserBubbleVisible);
                    element_holder._userAnnotation.setProperty(22, true);
                }

                final GTicket ticket = getCorrectTicketForUser(user);
                if (null != ticket) {
                    TicketElementHolder eh = ticketElements.get(ticket);
                    if (null != eh) {
                        if (null != eh._trailSegmentListBuilder) {
                            removeSegmentsFromMap(eh._trailSegmentListBuilder.getSegments());
                        }
                        GPathSegmentListBuilder builder = new PathSegmentListBuilder();

                        if (ticket.getTrack() != null) {

                            float zIndex = MapConstants.Z_INDEX_BACKGROUND();

                            if (null != activeUser) {
                                if (ticket.getUser() == activeUser) {
                                    zIndex = MapConstants.Z_INDEX_FOREGROUND();
                                }
                            }

                            addSegmentsToMap(builder.appendLocations(ticket.getTrack().getLocations()), 1, 3.0f, eh._pathColor, zIndex);
                        }

                        eh._trailSegmentListBuilder = builder;
                        eh._destinationAnnotation.setProperty(11, eh._isDestinationBubbleVisible);

                        setVisibilityForSegments(eh._isTrailVisible, builder.getSegments());

                        eh._routePath.setProperty(3, eh._isRouteVisible);

                        setZIndexForSegments(MapConstants.Z_INDEX_FOREGROUND(), builder.getSegments());
                        eh._routePath.setProperty(19, MapConstants.Z_INDEX_FOREGROUND());
                    }
                }
            }

            // After changing properties, make sure the drawable updates
            updateUserDrawable(user);
        }
    }

    /*! Sets the drawable of the given {@link GUser} for the given state.
     *  @param _user The {@link GUser} who is to be assigned a new drawable.
     *  @param state 1 arrow, 2 dot, 3 inflight, 4 expired arrow, 5 expired dot, 6 expired inflight.
     *  @param drawable The drawable to assign; null selects the recolored default drawable.
     */
    public void setUserStateDrawable(GUser _user, int state, GDrawable drawable) {
        if (null == _user) {
            return;
        }

        // Resolve user element holder for data
        UserElementHolder elementHolder = userElements.get(_user);

        if (null == elementHolder) {
            return;
        }

        // Change internal drawable states
        switch (state)
        {
            // A null drawable rebuilds the default, recolored with the icon color (states 1 to 3)
            // or the expired color (states 4 to 6), and clears the custom flag so styleUser keeps
            // recoloring it. A given drawable sets the flag.
            case 1: // Arrow
                if (null == drawable) {
                    elementHolder._arrowDrawable = mapProvider.recolorDrawable(defaultArrowDrawable, elementHolder._iconColor);
                    elementHolder._hasCustomArrowDrawable = false;
                } else {
                    elementHolder._arrowDrawable = drawable;
                    elementHolder._hasCustomArrowDrawable = true;
                }
                break;

            case 2: // a dot
                if (null == drawable) {
                    elementHolder._dotDrawable = mapProvider.recolorDrawable(defaultDotDrawable, elementHolder._iconColor);
                    elementHolder._hasCustomDotDrawable = false;
                } else {
                    elementHolder._dotDrawable = drawable;
                    elementHolder._hasCustomDotDrawable = true;
                }
                break;

            case 3: // In flight
                if (null == drawable) {
                    elementHolder._inflightDrawable = mapProvider.recolorDrawable(defaultInflightDrawable, elementHolder._iconColor);
                    elementHolder._hasCustomInflightDrawable = false;
                } else {
                    elementHolder._inflightDrawable = drawable;
                    elementHolder._hasCustomInflightDrawable = true;
                }
                break;
            case 4: // Expired arrow
                if (null == drawable) {
                    elementHolder._arrowDrawableExpired = mapProvider.recolorDrawable(defaultArrowDrawable, elementHolder._iconColorExpired);
                    elementHolder._hasCustomArrowDrawableExpired = false;
                } else {
                    elementHolder._arrowDrawableExpired = drawable;
                    elementHolder._hasCustomArrowDrawableExpired = true;
                }
                break;

            case 5: // Expired a dot
                if (null == drawable) {
                    elementHolder._dotDrawableExpired = mapProvider.recolorDrawable(defaultDotDrawable, elementHolder._iconColorExpired);
                    elementHolder._hasCustomDotDrawableExpired = false;
                } else {
                    elementHolder._dotDrawableExpired = drawable;
                    elementHolder._hasCustomDotDrawableExpired = true;
                }
                break;

            case 6: // Expired plane
                if (null == drawable) {
                    elementHolder._inflightDrawableExpired = mapProvider.recolorDrawable(defaultInflightDrawable, elementHolder._iconColorExpired);
                    elementHolder._hasCustomInflightDrawableExpired = false;
                } else {
                    elementHolder._inflightDrawableExpired = drawable;
                    elementHolder._hasCustomInflightDrawableExpired = true;
                }
                break;
        }

        // After changing drawable, evaluate whether to augment drawable due to auxiliary state
        updateUserDrawable(_user);
    }

    /*! Style a user in a non-active style
     */
    public void setUserStateNonActive(GUser user) {
        if (null != user) {
            // Self keeps its user bubble, destination bubble and route as styled, while other
            // users have them hidden. Every user loses the drawn trail, and the route drops to the
            // background.
            if (user.isSelf()){
                // Set the label visibility
                UserElementHolder element_holder = userElements.get(user);
                if (null != element_holder) {
                    element_holder._userAnnotation.setProperty(11, element_holder._isUserBubbleVisible);
                    element_holder._userAnnotation.setProperty(22, false);
                }

                final GTicket ticket = getCorrectTicketForUser(user);
                if (null != ticket) {
                    TicketElementHolder eh = ticketElements.get(ticket);
                    if (null != eh) {
                        // Dropping the builder also stops updateTicketTrack from drawing the trail
                        // until the user is made active again.
                        if (null != eh._trailSegmentListBuilder) {
                            removeSegmentsFromMap(eh._trailSegmentListBuilder.getSegments());
                            eh._trailSegmentListBuilder.removeAllLocations();
                            eh._trailSegmentListBuilder = null;
                        }

                        eh._destinationAnnotation.setProperty(11, eh._isDestinationBubbleVisible);
                        eh._routePath.setProperty(3, eh._isRouteVisible);
                        eh._routePath.setProperty(19, MapConstants.Z_INDEX_BACKGROUND());
                    }
                }
            } else {
                UserElementHolder element_holder = userElements.get(user);
                if (null != element_holder) {
                    element_holder._userAnnotation.setProperty(11, false);
                    element_holder._userAnnotation.setProperty(22, false);
                }

                final GTicket ticket = getCorrectTicketForUser(user);
                if (null != ticket) {
                    TicketElementHolder eh = ticketElements.get(ticket);
                    if (null != eh) {
                        if (null != eh._trailSegmentListBuilder) {
                            removeSegmentsFromMap(eh._trailSegmentListBuilder.getSegments());
                            eh._trailSegmentListBuilder.removeAllLocations();
                            eh._trailSegmentListBuilder = null;
                        }

                        eh._destinationAnnotation.setProperty(11, false);
                        eh._routePath.setProperty(3, false);
                        eh._routePath.setProperty(19, MapConstants.Z_INDEX_BACKGROUND());
                    }
                }
            }
        }
    }

    /*! Adjust the 'style' (colors, etc) of the {@link GUser} and of their {@link GTicket} data on the map. The user's own primary and secondary colors override the matching keys of the style.
     *  @param user The {@link GUser} instance which is having its data styled on a corresponding map representation.
     *  @param style The {@link GPrimitive} style for the user; a new one is created when null.
     */
    public void setUserStyle(GUser user, GPrimitive style)
    {
        // Apply the user's own colors
        {
            // The user's own colors override the matching keys of the given style. When style is
            // null, a new one holds only these colors. A style that is passed in is modified in
            // place.
            String primaryColor = user.getPrimaryColor();
            String secondaryColor = user.getSecondaryColor();

            if (style == null)
                style = CoreFactory.createPrimitive(2);

            if (primaryColor != null) {
                if (user.isSelf()) {
                    style.put(MapConstants.STYLE_SELF_TRAIL_COLOR_KEY(), primaryColor);
                    style.put(MapConstants.STYLE_SELF_USER_ICON_COLOR_KEY(), primaryColor);
                }
                else {
                    style.put(MapConstants.STYLE_TRAIL_COLOR_KEY(), primaryColor);
                    style.put(MapConstants.STYLE_USER_ICON_COLOR_KEY(), primaryColor);
                }
            }

            if (secondaryColor != null) {
                if (user.isSelf()) {
                    style.put(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY(), secondaryColor);
                    style.put(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY(), secondaryColor);
                }
                else {
                    style.put(MapConstants.STYLE_ROUTE_COLOR_KEY(), secondaryColor);
                    style.put(MapConstants.STYLE_DESTINATION_COLOR_KEY(), secondaryColor);
                }
            }
        }

        // styleUser stores this style on the holder, and setTicketStyle then applies the same
        // style to the current ticket.
        styleUser(user, style);
        GTicket ticket = getCorrectTicketForUser(user);
        if (ticket != null) {
            setTicketStyle(ticket, style);
        }

        // Update active state style for user
        updateUserActiveState(user);
    }

    /*! Set the visibility of a {@link GList} of {@link GPathSegment} objects.
     *  @param show Boolean value which indicates desired visibility for the <b>segments</b>.
     *  @param segments The {@link GList} of {@link GPathSegment} objects to change visibility on.
     *  @see MapLayerCommon#segmentPaths
     */
    public void setVisibilityForSegments(boolean show, final GList<GPathSegment> segments) {
        Enumeration<GPathSegment> trailEnum = segments.elements();
        while (trailEnum.hasMoreElements()) {
            final GPathSegment segment = trailEnum.nextElement();
            final GMapPath mapPath = segmentPaths.get(segment);
            if (null != mapPath)
                mapPath.setProperty(3, show);
        }
    }

    /*! Set the width of a {@link GList} of {@link GPathSegment} objects.
     *  @param segments The {@link GList} of {@link GPathSegment} objects to change the width of.
     *  @param width Desired width for the <b>segments</b>.
     *  @see MapLayerCommon#segmentPaths
     */
    public void setWidthOfSegments(final GList<GPathSegment> segments, float width) {
        Enumeration<GPathSegment> trailEnum = segments.elements();
        while (trailEnum.hasMoreElements()) {
            final GPathSegment segment = trailEnum.nextElement();
            final GMapPath mapPath = segmentPaths.get(segment);
            if (null != mapPath) {
                mapPath.setProperty(15, width);
            }
        }
    }

    /*! Set the zIndex of a {@link GList} of {@link GPathSegment} objects.
     *  @param zIndex Desired Z axis level for the <b>segments</b>.
     *  @param segments The {@link GList} of {@link GPathSegment} objects to change the zIndex of.
     *  @see MapLayerCommon#segmentPaths
     */
    public void setZIndexForSegments(float zIndex, final GList<GPathSegment> segments) {
        Enumeration<GPathSegment> trailEnum = segments.elements();
        while (trailEnum.hasMoreElements()) {
            final GPathSegment segment = trailEnum.nextElement();
            final GMapPath mapPath = segmentPaths.get(segment);
            if (null != mapPath)
                mapPath.setProperty(19, zIndex);
        }
    }

    /*! Starts listening to events and prepares the default drawables and default style.
     */
    public void start() {
        // Listeners are added only once, and only when both briroto and mapProvider are set.
        if (false == started) {
            if ((null != briroto) && (null != mapProvider)) {
                // Listen to GBriroto events
                briroto.addListener(Helpers.<GEventListener>wrapThis(this));

                handoffManager = briroto.getHandoffManager();
                handoffManager.addListener(Helpers.<GEventListener>wrapThis(this));

                if (null == userElements) {
                    userElements = new GHashtable();
                    ticketElements = new GHashtable();
                    segmentPaths = new GHashtable();
                    annotationUsers = new GHashtable();
                }

                started = true;
            }
        }

        // Drawables and the default style are rebuilt on every call, even when the layer is
        // already started.
        this.defaultDotDrawable        = mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_DOT_COLORABLE());
        this.defaultArrowDrawable      = mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_ARROW_COLORABLE());
        this.defaultInflightDrawable   = mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_AIRPLANE_COLORABLE());
        this.defaultDestinationDrawable = mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_DESTINATION_COLORABLE());
        this._defaultBubbleDrawable     = mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_BUBBLE());

        // Compute default style
        this.defaultStyle = CoreFactory.createPrimitive(2);

        this.defaultStyle.put(MapConstants.STYLE_SELF_USER_ICON_COLOR_KEY(), MCP.COLOR_BRIROTO_LIGHT_BLUE());
        this.defaultStyle.put(MapConstants.STYLE_USER_ICON_COLOR_KEY(), MCP.COLOR_BRIROTO_GREEN());

        this.defaultStyle.put(MapConstants.STYLE_SELF_EXPIRED_COLOR_KEY(), MCP.COLOR_BRIROTO_GREY());
        this.defaultStyle.put(MapConstants.STYLE_EXPIRED_COLOR_KEY(), MCP.COLOR_BRIROTO_GREY());

        this.defaultStyle.put(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY(),MCP.COLOR_BRIROTO_BLACK());
        this.defaultStyle.put(MapConstants.STYLE_DESTINATION_COLOR_KEY(), MCP.COLOR_BRIROTO_BLACK());

        this.defaultStyle.put(MapConstants.STYLE_SELF_TRAIL_COLOR_KEY(), MCP.COLOR_BRIROTO_LIGHT_BLUE());
        this.defaultStyle.put(MapConstants.STYLE_SELF_TRAIL_WIDTH_KEY(), 3.0);
        this.defaultStyle.put(MapConstants.STYLE_TRAIL_COLOR_KEY(), MCP.COLOR_BRIROTO_GREEN());
        this.defaultStyle.put(MapConstants.STYLE_TRAIL_WIDTH_KEY(), 3.0);

        this.defaultStyle.put(MapConstants.STYLE_ROUTE_WIDTH_KEY(), 5.0);
        this.defaultStyle.put(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY(), MCP.COLOR_BRIROTO_DARK_GREY());
        this.defaultStyle.put(MapConstants.STYLE_ROUTE_COLOR_KEY(), MCP.COLOR_BRIROTO_DARK_GREY());

        this.defaultStyle.put(MapConstants.STYLE_USER_ICON_VISIBLE_KEY(), true);
        this.defaultStyle.put(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY(), true);
        this.defaultStyle.put(MapConstants.STYLE_USER_AVATAR_VISIBLE_KEY(), false);

        this.defaultStyle.put(MapConstants.STYLE_DESTINATION_VISIBLE_KEY(), true);
        this.defaultStyle.put(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY(), true);

        this.defaultStyle.put(MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY(), false);

        this.defaultStyle.put(MapConstants.STYLE_TRAIL_VISIBLE_KEY(), true);
        this.defaultStyle.put(MapConstants.STYLE_ROUTE_VISIBLE_KEY(), true);

        this.defaultStyle.put(MapConstants.STYLE_ALLOW_BRANDING_KEY(), true);
    }

    /*! Deactivates this {@link GMapLayer} extension
     */
    public void stop() {
        // Only a started layer is torn down, so a second call does nothing.
        if (started) {
            // Stop listening to GBriroto events
            briroto.removeListener(Helpers.<GEventListener>wrapThis(this));

            // Stop listening to GHandoffManager events
            handoffManager.removeListener(Helpers.<GEventListener>wrapThis(this));

            // Cancel any timers related to user elements we removed
            Enumeration enumUsers = userElements.keys();

            // Timers are cancelled before the tables are cleared, because the holders are the only
            // place they are kept.
            while (enumUsers.hasMoreElements()) {
                GUser user = (GUser)enumUsers.nextElement();
                UserElementHolder element_holder = userElements.get(user);
                if (null != element_holder) {
                    if (null != element_holder._stalenessTimer){
                        handler.cancel(element_holder._stalenessTimer);
                        element_holder._stalenessTimer = null;
                    }
                }
            }

            // Clear the data stores this map layer uses
            userElements.clear();
            ticketElements.clear();
            segmentPaths.clear();
            annotationUsers.clear();

            userElements = null;
            ticketElements = null;
            segmentPaths = null;
            annotationUsers = null;

            this.layerListener = null;

            // With briroto set to null, eventsOccurred ignores any event still delivered.
            briroto = null;
            mapProvider = null;

            started = false;
        }
    }

    /*! Applies style corresponding to a {@link GTicket} and associated {@link GUser} object onto a +TicketElementHolder+
     *  @param _ticket the {@link GTicket} which is is going to have its info loaded from the specified style {@link GPrimitive}
     *  @param ticketStyle A {@link GPrimitive} Dictionary describing the desired configuration state for this particular ticket.
     *  @see MapLayerCommon#setTicketStyle
     */
    public void styleTicket(GTicket _ticket, GPrimitive ticketStyle) {
        // Make sure we have valid ticket
        if (null == _ticket)
            return;

        double lineWval = 0;

        final GTicket ticket = _ticket;

        // Make sure we have a ticket element holder already
        TicketElementHolder eh = ticketElements.get(ticket);
        if (null != eh){
            final GUser user = ticket.getUser();

            // Determine if this is for self or not
            boolean self = false;
            UserElementHolder userElemHolder = null;
            if (null != user) {
                self = user.isSelf();
                userElemHolder = userElements.get(user);
            }

            // Grab current default style
            GPrimitive defaultStyle = getDefaultStyle();

            // Compute needed styling keys
            String destColor = defaultStyle.getString(MapConstants.STYLE_DESTINATION_COLOR_KEY());
            String trailColor = defaultStyle.getString(MapConstants.STYLE_TRAIL_COLOR_KEY());
            String routeColor = defaultStyle.getString(MapConstants.STYLE_ROUTE_COLOR_KEY());
            String expiredColor = defaultStyle.getString(MapConstants.STYLE_EXPIRED_COLOR_KEY());
            String textColor = defaultStyle.getString(MapConstants.STYLE_BUBBLE_TEXT_COLOR_KEY());

            lineWval = defaultStyle.getDouble(MapConstants.STYLE_TRAIL_WIDTH_KEY());
            float trailWidth = (float)lineWval;

            lineWval = defaultStyle.getDouble(MapConstants.STYLE_ROUTE_WIDTH_KEY());
            float routeWidth = (float)lineWval;

            if (self) {
                destColor = defaultStyle.getString(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY());
                trailColor = defaultStyle.getString(MapConstants.STYLE_SELF_TRAIL_COLOR_KEY());
                routeColor = defaultStyle.getString(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY());
                expiredColor = defaultStyle.getString(MapConstants.STYLE_SELF_EXPIRED_COLOR_KEY());

                lineWval = defaultStyle.getDouble(MapConstants.STYLE_SELF_TRAIL_WIDTH_KEY());
                trailWidth = (float)lineWval;
            }

            boolean destVisibility = defaultStyle.getBool(MapConstants.STYLE_DESTINATION_VISIBLE_KEY());
            boolean destBubbleVisibility = defaultStyle.getBool(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY());
            boolean trailVisibility = defaultStyle.getBool(MapConstants.STYLE_TRAIL_VISIBLE_KEY());
            boolean routeVisibility = defaultStyle.getBool(MapConstants.STYLE_ROUTE_VISIBLE_KEY());
            GPrimitive tickStyle = ticketStyle;

            // Determine whether to associate a specific ticket style, or use the
            // style stored with the user element holder.
            if ((null == ticketStyle) && (null != userElemHolder)) {
                // With no explicit style, the style stored on the user's holder is used, so the
                // ticket shares its user's colors.
                tickStyle = userElemHolder._ticketStyle;
            }

            if (null != tickStyle) {
                if (self) {
                    String style_destColor = tickStyle.getString(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY());
                    if (null != style_destColor) {
                        destColor = style_destColor;
                    }
                    String style_expiredColor = tickStyle.getString(MapConstants.STYLE_SELF_EXPIRED_COLOR_KEY());
                    if (null != style_expiredColor) {
                        expiredColor = style_expiredColor;
                    }
                    String style_trailColor = tickStyle.getString(MapConstants.STYLE_SELF_TRAIL_COLOR_KEY());
                    if (null != style_trailColor) {
                        trailColor = style_trailColor;
                    }
                    String style_routeColor = tickStyle.getString(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY());
                    if (null != style_routeColor) {
                        routeColor = style_routeColor;
                    }
                    if (tickStyle.hasKey(MapConstants.STYLE_SELF_TRAIL_WIDTH_KEY())) {
                        lineWval = tickStyle.getDouble(MapConstants.STYLE_SELF_TRAIL_WIDTH_KEY());
                        trailWidth = (float)lineWval;
                    }
                } else {
                    String style_destColor = tickStyle.getString(MapConstants.STYLE_DESTINATION_COLOR_KEY());
                    if (null != style_destColor) {
                        destColor = style_destColor;
                    }
                    String style_expiredColor = tickStyle.getString(MapConstants.STYLE_EXPIRED_COLOR_KEY());
                    if (null != style_expiredColor) {
                        expiredColor = style_expiredColor;
                    }
                    String style_trailColor = tickStyle.getString(MapConstants.STYLE_TRAIL_COLOR_KEY());
                    if (null != style_trailColor) {
                        trailColor = style_trailColor;
                    }
                    String style_routeColor = tickStyle.getString(MapConstants.STYLE_ROUTE_COLOR_KEY());
                    if (null != style_routeColor) {
                        routeColor = style_routeColor;
                    }
                    if (tickStyle.hasKey(MapConstants.STYLE_TRAIL_WIDTH_KEY())) {
                        lineWval = tickStyle.getDouble(MapConstants.STYLE_TRAIL_WIDTH_KEY());
                        trailWidth = (float)lineWval;
                    }
                }

                String style_text_color = tickStyle.getString(MapConstants.STYLE_BUBBLE_TEXT_COLOR_KEY());
                if (null != style_text_color)
                    textColor = style_text_color;

                if (tickStyle.hasKey(MapConstants.STYLE_DESTINATION_VISIBLE_KEY()))
                    destVisibility = tickStyle.getBool(MapConstants.STYLE_DESTINATION_VISIBLE_KEY());

                if (tickStyle.hasKey(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY()))
                    destBubbleVisibility = tickStyle.getBool(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY());

                if (tickStyle.hasKey(MapConstants.STYLE_TRAIL_VISIBLE_KEY()))
                    trailVisibility = tickStyle.getBool(MapConstants.STYLE_TRAIL_VISIBLE_KEY());

                if (tickStyle.hasKey(MapConstants.STYLE_ROUTE_VISIBLE_KEY()))
                    routeVisibility = tickStyle.getBool(MapConstants.STYLE_ROUTE_VISIBLE_KEY());

                if (tickStyle.hasKey(MapConstants.STYLE_ROUTE_WIDTH_KEY())) {
                    lineWval = tickStyle.getDouble(MapConstants.STYLE_ROUTE_WIDTH_KEY());
                    routeWidth = (float)lineWval;
                }
            }

            /// Apply the computed styles
            eh._destinationColor = destColor;
            eh._pathColor = trailColor;
            eh._pathColorExpired = expiredColor;
            eh._routeColor = routeColor;
            eh._trailWidth = trailWidth;
            eh._routeWidth = routeWidth;
            eh._isDestinationVisible = destVisibility;
            eh._isDestinationBubbleVisible = destBubbleVisibility;
            eh._isTrailVisible = trailVisibility;
            eh._isRouteVisible = routeVisibility;

            // Set visibility of trail...
            GPathSegmentListBuilder segBuilder = eh._trailSegmentListBuilder;
            if (null != segBuilder) {
                setVisibilityForSegments(trailVisibility, segBuilder.getSegments());
            }

            // Set visibility of route
            eh._routePath.setProperty(3, eh._isRouteVisible);

            // Set visibility of destination
            eh._destinationAnnotation.setProperty(3, eh._isDestinationVisible);
            eh._destinationAnnotation.setProperty(11, eh._isDestinationBubbleVisible);
            eh._destinationAnnotation.setProperty(13, textColor);

            // Assign default destination marker image unless marker image for ticket's destination normal state was set
            if (null != userElemHolder) {
                // A destination drawable set for the user through setUserDestinationDrawable wins
                // over recoloring the default marker.
                if (null != userElemHolder._ticketDestinationNormalDrawable) {
                    eh._destinationMarkerImage = userElemHolder._ticketDestinationNormalDrawable;
                    eh._hasCustomDestinationDrawable = true;
                }
            }

            // The default destination marker is recolored on each styling pass so it follows the
            // destination color.
            if (!eh._hasCustomDestinationDrawable) {
                // Assign destination marker image
                eh._destinationMarkerImage = mapProvider.recolorDrawable(defaultDestinationDrawable, eh._destinationColor);
                // Now assign it
                TicketElementHolder element_holder = ticketElements.get(ticket);
                if (null != element_holder) {
                    element_holder._destinationAnnotation.setProperty(7, element_holder._destinationMarkerImage);
                }
            }

            // Update trail style
            if (null != segBuilder) {
                recolorSegments(segBuilder.getSegments(), eh._pathColor);
                setWidthOfSegments(segBuilder.getSegments(), eh._trailWidth);
            }
            eh._routePath.setProperty(8, eh._routeColor);
        }
    }

    /*! Applies style corresponding to a {@link GUser} object per {@link GPrimitive} Dictionary <b>style</b> parameter
     *  @param _user the {@link GUser} which is is going to have its info loaded from the specified style {@link GPrimitive}
     *  @param style A {@link GPrimitive} Dictionary describing the desired configuration state for this particular user.
     *  @see MapLayerCommon#setUserStyle
     */
    public void styleUser(GUser _user, GPrimitive style) {
        // Make sure we have valid user
        if (null == _user)
            return;

        // Make sure we have a user element holder already
        UserElementHolder element_holder = userElements.get(_user);
        // Users not yet added to the map are not styled.
        if (null == element_holder)
            return;

        // Grab current default style
        GPrimitive defaultStyle = getDefaultStyle();

        // Make sure we have at least a default ticket style
        if (null == element_holder._ticketStyle)
            element_holder._ticketStyle = defaultStyle;

        // Compute needed styling keys
        String userIconColor = defaultStyle.getString(MapConstants.STYLE_USER_ICON_COLOR_KEY());
        // Every value starts from the default style and is replaced only by keys present in style.
        // Self users read the SELF_ color keys.
        if (_user.isSelf())
            userIconColor = defaultStyle.getString(MapConstants.STYLE_SELF_USER_ICON_COLOR_KEY());

        String expiredColor = defaultStyle.getString(MapConstants.STYLE_EXPIRED_COLOR_KEY());
        String textColor = defaultStyle.getString(MapConstants.STYLE_BUBBLE_TEXT_COLOR_KEY());
        String primaryColor = defaultStyle.getString(MapConstants.STYLE_PRIMARY_COLOR_KEY());
        String secondaryColor = defaultStyle.getString(MapConstants.STYLE_SECONDARY_COLOR_KEY());

        boolean iconVisibility = defaultStyle.getBool(MapConstants.STYLE_USER_ICON_VISIBLE_KEY());
        boolean bubbleVisibility = defaultStyle.getBool(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY());
        boolean avatarVisibility = defaultStyle.getBool(MapConstants.STYLE_USER_AVATAR_VISIBLE_KEY());
        boolean travelModeVisibility = defaultStyle.getBool(MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY());
        boolean allowBranding = defaultStyle.getBool(MapConstants.STYLE_ALLOW_BRANDING_KEY());

        if (null != style) {
            // The style is kept on the holder so tickets added later for this user reuse it (see
            // eventsOccurred and styleTicket).
            element_holder._ticketStyle = style;

            if (_user.isSelf()) {
                String style_userIconColor = style.getString(MapConstants.STYLE_SELF_USER_ICON_COLOR_KEY());
                if (null != style_userIconColor)
                    userIconColor = style_userIconColor;

                String style_expiredColor = style.getString(MapConstants.STYLE_SELF_EXPIRED_COLOR_KEY());
                if (null != style_expiredColor)
                    expiredColor = style_expiredColor;
            } else {
                String style_userIconColor = style.getString(MapConstants.STYLE_USER_ICON_COLOR_KEY());
                if (null != style_userIconColor)
                    userIconColor = style_userIconColor;

                String style_expiredColor = style.getString(MapConstants.STYLE_EXPIRED_COLOR_KEY());
                if (null != style_expiredColor)
                    expiredColor = style_expiredColor;
            }

            String style_text_color = style.getString(MapConstants.STYLE_BUBBLE_TEXT_COLOR_KEY());
            if (null != style_text_color)
                textColor = style_text_color;

            if (style.hasKey(MapConstants.STYLE_USER_ICON_VISIBLE_KEY()))
                iconVisibility = style.getBool(MapConstants.STYLE_USER_ICON_VISIBLE_KEY());

            if (style.hasKey(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY()))
                bubbleVisibility = style.getBool(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY());

            if (style.hasKey(MapConstants.STYLE_USER_AVATAR_VISIBLE_KEY()))
                avatarVisibility = style.getBool(MapConstants.STYLE_USER_AVATAR_VISIBLE_KEY());

            if (style.hasKey(MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY()))
                travelModeVisibility = style.getBool(MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY());

            if (style.hasKey(MapConstants.STYLE_PRIMARY_COLOR_KEY()))
                primaryColor = style.getString(MapConstants.STYLE_PRIMARY_COLOR_KEY());

            if (style.hasKey(MapConstants.STYLE_SECONDARY_COLOR_KEY()))
                secondaryColor = style.getString(MapConstants.STYLE_SECONDARY_COLOR_KEY());
        }

        // Apply changes to element holder
        element_holder._isUserIconVisible = iconVisibility;
        element_holder._isUserBubbleVisible = bubbleVisibility;
        element_holder._isUserAvatarVisible = avatarVisibility;
        element_holder._isTravelModeVisible = travelModeVisibility;
        // Branding permission is read from the default style only; a per-user style does not
        // change it.
        element_holder._isBrandingAllowed = allowBranding;

        element_holder._iconColor = userIconColor;
        element_holder._iconColorExpired = expiredColor;

        element_holder._bubbleTextColor = textColor;
        element_holder._primaryColor = primaryColor;
        element_holder._secondaryColor = secondaryColor;

        // Recolor standard user drawables according to color changes
        if (!element_holder._hasCustomArrowDrawable) {
            // Only drawables without a custom override are rebuilt from the defaults with the icon
            // and expired colors set above. These calls must come after those colors are assigned.
            setUserStateDrawable(_user, 1, null);
        }
        if (!element_holder._hasCustomArrowDrawableExpired) {
            setUserStateDrawable(_user, 4, null);
        }

        if (!element_holder._hasCustomDotDrawable) {
            setUserStateDrawable(_user, 2, null);
        }
        if (!element_holder._hasCustomDotDrawableExpired) {
            setUserStateDrawable(_user, 5, null);
        }

        if (!element_holder._hasCustomInflightDrawable) {
            setUserStateDrawable(_user, 3, null);
        }
        if (!element_holder._hasCustomInflightDrawableExpired) {
            setUserStateDrawable(_user, 6, null);
        }

        // Update UserElements appropriately
        element_holder._userAnnotation.setProperty(13, element_holder._bubbleTextColor);
        element_holder._userAnnotation.setProperty(23, element_holder._primaryColor);
        element_holder._userAnnotation.setProperty(24, element_holder._secondaryColor);

        element_holder._userAnnotation.setProperty(3, element_holder._isUserIconVisible);
        element_holder._userAnnotation.setProperty(11, element_holder._isUserBubbleVisible);
        element_holder._userAnnotation.setProperty(21, element_holder._isUserAvatarVisible);
        element_holder._userAnnotation.setProperty(20, element_holder._isTravelModeVisible);
    }

    /**
     * \brief Method which subscribes to {@link GCard} event updates.
     *
     * @param _card The {@link GCard} for which events are going to be listened to.
     */
    public void subscribeToCardEvents(GCard _card) {
        _card.addListener(Helpers.<GEventListener>wrapThis(this));
    }

    /**
     * \brief Method which subscribes to {@link GCardMember} event updates.
     *
     * @param _cardMember The {@link GCardMember} for which events are going to be listened to.
     */
    public void subscribeToCardMemberEvents(GCardMember _cardMember){
        _cardMember.addListener(Helpers.<GEventListener>wrapThis(this));
    }

    /**
     * \brief Method which subscribes to {@link GGroup} event updates.
     * @param _group The {@link GGroup} for which events are going to be listened to.
     */
    public void subscribeToGroupEvents(GGroup _group){
        _group.addListener(Helpers.<GEventListener>wrapThis(this));
    }
    /**
     * \brief Method which subscribes to {@link GTicket} event updates.
     *
     * @param _ticket The {@link GTicket} for which events are going to be listened to.
     *
     */
    public void subscribeToTicketEvents(GTicket _ticket){
        _ticket.addListener(Helpers.<GEventListener>wrapThis(this));
    }

    /**
     * \brief Method which subscribes to {@link GUser} event updates.
     * @param _user The {@link GUser} for which events are going to be listened to.
     */
    public void subscribeToUserEvents(GUser _user){
        _user.addListener(Helpers.<GEventListener>wrapThis(this));
    }

    /*! Handles a {@link GTicket} which has reached an expired state: hides its destination, recolors its trail and removes its route.
     *  @param _ticket A {@link GTicket} which has reached an expired state.
     */
    public void ticketExpired(GTicket _ticket) {
        // The user's drawable is re-evaluated first, so the icon can switch to its expired
        // variant.
        if (null == _ticket)
            return;

        // Update the user's drawable for the expired state
        updateUserDrawable(_ticket.getUser());

        TicketElementHolder ticketElement = ticketElements.get(_ticket);
        if (null != ticketElement){
            // Hide destination elements associated with this ticket
            ticketElement._isDestinationBubbleVisible = false;
            ticketElement._isDestinationVisible = false;
            ticketElement._destinationAnnotation.setProperty(3, false);
            ticketElement._destinationAnnotation.setProperty(11, false);

            // _pathColor becomes the expired color, so segments added later by updateTicketTrack
            // are drawn in it too.
            ticketElement._pathColor = ticketElement._pathColorExpired;
            if (null != ticketElement._trailSegmentListBuilder){
                // Get enumeration of segments
                Enumeration<GPathSegment> segmentsEnum = ticketElement._trailSegmentListBuilder.getSegments().elements();
                while (segmentsEnum.hasMoreElements()){
                    GPathSegment segment = segmentsEnum.nextElement();
                    GMapPath path = segmentPaths.get(segment);
                    // Set the path to be the expired color
                    path.setProperty(8, ticketElement._pathColor);
                }
            }

            // Only the route's map path is removed here; the holder keeps it until
            // removeTicketFromMap.
            mapProvider.removePath(ticketElement._routePath);
        }
    }

    /*! Clears the locked items. If {@link MapLayerCommon#isLocked} was already <em>false</em>, nothing changes.
     *  @see MapLayerCommon#locked
     *  @see MapLayerCommon#lockedItems
     */
    public void unlockItems() {
        if (locked) {
            lockedItems.removeAllElements();
            lockedItemsByKey.clear();
            locked = false;
        }
    }

    /**
     * \brief Method which unsubscribes from {@link GCard} event updates.
     * @param _card The {@link GCard} whose events are no longer listened to.
     */
    public void unsubscribeFromCardEvents(GCard _card){
        _card.removeListener(Helpers.<GEventListener>wrapThis(this));
    }

    /**
     * \brief Method which unsubscribes from {@link GCardMember} event updates.
     *
     * @param _cardMember The {@link GCardMember} whose events are no longer listened to.
     */
    public void unsubscribeFromCardMemberEvents(GCardMember _cardMember){
        _cardMember.removeListener(Helpers.<GEventListener>wrapThis(this));
    }

    /**
     * \brief Method which unsubscribes from {@link GGroup} event updates.
     * @param _group The {@link GGroup} whose events are no longer listened to.
     */
    public void unsubscribeFromGroupEvents(GGroup _group){
        _group.removeListener(Helpers.<GEventListener>wrapThis(this));
    }

    /**
     * \brief Method which unsubscribes from {@link GTicket} event updates.
     *
     * @param _ticket The {@link GTicket} whose events are no longer listened to.
     *
     */
    public void unsubscribeFromTicketEvents(GTicket _ticket){
        _ticket.removeListener(Helpers.<GEventListener>wrapThis(this));
    }

    /**
     * \brief Method which unsubscribes from {@link GUser} event updates.
     * @param _user The {@link GUser} whose events are no longer listened to.
     */
    public void unsubscribeFromUserEvents(GUser _user){
        _user.removeListener(Helpers.<GEventListener>wrapThis(this));
    }

    /*! Updates the destination {@link GMapAnnotation} position and name when the {@link GTicket#getDestination} changes.
     *  @see GTicket#getDestination
     *  @param _ticket The {@link GTicket} whose destination has changed.
     */
    public void updateTicketDestination(GTicket _ticket) {
        if (null != _ticket) {
            TicketElementHolder eh = ticketElements.get(_ticket);
            if (null != eh) {
                // A ticket without a destination keeps its annotation but marks it invalid.
                if (null != _ticket.getDestination()) {
                    // Update destination info
                    eh._destinationAnnotation.setPosition(_ticket.getDestination());
                    eh._destinationAnnotation.setValid(true);
                    eh._destinationAnnotation.setProperty(2, _ticket.getDestination().getName());

                    int state = _ticket.getState();
                    // State 64 hides the destination marker and bubble regardless of style.
                    if (64 == state) {
                        eh._destinationAnnotation.setProperty(3, false);
                        eh._destinationAnnotation.setProperty(11, false);
                    } else {
                        eh._destinationAnnotation.setProperty(3, eh._isDestinationVisible);
                        eh._destinationAnnotation.setProperty(11, eh._isDestinationBubbleVisible);
                    }
                } else {
                    // Remove destination marker
                    eh._destinationAnnotation.setValid(false);
                }
            }

            // Generate final map update event
            if(null != layerListener)
                layerListener.activeRegionChanged();
        }
    }

    /*! Updates the route path when a {@link GTicket}'s route is updated.
     *  @see GTicket#getRoute
     *  @param _ticket The {@link GTicket} whose route has changed.
     */
    public void updateTicketRoute(GTicket _ticket) {
        if (null != _ticket){
            TicketElementHolder eh = ticketElements.get(_ticket);
            if (null != eh) {
                // Apply route and its width
                final GTrack route = _ticket.getRoute();
                eh._routePath.setTrack(route);
                eh._routePath.setProperty(18, eh._routeWidth);
            }
        }
    }

    /*! Updates the trail when a {@link GTrack} is updated. This consists of either appending new locations or rebuilding the {@link GPathSegment}(s) out of the full {@link GTrack}. Earlier segments are culled according to the configured track trim length.
     *  @param _ticket The {@link GTicket} whose track has changed.
     */
    public void updateTicketTrack(GTicket _ticket) {
        if (null != _ticket) {
            TicketElementHolder eh = ticketElements.get(_ticket);
            if (null != eh) {
                final GTrack track = _ticket.getTrack();
                if (null != track){
                    GList<GPathSegment> newSegments = null;
                    GPathSegmentListBuilder segBuilder = (GPathSegmentListBuilder)eh._trailSegmentListBuilder;
                    // Without a builder the trail is not drawn, since setUserStateNonActive drops
                    // it. Track changes are then ignored until setUserStateActive builds a new
                    // builder.
                    if (null != segBuilder){
                        // Add in only the newest updates, or rebuild the whole trail
                        // when there are no new locations to append.
                        GList<GLocation> newLocations = track.getNewLocations();
                        // If there are no new locations to append, the whole trail is rebuilt: the
                        // old paths are removed from the map and the full track is appended again.
                        if (null != newLocations) {
                            newSegments = segBuilder.appendLocations(newLocations);
                        } else {
                            removeSegmentsFromMap(segBuilder.getSegments());
                            segBuilder.removeAllLocations();
                            newSegments = segBuilder.appendLocations(track.getLocations());
                        }

                        // The active user's trail is drawn in the foreground; all others go to the
                        // background.
                        float zIndex = MapConstants.Z_INDEX_BACKGROUND();
                        if (null != activeUser) {
                            if (_ticket.getUser() == activeUser) {
                                zIndex = MapConstants.Z_INDEX_FOREGROUND();
                            }
                        }

                        // Add segments to the map according to given style
                        String pathColor = eh._pathColor;
                        if ((null != pathColor) && (null != newSegments)) {
                            GList<GPathSegment> finishedSegments = newSegments;
                            addSegmentsToMap(finishedSegments, 1, eh._trailWidth, pathColor, zIndex);
                        }
                        else {
                            GList<GPathSegment> finishedSegments = newSegments;
                            addSegmentsToMap(finishedSegments, 1, eh._trailWidth, null, zIndex);
                        }

                        // Cull out any excess segments given the current configuration
                        GTicketPrivate ticketPrivate = (GTicketPrivate)_ticket;
                        // The builder returns the culled segments so their paths can be removed
                        // from the provider and from segmentPaths.
                        newSegments = segBuilder.cullSegments(briroto.getConfig().getTrackTrimLength());

                        // Remove segments from map accordingly
                        removeSegmentsFromMap(newSegments);

                        // Visibility is reapplied to every remaining segment so newly added ones
                        // respect a hidden trail.
                        setVisibilityForSegments(eh._isTrailVisible, segBuilder.getSegments());
                    }
                }
            }
        }
    }

    public void updateUserActiveState(GUser user){
        // With style adjustment on, every user except the active one is styled non-active. With it
        // off, every user gets the active styling, including a rebuilt trail.
        if (_userActiveStateAdjustsStyle) {
            if (user == activeUser) {
                return;
            }

            this.setUserStateNonActive(user);
        }
        else {
            this.setUserStateActive(user);
        }
    }

    /**
     * Updates a user's avatar annotation according to the group branding, or the branding of the premium invite
     * attached to the user's ticket, falling back to {@link GUser#getAvatar}.
     * @param _user {@link GUser} whose avatar annotation should be updated.
     * @see GUser#getAvatar
     */
    public void updateUserAvatar(GUser _user) {
        if (null != _user) {
            UserElementHolder element_holder = userElements.get(_user);
            if (null != element_holder) {
                GGroupBranding branding = null;
                if (element_holder._isBrandingAllowed){
                    // A group with an id takes precedence. Otherwise branding comes from the
                    // premium invite of the user's current ticket, and only when the holder allows
                    // branding.
                    if((null == group) || (null == group.getId()) ) {
                        GTicketPrivate activeStandalone = null;

                        if (_user.isSelf()) {
                            // Get latest ticket from the history for self
                            GArray tickets = briroto.getHistoryManager().getTickets();
                            // For self, only the ticket at index 0 of the history is considered,
                            // and only while it is not completed.
                            if (tickets.length() > 0) {
                                activeStandalone = (GTicketPrivate)tickets.at(0);
                                if (activeStandalone.isCompleted()) {
                                    activeStandalone = null;
                                }
                            }
                        } else {
                            activeStandalone = (GTicketPrivate)_user.getActive();
                        }

                        if (null != activeStandalone) {
                            final long premiumInviteId = activeStandalone.getPremiumInviteId();
                            // An id of 0 or below means the ticket has no premium invite.
                            if (0L < premiumInviteId) {
                                GPremiumInvitesManager premiumInvitesManager = briroto.getPremiumInvitesManager();
                                if (null != premiumInvitesManager) {
                                    GPremiumInvite premiumInvite = premiumInvitesManager.findPremiumInviteById(premiumInviteId);
                                    // If the invite is not loaded yet, the layer listens on the
                                    // invites manager. eventsOccurred then redoes all avatars on
                                    // the 0x4000 event and unsubscribes.
                                    if (null != premiumInvite) {
                                        branding = premiumInvite.getBranding();
                                    } else {
                                        // Wait for the invite to arrive
                                        premiumInvitesManager.addListener(Helpers.<GEventListener>wrapThis(this));
                                    }
                                }
                            }
                        }
                    } else {
                        branding = group.getBranding();
                    }
                }

                // Use the branding avatar for the group owner, or for members when
                // the branding applies its avatar to them.
                GImage avatar = null;
                // A branding avatar replaces the user's own avatar only for the group owner, or
                // for every member when the branding applies its avatar to members. In every other
                // case, including branding without an avatar, the user's own avatar is used.
                if(((null != group) && Helpers.safeEquals(_user.getId(), group.getOwnerId())) || ((null != branding) && branding.isAvatarAppliedToMembers())) {
                    if ((null != branding) && (null != branding.getAvatar())) {
                        avatar = branding.getAvatar();
                    }
                }

                if (null != avatar) {
                    element_holder._userAnnotation.setProperty(17, avatar);
                } else {
                    element_holder._userAnnotation.setProperty(17, _user.getAvatar());
                }
            }
        }
    }

    /*! Updates a user's location, bearing, detail line (ETA or speed) and travel mode on their annotation.
     *  @param _user The {@link GUser} to update.
     */
    public void updateUserLocation(GUser _user) {
        if (null != _user) {
            UserElementHolder eh = userElements.get(_user);
            if (null != eh) {
                float bearing = Float.NaN;
                final GLocation loc = getCorrectLocationForUser(_user);
                // A user without a location keeps the annotation but marks it invalid, so it can
                // reappear when a fix arrives. The bearing then stays NaN.
                if (null != loc) {
                    eh._userAnnotation.setValid(true);
                    eh._userAnnotation.setPosition(loc);
                    bearing = loc.getBearing();
                } else {
                    eh._userAnnotation.setValid(false);
                }
                eh._userAnnotation.setProperty(1, bearing);

                // If we have a user, compute detail line
                if (null == _user) {
                    // Leave blank if there is no user
                    eh._userAnnotation.setProperty(10, Helpers.staticString(""));
                }
                else {
                    // Attempt to generate ETA string
                    boolean hasEta = false;
                    String eta = Helpers.staticString("");

                    final boolean travelModeVisible = eh._isTravelModeVisible;

                    final GTicket ticket = getCorrectTicketForUser(_user);
                    // An ETA is shown only while the current time has not passed the ticket's
                    // expire time and the ticket reports a non-zero ETA.
                    if ((null != ticket) && (briroto.getTime() <= ticket.getExpireTime()) && (0 != ticket.getEta())) {
                        // Example: an ETA of 5,400,000 ms gives 1 hour and 30 minutes, shown as
                        // "ETA 1:30". An ETA of 3,900,000 ms gives "ETA 1:05" through the zero
                        // padding below.
                        long eta_hrs = ticket.getEta() / (60 * 60 * 1000);
                        long eta_min = (ticket.getEta() / (60 * 1000)) % 60;

                        StringBuilder etaFormatter = new StringBuilder();

                        // The "ETA " prefix is dropped when the travel-mode icon is shown, leaving
                        // only "1:30".
                        if (!travelModeVisible) {
                            etaFormatter.append(Helpers.staticString("ETA "));
                        }

                        etaFormatter.append(Helpers.toString(eta_hrs, 0));
                        etaFormatter.append(Helpers.staticString(":"));

                        if (eta_min < 10) {
                            etaFormatter.append(Helpers.staticString("0"));
                            etaFormatter.append(Helpers.toString(eta_min, 0));
                        }
                        else {
                            etaFormatter.append(Helpers.toString(eta_min, 0));
                        }

                        eta = etaFormatter.toString();
                    }

                    if (!Helpers.isEmpty(eta)) {
                        // User details (speed or ETA)
                        eh._userAnnotation.setProperty(20, eh._isTravelModeVisible);
                        hasEta = true;
                    }

                    String detailString = eta;

                    // If no ETA, revert to speed description
                    if (!hasEta)
                    {
                        // Blank speed description...
                        detailString = Helpers.staticString("");
                        // Without an ETA the detail line falls back to speed. Speed needs a
                        // location, a configuration and a recognised speed key; otherwise the line
                        // stays empty.
                        boolean shouldShowSpeed = true;

                        // If this self, only show speed if allowed by config
                        if (_user.isSelf()) {
                            // The self user's speed appears only when the config allows sharing
                            // speed.
                            shouldShowSpeed = briroto.getConfig().isSharingSpeed();
                        }

                        if ((shouldShowSpeed) && (null != getCorrectLocationForUser(_user)) && (null != configuration)) {
                            // Grab raw speed info (in meters/sec)
                            double speed = getCorrectLocationForUser(_user).getSpeed();

                            // Location speed is in meters per second. With the multipliers below,
                            // 10 m/s becomes 36 kph or 22.3694 mph before formatting. A hidden
                            // speed type yields an empty line.
                            if (!Double.isNaN(speed)){
                                // Compute converted speed value (linear formula - no need for offsets)
                                double kphMultiplier = 3.6;
                                double mphMultiplier = 2.23694;

                                // Grab speed type from configuration
                                String speedType = configuration.getString(MapConstants.CONFIGURATION_SPEED_KEY());

                                if (null != speedType){
                                    StringBuilder speedFormatter = new StringBuilder();
                                    if (speedType.equals(MapConstants.CONFIGURATION_SPEED_KPH())){
                                        speed *= kphMultiplier;
                                        speedFormatter.append(Helpers.toString(speed, 0));
                                        if (speedFormatter.length() > 0) {
                                            speedFormatter.append(" kph");
                                        }
                                    }else if (speedType.equals(MapConstants.CONFIGURATION_SPEED_MPH())){
                                        speed *= mphMultiplier;
                                        speedFormatter.append(Helpers.toString(speed, 0));
                                        if (speedFormatter.length() > 0) {
                                            speedFormatter.append(" mph");
                                        }
                                    }else if (speedType.equals(MapConstants.CONFIGURATION_SPEED_HIDDEN())){
                                        // No-op if hidden
                                    }

                                    detailString = speedFormatter.toString();
                                }
                            }
                        }

                        // User details (speed or ETA)
                        eh._userAnnotation.setProperty(20, false);
                    }

                    // Assign detail string to the annotation property...
                    eh._userAnnotation.setProperty(10, detailString);
                }

                // Send along any travel mode changes that may have occurred
                final GTicket ticket = getCorrectTicketForUser(_user);
                if (null != ticket) {
                    final GTravelMode travelMode = ticket.getTravelMode();
                    if (null != travelMode) {
                        eh._userAnnotation.setProperty(6, travelMode.getMode());
                    }
                }

                // Make sure user drawable is updated after location is set.
                updateUserDrawable(_user);

                // If there is valid location data, reschedule staleness...
                if (null != loc) {
                    // Only a real fix reschedules the staleness timer. A missing location leaves
                    // any pending check as it was.
                    scheduleStalenessCheck(_user);
                }
            }
        }
    }

    /*! Updates the drawable of a {@link GUser}'s annotation according to their travel mode, bearing and ticket state.
     *  @param _user {@link GUser} whose drawable should be updated.
     */
    public final void updateUserDrawable(GUser _user){
        if (null == _user)
            return;

        UserElementHolder element_holder = userElements.get(_user);

        if (null == element_holder)
            return;

        // default values for invalid/no locations
        float bearing = Float.NaN;

        GLocation loc = getCorrectLocationForUser(_user);

        if ((null != loc) && loc.hasBearing()){
            bearing = loc.getBearing();
        }

        // Travel mode 4 is in flight
        int travelMode = 0;
        boolean ticketActive = false;

        // If user is self and using handoff provider, use the drawable for that appropriately.
        if (_user.isSelf()) {
            // Self is always treated as active. It shows the in-flight drawable only when the
            // current handoff provider's id matches the constant below.
            ticketActive = true;
            if (null != handoffManager){
                GHandoffProvider provider = handoffManager.getHandoffProvider();
                if (null != provider){
                    if (provider.getProviderId().equals(HandoffConstants.GOGO_PROVIDER_ID())){
                        travelMode = 4;
                    }
                }
            }
        } else {
            // Resolve travel mode and active state from the user's ticket
            GTicket activeTicket = getCorrectTicketForUser(_user);
            if (null != activeTicket){
                if (null != activeTicket.getTravelMode()){
                    if (4 == activeTicket.getTravelMode().getMode()){
                        travelMode = 4;
                    }
                }
                ticketActive = activeTicket.isActive();
            }
        }

        // The in-flight drawable wins first, then the dot when no bearing is known, then the
        // arrow. Each choice uses its expired variant when the ticket is not active.
        GDrawable newDrawable = null;
        // Choose the drawable to assign.
        if (4 == travelMode){
            newDrawable = (ticketActive) ? element_holder._inflightDrawable : element_holder._inflightDrawableExpired;
        } else if (Float.isNaN(bearing)){
            // Set to 'Dot' drawable if we don't have enough info to resolve a bearing (invalid or no location)
            newDrawable = (ticketActive) ? element_holder._dotDrawable : element_holder._dotDrawableExpired;
        }else{
            newDrawable = (ticketActive) ? element_holder._arrowDrawable : element_holder._arrowDrawableExpired;
        }

        // Replace the map annotation drawable when it changed
        if (newDrawable != element_holder._currentDrawable) {
            element_holder._currentDrawable = newDrawable;
            element_holder._userAnnotation.setProperty(7, newDrawable);
        }
    }

    /*! Updates a user's nickname on their annotation using {@link MapLayerCommon#getUserBubbleTitle}.
     *  @param _user {@link GUser} whose bubble title should be updated.
     */
    public void updateUserNickname(GUser _user) {
        if (null != _user) {
            UserElementHolder element_holder = userElements.get(_user);
            if (null != element_holder) {
                // Default implementation assigns nickname to bubble...
                element_holder._userAnnotation.setProperty(2, getUserBubbleTitle(_user));
            }
        }
    }

    /*! Retrieve the {@link GTicket} associated with the {@link GUser}, per {@link GTicketLookup#getCorrectTicketForUser}
     * @param _user {@link GUser} for which the correct {@link GTicket} is being queried for.
     */
    public GTicket getCorrectTicketForUser(GUser _user){
        // When a ticket lookup is set, it decides which ticket represents a user throughout this
        // layer. Otherwise the user's active standalone ticket is used.
        if (null != ticketLookup){
            return ticketLookup.getCorrectTicketForUser(_user);
        }else{
            // Default to the user's active standalone ticket
            return _user.getActiveStandalone();
        }
    }

    /*! Retrieve the {@link GLocation} associated with the {@link GUser}, per {@link GLocationLookup#getCorrectLocationForUser}
     * @param _user {@link GUser} for which the correct {@link GLocation} is being queried for.
     */
    public GLocation getCorrectLocationForUser(GUser _user) {
        // When a location lookup is set, it decides the location used for drawing, regions and
        // staleness. Otherwise the user's own location is used.
        if (null != locationLookup) {
            return locationLookup.getCorrectLocationForUser(_user);
        } else {
            return _user.getLocation();
        }
    }

    /**
     * Retrieve the title for a user's bubble.
     * @param _user The user for which the bubble title is necessary.
     *
     * @return A string representing the name the bubble should be displayed with - defaults to
     * returning the nickname of the user.
     */
    public String getUserBubbleTitle(GUser _user){
        return getUserNickname(_user);
    }

    /**
     * Retrieve the title for a ticket's destination bubble.
     * @param ticket The ticket for which the bubble title is necessary.
     *
     * @return A string representing the name the bubble should be displayed with - defaults to
     * returning the destination name of the ticket.
     */
    public String getDestinationBubbleTitle(GTicket ticket) {
        if (null != ticket && null != ticket.getDestination()) {
            return ticket.getDestination().getName();
        }

        return Helpers.staticString("");
    }

    /*! Getter method which may be overridden by a particular map layer to return the {@link GMapRegion} which should be followed.
     * @return GMapRegion to follow, if any.
     */
    public GMapRegion getFollowRegion() {
        return null;
    }

    /*! Getter method which returns the active {@link GUser}, as set by {@link MapLayerCommon#setActiveUser}.
     * @return The active {@link GUser}.
     */
    public GUser getActiveUser() {
        return this.activeUser;
    }

    /*! Getter method which returns the current {@link GMapLayerListener}
     * @return {@link GMapLayerListener} attached to this layer.
     */
    public GMapLayerListener getLayerListener() {
        return layerListener;
    }

    public int getFollowingMode() {
        return this.followingMode;
    }

    public GPrimitive getConfiguration() {
        return configuration;
    }

    public GPrimitive getDefaultStyle() {
        return defaultStyle;
    }

    /** @return a reference to the userElements hashtable (maps GUser to UserElementHolder). */
    public GHashtable<GUser, UserElementHolder> getUserElements(){
        return this.userElements;
    }

    public GHashtable<GPathSegment, GMapPath> getSegmentPaths() {
        return this.segmentPaths;
    }

    public GHashtable<GTicket, TicketElementHolder> getTicketElements() {
        return this.ticketElements;
    }

    public GUser getUserForAnnotation(GMapAnnotation anno) {
        // Destination annotations of tickets that have a user also resolve here, to that ticket's
        // user.
        return this.annotationUsers.get(anno);
    }

    /*! Returns the {@link GMapRegion} which bounds the regions of all locked items, or null if this layer is not locked.
     */
    public GMapRegion getLockableItemsRegion() {
        if (locked) {
            GVector<GLatLng> points = new GVector<GLatLng>();
            // Both corners of each item's region are added, so the result bounds all item regions.
            // Items without a region are skipped.
            int count = lockedItems.length();
            for (int i = 0; i < count; i++) {
                GMapRegion region = ((GLockableItem)lockedItems.at(i)).getMapRegion();
                if (null != region) {
                    points.addElement(region.getBottomLeft());
                    points.addElement(region.getTopRight());
                }
            }
            return followRegionForLatLngs(points);
        }
        return null;
    }

    public double getMinimumSpan() {
        return minimumSpan;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean getUserActiveStateAdjustStyle() {
        return this._userActiveStateAdjustsStyle;
    }

    /*! Locks this layer on to the given items, restricted to those within the visible region.
     * @param items Array of {@link GLockableItem}s this layer should focus on.
     */
    public void lockOnItems(GVector<GLockableItem> items) {
        lockOnItems(items, true);
    }

    /*! Locks this layer on to the given items.
     * @param items Array of {@link GLockableItem}s this layer should focus on.
     * @param restrict Boolean indicating whether the lock should be restricted to items which are within the active view.
     */
    public void lockOnItems(GVector<GLockableItem> items, boolean restrict) {
        // A new lock replaces the previous set of items.
        if (locked) {
            unlockItems();
        }

        GMapRegion visibleRegion = mapProvider.getVisibleMapRegion();
        int count = items.length();
        for (int i = 0; i < count; i++) {
            GLockableItem item = items.at(i);

            // With restrict, only items whose region intersects the visible region are kept, and
            // items without a region are dropped. Without restrict, every item is kept.
            if (restrict) {
                GMapRegion region = item.getMapRegion();
                if ((null != region) && region.intersectsRegion(visibleRegion)){
                    lockItem(item);
                }
            }
            else {
                lockItem(item);
            }
        }

        // The layer counts as locked even if no item qualified. getLockableItemsRegion then
        // returns null.
        locked = true;

        if (null != layerListener)
            layerListener.activeRegionChanged();
    }

    /*! Called when the user moves the map; switches to free following mode.
     */
    public void userMapMovement() {
        // Manual movement switches to free following mode, which sends no region notification.
        setFollowingMode(1);
    }

}
