/*
 * Endpoint that posts an invite for one card: url builds cards/<id>/invites, post serializes the
 * invite's type, optional name, address and send mode as JSON, and process passes the response's
 * inner body to the card manager to update the card member.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class CardsInvites extends CardApiEndpoint {
    private boolean _success;
    private String _id;
    private GCardManagerPrivate _cardManager;
    private GCardInvite _invite;


    public CardsInvites( GBrirotoPrivate briroto, GCard card, GCardInvite invite ) {
        _cardManager = briroto.getCardManagerPrivate();

        // The card must implement GCardPrivate; only its id is kept.
        GCardPrivate cardPrivate = (GCardPrivate)card;
        _id = cardPrivate.getId();
        _invite = invite;
    }


// CardApiEndpoint
    @Override
    public boolean url( StringBuilder builder ) {
        builder.append( "cards/" );
        builder.append( _id );
        builder.append( "/invites" );
        // False tells the caller no query string was appended.
        return false;
    }

    @Override
    public String post() {
        GPrimitive body = new Primitive( 2 );

        body.put( Helpers.staticString( "type" ),
                BrirotoTools.inviteTypeEnumToString( _invite.getType() ) );

        String name = _invite.getName();
        // The name key is left out when Helpers.isEmpty reports the name empty.
        if( !Helpers.isEmpty( name ) ) {
            body.put( Helpers.staticString( "name" ), name );
        }

        body.put( Helpers.staticString( "address" ),
                _invite.getAddress() );

        if( _invite.getServerSend() ) {
            body.put( Helpers.staticString( "send" ),
                    Helpers.staticString( "server" ) );
        }
        else {
            body.put( Helpers.staticString( "send" ),
                    Helpers.staticString( "client" ) );
        }

        return JsonSerializer.toString( body );
    }

    @Override
    public boolean process( GPrimitive response ) {
        // Only a code of exactly 200 counts as success, yet the member update runs and true is
        // returned whatever the code.
        _success = 200L == response.getLong( Helpers.staticString( "code" ) );

        GPrimitive response2 = response.get(
                Helpers.staticString( "body" ) );
        GPrimitive output = response2.get( Helpers.staticString( "body" ) );

        // update the card member from the server response
        _cardManager.updateCardMemberFromServer( _id, output );

        return true;
    }

    @Override
    public boolean process() { return true; }

    @Override
    public int methodType() { return 2; }

    @Override
    public void cancel() {}
}
