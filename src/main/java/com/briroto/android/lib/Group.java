package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * Holds the members and invites of one group. The member list is sorted lazily, and order-change
 * notices are merged through at most one posted runnable.
 */
class Group implements GGroupPrivate
{
    /**
     * Posted to the Briroto handler so that orderChanged runs later, on that handler. Several
     * ticket changes before it runs then yield a single order-change event.
     */
    private static class OrderNotifier implements Runnable
    {
        private Group _group;

        public OrderNotifier(Group group)
        {
            _group = group;
        }

        @Override
        public void run()
        {
            _group.orderChanged();
        }
    }

    /**
     * Attached only to tickets that updateMemberTicket creates for members other than self. Event
     * bits 4 and 2 both schedule an order change; all other bits are ignored.
     */
    private static class OrderListener implements GEventListener
    {
        private Group _group;

        public OrderListener(Group group)
        {
            _group = group;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int events, Object object) {
            if (0 != (events & 4))
            {
                _group.scheduleOrderChange();
            }
            else if (0 != (events & 2))
            {
                _group.scheduleOrderChange();
            }
        }
    }

    //========================================================================================================
    // Group Implementation.
    //========================================================================================================

    public Group(boolean membersVisible)
    {
        // leave() and setState() both branch on this flag.
        _public = membersVisible;

        _id = null;
        _state = 0;
        _members = new GVector<GGroupMember>();
        _sortingRequired = false;
        _memberComparator = new GroupMember.MemberComparator();
        _invites = new GVector<GInvite>();
        _eventsNext = 0;
        _commonSink = new CommonSink(Helpers.staticString("Group"));
    }

    //========================================================================================================
    // GGroup Interface.
    //========================================================================================================

    /**
     * Returns the group ID identifying the group.
     */
    @Override
    public String getId()
    {
        return _id;
    }

    /**
     * Returns the group state
     */
    @Override
    public int getState()
    {
        return _state;
    }

    /**
     * Returns the group name.
     */
    @Override
    public String getName()
    {
        return _name;
    }

    /**
     * Returns the avatar image for this group.
     */
    @Override
    public GImage getAvatar()
    {
        return _avatar;
    }

    /**
     * Sorts first if needed. Callers get the internal vector itself, so later adds and removes
     * show through it.
     */
    @Override
    public GArray<GGroupMember> getMembers()
    {
        return getMembers(true);
    }

    /**
     * Passing false returns the current order and leaves the pending-sort flag set.
     */
    @Override
    public GArray<GGroupMember> getMembers(boolean sortIfNecessary)
    {
        if (sortIfNecessary)
        {
            sortMembersIfNecessary();
        }

        return _members;
    }

    @Override
    public GArray<GInvite> getInvites()
    {
        return _invites;
    }

    @Override
    public void clearInvites()
    {
        _invites.removeAllElements();
    }

    /**
     * A null or empty userId returns null without scanning. Members with an empty user id never
     * match. The first match in list order wins.
     */
    @Override
    public GGroupMember findMemberByUserId(String userId) {
        if (!Helpers.isEmpty(userId)) {
            for (int i=0, len = _members.size(); i<len; i++) {
                GGroupMemberPrivate groupMember = (GGroupMemberPrivate)_members.elementAt(i);
                String gmid = groupMember.getUserId();
                if (!Helpers.isEmpty(gmid) && userId.equals(gmid)) {
                    return groupMember;
                }
            }
        }

        return null;
    }

    /**
     * Changes local fields only; no request is made and no event fires.
     */
    @Override
    public void modify(String groupName, GImage groupAvatar)
    {
        _name = groupName;
        _avatar = groupAvatar;
    }

