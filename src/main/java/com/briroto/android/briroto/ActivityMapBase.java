/*
 * Shows a map of a group's members together with a toolbar group picker and a bar of member cells,
 * and keeps all three in step with the groups manager's active group and member. setContentView
 * wires the views, the toolbar list adapter, the group-manager listener, the map fragment and its
 * layer. onResume fills both lists and starts a once-per-second cell refresh that onPause stops,
 * and onDestroy detaches the listeners it set up. Marker taps, toolbar picks and cell taps all go
 * through the manager's setActiveGroup or setActiveMember before the lists are rebuilt. Both list
 * rebuilds first call updateActiveGroupAndMember, the place that moves the group listener and the
 * layer's markers, and each MemberCell owns one inflated row plus the listeners on its member's
 * user and ticket.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.briroto.controls.Photo;
import com.briroto.android.briroto.partners.bosch.BoschUtils;
import com.briroto.android.hal.Helpers;
import com.briroto.android.mapfragment.GMapFragment;
import com.briroto.android.mapfragment.GMapBrirotoLayer;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Activity base that subclasses extend with their own layout; it serves as the toolbar list
 * navigation callback, the event listener for the group manager and active group, the marker-click
 * handler for the map layer, and the Runnable that _handler reposts for the periodic refresh.
 */
