/*
 * Joins a group by invite code with a POST that also sends the user agent, and parses the reply
 * through GroupParser. process applies a successful reply to the group only while the group still
 * belongs to the manager. Any other result marks the group failed, fires a failure event and
 * removes the group. cancel drops any partial parse by swapping in a fresh parser.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

class GroupJoin extends ApiEndpointBasic
{
    ////
    //  public interface
    ////


    public GroupJoin(GBrirotoPrivate briroto, GGroupPrivate group)
    {
        _briroto = briroto;
        _group = group;

        _groupId = group.getId();
        _inviteCode = group.getCode();

        _parser = new GroupParser();
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("groups/");
        url.append(_groupId);
        url.append("/join?invite=");
        url.append(_inviteCode);
        return true;
    }

    @Override
    public int methodType()
    {
        return BaseApiRequest.METHOD_POST;
    }

    @Override
    public boolean userAgent()
    {
        return true;
    }

    @Override
    public boolean process()
    {
        boolean result = true;
        if (_parser.result.equals("ok"))
        {
            // GroupManager.removeGroup clears the group's Briroto, so a reply arriving after
            // removal leaves the group unchanged.
            if (_group.getBriroto() != null)
            {
                int events = 0;
                // The next event to request follows the last one the server reported, so a
                // reported count of 7 gives 8.
                _group.setEventsNext(_parser.eventCount + 1L);
                if (!Helpers.isEmpty(_parser.name))
                {
                    _group.setName(_parser.name);
                    // With a name the final mask is 0x180000, and without one it is 0x100000, so
                    // an event always fires.
                    events |= 0x80000;
                }
                // Clearing first drops members the server no longer lists.
                _group.clearMembers();  // start with a clean list
                _group.mergeMembers(_parser.members);
                _group.setState(4);
                events |= 0x100000;
                if (0 != events)
                {
                    _group.eventsOccurred(_briroto, 10, events, _group);
                }
            }
        }
        else
        {
            // The failure event fires before removal, while the group is still linked to the
            // Briroto instance.
            _group.setState(8);
            _group.eventsOccurred(_briroto, 10, 262144, _group);

            GGroupManagerPrivate groupMgr = (GGroupManagerPrivate)_briroto.getGroupManager();
            groupMgr.removeGroup(_group);
            // False reports the failed join to the caller.
            result = false;
        }
        return result;
    }

    @Override
    public void cancel()
    {
        _parser = new GroupParser();
        _handler = _parser;
    }


    ////
    //  private variables
    ////

    private GBrirotoPrivate _briroto;
    private GGroupPrivate _group;
    private GroupParser _parser;
    private String _groupId;
    private String _inviteCode;
}