    /**
     * Send an invite to the group.  If the group has not yet been created,
     * the invite will be sent once it has been created.
     */
    @Override
    public boolean send(GInvite invite, String message)
    {
        // The invite's state is reset to 0 and its message set even when false is returned. That
        // happens for any state other than 0, 2 or 4, or when there is no Briroto object in states
        // 2 and 4.
        boolean inviteCreated = false;

        if (null != invite)
        {
            GInvitePrivate newInvite = (GInvitePrivate)invite;
            newInvite.setState(0);
            newInvite.setMessage(message);

            switch (_state)
            {
                case 0:
                {
                    //  Locally created.  Invite will get sent when
                    //  group is created on server.
                    _invites.addElement(invite);
                    inviteCreated = true;
                    break;
                }

                // The invite is always queued here, but it is created right away only when
                // isKnownGroup finds this group's name. Otherwise it waits in state 0 for
                // setState(4).
                case 2:
                {
                    if (null != _briroto)
                    {
                        _invites.addElement(invite);
                        if (isKnownGroup())
                        {
                            GGroupManagerPrivate groupMgr = (GGroupManagerPrivate)_briroto.getGroupManager();
                            groupMgr.createInvite(Helpers.wrapThis(this), newInvite);
                        }
                        inviteCreated = true;
                    }
                    break;
                }

                // The group already exists on the server, so the invite is created immediately.
                case 4:
                {
                    if (null != _briroto)
                    {
                        _invites.addElement(invite);

                        //  Trigger the request to create the invite.
                        GGroupManagerPrivate groupMgr = (GGroupManagerPrivate)_briroto.getGroupManager();
                        groupMgr.createInvite(Helpers.wrapThis(this), newInvite);

                        inviteCreated = true;
                    }
                    break;
                }
            }
        }

        return inviteCreated;
    }

    @Override
    public void leave()
    {
        // Does nothing when detached or already in state 5. Public groups move to state 6 and are
        // removed; private groups move to state 5 and are left.
        if ((null != _briroto) && (5 != _state))
        {
            GGroupManagerPrivate groupMgr = (GGroupManagerPrivate)_briroto.getGroupManager();
            if (_public)
            {
                _state = 6;
                groupMgr.removeGroup(Helpers.wrapThis(this));
            }
            else
            {
                _state = 5;
                groupMgr.leaveGroup(Helpers.wrapThis(this));
            }
        }
    }

    @Override
    public boolean isPublic()
    {
        return _public;
    }

    //========================================================================================================
    // GGroupPrivate Interface.
    //========================================================================================================

    @Override
    public void setBriroto(GBrirotoPrivate briroto)
    {
        // Assigned before clearMembers so that, with null, removeMember sees no Briroto object and
        // fires no member-removed events.
        _briroto = briroto;
        if (null != _briroto)
        {
            // Each attach builds a new listener instance.
            _orderListener = new OrderListener(Helpers.wrapThis(this));
        }
        else
        {
            // Runs before _orderListener is nulled so removeMember can detach the current listener
            // from member tickets. An already posted OrderNotifier still runs; with no Briroto
            // object it only sets the sort flag.
            clearMembers();
            _orderListener = null;
            _orderNotifier = null;
        }
    }

    /**
     * Return the parent Briroto object.
     */
    @Override
    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    @Override
    public void setId(String id)
    {
        _id = id;
    }

    @Override
    public void setCode(String code)
    {
        _code = code;
    }

    @Override
    public String getCode()
    {
        return _code;
    }

    @Override
    public void setState(int state)
    {
        // Side effects run once per actual transition; setting the same state again does nothing.
        if (state != _state) {
            _state = state;

            //  States which affect overall sync completion.
            if (null != _briroto) {
                GGroupManagerPrivate groupMgr = (GGroupManagerPrivate)_briroto.getGroupManager();
                groupMgr.checkServerSyncComplete();
            }

            //  State specific actions.
            if ((4 == _state) && (null != _briroto)) {
                GGroupManagerPrivate groupMgr = (GGroupManagerPrivate)_briroto.getGroupManager();
                GGroupPrivate group = (GGroupPrivate)Helpers.wrapThis(this);

                //  Go ahead and send out any invites now that the group exists on the server.
                for (int i=0, len=_invites.length(); i<len; ++i) {
                    GInvitePrivate invite = (GInvitePrivate)_invites.at(i);
                    int inviteState = invite.getState();
                    if (0 == inviteState) {
                        groupMgr.createInvite(group, invite);
                    }
                }

                //  Enable member locations to be tracked for publicly visible groups.
                if (_public  && groupMgr.isTracking(group)) {
                    _briroto.getServerPost().schedulePost();
                }
            }
        }
    }

    @Override
    public void setName(String name)
    {
        _name = name;
    }