public class ActivityMapBase extends ActivityBase
    implements ActionBar.OnNavigationListener, GEventListener, GMapBrirotoLayer.OnClickMember, Runnable
{
    /**
     * Created with the activity, so its posts run on the thread that built the activity; run()
     * reposts itself here every second while resumed.
     */
    protected Handler _handler = new Handler();
    protected ViewGroup _layoutUserBar;
    protected ImageView _imageViewLeft;
    protected ImageView _imageViewRight;
    /**
     * One cell per member of the active group, kept in the same order as the self-first member
     * list built in updateUserBar, so cell i shows member i.
     */
    protected LinkedList<MemberCell> _memberCells = new LinkedList<MemberCell>();
    /**
     * Mirrors whether the member list is visible; the gesture detector reads it to decide which
     * way a toggle goes.
     */
    protected boolean _userBarExpanded = true;
    /**
     * Row layout each MemberCell inflates; protected, so a subclass can assign another row layout
     * before cells are built.
     */
    protected int _layoutMapUserResID = R.layout.adapter_map_user;
    protected ArrayAdapter<GroupItem> _groupAdapter;
    /**
     * Local copies of the manager's active group and member, refreshed by
     * updateActiveGroupAndMember; while _activeGroup is set this activity is registered as its
     * listener.
     */
    protected GGroup _activeGroup;
    protected GGroupMember _activeMember;
    protected GMapFragment _gmapFragment;
    protected GMapBrirotoLayer _gmapBrirotoLayer;

    @Override
    protected boolean wantLocation()
    {
        return true;
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Every lookup and setup step below needs the inflated layout, so it runs after the super
        // call rather than in onCreate.
        super.setContentView(layoutResID);

        // lookup views
        _layoutUserBar = (ViewGroup) findViewById(R.id.layout_user_bar);
        _imageViewLeft = (ImageView) findViewById(R.id.arrow_left);
        _imageViewRight = (ImageView) findViewById(R.id.arrow_right);

        // setup navigation
        ActionBar toolbar = getSupportActionBar();
        if (null != toolbar)
        {
            Context context = toolbar.getThemedContext();
            // The adapter starts empty; updateGroupList fills it on resume and on group events,
            // and GroupItem.toString supplies each label.
            _groupAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
            _groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            toolbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            // this receives onNavigationItemSelected when the user picks a group from the list.
            toolbar.setListNavigationCallbacks(_groupAdapter, this);
            toolbar.setDisplayShowTitleEnabled(false);
        }

        // Display location info dialog
        DialogEnableLocation.queueDialogIfNeeded(this);
        DialogRate.queueDialogIfNeeded();

        // setup group listening
        GGroupManager groupManager = G.get().getBriroto().getGroupManager();
        if (null != groupManager)
        {
            // Paired with removeListener in onDestroy; without it group-manager events would not
            // reach eventsOccurred.
            groupManager.addListener(this);
        }

        // initialize the map and Briroto map layer
        _gmapFragment = GMapFragment.newInstance(this, null, BoschUtils.isConnected());

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // commit schedules the transaction instead of running it at once, so the fragment may not
        // be attached yet when the layer below is built on it.
        ft.add(R.id.layout_map, _gmapFragment, "map_fragment");
        ft.commit();

        BoschUtils.addOnClickOverlayButton(_gmapFragment);

        // The Briroto layer is built on the fragment created above. Its click callback is removed
        // in onDestroy.
        _gmapBrirotoLayer = new GMapBrirotoLayer(this, G.get().getBriroto(), _gmapFragment);
        _gmapBrirotoLayer.enableLockButton(true);
        _gmapBrirotoLayer.setMetric(G.get().isMetric());
        _gmapBrirotoLayer.setShowTrails(true);
        _gmapBrirotoLayer.setShowSelf(true);
        _gmapBrirotoLayer.setShowOthers(true);
        _gmapBrirotoLayer.setShowDestinations(true);
        _gmapBrirotoLayer.setShowRecentSelfDestinations(true);
        _gmapBrirotoLayer.setShowLabels(true);
        // Marker taps come back through onClickMember.
        _gmapBrirotoLayer.addOnClickMember(this);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy()
    {
        // stop listening for groups
        GGroupManager groupManager = G.get().getBriroto().getGroupManager();
        if (null != groupManager)
        {
            groupManager.removeListener(this);
        }

        // stop listening to group in view
        updateActiveGroupAndMember(true);

        // cleanup any group cells
        _layoutUserBar.removeAllViews();
        // Each cell holds listeners on its user, ticket and, for the self user, the
        // G.get().getBriroto() object; destroy releases them so nothing keeps calling into a
        // finished activity.
        for (MemberCell memberCell : Helpers.emptyIfNull(_memberCells))
        {
            memberCell.destroy();
        }
        _memberCells.clear();
        _layoutUserBar = null;

        // cleanup map briroto layer
        if (null != _gmapBrirotoLayer)
        {
            _gmapBrirotoLayer.removeOnClickMember(this);
        }

        BoschUtils.removeOnClickOverlayButton(_gmapFragment);

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // update group and user lists
        updateGroupList();
        updateUserBar();

        // start processing user cell updates
        this.run();
    }

    @Override
    protected void onPause()
    {
        // stop processing user cell updates
        _handler.removeCallbacks(this);

        super.onPause();
    }

    /**
     * Opens the ticket configurator for the active group: it edits the user's own unexpired ticket
     * when one exists, otherwise it builds a new ticket with a group invite to the group's name.
     * Nothing happens when there is no group or it is the null group.
     */
    protected void shareToGroup()
    {
        // validate
        if (null == _activeGroup || G.get().getGroupsManager().isNullGroup(_activeGroup))
        {
            return;
        }

        // modify our own active ticket in this group if there is one
        for (GGroupMember member : _activeGroup.getMembers())
        {
            GUser user = member.getUser();
            if (null != user && user.isSelf())
            {
                GTicket ticket = member.getTicket();
                long now = G.get().getBriroto().getTime();
                // Only a ticket whose expire time is still ahead of the service clock counts; an
                // expired ticket falls through to the new-ticket path. The return stops at the
                // first self member with a live ticket.
                if (null != ticket && ticket.getExpireTime() > now)
                {
                    ActivityConfigurator.start(this, new TicketBuilder(ticket, TicketBuilder.Type.Modify, "map"));
                    return;
                }
            }
        }

        TicketBuilder builder = new TicketBuilder();
        builder._source = "map";
        builder._type = TicketBuilder.Type.New;
        builder.add(new InviteBuilder(true, GInvite.TYPE_GROUP, _activeGroup.getName(), null));
        ActivityConfigurator.start(this, builder);
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id)
    {
        // validate
        GroupItem groupItem = (null != _groupAdapter && position >= 0 && position < _groupAdapter.getCount()) ? _groupAdapter.getItem(position) : null;
        if (null == groupItem)
        {
            return false;
        }

        // The choice is stored in the groups manager, not here; updateUserBar then pulls it back
        // through updateActiveGroupAndMember, which moves the listener and markers to the new
        // group.
        G.get().getGroupsManager().setActiveGroup(groupItem._group);

        updateUserBar();
        // setFollow acts only when the newly chosen group has an active member.
        setFollow();

        return true;
    }

    /**
     * Finds the tapped marker's member by identity across every group of the manager and makes
     * that group and member active, then rebuilds both lists. The loop does not stop at a match,
     * so if the same object sat in two groups the last one visited would stay active.
     */
    @Override
    public void onClickMember(GGroupMember member, boolean hold)
    {
        // walk the groups/members to find this member
        for (GGroup group : Helpers.emptyIfNull(G.get().getGroupsManager().getGroups()))
        {
            GArray<GGroupMember> members = group.getMembers();
            for (GGroupMember groupMember : Helpers.emptyIfNull(members))
            {
                // when selected, make this group active, and update group/user lists
                if (member == groupMember)
                {
                    G.get().getGroupsManager().setActiveMember(group, groupMember);
                    G.get().getGroupsManager().setActiveGroup(group);

                    updateGroupList();
                    updateUserBar();
                }
            }
        }
    }

    /**
     * Only the member list view's visibility changes; the flag is stored so later taps and flings
     * can toggle from it.
     */
    protected void expandOrCollapseUserBar(boolean expand)
    {
        _userBarExpanded = expand;
        View memberList = findViewById(R.id.layout_member_list);
        H.setVisibility(memberList, _userBarExpanded ? View.VISIBLE : View.GONE);
    }

    /**
     * Full refresh callable from outside; the lists come before setFollow because setFollow reads
     * the _activeMember the rebuilds just stored.
     */
    public void update()
    {
        // update group/user lists
        updateGroupList();
        updateUserBar();

        // update follow
        setFollow();
    }

    /**
     * Syncs the cached active group and member with the groups manager, or with null when clear is
     * true. When the group object changes it moves this listener and the layer's markers from the
     * old group to the new one and rebuilds the options menu; the member is only stored, and the
     * map follow is left to setFollow.
     */
    protected void updateActiveGroupAndMember(boolean clear)
    {
        // update the active group
        GGroup activeGroup = clear ? null : G.get().getGroupsManager().getActiveGroup();
        GGroupMember activeMember = clear ? null : G.get().getGroupsManager().getActiveMember(activeGroup);
        // Identity test, so repeated calls with the same group keep a single listener and do not
        // add the markers again.
        if (activeGroup != _activeGroup)
        {
            if (null != _activeGroup)
            {
                // destroy any previously set map briroto markers and stop listening for group glympses
                _activeGroup.removeListener(this);

                if (null != _gmapBrirotoLayer)
                {
                    _gmapBrirotoLayer.removeAll();
                }
            }

            // store active group
            _activeGroup = activeGroup;

            if (null != _activeGroup)
            {
                _activeGroup.addListener(this);

                if (null != _gmapBrirotoLayer)
                {
                    _gmapBrirotoLayer.add(_activeGroup);
                }
            }

            supportInvalidateOptionsMenu();
        }

        // store active member
        if (activeMember != _activeMember)
        {
            _activeMember = activeMember;
        }
    }

    /**
     * Points the map at _activeMember: all follows are dropped first so only this member is
     * followed, then it is marked active on the layer. With no active member the current follow
     * state is left unchanged.
     */
    protected void setFollow()
    {
        // validate
        if (null == _gmapBrirotoLayer) { return; }

        if (null != _activeMember)
        {
            // follow the active member and make active
            _gmapBrirotoLayer.unfollowAll();
            _gmapBrirotoLayer.follow(_activeMember, 3);
            _gmapBrirotoLayer.setActive(_activeMember);
        }
    }

    protected void updateGroupList()
    {
        // get the active group and member
        updateActiveGroupAndMember(false);

        // clear the group list
        if (null != _groupAdapter)
        {
            _groupAdapter.clear();

            // init group list
            int selectedItem = 0;
            // count tracks the adapter index of each added group; for groups [A, B, C] with B
            // active, selectedItem ends at 1. If the active group is not in the list, the first
            // item is selected.
            int count = 0;
            GroupItem groupItem;
            for (GGroup group : Helpers.emptyIfNull(G.get().getGroupsManager().getGroups()))
            {
                groupItem = new GroupItem(this, group);
                _groupAdapter.add(groupItem);

                if (group == _activeGroup)
                {
                    selectedItem = count;
                }

                count++;
            }

            // select current group
            ActionBar toolbar = getSupportActionBar();
            if (null != toolbar)
            {
                toolbar.setSelectedNavigationItem(selectedItem);
            }
        }
    }

    /**
     * Rebuilds the member bar for the active group, rebinding existing cells in place and only
     * creating or removing cells at the end of the list, so no cell is rebuilt just because
     * members moved.
     */
    protected void updateUserBar()
    {
        // get the active group and member
        updateActiveGroupAndMember(false);

        // get group members
        GArray<GGroupMember> members = (null != _activeGroup) ? _activeGroup.getMembers() : null;

        // update or create member cells as needed
        int oldCount = _memberCells.size();
        int newCount = (null != members) ? members.length() : 0;

        // store members in dense array sorted to put self first
        ArrayList<GGroupMember> arr = new ArrayList<GGroupMember>(newCount);
        for (GGroupMember member : Helpers.emptyIfNull(members))
        {
            GUser user = member.getUser();
            if (null != user && user.isSelf())
            {
                arr.add(member);
            }
        }
        for (GGroupMember member : Helpers.emptyIfNull(members))
        {
            GUser user = member.getUser();
            if (null != user && user.isSelf())
            {
                // already added
            }
            else
            {
                arr.add(member);
            }
        }

        // process array of group members
        for (int i = 0; i < newCount; ++i)
        {
            GGroupMember member = arr.get(i);

            // update cell with new member
            MemberCell memberCell;
            // Cells at existing indices are rebound; setMember returns early when the member is
            // unchanged, so its listeners stay as they are.
            if (i < oldCount)
            {
                memberCell = _memberCells.get(i);
                memberCell.setMember(member);
            }
            else
            {
                // create the cell
                memberCell = new MemberCell(this, member, _layoutUserBar);
                _memberCells.addLast(memberCell);

                // Keeps oldCount equal to the list size, so the trimming loop below starts from
                // the real size and leaves the cells just added alone.
                oldCount++;
            }

            // set active state
            memberCell.setActive(_activeMember == member);
        }
        // Removes surplus cells from the end: with 5 cells and 3 members, i runs 5 then 4 and two
        // cells go; with 2 cells and 4 members, oldCount has grown to 4 and nothing is removed.
        for (int i = oldCount; i > newCount; --i)
        {
            MemberCell memberCell = _memberCells.removeLast();
            // Both steps are needed: removing the view takes the row off screen, and destroy drops
            // its user, ticket and G.get().getBriroto() listeners.
            _layoutUserBar.removeView(memberCell._layout);
            memberCell.destroy();
        }
    }

    @Override
    public void run()
    {
        // update 1/s
        _handler.postDelayed(this, 1000);

        // refresh data
        refresh();
    }

    /**
     * Recomputes the clock-dependent fields of every cell; nickname and speed are not here and are
     * left to setMember and the cell's event handler.
     */
    protected void refresh()
    {
        // refresh each member cell periodically
        for (MemberCell memberCell : Helpers.emptyIfNull(_memberCells))
        {
            memberCell.setLastUpdate();
            memberCell.setTime();
            memberCell.setETA();
        }
    }

    /**
     * Receives events from the group manager registered in setContentView and from the active
     * group registered in updateActiveGroupAndMember; the listener value selects the branch.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
        if (10 == listener)
        {
            // Bit tests on events decide which lists are rebuilt. Several bits can be set in one
            // event, so each test is independent.
            if (0 != (events & 0x70))
            {
                updateUserBar();
            }

            // With events 0x80010, the 0x10 bit has already passed the 0x70 test above and 0x80000
            // passes this one, so the user bar and then the group list are rebuilt.
            if (0 != (events & 0x80000))
            {
                updateGroupList();
            }

            // ticket change on a member
            if (0 != (events & 0x600))
            {
                // The member whose ticket changed comes in obj. Events for members that have
                // no cell in the bar are ignored.
                MemberCell memberCell = findMemberCell(Helpers.tryCast(obj, GGroupMember.class));
                if (null != memberCell)
                {
                    memberCell.ticketChanged();
                }
            }
        }
        else if (9 == listener)
        {
            // Both tests here can pass at once; with events 12 the group list is rebuilt twice and
            // the user bar once.
            if (0 != (events & 4))
            {
                updateGroupList();
            }

            if (0 != (events & 8))
            {
                updateGroupList();
                updateUserBar();
            }
        }
    }

    /**
     * Linear search by object identity over the bar's cells, returning the first match or null, so
     * its cost grows with the group's size.
     */
    protected MemberCell findMemberCell(GGroupMember member)
    {
        MemberCell memberCell = null;

        // find member cell
        for (MemberCell mc : Helpers.emptyIfNull(_memberCells))
        {
            if (mc._member == member)
            {
                memberCell = mc;
                break;
            }
        }

        return memberCell;
    }

    /**
     * Gesture handler for the user bar's handle that expands or collapses the member list through
     * the activity; it keeps no state of its own and reads the activity's flag for toggles.
     */
    public static class UserBarHandleGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
        final ActivityMapBase activity;

        protected UserBarHandleGestureDetector(ActivityMapBase act)
        {
            super();
            activity = act;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Vertical speed picks the state: below -200 collapses, above 200 expands, anything in
            // between toggles. A fling at -350 collapses the list; one at 120 flips whatever state
            // it had.
            boolean state;
            final float maxVelocityY = 200f;
            if (velocityY < -maxVelocityY)
            {
                state = false;
            }
            else if (velocityY > maxVelocityY)
            {
                state = true;
            }
            else
            {
                state = !activity._userBarExpanded;
            }
            activity.expandOrCollapseUserBar(state);

            // Returning false leaves the gesture unconsumed.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e1)
        {
            activity.expandOrCollapseUserBar(!activity._userBarExpanded);

            return false;
        }
    }

    /**
     * Adapter entry for one group; ArrayAdapter with simple_spinner_item shows each item's
     * toString, so the label logic lives there.
     */
    public static class GroupItem
    {
        final ActivityMapBase activity;
        protected GGroup _group;

        public GroupItem(ActivityMapBase act, GGroup group)
        {
            super();
            activity = act;
            _group = group;
        }

        @Override
        public String toString()
        {
            String str;
            if (G.get().getGroupsManager().isNullGroup(_group))
            {
                // The null group's label depends on how many entries the adapter holds when drawn:
                // alone it reads as the routes section, and with any other group listed it prompts
                // to select a group.
                boolean bHasJoinedGroups = (null != activity._groupAdapter && activity._groupAdapter.getCount() > 1);
                str = activity.getString(bHasJoinedGroups ? R.string.menu_select_group : R.string.section_my_routes);
            }
            else
            {
                String name = H.clean(_group.getName());
                // Names that are empty after H.clean fall back to the unnamed-group string; others
                // go through H.forceGroupName.
                str = Helpers.isEmpty(name) ? activity.getString(R.string.activity_group_unnamed) : H.forceGroupName(name);
            }

            return str;
        }
    }

    /**
     * One row of the member bar bound to a single member; it listens to that member's user and
     * ticket, and for the self user also to the G.get().getBriroto() object, and must be released
     * with destroy or setMember(null) so those listeners are removed.
     */
    public static class MemberCell implements View.OnClickListener, GEventListener
    {
        final ActivityMapBase activity;
        protected ViewGroup _layout;
        protected Photo _photo;
        protected TextView _textViewName;
        protected TextView _textViewLastUpdate;
        protected TextView _textViewTimeLabel;
        protected TextView _textViewTime;
        protected TextView _textViewSpeedLabel;
        protected TextView _textViewSpeed;
        protected TextView _textViewETA;
        protected GGroupMember _member;
        protected GUser _user;
        protected GTicket _ticket;
        protected boolean _active;

        public MemberCell(ActivityMapBase act, GGroupMember member, ViewGroup parent)
        {
            super();
            activity = act;

            // Inflated with attachToRoot false and added to parent only after setMember fills its
            // fields, so the row first appears already populated.
            _layout = (ViewGroup) act.getLayoutInflater().inflate(activity._layoutMapUserResID, parent, false);
            _photo = (Photo) _layout.findViewById(R.id.photo);
            _textViewName = (TextView) _layout.findViewById(R.id.text_view_name);
            _textViewLastUpdate = (TextView) _layout.findViewById(R.id.text_view_last_update);
            _textViewTimeLabel = (TextView) _layout.findViewById(R.id.text_view_time_label);
            _textViewTime = (TextView) _layout.findViewById(R.id.text_view_time);
            _textViewSpeedLabel = (TextView) _layout.findViewById(R.id.text_view_speed_label);
            _textViewSpeed = (TextView) _layout.findViewById(R.id.text_view_speed);
            _textViewETA = (TextView) _layout.findViewById(R.id.text_view_eta);

            setMember(member);

            parent.addView(_layout);
        }

        protected void setMember(GGroupMember member)
        {
            // Rebinding to the same member is a no-op, which keeps listeners from being added
            // twice.
            if (member != _member)
            {
                // destroy existing user, ticket
                if (null != _user)
                {
                    _user.removeListener(this);
                    // The self user also listens on the Briroto object, so that extra listener
                    // must be removed together with the user listener.
                    if (_user.isSelf())
                    {
                        G.get().getBriroto().removeListener(this);
                    }
                    _user = null;
                }
                if (null != _ticket)
                {
                    _ticket.removeListener(this);
                    _ticket = null;
                }
                if (null != _photo)
                {
                    // The photo is detached here even when the new member has a user; it is
                    // attached again below.
                    _photo.attachUser(null);
                }

                // store member
                _member = member;

                // process user, ticket
                if (null != _member)
                {
                    _user = _member.getUser();
                    _ticket = _member.getTicket();

                    // Fields are filled before listeners are added, so the first render does not
                    // wait for an event.
                    setNickname();
                    setLastUpdate();
                    setTime();
                    setSpeed();
                    setETA();
                    
                    if (null != _user)
                    {
                        _user.addListener(this);
                        _photo.attachUser(_user);
                        if (_user.isSelf())
                        {
                            G.get().getBriroto().addListener(this);
                        }
                    }
                    if (null != _ticket)
                    {
                        _ticket.addListener(this);
                    }

                    // The click listener is set only when a member is bound.
                    _layout.setOnClickListener(this);
                }
            }
        }

        /**
         * Swaps the ticket listener when the member's ticket object has changed, so later ticket
         * events come from the new ticket. No text is redrawn here; the activity's one-second
         * refresh picks up time, last update and ETA.
         */
        protected void ticketChanged()
        {
            // find ticket
            GTicket ticket = (null != _member) ? _member.getTicket() : null;
            if (_ticket != ticket)
            {
                // destroy previous ticket if needed
                if (null != _ticket)
                {
                    _ticket.removeListener(this);
                    _ticket = null;
                }

                // store ticket
                _ticket = ticket;

                // listen to ticket
                if (null != _ticket)
                {
                    _ticket.addListener(this);
                }
            }
        }

        /**
         * setMember(null) detaches this cell from its user, ticket, photo and Briroto listeners.
         */
        protected void destroy()
        {
            setMember(null);
        }

        /**
         * setSelected is called only on a real change; the row's selected state is what shows it
         * as the active member.
         */
        protected void setActive(boolean active)
        {
            // set active state if changed
            if (active != _active)
            {
                _active = active;
                _layout.setSelected(_active);
            }
        }

        /**
         * Builds the shown name: for the self user the nickname wrapped in group_me_name, or
         * group_me_nickname when it is empty; for others the nickname, falling back to the ticket
         * code when empty. With no user, null is passed through Helpers.safeStr.
         */
        protected void setNickname()
        {
            // compute nickname
            String nickname = null;
            if (null != _user)
            {
                nickname = _user.getNickname();
                if (_user.isSelf())
                {
                    if (Helpers.isEmpty(nickname))
                    {
                        nickname = activity.getString(R.string.group_me_nickname);
                    }
                    else
                    {
                        nickname = activity.getString(R.string.group_me_name, nickname);
                    }
                }
                else if (Helpers.isEmpty(nickname))
                {
                    nickname = (null != _ticket) ? _ticket.getCode() : null;
                }
            }

            // update nickname
            H.setText(_textViewName, Helpers.safeStr(nickname));
        }

        /**
         * Shows how old the member's position is. The location time is used unless it is missing
         * or later than the ticket's expire time, in which case the expire time is used: a
         * location time of 5000 with expiry 3000 gives 3000. Elapsed is clamped at zero if the
         * clock lags behind that time.
         */
        protected void setLastUpdate()
        {
            // find last updated time
            long lastUpdateTime = 0;
            GLocation location = H.getLocation(_member);
            if (null != location && location.hasTime())
            {
                lastUpdateTime = location.getTime();
            }
            if (null != _ticket && (lastUpdateTime <= 0 || _ticket.getExpireTime() < lastUpdateTime))
            {
                lastUpdateTime = _ticket.getExpireTime();
            }

            // update last updated time
            if (lastUpdateTime > 0)
            {
                long elapsed = 0;
                long curTime = G.get().getBriroto().getTime();
                if (curTime > lastUpdateTime)
                {
                    elapsed = curTime - lastUpdateTime;
                }

                GUser user = (null != _member) ? _member.getUser() : null;
                // The self user with an age under 10000 in getTime units shows the
                // current-location string instead of an age.
                if (elapsed < 10000 && null != user && user.isSelf())
                {
                    H.setText(_textViewLastUpdate, R.string.gh_current_location);
                }
                else
                {
                    H.setText(_textViewLastUpdate, activity.getString(R.string.last_updated, H.ElapsedToStr(elapsed)));
                }
            }
            else
            {
                // Neither a location time nor a ticket gave a positive time, so the field is
                // cleared.
                H.setText(_textViewLastUpdate, "");
            }
        }

        /**
         * Shows the remaining ticket time in rose while it is positive and the expired string in
         * gray otherwise. When the ticket owner's id equals the literal checked below, the label
         * becomes the farewell string and the time text is a new FormattedTextBuilder instead of
         * the formatted seconds.
         */
        protected void setTime()
        {
            // update time
            long seconds = H.getTimeRemaining(_ticket, 0);
            boolean farewell = false;
            if (seconds > 0)
            {
                GAppProfile owner = _ticket.getOwner();
                if (null != owner && "gogo".equals(owner.getId()))
                {
                    farewell = true;
                }

                _textViewTimeLabel.setTextColor(activity.getResources().getColor(R.color.red_briroto));
                _textViewTime.setTextColor(activity.getResources().getColor(R.color.rose_briroto));
                H.setText(_textViewTime, farewell ? new FormattedTextBuilder() : H.getFormattedTimeText(seconds, activity.getResources().getColor(R.color.rose_briroto)));
            }
            else
            {
                _textViewTimeLabel.setTextColor(activity.getResources().getColor(R.color.gray_briroto));
                _textViewTime.setTextColor(activity.getResources().getColor(R.color.gray_dark_briroto));
                H.setText(_textViewTime, R.string.group_expired);
            }

            // update time label
            H.setText(_textViewTimeLabel, farewell ? R.string.shortcut_farewell_label : R.string.group_time);
        }

        /**
         * Speed uses -1 as the unknown sentinel, so a location without speed shows the no-info
         * string. The unit label follows G.get().isMetric(), and the color switches to the expired
         * variant once a non-self member's ticket has no time left.
         */
        protected void setSpeed()
        {
            // update speed label; a negative speed means it is unknown
            float speed = -1.0f;
            GLocation location = H.getLocation(_member);
            if (null != location && location.hasSpeed())
            {
                speed = location.getSpeed();
            }
            H.setText(_textViewSpeedLabel, G.get().isMetric() ? R.string.group_kph : R.string.group_mph);

            // update speed
            boolean active = ((null != _user && _user.isSelf()) || H.getTimeRemaining(_ticket, 0) > 0);
            _textViewSpeed.setTextColor(activity.getResources().getColor(active ? R.color.map_user_active_speed_text : R.color.map_user_expired_speed_text));

            if (speed < 0)
            {
                H.setText(_textViewSpeed, R.string.group_noinfo);
            }
            else
            {
                H.setText(_textViewSpeed, H.speedToStr(speed, false));
            }
        }

        protected void setETA()
        {
            // determine the ETA
            long timeRemaining = 0;
            // An ETA is shown only while the ticket is unexpired; otherwise 0 is formatted.
            if (null != _ticket && _ticket.getExpireTime() > G.get().getBriroto().getTime())
            {
                timeRemaining = _ticket.getEta();
            }

            H.setText(_textViewETA, H.getFormattedTimeText(timeRemaining, activity.getResources().getColor(R.color.map_user_eta_text)));
        }

        /**
         * A tap on the active member opens its details dialog; a tap on any other row makes that
         * member active in the manager, rebuilds the bar so setActive moves the highlight, and
         * makes the map follow it.
         */
        @Override
        public void onClick(View view)
        {
            if (_member == activity._activeMember)
            {
                GGroupMember member = _member;
                G.get().getWindowManager().pushDialog(new DialogUserDetails(activity._activeGroup, _member));
            }
            else
            {
                G.get().getGroupsManager().setActiveMember(activity._activeGroup, _member);
                activity.updateUserBar();
                activity.setFollow();
            }
        }

        /**
         * Dispatches events from the user, the ticket and, for the self user, the
         * G.get().getBriroto() object to the setters they affect. For event 4 with detail1 0x82,
         * the 0x80, 0x531f7fa and 0x142 tests all pass, so last update, speed, time and ETA are
         * all redrawn.
         */
        @Override
        public void eventsOccurred(GBriroto briroto, int event, int detail1, Object detail2)
        {
            if (1 == event)
            {
                if (0 != (detail1 & 0x400))
                {
                    setSpeed();
                }
            }
            else if (3 == event)
            {
                if (0 != (detail1 & 1))
                {
                    setNickname();
                }
            }
            else if (4 == event)
            {
                if (0 != (detail1 & 0x80))
                {
                    setLastUpdate();
                    setSpeed();
                }
                if (0 != (detail1 & 0x531f7fa))
                {
                    setTime();
                }
                if (0 != (detail1 & 0x142))
                {
                    setETA();
                }
            }
        }
    }
}
