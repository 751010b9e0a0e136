/*
 * Models a group held locally, whose members are the Briroto's standalone users. Most identity and
 * server getters return null, false or 0, and the setters, merge, decode and encode methods do
 * nothing. setBriroto builds or tears down a GroupMemberListener that ties each user to the group,
 * and addMember and removeMember change the list and raise type-10 events. Sorting is deferred:
 * orderChanged marks the list dirty and getMembers(true) sorts it once. Listener and context calls
 * are delegated to a CommonSink created with the string Group.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

public class LocalGroup implements GGroupPrivate
{
    @Override
    public String getId()
    {
        return null;
    }

    @Override
    public String getCode()
    {
        return null;
    }

    @Override
    public String getOwnerId()
    {
        return null;
    }

    @Override
    public GImage getAvatar()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return null;
    }

    /**
     * The local group has no name or avatar of its own, so there is nothing to change.
     */
    @Override
    public void modify(String name, GImage avatar)
    {
    }

    @Override
    public GPrimitive getStats()
    {
        return null;
    }

    @Override
    public GPrimitive getViewStats()
    {
        return null;
    }

    @Override
    public long getExpirationTime()
    {
        return 0L;
    }

    @Override
    public boolean hasPassword()
    {
        return false;
    }

    @Override
    public String getSubscriptionGroupId()
    {
        return null;
    }

    @Override
    public boolean isOwned()
    {
        return false;
    }

    @Override
    public boolean isPremium()
    {
        return false;
    }

    @Override
    public GGroupBranding getBranding()
    {
        return null;
    }

    @Override
    public long getEventsNext()
    {
        return 0L;
    }

    @Override
    public int getState()
    {
        // Fixed at 4 and setState ignores its argument, so the reported state never changes.
        return 4;
    }

    @Override
    public void setId(String id)
    {

    }

    @Override
    public void setCode(String code)
    {

    }

    @Override
    public void setOwnerId(String id)
    {

    }

    @Override
    public void updateBranding(GPrimitive json)
    {

    }

    @Override
    public void setIsPremium(boolean isPremium)
    {

    }

    @Override
    public void setHasPassword(boolean hasPassword)
    {

    }

    @Override
    public void setExpirationTime(long expires)
    {

    }

    @Override
    public void setName(String name)
    {

    }

    @Override
    public void setStats(GPrimitive stats)
    {

    }

    @Override
    public void setStoreData(GPrimitive stats)
    {

    }

    @Override
    public void setViewStats(GPrimitive viewStats)
    {

    }

    @Override
    public void setEventsNext(long nextTime)
    {

    }

    @Override
    public void setOwned(boolean isOwned)
    {

    }

    @Override
    public void setState(int state)
    {

    }

    @Override
    public GArray<GInvite> getInvites()
    {
        return null;
    }

    @Override
    public GArray<GGroupMember> getMembers()
    {
        // Passing true lets a pending sort run before the list is returned.
        return getMembers(true);
    }

    @Override
    public GArray<GGroupMember> getMembers(boolean inclInvites)
    {
        // The sort is skipped when inclInvites is false or nothing changed since the last sort.
        // Example: orderChanged called twice, then getMembers(true) twice, sorts only once. The
        // same GVector instance is returned either way, so callers see later changes to it.
        if (inclInvites && _membersDirty) {
            _membersDirty = false;
            _members.sort(_memberComparator);
        }
        return _members;
    }

    @Override
    public void clearMembers()
    {

    }

    @Override
    public void clearInvites()
    {

    }

    @Override
    public void decode(GPrimitive json)
    {

    }

    @Override
    public void encode(GPrimitive json, int mask)
    {

    }

    @Override
    public void mergeMembers(GVector<GGroupMemberPrivate> members)
    {

    }

    @Override
    public void mergeMember(GGroupMemberPrivate newMember, GGroupMemberPrivate oldMember)
    {

    }

    @Override
    public void mergeMember(GGroupMemberPrivate member, String id)
    {

    }

    @Override
    public void removeMember(GGroupMemberPrivate member)
    {
        // The result of removeElement is not checked, so event code 32 is raised even when the
        // member was not in the list.
        _members.removeElement(member);
        eventsOccurred(_briroto, 10, 32, member);
    }

    @Override
    public void addMember(GGroupMemberPrivate member)
    {
        // There is no duplicate check: adding one member twice keeps two entries and raises code
        // 16 twice. The list is not marked dirty, so the new entry keeps its position until
        // orderChanged or getMembersSortedByDistance reorders it.
        _members.addElement(member);
        eventsOccurred(_briroto, 10, 16, member);
    }

    @Override
    public GGroupMember findMemberByUserId(String userId)
    {
        // An empty userId returns null at once; members whose own user id is empty are skipped,
        // and the first match in list order is returned.
        if (!Helpers.isEmpty(userId))
        {
            int len = _members.size();
            for (int i = 0; i < len; ++i)
            {
                GGroupMemberPrivate member = (GGroupMemberPrivate) _members.elementAt(i);
                String memberUserId = member.getUserId();
                if (!Helpers.isEmpty(memberUserId))
                {
                    if (userId.equals(memberUserId))
                    {
                        return member;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public GArray<GGroupMember> getMembersSortedByDistance(GLatLng position) {

        // Sorts the member list in place.
        _members.sort(new DistanceComparator(position));
        // The distance order replaces the earlier order but leaves _membersDirty as it was, so a
        // pending flag lets the next getMembers(true) re-sort by _memberComparator.
        return _members;
    }

    @Override
    public void setBriroto(GBrirotoPrivate briroto)
    {
        // A non-null Briroto attaches the group. Each standalone user becomes a member, and the
        // listener subscribes to every user and then to the Briroto. Null detaches in the same
        // order.
        _briroto = briroto;
        if (_briroto != null)
        {
            // The listener keeps the group and Briroto so it can route user events back to this
            // group.
            LocalGroup group = Helpers.wrapThis(this);
            GroupMemberListener listener = new GroupMemberListener();
            listener.group = group;
            _memberSync = listener;

            listener.briroto = _briroto;
            GUserManagerPrivate userManager = (GUserManagerPrivate) _briroto.getUserManager();
            GArray<GUser> users = userManager.getStandaloneUsers();
            int len = users.length();
            for (int i = 0; i < len; ++i)
            {
                GUser user = users.at(i);
                // One member per standalone user. Because _briroto is already set, addMember
                // raises an event for each one.
                GGroupMemberPrivate member = new UserTicketHolder(user, null);

                listener.group.addMember(member);
                user.addListener(Helpers.wrapThis(listener));
            }
            // The Briroto-wide listener is added only after every standalone user is a member.
            _briroto.addListener(Helpers.wrapThis(listener));
        }
        else
        {
            // The listener is removed from the Briroto first, then from each member's user.
            // Members without a user are skipped. Members stay in the list.
            GroupMemberListener memberSync = _memberSync;
            // Precondition: an earlier call attached a Briroto, because _memberSync is read here
            // without a null check.
            memberSync.briroto.removeListener(Helpers.wrapThis(memberSync));
            // false keeps a pending sort from running during teardown.
            GArray<GGroupMember> members = memberSync.group.getMembers(false);
            int len = members.length();
            if (len > 0)
            {
                // One wrapped listener is reused for every removeListener call below.
                GEventListener listener = Helpers.wrapThis(memberSync);
                for (int i = 0; i < len; ++i)
                {
                    GEventSink user = members.at(i).getUser();
                    if (user != null)
                    {
                        user.removeListener(listener);
                    }
                }
            }
            // Cleared last, because the removal calls above still go through memberSync.briroto.
            memberSync.briroto = null;
            _memberSync = null;
        }
    }

    @Override
    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    @Override
    public boolean send(GInvite invite, String notes)
    {
        // No invite is sent; the call always reports success.
        return true;
    }

    @Override
    public void leave()
    {

    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        // Listener registration, event dispatch and context storage all forward to _commonSink.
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
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        // The wrapped group is passed as the event source, so listeners see this group rather than
        // the sink.
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, extra);
    }

    @Override
    public void deriveContext(GEventSink listener)
    {
        _commonSink.deriveContext(listener);
    }

    @Override
    public void associateContext(long key, Object obj)
    {
        _commonSink.associateContext(key, obj);
    }

    @Override
    public boolean hasContext(long key)
    {
        return _commonSink.hasContext(key);
    }

    @Override
    public Object getContext(long key)
    {
        return _commonSink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    @Override
    public void clearContext(long key)
    {
        _commonSink.clearContext(key);
    }

    public void orderChanged()
    {
        // Only the first change after a sort raises the event. Later calls are merged until
        // getMembers(true) clears the flag. Without a Briroto the flag is still set, but no event
        // is raised.
        if (!_membersDirty)
        {
            _membersDirty = true;
            if (_briroto != null)
            {
                // Code 64 carries the group itself as extra, while member events carry the member.
                eventsOccurred(_briroto, 10, 64, Helpers.wrapThis(this));
            }
        }
    }

    @Override
    public void startTracking(int reason)
    {
        // Only reason 1 starts tracking, and only with a Briroto attached. Otherwise _tracking is
        // left as it is.
        if (1 == reason)
        {
            if (_briroto != null)
            {
                _tracking = true;
                GUserManagerPrivate userManager = (GUserManagerPrivate) _briroto.getUserManager();
                userManager.startTrackingAll();
            }
        }
    }

    @Override
    public void stopTracking(int reason)
    {
        // Only reason 0 stops tracking, and only with a Briroto attached.
        if (0 == reason)
        {
            if (_briroto != null)
            {
                _tracking = false;
                GUserManagerPrivate userManager = (GUserManagerPrivate) _briroto.getUserManager();
                userManager.stopTrackingAll(false);
            }
        }
    }

    public boolean isTracking()
    {
        // Reports the flag set by startTracking and stopTracking; setBriroto(null) does not clear
        // it.
        return _tracking;
    }

    public GBrirotoPrivate _briroto;
    /**
     * Kept in insertion order until a sort; getMembers returns this instance itself.
     */
    public GVector<GGroupMember> _members = new GVector<GGroupMember>();
    /**
     * Non-null only between setBriroto with a Briroto and setBriroto(null).
     */
    public GroupMemberListener _memberSync;
    public Comparator<GGroupMember> _memberComparator = new SortComparator(7);
    /**
     * True from orderChanged until the next getMembers(true); it starts false, so the first
     * orderChanged raises an event.
     */
    public boolean _membersDirty = false;
    public CommonSink _commonSink = new CommonSink(Helpers.staticString("Group"));
    public boolean _tracking = false;
}
