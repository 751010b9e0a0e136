/*
 * Builds a POST command that creates a point of interest under the current user, with the stored
 * poi serialized as the request body.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPoi;
import com.briroto.android.lib.json.JsonSerializer;

public class CreatePoiJob extends JsonCommand {
    public CreatePoiJob( GBriroto briroto, HandoffSink listener, GPoi poi ) {
        mBriroto = briroto;
        this.listener = listener;
        // The cast throws ClassCastException unless poi is a GPoiPrivate; a null poi passes the
        // cast.
        mPoi = (GPoiPrivate)poi;
    }

    @Override
    public int methodType() {
        return METHOD_POST;
    }

    @Override
    public String post() {
        return JsonSerializer.toString( PoiSerializer.writePoi( mPoi, false ) );
    }

    @Override
    public boolean url( StringBuilder result ) {
        // The self user is looked up when the URL is built, so it must exist at that point; the
        // path becomes users/<self id>/pois.
        String selfId = mBriroto.getUserManager().getSelf().getId();
        result.append("users/");
        result.append(selfId);
        result.append("/pois");
        return( false );
    }

    public GPoiPrivate getPoi() {
        return mPoi;
    }

    public GBriroto mBriroto;
    public GPoiPrivate mPoi;
}
