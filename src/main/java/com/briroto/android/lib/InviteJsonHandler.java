/*
 * Parses an invite response into a TicketImpl. Top-level message, duration, no_reply and scenario
 * values go straight onto the request. The invites array is handed to a pushed PlacesJsonHandler
 * that shares this handler's vector, and a destination object at depth 2 is handed to a pushed
 * DestinationJsonHandler. When the top-level object closes, the collected invites are added to the
 * request and this handler pops itself.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;

public final class InviteJsonHandler extends BaseJsonHandler {
    public InviteJsonHandler( GJsonHandlerStack handlerStack, TicketImpl request ) {
        this.handlerStack = handlerStack;
        this.request = request;
        invites = new GVector();
    }

    @Override
    public final boolean endObject( int level ) {
        // Invites reach the request only here, once the whole top-level object has been read; each
        // element must be a GInvitePrivate or the cast throws.
        if( 1 == level ) {
            GVector invites = this.invites;
            int count = invites.size();
            for( int i = 0; i < count; ++i ) {
                GInvitePrivate invite = (GInvitePrivate)invites.elementAt( i );
                request.addInviteCore( invite );
            }
            handlerStack.popHandler();
        }
        return( true );
    }

    @Override
    public final boolean primitive( int level, GJsonPrimitive primitive ) {
        if( 1 == level ) {
            if( currentKey.equals( "message" ) ) {
                request.setMessage( primitive.ownString( false ) );
            } else if( currentKey.equals( "duration" ) ) {
                request.setDuration( primitive.getLong() );
            } else if( currentKey.equals( "no_reply" ) ) {
                request.setRequestNoReply( primitive.getBool() );
            } else if( currentKey.equals( "scenario" ) ) {
                request.setRequestScenario( primitive.ownString( true ) );
            }
        }
        return( true );
    }

    @Override
    public final boolean startObject( int level ) {
        if(( 2 == level ) && currentKey.equals( "destination" ) ) {
            GJsonHandlerStack handlerStack = this.handlerStack;
            InviteJsonHandler owner = Helpers.wrapThis( this );
            // The child gets this handler as its owner and starts with latitude and longitude set
            // to 0.0.
            DestinationJsonHandler handler = new DestinationJsonHandler();
            handler.handlerStack = handlerStack;
            handler.owner = owner;
            handler.latitude = 0.0;
            handler.longitude = 0.0;
            handlerStack.pushHandler( handler, 1 );
        }
        return( true );
    }

    @Override
    public final boolean startPair( int level, String key ) {
        // Save the key associated with this value.
        currentKey = key;

        // Check if we got the invites array.
        if(( 1 == level ) && key.equals( "invites" ) ) {
            GJsonHandlerStack handlerStack = this.handlerStack;
            PlacesJsonHandler handler = new PlacesJsonHandler();
            handler.handlerStack = handlerStack;
            // The child is given the same vector object, so whatever it stores in places is what
            // endObject later adds to the request.
            handler.places = invites;
            handlerStack.pushHandler( handler, 1 );
        }

        // Continue parsing.
        return( true );
    }

    public final TicketImpl request;
    public final GVector invites;
}
