package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Keeps at most one active and one watching ticket per non-self user. When both are the same
 * ticket it is drawn once with merged styles; otherwise the active ticket is drawn with its
 * destination hidden and the watching ticket with its user hidden. Tickets added for the self user
 * go into tickets instead.
 */
public class MapLayerConversation implements GMapLayerConversation
{
    // external references
    public GBriroto                             briroto;
    public GMapProvider                         mapProvider;

    // child layer
    public MapLayerVariant                      layer;

    // users on the map
    public GVector                              users;

    // destination tickets
    public GVector                              tickets;

    // used for tracking watching vs active tickets
    public GHashtable                           activeTickets;
    public GHashtable                           watchingTickets;

    // user styles
    public GHashtable                           userStyles;

    // ticket styles
    public GHashtable                           ticketStyles;

    // name provider
    public GUserNameProvider                    userNameProvider;

    // external listener
    public GMapLayerConversationListener        listener;

    // state
    public boolean                              locationStarted;
    public boolean                              trackingSelfEnabled;
    public boolean                              started;
    public boolean                              selfAdded;

    public MapLayerConversation()
    {
        // collections
        users = new GVector();
        tickets = new GVector();
        activeTickets = new GHashtable();
        watchingTickets = new GHashtable();
        userStyles = new GHashtable();
        ticketStyles = new GHashtable();

        // state
        locationStarted = false;
        trackingSelfEnabled = false;
        started = false;
        selfAdded = false;
    }

    //
    // GMapLayer
    //

    @Override
    public int getFollowingMode()
    {
        return layer.getFollowingMode();
    }

    @Override
    public void setFollowingMode(int mode)
    {
        // set mode
        layer.setFollowingMode(mode);

        // update self tracking state for the new mode
        updateFollowingSelf();
    }

    @Override
    public void mapRegionWasChanged(boolean controlled)
    {
        layer.mapRegionWasChanged(controlled);
    }

    @Override
    public void locationWasTapped(GLatLng location)
    {
        // nothing to do
    }

    @Override
    public void locationWasLongPressed(GLatLng location)
    {
        // nothing to do
    }

    @Override
    public void annotationWasSelected(GMapAnnotation annotation)
    {
        // Only annotations that belong to a user are forwarded; other types are ignored.
        final GUser user = layer.getUserForAnnotation(annotation);
        if (user != null)
        {
            final int annotationType = annotation.getAnnotationType();
            // user annotation
            if (2 == annotationType)
            {
                if (null != listener)
                {
                    listener.userWasSelected(Helpers.wrapThis(this), user);
                }
            }
            // destination annotation
            else if (3 == annotationType)
            {
                if (null != listener)
                {
                    listener.userDestinationWasSelected(Helpers.wrapThis(this), user);
                }
            }
        }
    }

    //
    // GMapLayerConversation
    //

    @Override
    public void setUserNameProvider(GUserNameProvider userNameProvider)
    {
        this.userNameProvider = userNameProvider;
    }

