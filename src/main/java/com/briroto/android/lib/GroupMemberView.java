package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

/**
 *  API endpoint that fetches a single group member.
 *
 */
class GroupMemberView extends ApiEndpointBasic
{
    ////
    //  private structures.
    ////


    private static class ResponseParser extends ApiEndpointHandler
    {
        /**
         * Parsed fields go into a fresh GroupMember, not the caller's member; process merges the
         * two.
         */
        public GGroupMemberPrivate _member;

        @Override
        public boolean primitive(int depth, GJsonPrimitive value)
        {
            switch (depth)
            {
                case 1:
                    // Depth 1 is the top-level object, where only "result" is read.
                    if (_jsonKey.equals("result"))
                    {
                        _result = value.ownString(true);
                    }
                    break;

                case 2:
                    // Depth 2 keys are taken from any nested object; only invite, time, error and
                    // error_detail are kept.
                    if (_jsonKey.equals("invite"))
                    {
                        _member.setInviteCode(value.ownString(true));
                    }
                    else if (_jsonKey.equals("time"))
                    {
                        _time = value.getLong();
                    }
                    else if (_jsonKey.equals("error"))
                    {
                        _error = value.ownString(true);
                    }
                    else if (_jsonKey.equals("error_detail"))
                    {
                        _errorDetail = value.ownString(true);
                    }
                    break;
            }
            return true;
        }

        @Override
        public boolean endObject(int depth)
        {
            switch(depth)
            {
                case 1:
                    //  End of the top container applies to us,
                    //  so pop ourselves off the handler stack.
                    _handlerStack.popHandler();
                    break;

                case 2:
                    break;
            }
            return true;
        }

        public ResponseParser()
        {
            //  Init object.
            _member = new GroupMember();
        }
    }


    ////
    //  public interface.
    ////


    public GroupMemberView(GBrirotoPrivate briroto, GGroupPrivate group, GGroupMemberPrivate member)
    {
        //  Get the vital pointers and values.
        _group = group;
        _member = member;

        //  Get the group/user IDs.
        _groupId = group.getId();
        // The user ID is captured now, so a later change to the member does not alter the URL.
        _memberOwner = member.getUserId();

        //  Create the parsing object.
        _parser = new ResponseParser();
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("groups/");
        url.append(_groupId);
        url.append("/member/");
        url.append(_memberOwner);
        return false;
    }

    @Override
    public boolean process()
    {
        boolean result = true;
        if (_parser._result.equals("ok"))
        {
            // A group already removed from the manager has no Briroto, so a late reply is dropped
            // and success is still returned.
            if (_group.getBriroto() != null)
            {
                //  Update the group.
                _group.mergeMember(_member, _parser._member);
            }

        }
        else
        {
            // A non-ok result returns false and leaves the member untouched.
            result = false;
        }
        return result;
    }

    @Override
    public void cancel()
    {
        // A fresh parser brings a fresh GroupMember, so nothing parsed before the cancel reaches
        // mergeMember.
        _parser = new ResponseParser();
        _handler = _parser;
    }


    ////
    //  private data
    ////


    //  Local copy of the group ID and group member's userId.
    private String _groupId;
    private String _memberOwner;

    //  The group and member pointers.
    private GGroupPrivate _group;
    private GGroupMemberPrivate _member;

    //  The parsing object.
    private ResponseParser _parser;
}
