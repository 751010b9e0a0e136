package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;

import java.util.Comparator;

/**
 *  GroupMember is the object that represents a generic group member.
 *
 */
class GroupMember implements GGroupMemberPrivate
{
    ////
    //  public GGroupMember interface.
    ////


    /**
     *  @see com.briroto.android.api.GGroupMember#getUser()
     */
    @Override
    public GUser getUser()
    {
        // Null until a user is set; the no-argument constructor holds no user.
        return _user;
    }

    /**
     *  @see com.briroto.android.api.GGroupMember#getTicket()
     */
    @Override
    public GTicket getTicket()
    {
        return _ticket;
    }

    /**
     *  @see com.briroto.android.api.GGroupMember#getInvite()
     */
    @Override
    public GInvite getInvite()
    {
        // Always null; a member carries only the invite code string, not an invite object.
        return null;
    }


    ////
    //  private data
    ////


    //  The ID of the user of this member within the group.
    protected String _userId;

    //  The invite code used to create this member.
    protected String _inviteCode;

    //  The actual user object, or null if there is no user yet.
    protected GUser _user;

    //  The actual ticket (or null if it hasn't been accepted yet).
    protected GTicket _ticket;


    ////
    //  public interface.
    ////


    /**
     *  Initializes a new instance this object.
     */
    public GroupMember()
    {
        //  Set the contents of this object.
        _user = null;
        _ticket = null;
    }

    /**
     *  Initializes a new instance this object with the specified data.
     *
     *  @param user The user object to associate with this member.
     *  @param ticket The ticket object to associate with this member.
     */
    public GroupMember(GUser user, GTicket ticket)
    {
        // Every user held in _user has had addReference called once, here or in setUser, and
        // setUser releases it.
        _user = user;
        _ticket = ticket;
        if (null != _user)
        {
            ((GUserPrivate)_user).addReference();
        }
    }

    /**
     *  @see GGroupMemberPrivate#setUserId(String)
     */
    @Override
    public void setUserId(String userId)
    {
        _userId = userId;
    }

    /**
     *  @see GGroupMemberPrivate#getUserId()
     */
    @Override
    public String getUserId()
    {
        return _userId;
    }

    /**
     *  @see GGroupMemberPrivate#setInviteCode(String)
     */
    @Override
    public void setInviteCode(String inviteCode)
    {
        _inviteCode = inviteCode;
    }

    /**
     *  @see GGroupMemberPrivate#getInviteCode()
     */
    @Override
    public String getInviteCode()
    {
        return _inviteCode;
    }

    /**
     *  Sets the user object for the user who is a member of the group. If a user object
     *  has already been set, this will remove our reference to the old user object.
     *
     *  @param user The user object for the user who is a member of the group (can be null).
     */
    @Override
    public void setUser(GUser user)
    {
        //  Drop the reference to the old user.
        if (null != _user)
        {
            ((GUserPrivate)_user).removeReference();
        }

        //  Set and reference the new user.
        _user = user;
        // Null just releases the old user. Setting the same user again removes then re-adds a
        // reference, leaving the count unchanged.
        if (null != _user)
        {
            ((GUserPrivate)_user).addReference();
        }
    }

    /**
     *  Sets the ticket object being transmitted to the group by the user. If a ticket object
     *  has already been set, this merges its track into the new one and releases the old ticket.
     *
     *  @param ticket The ticket object being transmitted to the group.
     *  @param currentTime The current briroto time.
     */
    @Override
    public void setTicket(GTicket ticket, long currentTime)
    {
        //  If we have a ticket object already.
        if ((ticket != null) && (null != _ticket) && (64 != _ticket.getState()))
        {
            //  Merge the old track into the new one, so no location data is lost.
            GTicketPrivate ticketPrivate = (GTicketPrivate)_ticket;
            // Merging runs only when both tickets exist, the old one is not in state 64, and the
            // old ticket still has a Briroto.
            GTrackPrivate newTrack, oldTrack;
            GBriroto briroto = ticketPrivate.getBriroto();
            if (null != briroto)
            {
                newTrack = (GTrackPrivate)ticket.getTrack();
                oldTrack = (GTrackPrivate)_ticket.getTrack();

                //  Prune old data.
                long trimTime = briroto.getConfig().getTrackTrimLength();
                // Merge comes before trim, so the trim length from config is applied to the
                // combined track measured back from currentTime.
                newTrack.merge(oldTrack, currentTime);
                newTrack.trim(currentTime, false, trimTime);
                newTrack.setNewLocations(null);
            }
        }

        //  Release the previous ticket from its user.
        if ((null != _ticket) && (null != _user))
        {
            //  Only do this for users who aren't myself.
            GUserPrivate user = (GUserPrivate)_user;
            // The old ticket is detached from the user only for other users; the self user keeps
            // its tickets.
            if (!user.isSelf())
            {
                GTicketPrivate ticketPrivate = (GTicketPrivate)_ticket;
                CommonSink.removeAllListeners(ticketPrivate);
                user.removeTicket(ticketPrivate);
            }
        }

        //  Store the new ticket.
        _ticket = ticket;
    }


    ////
    //  private structures.
    ////


    /**
     *  Create an interface that simply sorts the group members.
     */
    private interface GGroupMemberComparator extends Comparator<GGroupMember>
    {
    }


    /**
     *  This class is used to compare and sort the members of a group.
     */
    public static class MemberComparator implements GGroupMemberComparator
    {
        /**
         *  Standard comparator function. Compares two group memberships.
         *
         *  @param member1 The first member to compare.
         *  @param member2 The second member to compare.
         *
         *  @return -1 if member1 belongs first, 1 if member2 belongs first, 0 otherwise.
         */
        @Override
        public int compare(GGroupMember member1, GGroupMember member2)
        {
            //  Self first, then members with active tickets, then newest tickets first.
            int result = -1;
            // Both members must have a user, since getUser() is used without a null check. Result
            // starts at -1, so a self member1 sorts first whatever member2 is.
            if (!member1.getUser().isSelf())
            {
                if (member2.getUser().isSelf())
                {
                    result = 1;
                }
                else
                {
                    GTicket ticket1 = member1.getTicket();
                    GTicket ticket2 = member2.getTicket();
                    // Members without a ticket sort after those with one; two without tickets
                    // compare equal. If only ticket2 is null, the result stays -1.
                    if (null == ticket1)
                    {
                        if (null != ticket2)
                        {
                            result = 1;
                        }
                        else
                        {
                            result = 0;
                        }
                    }
                    else if (null != ticket2)
                    {
                        //  States.
                        boolean enRoute1 = ((ticket1.getState() & 0x12) != 0);
                        // A state with either bit of 0x12 set counts as en route, and en route
                        // members sort above the rest.
                        boolean enRoute2 = ((ticket2.getState() & 0x12) != 0);
                        if (enRoute1 != enRoute2)
                        {
                            result = enRoute1 ? -1 : 1;
                        }
                        else
                        {
                            //  See if either one started before the other. Newest on the top.
                            long time1 = ticket1.getStartTime();
                            long time2 = ticket2.getStartTime();
                            // A later start time sorts first, e.g. start 2000 comes before start
                            // 1000.
                            if (time1 > time2)
                            {
                                result = -1;
                            }
                            else if (time1 < time2)
                            {
                                result = 1;
                            }
                            else
                            {
                                result = 0;
                            }
                        }
                    }
                }
            }
            return result;
        }
    }
}