    @Override
    public void setMapLayerConversationListener(GMapLayerConversationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setFocusedUser(GUser user)
    {
        this.setActiveUser(user);
    }

    @Override
    public void setTrackingSelfUserEnabled(boolean trackingEnabled)
    {
        trackingSelfEnabled = trackingEnabled;

        // Enabling only takes effect when self is added later; disabling stops location at once if
        // it was started here.
        if (!trackingSelfEnabled && locationStarted)
        {
            briroto.getLocationManager().stopLocation(false);
            locationStarted = false;
        }
    }

    @Override
    public void setConfiguration(GPrimitive mapConfig)
    {
        this.layer.setConfiguration(mapConfig);
    }

    public void setDefaultStyle(GPrimitive style)
    {
        this.layer.setDefaultStyle(style);
    }

    @Override
    public void addUser(GUser user)
    {
        addUser(user, null);
    }

    @Override
    public void addUser(GUser user, GPrimitive style)
    {
        // if this user has already been added, just return
        if (user == null || users.contains(user))
        {
            return;
        }

        // store style
        if (style != null)
        {
            userStyles.put(user, style);
        }

        // plot user on map
        users.addElement(user);
        layer.addUserToMap(user, style);
        layer.subscribeToUserEvents(user);

        // if this is self, we handle things a bit differently
        // (don't add ticket to the map, start tracking location
        // if enabled)
        if (user.isSelf())
        {
            // add self user marker on map, start location
            // tracking if enabled
            selfAdded = true;
            // Location is started only if tracking was enabled before self was added.
            if (trackingSelfEnabled)
            {
                briroto.getLocationManager().startLocation();
                locationStarted = true;
            }
        }
        else
        {
            // add ticket to map (updateActiveTicket will handle
            // calling addTicketToMap if appropriate)
            final GTicket ticket = user.getActive();
            if (style != null)
            {
                ticketStyles.put(ticket, style);
            }
            // Order matters: the active update puts the ticket on the map first, so the watching
            // update then finds newWatching equal to the active ticket and only merges styles
            // instead of adding a second copy.
            updateActiveTicket(user, ticket);
            updateWatchingTicket(user, ticket);
        }

        notifyRegionChanged();
    }

    @Override
    public void addTicket(GTicket ticket)
    {
        addTicket(ticket, null);
    }

    @Override
    public void addTicket(GTicket ticket, GPrimitive style)
    {
        // ignore tickets whose user has not been added
        if (ticket == null || !users.contains(ticket.getUser()))
        {
            return;
        }

        // add ticket to collection
        if (ticket.isWatching())
        {
            if (null == style)
            {
                ticketStyles.remove(ticket);
            }
            else
            {
                ticketStyles.put(ticket, style);
            }
            updateWatchingTicket(ticket.getUser(), ticket);
        }
        else
        {
            // Non-watching tickets are listed so that the self follow region and self removal can
            // iterate them.
            tickets.addElement(ticket);
            layer.addTicketToMap(ticket, style);
            layer.subscribeToTicketEvents(ticket);
        }

        notifyRegionChanged();
    }

    @Override
    public void removeUser(GUser user)
    {
        // Removing self also takes every listed ticket off the map and drops its style.
        if (user.isSelf())
        {
            // remove user from map, unsubscribe from events
            layer.removeUserFromMap(user);
            layer.unsubscribeFromUserEvents(user);

            // remove the user style
            userStyles.remove(user);

            // self is no longer on the map
            selfAdded = false;

            // stop location tracking if it was previously enabled
            if (locationStarted)
            {
                briroto.getLocationManager().stopLocation(false);
                locationStarted = false;
            }

            // remove all tickets from the map
            for (int i=0, s=tickets.length(); i<s; ++i)
            {
                final GTicket ticket = (GTicket)tickets.at(i);
                layer.removeTicketFromMap(ticket);
                layer.unsubscribeFromTicketEvents(ticket);
                ticketStyles.remove(ticket);
            }
        }
        else
        {
            // remove user from map, unsubscribe from events
            layer.removeUserFromMap(user);
            layer.unsubscribeFromUserEvents(user);

            // remove the user style
            userStyles.remove(user);

            // remove active and watching tickets from the map
            updateWatchingTicket(user, null);
            updateActiveTicket(user, null);
        }

        // remove user style
        userStyles.remove(user);

        // the user is no longer on the map
        users.removeElement(user);

        notifyRegionChanged();
    }

    @Override
    public void removeTicket(GTicket ticket)
    {
        if (ticket == null)
        {
            return;
        }

        if (ticket.isWatching())
        {
            ticketStyles.remove(ticket);
            updateWatchingTicket(ticket.getUser(), null);
        }
        else
        {
            layer.removeTicketFromMap(ticket);
            layer.unsubscribeFromTicketEvents(ticket);

            tickets.removeElement(ticket);
        }

        notifyRegionChanged();
    }

    @Override
    public void setActiveUser(GUser user)
    {
        // A non-null user is taken only if it has an active ticket or is the self user currently
        // on the map; otherwise the call has no effect. Null always clears. The region is only
        // reported as changed when a user is set.
        if (user != layer.getActiveUser())
        {
            if (user != null)
            {
                // only set active user if it has an active ticket or
                // is the self user currently on the map
                if (activeTickets.containsKey(user) || (selfAdded && user.isSelf()))
                {
                    layer.setActiveUser(user);
                    notifyRegionChanged();
                }
            }
            else
            {
                layer.setActiveUser(null);
            }

            updateFollowingSelf();
        }
    }

    @Override
    public void setLayerListener(GMapLayerListener listener)
    {
        this.layer.setLayerListener(listener);
    }

    @Override
    public void setUserStateDrawable(GUser user, int state, GDrawable drawable)
    {
        if(user != null)
        {
            this.layer.setUserStateDrawable(user, state, drawable);
        }
    }

    @Override
    public void setUserBubbleDrawable(GUser user, GDrawable drawable)
    {
        this.layer.setUserBubbleDrawable(user, drawable);
    }

    @Override
    public void setUserDestinationDrawable(GUser user, int state, GDrawable drawable)
    {
        if(user != null)
        {
            this.layer.setUserDestinationDrawable(user, state, drawable);
        }
    }

    @Override
    public void setUserStyle(GUser user, GPrimitive style)
    {
        if (user != null)
        {
            if (style == null)
            {
                userStyles.remove(user);
            }
            else
            {
                userStyles.put(user, style);
            }

            layer.styleUser(user, style);

            if (!user.isSelf())
            {
                final GTicket watching = (GTicket)watchingTickets.get(user);
                final GTicket active = (GTicket)activeTickets.get(user);

                // A combined ticket gets the user style directly. Separate tickets give the active
                // one a copy of the user style with its destination hidden, so the stored style
                // stays as given.
                if (active == watching)
                {
                    layer.styleTicket(active, style);
                }
                else
                {
                    layer.styleTicket(active, hideDestinationStyle((style == null) ? null : style.clone()));
                }
            }
        }
    }

    @Override
    public GMapRegion getFollowRegion()
    {
        GMapRegion region = null;
        int followingMode = layer.getFollowingMode();
        switch(followingMode)
        {
            // active user and its destinations
            case 5:
            {
                region = followRegionForUser(layer.getActiveUser(), true);
                break;
            }

            // all users and their destinations
            case 3:
            {
                region = followRegionForUsers(true);
                break;
            }

            // all users
            case 2:
            {
                region = followRegionForUsers(false);
                break;
            }

            // active user
            case 4:
            {
                region = followRegionForUser(layer.getActiveUser(), false);
                break;
            }
        }
        if (region != null)
        {
            // Keeps the region from being smaller than the layer's minimum span. Modes other than
            // 2 to 5 return null.
            region.capToMinimumSpan(layer.getMinimumSpan());
            return region;
        }

        return null;
    }

    @Override
    public boolean getUserVisualAdjustmentEnabled()
    {
        return layer.getUserActiveStateAdjustStyle();
    }

    @Override
    public void setUserVisualAdjustmentEnabled(boolean enabled)
    {
        layer.setUserActiveStateAdjustStyle(enabled);
    }

    @Override
    public void userMapMovement()
    {
        layer.userMapMovement();
    }

    /**
     * Does nothing if already started or if either argument is null. The back-reference is set
     * before start so the child layer can reach this object.
     */
    @Override
    public void start(GBriroto instance, GMapProvider provider)
    {
        if (!started && instance != null && provider != null)
        {
            // store references
            briroto = instance;
            mapProvider = provider;

            // setup map proxy
            layer = new MapLayerVariant(instance, provider, 1);
            layer.layer = this;

            // start
            layer.start();

            // default following mode
            layer.setFollowingMode(3);

            // we're started
            started = true;

            // ensure a focused user is set
            GUser user = layer.getActiveUser();
            if (user != null)
            {
                this.setFocusedUser(user);
            }
        }
    }

    /**
     * Collections are nulled here and only the constructor creates them, so methods that use them
     * must not be called after stop.
     */
    @Override
    public void stop()
    {
        // don't stop if we haven't started
        if (!started)
        {
            return;
        }

        // remove all users
        for (int i=users.length()-1; i>=0; --i)
        {
            // removeUser takes the user out of users, so the list is walked from its end.
            removeUser((GUser)users.at(i));
        }

        // reset all variables
        started = false;
        activeTickets.clear();
        watchingTickets.clear();
        activeTickets = null;
        watchingTickets = null;
        tickets.removeAllElements();
        tickets = null;
        users.removeAllElements();
        users = null;
        userStyles.clear();
        userStyles = null;
        ticketStyles.clear();
        ticketStyles = null;

        // stop layer
        layer.stop();

        // clear external listeners
        listener = null;

        // clear map provider
        mapProvider = null;
    }

    //
    // Helpers
    //

    public final void notifyRegionChanged()
    {
        // The listener is read from the child layer on each call, so one set through
        // setLayerListener is used.
        if (layer.getLayerListener() != null)
        {
            layer.getLayerListener().activeRegionChanged();
        }
    }

    /**
     * The region is a box centred on the user. Origin (10, 20) with destination (12, 17) gives
     * ranges 2 and 3 and corners (8, 17) and (12, 23). Returns null when the user is null or has
     * no location.
     */
    public final GMapRegion followRegionForUser(GUser user, boolean destination)
    {
        if (user != null)
        {
            // must ensure that user is valid, and also has a location
            GVector points = new GVector();
            GLatLng origin = user.getLocation();

            if (origin != null)
            {
                double latRange = 0, lngRange = 0;

                // calculate range for each ticket
                if (destination)
                {
                    // For self, each axis takes the largest difference over all tickets
                    // separately, so the box can be wider than any single destination needs.
                    if (user.isSelf())
                    {
                        for (int i=0, s=tickets.length(); i<s; ++i)
                        {
                            GTicket ticket = (GTicket)tickets.at(i);

                            // calculate the latitude and longitude range between
                            // origin and destination
                            GLatLng dest = ticket.getDestination();
                            if (dest != null && dest.hasLocation())
                            {
                                double latDiff = Math.abs(dest.getLatitude() - origin.getLatitude());
                                double lngDiff = Math.abs(dest.getLongitude() - origin.getLongitude());

                                if (latDiff > latRange)
                                {
                                    latRange = latDiff;
                                }

                                if (lngDiff > lngRange)
                                {
                                    lngRange = lngDiff;
                                }
                            }
                        }
                    }
                    else
                    {
                        GTicket ticket = (GTicket)watchingTickets.get(user);
                        // calculate the latitude and longitude range between
                        // origin and destination
                        if (ticket != null)
                        {
                            GLatLng dest = ticket.getDestination();
                            if (dest != null && dest.hasLocation())
                            {
                                latRange = Math.abs(dest.getLatitude() - origin.getLatitude());
                                lngRange = Math.abs(dest.getLongitude() - origin.getLongitude());
                            }
                        }
                    }
                }

                // add single origin if no range, otherwise adjust bounds based on
                // origin's latitude and longitude
                if (0 == latRange && 0 == lngRange)
                {
                    points.addElement(origin);
                }
                else
                {
                    GLatLng bound1 = new MapLatLng(origin.getLatitude() - latRange, origin.getLongitude() - lngRange);
                    GLatLng bound2 = new MapLatLng(origin.getLatitude() + latRange, origin.getLongitude() + lngRange);
                    points.addElement(bound1);
                    points.addElement(bound2);
                }

                // calculate follow region
                return layer.followRegionForLatLngs(points);
            }
        }

        return null;
    }

    /**
     * Users with no location add no origin, but their destinations are still included.
     * Destinations are added as they are, not mirrored around the origin.
     */
    public final GMapRegion followRegionForUsers(boolean destination)
    {
        GVector points = new GVector();

        for (int i = 0, s = users.length(); i < s; ++i)
        {
            // must ensure that user is valid, and also has a location
            GUser user = (GUser)users.at(i);
            GLatLng origin = user.getLocation();
            if (origin != null)
            {
                points.addElement(origin);
            }

            // handle adding multiple tickets if user is requesting the ticket destinations
            if (destination)
            {
                if (user.isSelf())
                {
                    for (int j=0, ts=tickets.length(); j<ts; ++j)
                    {
                        GTicket ticket = (GTicket)tickets.at(j);

                        GLatLng dest = ticket.getDestination();
                        if (dest != null && dest.hasLocation())
                        {
                            points.addElement(dest);
                        }
                    }
                }
                else
                {
                    GTicket ticket = (GTicket)watchingTickets.get(user);
                    if (ticket != null)
                    {
                        GLatLng dest = ticket.getDestination();
                        if (dest != null && dest.hasLocation())
                        {
                            points.addElement(dest);
                        }
                    }
                }
            }
        }

        return layer.followRegionForLatLngs(points);
    }

    public final void updateActiveTicket(GUser user, GTicket newActive)
    {
        final GTicket current = (GTicket)activeTickets.get(user);

        // if we're already active ticket, we're done
        if (newActive == current)
        {
            return;
        }

        GTicket watching = (GTicket)watchingTickets.get(user);
        final GPrimitive userStyle = (GPrimitive)userStyles.get(user);
        GPrimitive destinationStyle = null;
        if (watching != null)
        {
            destinationStyle = (GPrimitive)ticketStyles.get(watching);
        }

        // neither active or watching exist
        if (watching == null)
        {
            // neither active or watching exist, add
            // active ticket
            if (newActive != null)
            {
                layer.subscribeToTicketEvents(newActive);
                layer.addTicketToMap(newActive, hideDestinationStyle(userStyle));
            }

            // active exists, remove active ticket
            if (current != null)
            {
                layer.removeTicketFromMap(current);
                layer.unsubscribeFromTicketEvents(current);
            }
        }
        // combining active and watching tickets
        else if (newActive == watching)
        {
            // combining active and watching tickets, remove watching
            if (current != null)
            {
                layer.removeTicketFromMap(current);
                layer.unsubscribeFromTicketEvents(current);
            }
            // combining active and watching tickets, merge styles
            layer.setTicketStyle(watching, mergeDestinationStyle(userStyle, destinationStyle));
        }
        // active matches watching ticket, but the active ticket is becoming
        // something else
        else if (current == watching)
        {
            // no longer combining, hide user of current
            // watching
            layer.setTicketStyle(current, hideUserStyle(destinationStyle));

            // watching_ticket != null, newActive != current
            if (newActive != null)
            {
                layer.subscribeToTicketEvents(newActive);
                layer.addTicketToMap(newActive, hideDestinationStyle(userStyle));
            }
        }
        // current exists but doesn't match watching ticket
        else
        {
            // watching_ticket != null, newActive != current
            if (newActive != null)
            {
                layer.subscribeToTicketEvents(newActive);
                layer.addTicketToMap(newActive, hideDestinationStyle(userStyle));
            }

            // clean up
            if (current != null)
            {
                layer.removeTicketFromMap(current);
                layer.unsubscribeFromTicketEvents(current);
            }
        }

        // update ticket map
        if (newActive != null)
        {
            activeTickets.put(user, newActive);
        }
        else
        {
            activeTickets.remove(user);
        }
    }

    public final void updateWatchingTicket(GUser user, GTicket newWatching)
    {
        final GTicket current = (GTicket)watchingTickets.get(user);
        GPrimitive style = null;

        if (newWatching != null)
        {
            style = (GPrimitive)ticketStyles.get(newWatching);
        }

        // if we're already watching ticket, we're done
        if (newWatching == current)
        {
            if (style != null)
            {
                layer.setTicketStyle(newWatching, style);
            }
            return;
        }

        // current and newWatching don't match
        GTicket activeTicket = (GTicket)activeTickets.get(user);
        final GPrimitive userStyle = (GPrimitive)userStyles.get(user);

        // no active ticket
        if (activeTicket == null)
        {
            // add newWatching to the map (hide user)
            if (newWatching != null)
            {
                layer.subscribeToTicketEvents(newWatching);
                layer.addTicketToMap(newWatching, hideUserStyle(style));
            }
            // remove current watching ticket from the map
            if (current != null)
            {
                layer.removeTicketFromMap(current);
                layer.unsubscribeFromTicketEvents(current);
            }
        }
        // newWatching and the active ticket match, merge style
        else if (newWatching == activeTicket)
        {
            // remove current watching ticket
            if (current != null)
            {
                layer.removeTicketFromMap(current);
                layer.unsubscribeFromTicketEvents(current);
            }

            // set new ticket style
            layer.setTicketStyle(newWatching, mergeDestinationStyle(userStyle, style));
        }
        // active ticket was combined with the current watching ticket
        else if (activeTicket == current)
        {
            // hide destination of the active ticket
            layer.setTicketStyle(current, hideDestinationStyle(userStyle));

            // newWatching ticket
            if (newWatching != null)
            {
                layer.subscribeToTicketEvents(newWatching);
                layer.addTicketToMap(newWatching, hideUserStyle(style));
            }
        }
        // current exists but isn't the active ticket
        else
        {
            // newWatching
            if (newWatching != null)
            {
                layer.subscribeToTicketEvents(newWatching);
                layer.addTicketToMap(newWatching, hideUserStyle(style));
            }

            // remove current
            if (current != null)
            {
                layer.removeTicketFromMap(current);
                layer.unsubscribeFromTicketEvents(current);
            }
        }

        // update watching ticket map
        if (newWatching != null)
        {
            watchingTickets.put(user, newWatching);
        }
        else
        {
            watchingTickets.remove(user);
        }
    }

    /**
     * Colours and visibility flags come from destinationStyle and everything else from userStyle.
     * A non-null userStyle is written into and returned. A null style falls back to a clone, so
     * the default style is never changed.
     */
    public final GPrimitive mergeDestinationStyle(GPrimitive userStyle, GPrimitive destinationStyle)
    {
        if (userStyle == null)
        {
            userStyle = layer.getDefaultStyle().clone();
        }

        if (destinationStyle == null)
        {
            destinationStyle = layer.getDefaultStyle().clone();
        }

        // self destination color
        userStyle.put(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY(),
                      destinationStyle.getString(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY()));

        // standard destination color
        userStyle.put(MapConstants.STYLE_DESTINATION_COLOR_KEY(),
                      destinationStyle.getString(MapConstants.STYLE_DESTINATION_COLOR_KEY()));

        // self route color
        userStyle.put(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY(),
                      destinationStyle.getString(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY()));

        // standard route color
        userStyle.put(MapConstants.STYLE_ROUTE_COLOR_KEY(),
                      destinationStyle.getString(MapConstants.STYLE_ROUTE_COLOR_KEY()));

        // merge booleans
        userStyle.put(MapConstants.STYLE_DESTINATION_VISIBLE_KEY(),
                      destinationStyle.getBool(MapConstants.STYLE_DESTINATION_VISIBLE_KEY()));
        userStyle.put(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY(),
                      destinationStyle.getBool(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY()));
        userStyle.put(MapConstants.STYLE_ROUTE_VISIBLE_KEY(),
                      destinationStyle.getBool(MapConstants.STYLE_ROUTE_VISIBLE_KEY()));

        return userStyle;
    }

    /**
     * Gives the active-only look on a copy, so a non-null argument, which may be a stored style, stays
     * as given.
     */
    public final GPrimitive hideDestinationStyle(GPrimitive userStyle)
    {
        if (userStyle == null)
        {
            userStyle = layer.getDefaultStyle().clone();
        }
        else
        {
            userStyle = userStyle.clone();
        }

        // hide destination, its bubble and the route
        userStyle.put(MapConstants.STYLE_DESTINATION_VISIBLE_KEY(), false);
        userStyle.put(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY(), false);
        userStyle.put(MapConstants.STYLE_ROUTE_VISIBLE_KEY(), false);

        return userStyle;
    }

    /**
     * Gives the watching-only look on a copy, so a non-null argument, which may be a stored style,
     * stays as given.
     */
    public final GPrimitive hideUserStyle(GPrimitive userStyle)
    {
        if (userStyle == null)
        {
            userStyle = layer.getDefaultStyle().clone();
        }
        else
        {
            userStyle = userStyle.clone();
        }

        // hide user icon, bubble and trail
        userStyle.put(MapConstants.STYLE_USER_ICON_VISIBLE_KEY(), false);
        userStyle.put(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY(), false);
        userStyle.put(MapConstants.STYLE_TRAIL_VISIBLE_KEY(), false);

        return userStyle;
    }

    /**
     * The flag is true only when self is on the map and either self is the active user in mode 4
     * or 5, or the mode is 2 or 3, whatever the active user. The mode checks match the cases in
     * getFollowRegion.
     */
    public final void updateFollowingSelf()
    {
        // determine whether the layer is following the self user
        boolean followingSelf = false;
        if (true == selfAdded)
        {
            GUser activeUser = layer.getActiveUser();
            if ((activeUser != null) && activeUser.isSelf())
            {
                int followingMode = layer.getFollowingMode();
                followingSelf =
                    (4 == followingMode) ||
                    (5 == followingMode);
            }

            int followingModeTwo = layer.getFollowingMode();
            followingSelf |= (2 == followingModeTwo) ||
                             (3 == followingModeTwo);
        }
        layer._isFollowingSelfUser = followingSelf;
    }
}