    @Override
    public void setEventsNext(long eventsNext)
    {
        _eventsNext = eventsNext;
    }

    @Override
    public long getEventsNext()
    {
        return _eventsNext;
    }

    /**
     * When the member has no user, _briroto must be non-null. The member is appended at the end,
     * and the member-added event fires only after the user and ticket are attached.
     */
    @Override
    public void addMember(GGroupMemberPrivate member)
    {
        String userId = member.getUserId();
        _members.addElement(member);

        GUserPrivate user = (GUserPrivate)member.getUser();
        if (null == user)
        {
            GUserManagerPrivate userMgr = (GUserManagerPrivate)_briroto.getUserManager();

            //  Lookup other members in local cache to see if we already have
            //  a user object for the associated user id.
            user = userMgr.extractFromCache(userId, false);

            //  Hook member to the user manager
            if (null == userMgr.findUserByUserId(userId))
            {
                // Registers the user only if the manager does not already hold one for this id, so
                // no duplicate is added.
                userMgr.addUser(user);
            }

            //  Finally, associate the user with the member.
            member.setUser(user);
        }

        //  Finish processing.
        String inviteCode = member.getInviteCode();
        // Must follow the user association above, because updateMemberTicket asks the member's
        // user whether it is self.
        if (!Helpers.isEmpty(inviteCode))
        {
            updateMemberTicket(member, inviteCode);
        }

        //  Fire event for new member.
        eventsOccurred(_briroto, 10, 16, member);
    }

    @Override
    public void removeMember(GGroupMemberPrivate member) {
        // Detaches the order listener before the ticket is cleared. The removed event fires while
        // the member still has its user, invite code and ticket; they are cleared only afterwards.
        _members.removeElement(member);

        GTicket ticket = member.getTicket();
        if (null != ticket) {
            ticket.removeListener(_orderListener);
        }

        if (null != _briroto) {
            eventsOccurred(_briroto, 10, 32, member);
        }

        member.setUser(null);
        member.setInviteCode(null);
        member.setTicket(null, 0);
    }

    @Override
    public void mergeMembers(GVector<GGroupMemberPrivate> newMembers) {
        // Works on a copy so matched entries can be struck off without touching _members, and
        // members added below are never matched again. Example: old {A,B}, new {B,C}: B is merged,
        // C is added, A is removed.
        GVector<GGroupMember> oldMembers = new GVector<GGroupMember>(_members);

        //  Identify the newly added members.
        for (int i=0, mLen=newMembers.size(); i<mLen; ++i) {
            GGroupMemberPrivate newMember = (GGroupMemberPrivate)newMembers.elementAt(i);
            // Every new member needs a non-null user id, since equals is called on it. A second
            // new member with the same id finds its match already struck off and is added as a
            // separate member.
            String userId = newMember.getUserId();

            boolean oldMemberMatch = false;
            for (int j=0, oLen=oldMembers.size(); j<oLen; ++j) {
                GGroupMemberPrivate oldMember = (GGroupMemberPrivate)oldMembers.elementAt(j);
                String oldUserId = oldMember.getUserId();
                if (userId.equals(oldUserId)) {
                    // The existing member object is kept; only the invite code is taken from the
                    // new record.
                    mergeMember(oldMember, newMember);
                    oldMembers.removeElementAt(j);
                    oldMemberMatch = true;
                    break;
                }
            }

            if (!oldMemberMatch) {
                addMember(newMember);
            }
        }

        //  Identify the deleted members.
        for (int i=0, len=oldMembers.size(); i<len; ++i) {
            GGroupMemberPrivate oldMember = (GGroupMemberPrivate)oldMembers.elementAt(i);
            removeMember(oldMember);
        }
    }

    @Override
    public void mergeMember(GGroupMemberPrivate oldMember, GGroupMemberPrivate newMember)
    {
        mergeMember(oldMember, newMember.getInviteCode());
    }

    @Override
    public void clearMembers()
    {
        //  Remove one at a time and broadcast a member deleted event
        //  to all listeners.
        while (_members.size() > 0)
        {
            GGroupMemberPrivate member = (GGroupMemberPrivate)_members.elementAt(0);
            removeMember(member);
        }
    }

