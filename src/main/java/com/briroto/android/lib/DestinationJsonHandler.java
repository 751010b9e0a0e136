/*
 * Collects name, lat and lng from a destination JSON object at depth 1. When that object ends, it
 * builds a PlaceImpl from them, sets it as the owner request's destination and pops itself off the
 * handler stack.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

public final class DestinationJsonHandler extends BaseJsonHandler
{
    @Override
    public final boolean endObject(final int depth)
    {
        // Validate
        if (depth != 1)
        {
            // Ends of nested objects are ignored, so only the destination object itself completes
            // this handler.
            return true;
        }

        // Set the destination
        this.owner.request.setDestination( new PlaceImpl(this.latitude, this.longitude, this.name) );
        this.handlerStack.popHandler();

        return true;
    }

    @Override
    public final boolean primitive(final int depth, final GJsonPrimitive prim)
    {
        if (1 == depth)
        {
            // Other keys are ignored; a missing lat or lng leaves that coordinate at its default
            // of 0.0.
            if ((this.currentKey).equals( "name" ))
            {
                this.name = prim.ownString(false);
            }
            else if ((this.currentKey).equals( "lat" ))
            {
                this.latitude = prim.getDouble();
            }
            else if ((this.currentKey).equals( "lng" ))
            {
                this.longitude = prim.getDouble();
            }
        }

        return true;
    }

    public InviteJsonHandler owner;
    public double latitude;
    public double longitude;
    public String name;
}
