/*
 * Leaves a group with a POST to groups/<id>/leave. process removes the group from the manager
 * whatever the reply says, marking it state 6 on "ok" and 9 otherwise, and always returns true.
 * cancel drops any partial parse by swapping in a fresh parser.
 */
package com.briroto.android.lib;

class GroupLeave extends ApiEndpointBasic
{
    ////
    //  public interface
    ////


    public GroupLeave(GBrirotoPrivate briroto, GGroupPrivate group)
    {
        _briroto = briroto;
        _group = group;

        _groupId = group.getId();

        _parser = new ApiResponseParser();
        _handler = _parser;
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
        return BaseApiRequest.METHOD_POST;
    }

    @Override
    public boolean process()
    {
        if (_parser.result.equals("ok"))
        {
            _group.setState(6);
            GGroupManagerPrivate groupMgr = (GGroupManagerPrivate)_briroto.getGroupManager();
            groupMgr.removeGroup(_group);
        }
        else
        {
            // Removal happens on failure too, so a failed leave still drops the group locally and
            // clears its tracking.
            _group.setState(9);
            GGroupManagerPrivate groupMgr = (GGroupManagerPrivate)_briroto.getGroupManager();
            groupMgr.removeGroup(_group);
        }
        return true;
    }

    @Override
    public void cancel()
    {
        _parser = new ApiResponseParser();
        _handler = _parser;
    }


    ////
    //  private variables
    ////

    private GBrirotoPrivate _briroto;
    private GGroupPrivate _group;
    private ApiResponseParser _parser;
    private String _groupId;
}
