package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * This class is designed to perform the heavy lifting required to get the
 * information about a single group.
 *
 */
class GroupView extends ApiEndpointBasic
{
    ///// Constructors ///////////////////////////////////////////////

    /**
     * Default constructor.
     *
     * @param briroto
     *        The Briroto object.
     * @param group
     *        The group to retrieve.
     */
    public GroupView(GBrirotoPrivate briroto, GGroupPrivate group)
    {
        // Cache off values
        _briroto = briroto;
        _group = group;
        // The id is captured once at construction, so the request URL uses this value for the life
        // of the endpoint.
        _groupId = _group.getId();

        // Set up our handlers
        _parser = new GroupParser();
        _handler = _parser;
    }


    ///// ApiEndpointHandler Methods /////////////////////////////////

    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("groups/");
        // The id becomes a path segment, so it is URL-encoded, giving "groups/<encoded id>".
        sb.append(Helpers.urlEncode(_groupId));

        // No additional path or payload information is required
        return false;
    }


    @Override
    public boolean process()
    {
        boolean result = true;

        // Any result other than "ok" is treated as the group no longer being viewable.
        if (_parser.result.equals("ok"))
        {
            processGroup(_briroto, _group, _parser);
        }
        else
        {
            // The group can no longer be viewed; drop it.
            _group.setState(1);
            // The group is removed from the manager after its state changes and before the event,
            // so listeners see it already removed.
            GGroupManagerPrivate groupManager = (GGroupManagerPrivate) _briroto.getGroupManager();
            groupManager.removeGroup(_group);
            _group.eventsOccurred(_briroto, 10, 1, _group);
            // Returning false reports the failed fetch to the caller even though cleanup has been
            // done.
            result = false;
        }

        return result;
    }


    @Override
    public void cancel()
    {
        // Cancel swaps in a fresh parser so that partial data from the aborted request is not
        // reused by a later attempt.
        _parser = new GroupParser();
        _handler = _parser;
    }


    ///// Helper Methods /////////////////////////////////////////////

    /**
     * Updates a group from parser data.
     *
     * @param briroto
     *        The Briroto object.
     * @param group
     *        The group to update.
     * @param parser
     *        The parser with the group information.
     */
    public static void processGroup(GBrirotoPrivate briroto, GGroupPrivate group, GroupParser parser)
    {
        // Ignore if group was deleted in the meantime.
        if (group.getBriroto() != null)
        {
            int events = 0;
            // This is checked before setState(4) below overwrites the state, so a group in state 2
            // raises flag 0x100 on this refresh.
            if (2 == group.getState())
            {
                events |= 0x100;
            }

            // Update properties.
            group.setEventsNext(parser.eventCount + 1);
            // An empty name keeps the existing name and adds no name flag.
            if (!Helpers.isEmpty(parser.name))
            {
                group.setName(parser.name);
                events |= 0x80000;
            }

            // Update group data from parser.
            group.mergeMembers(parser.members);

            // Set active.
            group.setState(4);

            // Notify.
            if (0 != events)
            {
                // This fires only when a flag was set, so a refresh that only merges members sends
                // no event.
                group.eventsOccurred(briroto, 10, events, group);
            }
        }
    }


    ///// Members ////////////////////////////////////////////////////

    /** The reference to the briroto */
    private GBrirotoPrivate _briroto;
    /** The reference to the group */
    private GGroupPrivate _group;
    /** The id of the group to retrieve */
    private String _groupId;
    /** The parser to use to extract information */
    private GroupParser _parser;
}
