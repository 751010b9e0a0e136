package com.briroto.android.lib;

import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Update a Premium Invite.
 */
public class UpdatePremiumInviteJob extends JsonCommand {
    /**
     * Construct the job with the appropriate parameters.
     */
    public UpdatePremiumInviteJob( HandoffSink listener, GPremiumInvite invite, String shortId ) {
        // Save off listener.
        this.listener = listener;

        // Save off the invite and its short id.
        mInvite = invite;
        // Both ids go into the URL. The short id comes first and the invite's own id second.
        mInviteId = shortId;
    }

    @Override
    public int methodType() {
        return( METHOD_POST );
    }

    @Override
    public String post() {
        // Only the invite name is sent. No other invite field is changed by this request.
        GPrimitive object = new Primitive( 2 );
        object.put( Helpers.staticString( "name" ), mInvite.getName() );
        return( JsonSerializer.toString( object ) );
    }

    @Override
    public boolean process() {
        // Get the status.
        boolean isOk = response.result.equals( "ok" );

        // Check if we had a successful update.
        if( isOk ) {
            // Yes, do we have a listener?
            if( null != this.listener ) {
                // Yes, parse the data.
                GPrimitive parsed = responseParser.getResponsePrimitive();
                // On success the listener receives both the raw response primitive and its parsed
                // form.
                GPrimitive primitive = responseParser.parseResponse();

                // Dispatch the event.
                this.listener.dispatch( Helpers.wrapThis( this ), parsed, primitive );
            }

            // Job is done.
            return( true );
        }

        // Do we have a listener?
        if( null != this.listener ) {
            // Yes, dispatch the error.
            responseParser.parseResponse();
            // The response is parsed first, before errorDetail is read and sent to the listener.
            this.listener.send( Helpers.safeStr( response.errorDetail ) );
        }

        // Job didn't go so well.
        return( false );
    }

    @Override
    public boolean url( StringBuilder result ) {
        // For short id "ab12" and invite id 77 this builds "premium/invites/ab12/77/update".
        result.append( "premium/invites/" );
        result.append( mInviteId );
        result.append( "/" );
        result.append( mInvite.getId() );
        result.append( "/update" );
        return( false );
    }

    public GPremiumInvite mInvite;
    public String mInviteId;
}
