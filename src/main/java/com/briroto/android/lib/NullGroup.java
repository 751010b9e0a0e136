/*
 * Stands in for a group with no server identity. Id, name, code and invites are null, state is the
 * constant 4, and most setters, merges and encode/decode do nothing. Its members mirror the
 * context's standalone users through an inner listener started by setBriroto. That listener adds
 * one NullGroupMember per user, then follows events to add or remove members and to flag a resort.
 * Member adds, removes, reorders and user updates are raised as event 10 with value bits 16, 32,
 * 64, 1024 and 512. Sorting is lazy: orderChanged sets a flag, and getMembers(true) sorts once and
 * clears it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

//!
//! Null object class for GGroup
//!
class NullGroup implements GGroupPrivate
{
    /**
     * Starts with no members, no sort pending and no tracking; members appear only after
     * setBriroto is given a non-null context.
     */
    public NullGroup()
    {
        _members = new GVector<GGroupMember>();
        _memberComparator = new GroupMember.MemberComparator();
        _sortingRequired = false;
        _tracking = false;

        _commonSink = new CommonSink(Helpers.staticString("Group"));
    }

    ///////////////////////////////////////////////////////////////////////////
    // GGROUP ////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    public String getId()
    {
        return null;
    }

    public int getState()
    {
        // Constant; setState has no effect on it.
        return 4;
    }

    public String getName()
    {
        return null;
    }

    public GImage getAvatar()
    {
        return null;
    }

    public GArray<GGroupMember> getMembers()
    {
        return getMembers(true);
    }

    /**
     * Returns the member vector itself rather than a copy, so callers see later adds and removes;
     * with doSort false the order may be stale.
     */
    public GArray<GGroupMember> getMembers(boolean doSort)
    {
        if (doSort)
        {
            sortMembersIfNecessary();
        }

        return _members;
    }

    public GArray<GInvite> getInvites()
    {
        return null;
    }

    public void clearInvites()
    {

    }

    /**
     * Linear scan in stored order, with no sorting first. A null or empty id, or a member with an
     * empty id, never matches, and the first match wins.
     */
    public GGroupMember findMemberByUserId(String userId)
    {
        if (!Helpers.isEmpty(userId))
        {
            int length = _members.size();
            for (int i = 0; i < length; ++i)
            {
                // Check if user id found
                GGroupMemberPrivate member = (GGroupMemberPrivate) _members.elementAt(i);
                String id = member.getUserId();
                if (!Helpers.isEmpty(id) && userId.equals(id))
                {
                    return member;
                }
            }
        }

        return null;
    }

    public void modify(String name, GImage avatar)
    {
    }

    public boolean send(GInvite invite, String address)
    {
        // Reports success without sending anything.
        return true;
    }

    public void leave()
    {
        if (_briroto == null)
        {

        }
    }

    public boolean isPublic()
    {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // GGROUPPRIVATE /////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    public void setBriroto(GBrirotoPrivate briroto)
    {
        // Assigned before the old listener stops, so the member-removal events raised during that
        // stop already carry the new context, or null, as their source.
        _briroto = briroto;
        // A non-null context replaces any running listener: the old one removes its members, and
        // the new one registers the current standalone users. Passing null stops and drops the
        // listener and removes every member; it needs a listener from an earlier non-null call.
        if (_briroto != null)
        {
            // Start internal listener
            if (_eventListener != null)
            {
                _eventListener.stop();
            }
            _eventListener = new EventListener(Helpers.wrapThis(this));
            _eventListener.start(_briroto);
        }
        else
        {
            // Stop internal listener
            _eventListener.stop();
            _eventListener = null;
        }
    }

    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    public void setId(String id)
    {

    }

    public void setCode(String code)
    {

    }

    public String getCode()
    {
        return null;
    }

    public void setState(int state)
    {

    }

    public void setName(String name)
    {

    }

    public void setEventsNext(long nextTime)
    {

    }

    public long getEventsNext()
    {
        return 0L;
    }

    /**
     * Appends without a duplicate check and without marking a resort, so new members stay at the
     * end until orderChanged is called.
     */
    public void addMember(GGroupMemberPrivate member)
    {
        // Add member to own array and notify listeners about that
        _members.addElement(member);
        eventsOccurred(_briroto, 10, 16, member);
    }

    /**
     * Event 32 is raised even when the member was not in the vector.
     */
    public void removeMember(GGroupMemberPrivate member)
    {
        // Remove member from own array and notify listeners about that
        _members.removeElement(member);
        eventsOccurred(_briroto, 10, 32, member);
    }

    public void mergeMembers(GVector<GGroupMemberPrivate> newMembers)
    {

    }

    public void mergeMember(GGroupMemberPrivate member, GGroupMemberPrivate newMember)
    {

    }

    public void mergeMember(GGroupMemberPrivate member, String code)
    {

    }

    public void clearMembers()
    {

    }

    /**
     * Only priority 1 starts tracking, and only with a context; other priorities leave the state
     * unchanged.
     */
    public void startTracking(int priority)
    {
        if (1 == priority)
        {
            if (_briroto != null)
            {
                _tracking = true;

                // Track all members
                GUserManager userManager = _briroto.getUserManager();
                userManager.startTrackingAll();
            }
        }
    }

    /**
     * Only priority 0 stops tracking, and only with a context; stopTrackingAll receives false.
     */
    public void stopTracking(int priority)
    {
        if (priority == 0)
        {
            if (_briroto != null)
            {
                _tracking = false;

                // Stop tracking all members
                GUserManager userManager = _briroto.getUserManager();
                userManager.stopTrackingAll(false);
            }
        }
    }

    public boolean isTracking()
    {
        return _tracking;
    }

    /**
     * Collapses repeated changes: only the first call after a sort sets the flag and raises the 64
     * event, and later calls stay silent until getMembers(true) sorts and clears it. Without a
     * context the flag is still set, but no event is raised.
     */
    public void orderChanged()
    {
        // If flag is not set
        if (!_sortingRequired)
        {
            _sortingRequired = true;

            // Generate an event
            if (_briroto != null)
            {
                eventsOccurred(_briroto, 10, 64, null);
            }
        }
    }

    private void sortMembersIfNecessary()
    {
        // If required
        if (_sortingRequired)
        {
            _sortingRequired = false;

            // Sort members
            _members.sort(_memberComparator);
        }
    }

    public void encode(GPrimitive group, int mask)
    {

    }

    public void decode(GPrimitive group)
    {

    }

    //////////////////////////////////////////////////////////////////////////
    // GEVENTSINK ////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////

    public boolean addListener(GEventListener l)
    {
        return _commonSink.addListener(l);
    }

    public boolean removeListener(GEventListener l)
    {
        return _commonSink.removeListener(l);
    }

    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    public void eventsOccurred(GBriroto source, int events, int value, Object data)
    {
        // The sink receives a wrapped reference to this group in addition to the caller's source.
        _commonSink.eventsOccurred(Helpers.wrapThis(this), source, events, value, data);
    }

    public boolean hasContext(long id)
    {
        return _commonSink.hasContext(id);
    }

    public void associateContext(long id, Object context)
    {
        _commonSink.associateContext(id, context);
    }

    public Object getContext(long id)
    {
        return _commonSink.getContext(id);
    }

    public void clearContext(long id)
    {
        _commonSink.clearContext(id);
    }

    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    public void deriveContext(GEventSink other)
    {
        _commonSink.deriveContext(other);
    }

    /**
     * Mirrors the context's standalone users into the group. It listens on the context for user
     * additions, removals and reorders, and on each user for that user's updates.
     */
    private static class EventListener implements GEventListener
    {
        public EventListener(NullGroup group)
        {
            _group = group;
        }

        /**
         * Users present now are registered before listening on the context begins; each gets a
         * member and a listener on the user.
         */
        public void start(GBrirotoPrivate briroto)
        {
            // Set values
            _briroto = briroto;

            // Register all standalone users
            GUserManagerPrivate userManager = (GUserManagerPrivate) _briroto.getUserManager();
            GArray<GUser> users = userManager.getStandaloneUsers();

            // Loop through all users
            int length = users.length();
            for (int i = 0; i < length; ++i)
            {

                // Process given user
                GUser user = users.at(i);
                registerUser(user);
            }

            // Start listening
            _briroto.addListener(Helpers.wrapThis(this));
        }

        /**
         * Unsubscribes from the context first, then walks the members from the end. Because
         * getMembers(false) returns the live vector, removing each one leaves the indexes still to
         * visit unchanged. Every member is removed, including those with a null user.
         */
        public void stop()
        {
            // Unregister all users
            _briroto.removeListener(Helpers.wrapThis(this));

            GArray<GGroupMember> members = _group.getMembers(false);
            int length = members.length();
            if (length > 0)
            {
                GEventListener self = Helpers.wrapThis(this);
                for (int i = length - 1; i >= 0; --i)
                {
                    GGroupMember member = members.at(i);
                    GUser user = member.getUser();
                    if (user != null)
                    {
                        user.removeListener(self);
                    }
                    _group.removeMember((GGroupMemberPrivate) member);
                }
            }

            _briroto = null;
        }

        /**
         * No duplicate check: a user registered twice gets two members and two listener
         * registrations.
         */
        private void registerUser(GUser user)
        {
            // Create a fake new member
            GGroupMemberPrivate member = new NullGroupMember(user, null);
            _group.addMember(member);

            // Listen for updates from local user (to process his location)
            user.addListener(Helpers.wrapThis(this));
        }

        /**
         * Removes the first member bound to that user instance, if there is one, and drops the
         * user listener in either case.
         */
        private void unregisterUser(GUser user)
        {
            // Remove user from group
            GGroupMemberPrivate member = (GGroupMemberPrivate) findGroupMemberByUser(user);
            if (member != null)
            {
                _group.removeMember(member);
            }

            // Stop listening to this user
            user.removeListener(Helpers.wrapThis(this));
        }

        /**
         * Matches by reference identity, not by id, and does not sort first.
         */
        private GGroupMember findGroupMemberByUser(GUser user)
        {
            // Loop over group members
            GArray<GGroupMember> members = _group.getMembers(false);
            int length = members.length();
            for (int i = 0; i < length; ++i)
            {
                // Get member
                GGroupMember member = members.at(i);

                // Is it our user?
                if (user == member.getUser())
                {
                    return member;
                }
            }

            // Nothing found
            return null;
        }

        ///////////////////////////////////////////////////////////////////////
        // GEVENTLISTENER /////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////

        public void eventsOccurred(GBriroto briroto, int events, int value, Object data)
        {
            // For code 65538, bit 0x20 adds a user, 0x40 removes one and 0x10000 flags a reorder;
            // the checks run in that order, so for value 0x60 only the add happens. For code 3,
            // bit 0x40 becomes group event 1024 and bit 2 becomes 512, only for users that have a
            // member.
            if (65538 == events)
            {
                if ((value & 0x20) != 0)
                {
                    GUser user = (GUser)data;
                    registerUser(user);

                    // If we are tracking, start tracking this user
                    if (_group.isTracking())
                    {
                        // Uses the briroto passed with the event, not the stored one.
                        GUserManager userManager = briroto.getUserManager();
                        userManager.startTracking(user);
                    }
                }
                else if ((value & 0x40) != 0)
                {
                    GUser user = (GUser)data;
                    unregisterUser(user);
                }
                else if ((value & 0x10000) != 0)
                {
                    _group.orderChanged();
                }
            }
            else if (3 == events)
            {
                if ((value & 0x40) != 0)
                {
                    GUser user = (GUser)data;
                    GGroupMemberPrivate member = (GGroupMemberPrivate) findGroupMemberByUser(user);
                    if (member != null)
                    {
                        _group.eventsOccurred(briroto, 10, 1024, member);
                    }
                }
                else if ((value & 2) != 0)
                {
                    GUser user = (GUser)data;
                    GGroupMemberPrivate member = (GGroupMemberPrivate) findGroupMemberByUser(user);
                    if (member != null)
                    {
                        _group.eventsOccurred(briroto, 10, 512, member);
                    }
                }
            }
        }

        private NullGroup _group;
        /**
         * Set in start and cleared at the end of stop.
         */
        private GBrirotoPrivate _briroto;
    }

    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE ///////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    private GBrirotoPrivate _briroto;
    private GVector<GGroupMember> _members;
    private Comparator<GGroupMember> _memberComparator;
    /**
     * Set by orderChanged and cleared when getMembers(true) sorts.
     */
    private boolean _sortingRequired;
    /**
     * Reflects the last priority-1 start or priority-0 stop made with a context; while it is true,
     * newly added users are tracked on arrival.
     */
    private boolean _tracking;

    /**
     * Non-null from a non-null setBriroto until a null one.
     */
    private EventListener _eventListener;
    private CommonSink _commonSink;
}
