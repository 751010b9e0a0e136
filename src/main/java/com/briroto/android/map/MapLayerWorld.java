/*
 * Wraps a MapLayerTicketHistory that draws users and their ticket destinations, and adds lock
 * handling, a following-self flag and selection events on top of it. Nearly every method forwards
 * to _layer, which only start creates, so start must succeed before any other call. start feeds
 * each user known to the user manager into the layer through eventsOccurred, and stop sends them
 * again with another event code before stopping the layer. While the layer is locked,
 * getFollowRegion returns the region around the locked items, and any user map movement breaks the
 * lock.
 */
package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class MapLayerWorld implements GMapLayerWorld
{
    /**
     * Created only in start, so the forwarding methods need a successful start before they are
     * called.
     */
    public MapLayerTicketHistory _layer = null;
    public GMapProvider _mapProvider = null;
    public GBriroto _briroto = null;
    public GMapLayerWorldListener _worldListener = null;
    /**
     * Told when a user map movement breaks an active lock.
     */
    public GMapLockableLayerListener _lockableListener = null;

    public boolean _started = false;

    ///////////////////////////////////////////////////
    // GMapLayerWorld
    ///////////////////////////////////////////////////

    public void setLayerListener(GMapLayerListener layerListener)
    {
        _layer.setLayerListener(layerListener);
    }

    public void setConfiguration(GPrimitive configuration)
    {
        _layer.setConfiguration(configuration);
    }

    public void setMapLayerWorldListener(GMapLayerWorldListener worldListener)
    {
        _worldListener = worldListener;
    }

    /**
     * isFollowingSelf is based on the newly applied followingMode. It is true
     * in modes 2 and 3, and in modes 4 and 5 only if the active user is self.
     */
    public void setFollowingMode(int followingMode)
    {
        //  Configure following self state
        boolean isFollowingSelf = false;
        GUser activeUser = _layer.getActiveUser();
        if(null != activeUser && activeUser.isSelf())
        {
            // For example, with the self user active, mode 4 gives true and mode 6 gives false.
            // With another user active, mode 4 gives false.
            int mode = followingMode;
            isFollowingSelf = 4 == mode || 5 == mode;
        }

        //  Allow self as following user
        int mode = followingMode;
        if(2 == mode || 3 == mode)
        {
            isFollowingSelf = true;
        }

        //  Update following mode
        _layer._isFollowingSelfUser = isFollowingSelf;
        // The flag is written before setFollowingMode is called, so it already holds the value for
        // the new mode during that call.
        _layer.setFollowingMode(followingMode);
    }

    public int getFollowingMode()
    {
        return _layer.getFollowingMode();
    }

    /**
     * A lock takes priority over the following mode. When unlocked, modes 2 and 3 fit all users
     * from the user manager, passing true for mode 3 and false for mode 2. Mode 4 needs an active
     * user with a location, mode 5 needs only an active user, and any other mode returns null. A
     * non-null result is passed through capToMinimumSpan with the layer's minimum span.
     */
    public GMapRegion getFollowRegion()
    {
        GMapRegion followRegion = null;
        boolean layerLocked = _layer.isLocked();

        //  Locked region overrides following mode
        if(layerLocked)
        {
            followRegion = _layer.getLockableItemsRegion();
        }
        else
        {
            int followingMode = _layer.getFollowingMode();
            if(2 == followingMode || 3 == followingMode)
            {
                followRegion = _layer.mapRegionForUsers(_briroto.getUserManager().getUsers(), 3 == followingMode);
            }
            else if(4 == followingMode)
            {
                GUser activeUser = _layer.getActiveUser();
                if(null != activeUser && null != activeUser.getLocation())
                {
                    followRegion = _layer.mapRegionForUser(activeUser, false, true);
                }
            }
            else if(5 == followingMode)
            {
                GUser activeUser = _layer.getActiveUser();
                if(null != activeUser)
                {
                    followRegion = _layer.mapRegionForUser(activeUser, true, true);
                }
            }
        }

        //  Apply minimum span
        if(null != followRegion)
        {
            followRegion.capToMinimumSpan(_layer.getMinimumSpan());
        }

        //  Return region
        return followRegion;
    }

    public void setUserDestinationDrawable(final GUser user, final int state, GDrawable stockDrawable)
    {
        _layer.setUserDestinationDrawable(user, state, stockDrawable);
    }

    public void setUserBubbleDrawable(final GUser user, GDrawable stockDrawable)
    {
        _layer.setUserBubbleDrawable(user, stockDrawable);
    }

    public void setUserStyle(final GUser user, GPrimitive configuration)
    {
        _layer.setUserStyle(user, configuration);
    }

    public void setDefaultStyle(GPrimitive configuration)
    {
        _layer.setDefaultStyle(configuration);
    }

    public void setUserStateDrawable(final GUser user, int state, GDrawable stockDrawable)
    {
        _layer.setUserStateDrawable(user, state, stockDrawable);
    }

    public void setUserVisualAdjustmentEnabled(boolean enabled)
    {
        _layer.setUserActiveStateAdjustStyle(enabled);
    }

    public boolean getUserVisualAdjustmentEnabled()
    {
        return _layer.getUserActiveStateAdjustStyle();
    }

    public void setActiveUser(GUser user)
    {
        _layer.setActiveUser(user);
    }

    public void mapRegionWasChanged(boolean animated)
    {
        _layer.mapRegionWasChanged(animated);
    }

    /**
     * Movement while locked first unlocks and tells the lockable listener, if one is set. The
     * movement is passed on to the layer in both cases.
     */
    public void userMapMovement()
    {
        //  Break lock
        if(_layer.isLocked())
        {
            _layer.unlockItems();

            //  Notify delegate
            if(null != _lockableListener)
            {
                _lockableListener.lockWasBroken(Helpers.<GMapLayerWorld>wrapThis(this));
            }
        }

        //  Update map
        _layer.userMapMovement();
    }

    public void locationWasTapped(GLatLng location)
    {
    }

    public void locationWasLongPressed(GLatLng location)
    {
    }

    /**
     * Only annotations the layer maps to a user raise events: type 2 fires userWasSelected and
     * type 3 fires userDestinationWasSelected. Other types, and annotations with no user, are
     * ignored.
     */
    public void annotationWasSelected(GMapAnnotation annotation)
    {
        GUser user = _layer.getUserForAnnotation(annotation);
        if (user != null)
        {
            //  User marker
            if (2 == annotation.getAnnotationType())
            {
                if (null != _worldListener)
                {
                    _worldListener.userWasSelected(Helpers.<GMapLayerWorld>wrapThis(this), user);
                }
            }
            //  User destination marker
            else if(3 == annotation.getAnnotationType())
            {
                if(null != _worldListener)
                {
                    _worldListener.userDestinationWasSelected(Helpers.<GMapLayerWorld>wrapThis(this), user);
                }
            }
        }
    }

    ///////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////

    public void setMapLockableLayerListener(GMapLockableLayerListener lockableListener)
    {
        _lockableListener = lockableListener;
    }

    /**
     * Builds the lock set from the users keyed in the layer's element table. Each user adds one
     * item. The self user also adds one item per active ticket in the history manager, and any
     * other user adds the ticket the layer picks for it, if there is one. For example, the self
     * user with three tickets, two of them active, yields three items, all handed to lockOnItems.
     */
    public void lockItems()
    {
        //  Get items to display
        GVector elements = new GVector();
        Enumeration e = _layer.getUserElements().keys();
        while (e.hasMoreElements())
        {
            GUser user = (GUser)e.nextElement();

            //  Add user to locked
            elements.addElement(new LockableItemUser(user));

            //  Lock on destinations
            if(user.isSelf())
            {
                GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
                for(int i = 0, count = tickets.length(); i < count; ++i)
                {
                    //  Add active ticket
                    GTicket ticket = tickets.at(i);
                    // Null entries and inactive tickets are skipped.
                    if(null != ticket && ticket.isActive())
                    {
                        elements.addElement(new LockableItemTicket(ticket));
                    }
                }
            }
            else
            {
                //  Add associated ticket
                GTicket ticket = _layer.getCorrectTicketForUser(user);
                if(null != ticket)
                {
                    elements.addElement(new LockableItemTicket(ticket));
                }
            }
        }

        //  Lock on items
        _layer.lockOnItems(elements);
    }

    public void unlockItems()
    {
        _layer.unlockItems();
    }

    ///////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////

    public void start(GBriroto briroto, GMapProvider mapProvider)
    {
        // A repeat start, or a null argument, does nothing. The layer is created, set to following
        // mode 3, and then given each current user through eventsOccurred, so users present before
        // start reach the layer straight away.
        if (!_started)
        {
            if (briroto != null && mapProvider != null)
            {
                _briroto = briroto;
                _mapProvider = mapProvider;

                //  Create provider-specific layer
                MapLayerTicketHistory layer = new MapLayerTicketHistory(briroto, mapProvider, 1);
                // Set before layer.start, so the setting is already in place during that call.
                layer._userActiveStateAdjustsStyle = true;
                _layer = layer;
                layer.start();
                _layer.setFollowingMode(3);
                _started = true;

                //  Add users to layer
                GArray<GUser> users = _briroto.getUserManager().getUsers();
                for(int i = 0, count = users.length(); i < count; ++i)
                {
                    GUser user = users.at(i);
                    _layer.eventsOccurred(_briroto,
                                          1,
                                          2048,
                                          user);
                }
            }
        }
    }

    /**
     * Reads the user list afresh and sends each user to the layer with event code 4096, where
     * start used 2048, then stops the layer.
     */
    public void stop()
    {
        if (_started)
        {
            //  Remove users
            GArray<GUser> users = _briroto.getUserManager().getUsers();
            for(int i = 0, count = users.length(); i < count; ++i)
            {
                GUser user = users.at(i);
                _layer.eventsOccurred(_briroto,
                                      1,
                                      4096,
                                      user);
            }

            //  Stop provider-specific layer
            _layer.stop();

            // Resetting the flag lets a later start build a new layer.
            _started = false;
        }

        //  Reset pointers
        _worldListener = null;
        // _briroto and _layer are kept. Only the listener and provider references are dropped.
        _mapProvider = null;
    }
}
