/*
 * Endpoint that asks the server to start requesting for one card, posting the encoded card ticket
 * as its JSON body; invites the server returns are added to the ticket taken from that card
 * ticket.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class CardsStartRequesting extends CardApiEndpoint {
    private boolean _success;
    private String _cardId;
    private GCardManagerPrivate _cardManager;
	private boolean _noInvites;
    private GPrimitive _body;
    private GTicket _ticket;


    public CardsStartRequesting(
    		GBrirotoPrivate briroto,
    		GCard card,
    		GCardTicketPrivate ticket,
    		boolean noInvites ) {
        _cardManager = briroto.getCardManagerPrivate();

        _cardId = card.getId();
        _ticket = ticket.getTicket();
        _noInvites = noInvites;

        _body = CoreFactory.createPrimitive( 2 );
        // The body is encoded once here; post only serializes it, so each call returns the same
        // JSON.
        ticket.encode( _body, 0 );
    }


    @Override
    public boolean url( StringBuilder builder ) {
        builder.append( "cards/" );
        builder.append( _cardId );
        builder.append( "/request" );
        boolean isWithQueryParameter = false;
        if (_noInvites) {
            builder.append( "?" );
            builder.append( "no_invites" );
            builder.append( "=" );
            builder.append( "true" );
            isWithQueryParameter = true;
        }
        // True tells the caller a query string is already present. Example: card id c1 with
        // noInvites gives cards/c1/request?no_invites=true and returns true; without it,
        // cards/c1/request and false.
        return isWithQueryParameter;
    }

    @Override
    public String post() {
    	return JsonSerializer.toString( _body );
    }

    @Override
    public boolean process( GPrimitive response ) {
        // _success is recorded, but invites are read and true is returned whatever the code.
        _success = 200L == response.getLong( Helpers.staticString( "code" ) );

        GPrimitive response2 = response.get(
                Helpers.staticString( "body" ) );
        GPrimitive output = response2.get( Helpers.staticString( "body" ) );

        // The inner body must hold an invites array; each entry's type string is mapped to its
        // enum and an invite is built from type, name and address.
        GPrimitive newInvites  = output.get( Helpers.staticString( "invites" ) );
        int entriesCount = newInvites.size();
        for( int i = 0; i < entriesCount; i++ ) {
            // process newInvites[i]
            GPrimitive newInvite = newInvites.get( i );
            int type  = BrirotoTools.inviteTypeStringToEnum(
                    newInvite.getString( Helpers.staticString( "type" ) ) );
            String name = newInvite.getString( Helpers.staticString( "name" ) );
            String address =
                    newInvite.getString( Helpers.staticString( "address" ) );
            String reference =
                    newInvite.getString( Helpers.staticString( "reference" ) );

            GInvite invite = BrirotoFactory.createInvite( type, name, address );
            invite.setReference( reference );
            // Each reference from the server is set on its invite before the invite is added, in
            // response order.
            _ticket.addInvite( invite );
        }

        return true;
    }

    @Override
    public boolean process() { return true; }

    @Override
    public int methodType() { return 2; }

    @Override
    public void cancel() {}
}
