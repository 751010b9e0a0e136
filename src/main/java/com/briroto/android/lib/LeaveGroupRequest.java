/*
 * Builds a POST to groups/<id>/leave. After the server answers, it marks the local group with a
 * state code and removes the group from the group manager. The group id is copied when the request
 * is constructed. The constructor makes a response parser, and cancel replaces it with a new one.
 */
package com.briroto.android.lib;

public class LeaveGroupRequest extends BaseApiRequest
{
    public LeaveGroupRequest(GBrirotoPrivate briroto, GGroupPrivate group)
    {
        // Set members
        _briroto = briroto;
        _group = group;

        // Build endpoint info
        _groupId = group.getId();
        // this.response and _leaveResponse are assigned together so that process reads the same
        // parser the base request fills.
        this.response = _leaveResponse = new ResponseParser();
    }

    // BaseApiRequest
    @Override
    public void cancel()
    {
        // Both references are replaced with one new parser, so they still point at the same object
        // after a cancel.
        this.response = _leaveResponse = new ResponseParser();
    }
    @Override
    public boolean url(StringBuilder url)
    {
        url.append("groups/");
        url.append(_groupId);
        url.append("/leave");
        return false;
    }
    @Override
    public int methodType()
    {
        return METHOD_POST;
    }
    @Override
    public boolean process()
    {
        // The group is removed in both branches. Only the state code set first differs: 6 on "ok",
        // 9 on any other result.
        if (_leaveResponse.result.equals("ok"))
        {
            _group.setState(6);
            ((GGroupManagerPrivate)_briroto.getGroupManager()).removeGroup(_group);
        }
        else
        {
            _group.setState(9);
            ((GGroupManagerPrivate)_briroto.getGroupManager()).removeGroup(_group);
        }
        return true;
    }
    // End BaseApiRequest

    public    GBrirotoPrivate   _briroto;
    public    GGroupPrivate     _group;
    public    String            _groupId;
    public    ResponseParser    _leaveResponse;
}
