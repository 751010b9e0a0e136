/*
 * Keeps a local, observable copy of one group's member list in step with the SDK group and passes
 * changes on to its own listeners. start() registers this object on a group, and the group's
 * events then either refresh the copy through replaceAll or report a single member through
 * memberChanged. Change notices from the copy arrive in listChanged and fan out as
 * memberListChanged. The copy is built lazily on the first getMembers() call, and stop() detaches
 * from both the group and the copy and drops them. Active-member reads and writes go straight to
 * the app's GroupsManager with the current group.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.mapfragment.Dbg;
import com.briroto.android.util.ListenerList;

import java.util.ArrayList;
import java.util.List;

/**
 * This component/controller manages a list of GGroupMembers for a GGroup using an ObservableList.
 * The component will correctly respond updates from the SDK and rebuild itself as needed.
 *
 * The implementation proxies the GroupsManager's activeMember management methods.
 */
public class GroupMemberList implements GEventListener, ObservableList.ChangeListener
{
	/**
	 * The group being followed; null until start() receives a non-null group, and null again after
	 * stop().
	 */
	private GGroup _group;
	/**
	 * Lazily built copy of the members; null until getMembers() and after stop(), so updateMembers
	 * ignores events until someone has asked for the list.
	 */
	private ObservableList<GGroupMember> _memberList;

	//------------------------------------------------------------------------------------------------
	// protected, private methods
	//------------------------------------------------------------------------------------------------

	private void dump()
	{
		// Debug logging of the SDK member count against the local count, then each local entry by
		// index, nickname and ticket code; a missing group, list, user or ticket prints as 0 or
		// null instead of failing.
		GArray<GGroupMember> sdkMembers = _group != null ? _group.getMembers() : null;
		Dbg.log("--------------------------------------------------------------------------------");
		Dbg.log("SDK  : " + (sdkMembers != null ? sdkMembers.length() : 0));
		Dbg.log("Local: " + (_memberList != null ? _memberList.size() : 0));

		int index = 0;

		for(GGroupMember member : Helpers.emptyIfNull(_memberList))
		{
			final GUser user = member.getUser();
			final GTicket ticket = member.getTicket();

			Dbg.log("" + (index++) + ") " + (user != null ? user.getNickname() : null) + ", " + (ticket != null ? ticket.getCode() : null));
		}
		Dbg.log("--------------------------------------------------------------------------------");
	}

	private void initMembers()
	{
		GArray<GGroupMember> sdkMembers = _group != null ? _group.getMembers() : null;

		// A null member array gives an empty list, not null, so _memberList always exists once
		// this has run.
		List<GGroupMember> memberList = new ArrayList<>(sdkMembers != null ? sdkMembers.length() : 0);

		if(sdkMembers != null)
		{
			for(GGroupMember member : sdkMembers)
			{
				memberList.add(member);
			}
		}

		_memberList = new ObservableList<>(memberList);
		// This registration is what routes later changes of the copy into listChanged; stop()
		// removes the same registration.
		_memberList.addListener(this);
	}

	private void memberChanged(final GGroupMember member)
	{
		// tryCast yields null for an event object that is not a GGroupMember, and such events
		// notify nobody.
		if(member != null)
		{
			for(GroupMemberListListener groupMemberListListener : _groupMemberListListeners.getImmutableList())
			{
				groupMemberListListener.memberChanged(this, member);
			}
		}
	}

	private void updateMembers()
	{
		// With no copy built there is nothing to refresh; the first getMembers() reads the current
		// SDK members anyway. With no group, replaceAll receives null.
		if(_memberList != null)
		{
			GArray<GGroupMember> sdkMembers = _group != null ? _group.getMembers() : null;

			_memberList.replaceAll(sdkMembers);
		}
	}

	//------------------------------------------------------------------------------------------------
	// public methods
	//------------------------------------------------------------------------------------------------

	public void addListener(final GroupMemberListListener groupMemberListListener)
	{
		_groupMemberListListeners.add(groupMemberListListener);
	}

	/* GEventListener */
	@Override
	public void eventsOccurred(GBriroto briroto, int type, int subSystem, Object object)
	{
		// Only type 10 events are handled, and each mask is tested on its own, so one event can
		// both refresh the list and report a member.
		if(10 == type)
		{
			if((0x70 & subSystem) != 0)
			{
				updateMembers();
			}

			if ((0x80000 & subSystem) != 0)
			{
				memberChanged(Helpers.tryCast(object, GGroupMember.class));
			}

			if ((0x600 & subSystem) != 0)
			{
				memberChanged(Helpers.tryCast(object, GGroupMember.class));
			}
		}
	}

	public GGroupMember getActiveMember()
	{
		// Delegates to GroupsManager with the current group, which prefers the stored member and
		// otherwise falls back to the first one; with no group the result is null.
		return G.get().getGroupsManager().getActiveMember(_group);
	}

	public ObservableList<GGroupMember> getMembers()
	{
		// Lazy build: the first caller after start() or stop() gets a fresh copy of the group's
		// current members.
		if(_memberList == null)
		{
			initMembers();
		}

		return _memberList;
	}

	/* ObservableList.ChangeListener */
	@Override
	public void listChanged(ObservableList<?> source)
	{
		// The log is written on every change, before any listener is told.
		dump();

		for(GroupMemberListListener groupMemberListListener : _groupMemberListListeners.getImmutableList())
		{
			groupMemberListListener.memberListChanged(this);
		}
	}

	public void removeListener(final GroupMemberListListener groupMemberListListener)
	{
		_groupMemberListListeners.remove(groupMemberListListener);
	}

	public void setActiveMember(GGroupMember groupMember)
	{
		// Uses the non-forced path, so listeners hear about it only when the member differs from
		// the one already stored for the group.
		G.get().getGroupsManager().setActiveMember(_group, groupMember);
	}

	/**
	 * Calling start() again with the same group does nothing. Switching to another group, or to
	 * null, calls stop() first, which drops the cached list so the next getMembers() rebuilds it
	 * from the new group.
	 */
	public void start(final GGroup group)
	{
		if(_group != group)
		{
			stop();

			_group = group;

			if(group != null)
			{
				// Registers this object for the group's events, which arrive in eventsOccurred;
				// stop() removes it again.
				group.addListener(this);
			}
		}
	}

	public void stop()
	{
		// Each part is checked for null on its own, so stop() can be called repeatedly or before
		// any start().
		if(_group != null)
		{
			_group.removeListener(this);
			_group = null;
		}

		if(_memberList != null)
		{
			_memberList.removeListener(this);
			_memberList = null;
		}
	}

	//------------------------------------------------------------------------------------------------
	// inner objects
	//------------------------------------------------------------------------------------------------

	public interface GroupMemberListListener
	{
		/**
		 * Raised for single-member events; the member is never null here.
		 */
		void memberChanged(GroupMemberList groupMemberList, GGroupMember groupMember);
		/**
		 * Raised after the local copy has changed; read the new contents through getMembers().
		 */
		void memberListChanged(GroupMemberList groupMemberList);
	}

	//------------------------------------------------------------------------------------------------
	// data
	//------------------------------------------------------------------------------------------------

	private ListenerList<GroupMemberListListener> _groupMemberListListeners = new ListenerList<>();

}
