package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Request to query for events since the last one we've received for Group.
 */
public class GroupEventsRequest extends BaseApiRequest
{
    /**
     * Briroto instance.
     */
    public GBrirotoPrivate briroto;

    /**
     * Name of the group.
     */
    public String groupName;

    /**
     * Group this request is for.
     */
    public GGroupPrivate group;

    /**
     * Pointer to the next set of events to try to retrieve.
     */
    public long eventsNext;

    /**
     * Response handler.
     */
    public GroupResponseHandler groupResponse;


    /**
     * Constructs request.
     */
    public GroupEventsRequest(GBrirotoPrivate briroto, GGroupPrivate group)
    {
        // Cache off the briroto instance and group as well.
        this.briroto = briroto;
        this.group = group;
        // The group must be non-null. Its name and event cursor are captured here, so later
        // changes to the group do not alter this request's URL.
        groupName = group.getName();

        // Cache off the event cursor so we know where to pick up from
        eventsNext = group.getEventsNext();

        // Prepare response handler
        groupResponse = new GroupResponseHandler();
        // response and groupResponse must always point to the same handler, because process()
        // reads only groupResponse.
        response = groupResponse;
    }


   /**
    * Cancels this request.
    */
    public void cancel()
    {
        // The request has been cancelled so we don't need to process any
        // more responses.  Replace the handler so we don't end up receiving
        // further notification of either success or failure.
        groupResponse = new GroupResponseHandler();
        // After this, the handler that received the earlier reply is no longer referenced, so
        // process() never applies its data to the group.
        response = groupResponse;
    }


    /**
     * Processes the response that was received for the request.
     *
     * @return  <code>true</code> if it was successful or <code>false</code> if an error occurred.
     */
    public boolean process()
    {
        // See if we were successful.
        boolean made;
        // Any result other than "ok" returns false without touching the group.
        if (groupResponse.result.equals("ok"))
        {
            // Grab the group.
            GroupParser remoteGroup = groupResponse.m_groupHandler;

            // A full group snapshot takes precedence. When both a snapshot and events were parsed,
            // the events are ignored.
            if (remoteGroup != null)
            {
                // And apply the results of the request.
                applyGroupResponse(briroto, group, remoteGroup);
            }
            else
            {
                CardMembersJsonHandler eventsHandler = groupResponse.m_eventsHandler;

                if (eventsHandler != null)
                {
                    // Success is reported even when neither a snapshot nor events were present.
                    applyGroupEvents(eventsHandler);
                }
            }

            // Construction completed.
            made = true;
       }
       else
       {
            // Hit an error.
            made = false;
        }

        // Return the result.
        return made;
    }


    /**
     * Prepares the URL for this request.
     */
    public boolean url(StringBuilder url)
    {
        url.append("groups/");
        url.append(Helpers.urlEncode(groupName));
        url.append("/events?next=");
        // The cursor always forms a query, e.g. eventsNext 42 gives
        // "groups/<name>/events?next=42", so this always returns true.
        url.append(eventsNext);
        return true;
    }


    /**
     * Apply new set of events to the Group.
     */
    public final void applyGroupEvents(CardMembersJsonHandler creator)
    {
        // Only apply events while the group is attached to a Briroto instance.
        GBrirotoPrivate newBriroto = group.getBriroto();
        // With no Briroto instance the events are dropped and the cursor is not advanced, so the
        // next request asks for the same events again.
        if (newBriroto != null)
        {
            // Setup the next cursor
            group.setEventsNext(creator.nextCursor);

            // Walk all events.
            int length = creator.members.size();
            for (int i = 0; i < length; ++i)
            {
                // Grab the next event record.
                AbstractCommonRecord record = creator.members.elementAt(i);
                // For every event, key is the kind, label the user id, and value the invite code.
                // Unknown kinds are skipped, but the cursor has already moved past them.
                if (record.key.equals("join"))
                {
                    GGroupMemberPrivate newMember;

                    Debug.log(3,
                        "[GroupEvent.join] Group: " + groupName +
                        " User: " + record.label +
                        " Invite: " + record.value);

                    // Create a member for the user who joined.
                    newMember = new GroupMemberImpl();
                    // Unlike invite and swap, join adds a new member without first looking up the
                    // user id.
                    newMember.setUserId(record.label);
                    newMember.setInviteCode(record.value);

                    // Push the member out.
                    group.addMember(newMember);
                }
                else if (record.key.equals("leave"))
                {
                    // A leave for a user id that is not currently a member changes nothing.
                    Debug.log(3,
                        "[GroupEvent.leave] Group: " + groupName +
                        " User: " + record.label);

                    // The member has left the group.  Find the member by user id.
                    GGroupMemberPrivate memberLookup = (GGroupMemberPrivate)group.findMemberByUserId(record.label);

                    // And if we found the member let's remove it.
                    if (memberLookup != null)
                    {
                        // Remove the member from the group.
                        group.removeMember(memberLookup);
                    }
                }
                else if (record.key.equals("invite") || record.key.equals("swap"))
                {
                    Debug.log(3,
                        "[GroupEvent." + record.key + "] Group: " + groupName +
                        " User: " + record.label +
                        " Invite: " + record.value);

                    // Find the current member for the group, matching by user id.
                    GGroupMemberPrivate memberLookup = (GGroupMemberPrivate)group.findMemberByUserId(record.label);

                    // No member was found so we need to add it to the list.  Otherwise
                    // we must update the existing one from the list.
                    if (memberLookup == null)
                    {
                        // invite and swap create the member if the user id is unknown. Otherwise
                        // only the invite code is merged into the existing member.
                        GGroupMemberPrivate memberToAdd = new GroupMemberImpl();
                        memberToAdd.setUserId(record.label);
                        memberToAdd.setInviteCode(record.value);

                        // Push the member out.
                        group.addMember(memberToAdd);
                    }
                    else
                    {
                        // Merge the new invite code into the existing member.
                        group.mergeMember(memberLookup, record.value);
                    }
                }
            }
        }
    }


    /**
     * Process the response.
     */
    public final void applyGroupResponse(GBrirotoPrivate briroto, GGroupPrivate local, GroupParser remote)
    {
        // Transfer values from the network object to our local object.  Only transfer
        // values that are valid.
        int eventMask = 0;
        GBrirotoPrivate newBriroto = local.getBriroto();
        // With no Briroto instance the whole snapshot is dropped, and cursor, name, members and
        // state stay as they were.
        if (newBriroto != null)
        {
            // Let listeners know about the transition out of state 2.
            if (2 == local.getState())
            {
                // Bit 256 is raised only when the group was in state 2 before this snapshot. The
                // state is set to 4 below in every case.
                eventMask |= 256;
            }

            // Update our cursor.
            local.setEventsNext(remote.eventCount + 1);

            // Check if the group name was updated.
            if (!Helpers.isEmpty(remote.name))
            {
                // The cursor set above points one past the snapshot's event count, e.g. eventCount
                // 17 gives next=18. A null or empty name keeps the local name and raises no
                // 0x80000 bit.
                local.setName(remote.name);
                eventMask |= 0x80000;
            }

            // Do the same for the network members.
            local.mergeMembers(remote.members);

            // Set the final state.
            local.setState(4);

            // If we've got an eventmask, then we've updated something.  Let's fire off some
            // events to let people know.
            if (0 != eventMask)
            {
                 // Member merges and the cursor update alone raise no event here. Only bits 256
                 // and 0x80000 trigger a notification of type 10.
                 local.eventsOccurred(briroto, 10, eventMask, local);
            }
        }
    }
}
