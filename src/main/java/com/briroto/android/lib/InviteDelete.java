/*
 * Requests server-side deletion of one invite and updates the invite and its ticket from the
 * reply. The constructor sets the invite to state 5 and captures its code, and url() builds the
 * path from that code. process() reads the shared ApiResponseParser: on ok the invite goes to
 * state 6, is removed from the ticket and event 32768 fires on the ticket; otherwise the error is
 * stored, state 9 is set and event 65536 fires.
 */
package com.briroto.android.lib;

class InviteDelete extends ApiEndpointBasic {
    ///////////////////////////////////////////////////////////////////////////////
    //
    // Matching GApiEndpoint Interface Functions
    //
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public int methodType() {
        return BaseApiRequest.METHOD_POST;
    }

    @Override
    public boolean process() {
        //  Check the result.
        boolean success = true;
        if( _parser.result.equals( "ok" ) ) {
            //  Success. Update the invite state.
            _invite.setState( 6 );

            //  Remove this invite.
            _ticket.removeInvite( _invite, true );
            _ticket.eventsOccurred( _briroto, 4, 32768, _ticket );
        } else {
            //  Error.
            _invite.setError( new ServerError( 1, _parser.error, _parser.errorDetail ) );
            _invite.setState( 9 );
            _ticket.eventsOccurred( _briroto, 4, 65536, _ticket );
            success = false;
        }

        return success;
    }

    @Override
    public void cancel() {
        //  Clear the parser.
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Public Functions
    //
    ///////////////////////////////////////////////////////////////////////////////
    public InviteDelete( GBrirotoPrivate briroto, GTicketPrivate ticket, GInvitePrivate invite ) {
        //  Initialize Members.
        _briroto = briroto;
        _ticket  = ticket;
        _invite  = invite;
        // The code is captured once here, so url() uses it even if the invite's code changes
        // later.
        _code    = _invite.getCode();

        //  Set the invite state to deleting.
        _invite.setState( 5 );

        //  Create required handlers.
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    @Override
    public boolean url( StringBuilder url ) {
        //  Add the invite code, action needs to be performed server side.
        url.append( "invites/" );
        url.append( _code );
        url.append( "/delete" );
        // Returns false, unlike InviteCreate's url(), and adds no query string.
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    ///////////////////////////////////////////////////////////////////////////////
    private GBrirotoPrivate  _briroto;
    private GTicketPrivate   _ticket;
    private GInvitePrivate   _invite;
    private ApiResponseParser _parser;
    private String           _code;
}