    @Override
    public void startTracking(int reason)
    {
        //  reason ignored for regular (standalone) groups.
    }

    @Override
    public void stopTracking(int reason)
    {
        //  reason ignored for regular (standalone) groups.
    }

    /**
     * Clears the notifier so a later change can post again. The order event fires only once until
     * sortMembersIfNecessary clears the flag.
     */
    protected void orderChanged()
    {
        cancelOrderChange();
        if (!_sortingRequired)
        {
            _sortingRequired = true;
            if (null != _briroto)
            {
                eventsOccurred(_briroto, 10, 64, Helpers.wrapThis(this));
            }
        }
    }

    protected void scheduleOrderChange()
    {
        // Posts nothing while a notifier is pending or a sort is already flagged, since the event
        // for that change has already fired.
        if ((null != _briroto) && (null == _orderNotifier) && !_sortingRequired)
        {
            _orderNotifier = new OrderNotifier(Helpers.wrapThis(this));
            _briroto.getHandler().post(_orderNotifier);
        }
    }

    private void cancelOrderChange()
    {
        _orderNotifier = null;
    }

    /**
     * A null code with no ticket, or the same code as the current one, changes nothing. A null
     * code with a ticket clears it. A new code replaces it.
     */
    @Override
    public void mergeMember(GGroupMemberPrivate member, String inviteCode) {
        GTicketPrivate memberTkt = (GTicketPrivate)member.getTicket();
        if (null == memberTkt) {
            //  If we don't have a local ticket and there is a valid invite code
            //  associated with the new member then setup a local ticket.
            if (null != inviteCode) {
                updateMemberTicket(member, inviteCode);
            }
        }
        else {
            if (null == inviteCode) {
                //  The new member is no longer associated with a ticket.  Do House Cleaning.
                updateMemberTicket(member, null);
            }
            else  {
                String oldInviteCode = member.getInviteCode();
                if (!inviteCode.equals(oldInviteCode)) {
                    //  New member record is associated with a new ticket.  Do House Cleaning.
                    updateMemberTicket(member, inviteCode);
                }
            }
        }
    }

    /**
     * A null inviteCode drops the member's ticket. For self, an existing history ticket is reused,
     * with no order listener, and the result may be null. For others, a new ticket is built with
     * the order listener and a post is triggered. _briroto and the member's user must be non-null
     * when a code is given.
     */
    private void updateMemberTicket(GGroupMemberPrivate groupMember, String inviteCode)
    {
        GTicketPrivate newMemberTicket = null;

        if (null != inviteCode)
        {
            GUserPrivate user = (GUserPrivate)groupMember.getUser();
            if (user.isSelf())
            {
                newMemberTicket = (GTicketPrivate)_briroto.getHistoryManager().findTicketByInviteCode(inviteCode);
            }
            else
            {
                newMemberTicket = createTicket(groupMember, inviteCode);
                if (null != newMemberTicket)
                {
                    newMemberTicket.addListener(_orderListener);
                }

                //  Trigger an update on the server.
                if (_briroto.okToPost())
                {
                    _briroto.getServerPost().doPost();
                }
            }
        }

        //  If an old ticket existed, throw an event that it is being removed.
        if (null != groupMember.getTicket())
        {
            // The removal event fires before the ticket is replaced, and only when there was one.
            groupMember.getTicket().removeListener(_orderListener);
            eventsOccurred(_briroto, 10, 1024, groupMember);
        }

        //  Add the new ticket into the group member.
        groupMember.setInviteCode(inviteCode);
        groupMember.setTicket(newMemberTicket, _briroto.getTime());
        scheduleOrderChange();
        eventsOccurred(_briroto, 10, 512, groupMember);
    }

    /**
     * The invite code serves as both ticket id and code. The ticket starts in state 2 and is
     * registered with the member's user.
     */
    private GTicketPrivate createTicket(GGroupMemberPrivate groupMember, String inviteCode)
    {
        GUserPrivate user = (GUserPrivate)groupMember.getUser();
        GTicketPrivate ticket = new Ticket(true);
        ticket.setStandalone(false);
        ticket.setId(inviteCode);
        ticket.setCode(inviteCode);
        ticket.setState(2);

        user.addTicket(ticket);

        return ticket;
    }

