/*
 * Endpoint that answers a card invite by code: with join set, url ends in /accept and methodType
 * is 2, otherwise the bare invite path is used with methodType 4. process records whether the code
 * was 200, then queues a GetAllCards endpoint with both flags true, so it is appended without
 * merging and a post is scheduled.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class CardsInvitesResponse extends CardApiEndpoint {
    private boolean _success;
    private String _inviteCode;
    private GCardManagerPrivate _cardManager;
    private boolean _join;


    public CardsInvitesResponse( GBrirotoPrivate briroto, String inviteCode, boolean join ) {
        _cardManager = briroto.getCardManagerPrivate();

        _inviteCode = inviteCode;
        _join = join;
    }


// CardApiEndpoint
    @Override
    public boolean url( StringBuilder builder ) {
        builder.append( "cards/invites/" );
        builder.append( _inviteCode );

        // no url suffix needed for reject
        if( _join ) {
            builder.append( "/accept" );
        }

        return false;
    }

    @Override
    public boolean process( GPrimitive response ) {
        _success = 200L == response.getLong( Helpers.staticString( "code" ) );

        GPrimitive response2 = response.get(
                Helpers.staticString( "body" ) );
        response2.get( Helpers.staticString( "body" ) );

        // force card refresh
        _cardManager.getServerPost().invokeEndpoint(
            new GetAllCards( _cardManager.getBriroto() ), true, true );

        // True is returned and the refresh queued whatever the response code.
        return true;
    }

    @Override
    public boolean process() { return true; }

    @Override
    public int methodType() {
        return ( _join ? 2 : 4 );
    }

    @Override
    public void cancel() {}
}
