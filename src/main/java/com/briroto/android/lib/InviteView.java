/*
 * Fetches an invite by its code and turns the reply into local state. url() builds the path from
 * the code, the mode flags, the paging cursor and the track-trimming setting. WrapperParser reads
 * the top-level result and error, and a type key hands the rest of the reply to a ticket, group or
 * request parser. process() dispatches on which sub-parser exists: tickets are viewed or
 * previewed, groups become pending groups, requests raise an application event, and an invite_code
 * error reports the code through the sink.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

class InviteView extends ApiEndpointBasic
{
    public InviteView( GBrirotoPrivate briroto, String code, GEventSink sink, int mode, GInvite invite )
    {
        _briroto         = briroto;
        _code            = code;
        _sink            = sink;
        // The sink type and event codes are protected fields that subclasses can reassign. An
        // _eventDecoded of 0 suppresses the decoded event.
        _sinkType        = 2;
        _eventDecoded    = 1;
        _eventInvalid    = 2;

        _mode            = mode;
        _invite          = invite;

        // Locations are requested by default, and url() adds limit=0 only when a subclass sets
        // this to false.
        _locations       = true;
        // Mode flags: 1 = preview, 2 = activate user.
        _previewTicket   = ( 0 != ( _mode & 1 ) );
        _activateUser    = ( 0 != ( _mode & 2 ) );
        _next            = 0;

        // The trimming setting is read once here, so a later config change does not affect this
        // request.
        _trimTrack       = _briroto.getConfigPrivate().isTrackTrimmingEnabled();

        _wrapperParser   = new WrapperParser();
        _handler         = _wrapperParser;
    }

    @Override
    public boolean url( StringBuilder url )
    {
        url.append( "invites/" );
        url.append( _code );
        // lastCharInUrl is '?' until the first query parameter is written and '&' after it. For
        // example, no locations, next 5 and trimming off give
        // invites/<code>?limit=0&next=5&full_trail=true. Preview mode adds /properties and skips
        // limit and next. The method returns true only if some parameter was added.
        char lastCharInUrl = '?';

        if( _previewTicket )
        {
            url.append( "/properties" );
        }
        else
        {
            if( !_locations )
            {
                url.append( "?limit=0" );
                lastCharInUrl = '&';
            }

            if( 0 != _next )
            {
                url.append( lastCharInUrl );
                url.append( "next=" );
                url.append( _next );
                lastCharInUrl = '&';
            }
        }

        if( !_trimTrack )
        {
            url.append( lastCharInUrl );
            url.append( "full_trail=true" );
            lastCharInUrl = '&';
        }

        return ( '&' == lastCharInUrl );
    }

    @Override
    public boolean userAgent()
    {
        return true;
    }

    @Override
    public boolean process()
    {
        boolean success;

        // The decoded event is sent for any ok result, including one where no sub-parser was
        // created and success is false.
        if( _wrapperParser._result.equals( "ok" ) )
        {
            if( null != _wrapperParser._ticketParser )
            {
                success = processTicket();
            }
            else if( null != _wrapperParser._groupParser )
            {
                success = processGroup();
            }
            else if( null != _wrapperParser._requestParser )
            {
                success = processRequest();
            }
            else
            {
                success = false;
            }

            if( ( null != _sink )&&( 0 != _eventDecoded ))
            {
                _sink.eventsOccurred( _briroto, _sinkType, _eventDecoded, _code );
            }
        }
        else
        {
            // Errors other than invite_code return true, so only an invalid code is reported as
            // failure.
            if( _wrapperParser._error.equals( "invite_code" ) )
            {
                success = invalidCode();
            }
            else
            {
                success = true;
            }
        }

        return success;
    }

    @Override
    public void cancel()
    {
        _wrapperParser = new WrapperParser();
        _handler = _wrapperParser;
    }

    public GTicket getTicketDiff()
    {
        // This is meaningful only after a ticket reply was parsed, because _ticketParser stays
        // null otherwise.
        return _wrapperParser._ticketParser._ticketDiff;
    }

    protected boolean processTicket()
    {
        GUserManagerPrivate um = (GUserManagerPrivate) _briroto.getUserManager();
        GUserPrivate userDecoded = _wrapperParser._ticketParser._user;
        GTicketPrivate ticketTemp = _wrapperParser._ticketParser._ticketDiff;

        // Attach the latest location.
        GTrackPrivate trackTemp = (GTrackPrivate) ticketTemp.getTrack();
        // The decoded user's location is the last point of the incoming track, if it has any.
        if( trackTemp.length() > 0 )
        {
            GLocation loc = (GLocation) trackTemp.getLocationsRaw().getLast();
            userDecoded.setLocation( loc );
        }

        // The invite code serves as both code and id, and the state is computed against the
        // briroto clock.
        ticketTemp.setCode( _code );
        ticketTemp.setId( _code );
        ticketTemp.updateState( _briroto.getTime() );

        // A reply ticket's invites get this invite code as their reference before it is attached
        // as the request ticket.
        GTicketPrivate ticketReply = _wrapperParser._ticketParser._replyTicket;
        if( null != ticketReply )
        {
            addReferenceToInvites( ticketReply );
            ticketTemp.setRequestTicket( ticketReply );
        }

        String reference = _wrapperParser._ticketParser._reference;
        if( !Helpers.isEmpty( reference ) )
        {
            ticketTemp.setReference( reference );
        }

        // Resolve the decoded user against the known users.
        GUserPrivate userTemp = um.resolveUser( userDecoded );

        // If the decoded user does not resolve to a user, the ticket is dropped, but the method
        // still returns true.
        if( null != userTemp )
        {
            GUserTicket userTicket = new UserTicket( userTemp, ticketTemp, _invite );

            // A preview clears next and raises a category 1 event with code 4194304, and only when
            // the user holds no ticket for this code yet. Otherwise the ticket is viewed, and mode
            // bit 2 also starts tracking the user.
            if( _previewTicket )
            {
                ticketTemp.setNext( 0 );

                GUserTicket userTicketTemp = userTemp.findTicketByInviteCode( _code );
                if( null == userTicketTemp )
                {
                    _briroto.eventsOccurred( _briroto,
                                             1,
                                             4194304,
                                             userTicket );
                }
            }
            else
            {
                um.viewTicket( userTicket );

                if( _activateUser )
                {
                    um.startTracking( userTemp );
                }
            }
        }

        return true;
    }

    protected boolean processGroup()
    {
        boolean success;
        
        InviteGroupParser parser = _wrapperParser._groupParser;
        // A group reply without a group id is treated as an invalid code.
        if( Helpers.isEmpty( parser._groupId ) )
        {
            success = invalidCode();
        }
        else
        {
            GGroupManagerPrivate gm = (GGroupManagerPrivate) _briroto.getGroupManager();
            GGroup existing = gm.findGroupByGroupId( parser._groupId );
            // A group is created only if no known or pending group has this id, so viewing the
            // same group code again adds nothing and still succeeds.
            if( ( null == existing ) && ( null == gm.findPendingGroupByGroupId( parser._groupId ) ) )
            {
                GGroupPrivate group = new Group( false );
                group.setCode( _code );
                gm.addPendingGroup( group );

                group.setId( parser._groupId );

                String ownerId = parser._owner.getId();
                if( !Helpers.isEmpty( ownerId ) )
                {
                    GGroupMemberPrivate member = new GroupMember( null, null );
                    member.setUserId( ownerId );
                    group.addMember( member );
                }

                // The pending group gets state 3 and its owner as the only member when the owner
                // id is non-empty. The group manager then raises event 9 with code 2.
                group.setState( 3 );

                gm.eventsOccurred( _briroto, 9, 2, group );
            }
            success = true;
        }

        return success;
    }

    protected boolean processRequest()
    {
        GUserManagerPrivate um = (GUserManagerPrivate) _briroto.getUserManager();
        GUserPrivate userDecoded = _wrapperParser._requestParser._user;
        GTicketPrivate ticketTemp = _wrapperParser._requestParser._ticket;

        // Set the code on the ticket.
        ticketTemp.setCode( _code );
        // The request ticket's invites are referenced to this code. The resolved user and the
        // ticket are then raised as a category 1 event with code 8388608.
        if( null != ticketTemp )
        {
            addReferenceToInvites( ticketTemp );
        }

        // Resolve the decoded user against the known users.
        GUserPrivate userTemp = um.resolveUser( userDecoded );

        GUserTicket userTicket = new UserTicket( userTemp, ticketTemp, _invite );
        _briroto.eventsOccurred( _briroto,
                                 1,
                                 8388608,
                                 userTicket );

        return true;
    }

    protected boolean invalidCode()
    {
        // Sends the invalid event with the code through the sink when one is set, and always
        // returns false.
        if( null != _sink )
        {
            _sink.eventsOccurred( _briroto, _sinkType, _eventInvalid, _code );
        }
        return false;
    }

    protected void addReferenceToInvites( GTicketPrivate ticketTemp )
    {
        GArray<GInvite> invites = ticketTemp.getInvites();
        // A null invite list counts as empty.
        int invitesNum = (null == invites) ? 0 : invites.length();
        for( int ii = 0; ii < invitesNum; ++ii )
        {
            GInvitePrivate invTemp = (GInvitePrivate) invites.at( ii );
            invTemp.setReference( _code );
        }
    }

    /**
     * Each sub-parser field stays null until a type key with its value is seen. process() checks
     * them in ticket, group, request order.
     */
    protected static class WrapperParser extends ApiEndpointHandler
    {
        public InviteTicketParser _ticketParser;
        public InviteRequestParser _requestParser;
        public InviteGroupParser _groupParser;

        @Override
        public boolean primitive( int depth, GJsonPrimitive primitive )
        {
            // Depth 1 holds the top-level result. Depth 2 holds the type, time and error keys of
            // the nested object.
            switch( depth )
            {
                case 1:
                    if( _jsonKey.equals( "result" ) )
                    {
                        _result = primitive.ownString( true );
                    }
                    break;

                case 2:
                    if( _jsonKey.equals( "type" ) )
                    {
                        String type = primitive.getString( true );
                        if( type.equals( "ticket_invite" ) )
                        {
                            // Each sub-parser is given the handler stack and the current depth and
                            // is pushed, so it takes over the events that follow.
                            _ticketParser = new InviteTicketParser( _handlerStack, depth );
                            _handlerStack.pushHandler( _ticketParser );
                        }
                        else if( type.equals( "group_invite" ) )
                        {
                            _groupParser = new InviteGroupParser( _handlerStack, depth );
                            _handlerStack.pushHandler( _groupParser );
                        }
                        else if( type.equals( "ticket_request" ) )
                        {
                            _requestParser = new InviteRequestParser( _handlerStack, depth );
                            _handlerStack.pushHandler( _requestParser );
                        }
                        else
                        {
                            // An unknown type is rewritten as a failure with error invite_code,
                            // which process() routes to invalidCode.
                            _result = Helpers.staticString( "failure" );
                            _error  = Helpers.staticString( "invite_code" );
                        }
                    }
                    else if( _jsonKey.equals( "time" ) )
                    {
                        _time = primitive.getLong();
                    }
                    else if( _jsonKey.equals( "error" ) )
                    {
                        _error = primitive.ownString( true );
                    }
                    else if( _jsonKey.equals( "error_detail" ) )
                    {
                        _errorDetail = primitive.ownString( true );
                    }
                    break;
            }

            return true;
        }

        @Override
        public boolean endObject( int depth )
        {
            // Closing the top-level object pops this handler off the stack.
            if( 1 == depth )
            {
                _handlerStack.popHandler();
            }

            return true;
        }
    }

    protected GBrirotoPrivate _briroto;
    protected String _code;
    private GEventSink _sink;
    protected int _sinkType;
    protected int _eventDecoded;
    protected int _eventInvalid;

    private int _mode;
    private GInvite _invite;

    protected boolean _locations;
    private boolean _previewTicket;
    private boolean _activateUser;
    protected long _next;
    
    private boolean _trimTrack;
    
    protected WrapperParser _wrapperParser;
}