    private void sortMembersIfNecessary()
    {
        if (_sortingRequired)
        {
            // Cleared before sorting so that the next order change can raise a new event.
            _sortingRequired = false;
            _members.sort(_memberComparator);
        }
    }

    /**
     * Stops at the first ticket whose expiry is before now minus the maximum ticket duration, so
     * the scan relies on history listing later expiries first. Example: time 100000 and max
     * duration 4000 give a cutoff of 96000; a ticket expiring at 95999 ends the scan.
     */
    private boolean isKnownGroup()
    {
        //  Scan through history tickets looking for recently created tickets
        //  and then check the invite list to see if this group is listed.  If
        //  it is listed, then assume we can also add invites to this group.
        boolean groupFound = false;
        int maxTktDuration = _briroto.getConfig().getMaximumTicketDuration();
        long earliestExpire = _briroto.getTime() - maxTktDuration;

        GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
        for (int i=0, len=tickets.length(); i<len; ++i) {
            GTicket ticket = tickets.at(i);
            long expireTime = ticket.getExpireTime();
            if (expireTime < earliestExpire) {
                break;
            }

            GArray<GInvite> invites = ticket.getInvites();
            for (int j=0, lenInv=invites.length(); j<lenInv; ++j) {
                GInvite inv = invites.at(j);
                if ((7 == inv.getType()) && (4 == inv.getState())) {
                    // Matches on the group name, not the id; a null _name never matches.
                    if (inv.getAddress().equals(_name))
                    {
                        groupFound = true;
                        break;
                    }
                }
            }
            if (groupFound) {
                break;
            }
        }

        return groupFound;
    }

    //========================================================================================================
    // Encode/Decode Interface.
    //========================================================================================================

    /**
     * Method used to serialize data into a primitive object.
     */
    @Override
    public void encode(GPrimitive p, int mode)
    {
        // Only the visibility flag, id and name are written, and an empty id or name is omitted.
        // State, code, members and invites are not persisted; mode is not used.
        p.put(Helpers.staticString("pub"), _public);
        if (!Helpers.isEmpty(_id)) p.put(Helpers.staticString("id"), _id);
        if (!Helpers.isEmpty(_name)) p.put(Helpers.staticString("nm"), _name);
    }

    /**
     * Method used to extract data from a primitive object.
     */
    @Override
    public void decode(GPrimitive p)
    {
        _public = p.getBool(Helpers.staticString("pub"));
        _id = p.getString(Helpers.staticString("id"));
        _name = p.getString(Helpers.staticString("nm"));
    }

    //========================================================================================================
    // GEventSinkPrivate Interface.
    //========================================================================================================

    @Override
    public boolean addListener(GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int events, Object info)
    {
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, type, events, info);
    }

    //========================================================================================================
    // GEventSinkPrivate Context Interface.
    //========================================================================================================

    @Override
    public boolean hasContext(long key)
    {
        return _commonSink.hasContext(key);
    }

    @Override
    public void associateContext(long key, Object context)
    {
        _commonSink.associateContext(key, context);
    }

    @Override
    public Object getContext(long key)
    {
        return _commonSink.getContext(key);
    }

    @Override
    public void clearContext(long key)
    {
        _commonSink.clearContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    @Override
    public void deriveContext(GEventSink derivedSink)
    {
        _commonSink.deriveContext(derivedSink);
    }

    //========================================================================================================
    // Group Locals.
    //========================================================================================================

    //  Member Variables.
    private GBrirotoPrivate         _briroto;
    private OrderListener           _orderListener;
    private CommonSink              _commonSink;
    private OrderNotifier           _orderNotifier;

    private boolean                 _public;
    private String                  _id;
    private String                  _code;
    private String                  _name;
    private GImage                  _avatar;
    /**
     * Stored as GGroupMember, but every element is cast to GGroupMemberPrivate when read.
     */
    private GVector<GGroupMember>   _members;
    private boolean                 _sortingRequired;
    private Comparator<GGroupMember>_memberComparator;
    private GVector<GInvite>        _invites;
    private int                     _state;
    /**
     * Cursor sent as the next parameter of the events request; it starts at 0.
     */
    private long                    _eventsNext;
}
