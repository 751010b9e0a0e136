package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Collects places from a JSON array. The array closes at level 2, and each object at level 3
 * becomes an InviteImpl appended to places, which must be set before parsing.
 */
public final class PlacesJsonHandler extends BaseJsonHandler
{
    @Override
    public final boolean endObject(int level)
    {
        if (3 == level)
        {
            // We are now 1 level lower.  Add our current place.
            places.addElement(currentPlace);
            // Cleared so that each level-3 object starts with a new InviteImpl.
            currentPlace = null;
        }

        return true;
    }

    @Override
    public final boolean startObject(int level)
    {
        if (3 == level)
        {
            // We're now 1 level higher.  Create a current place.
            currentPlace = new TicketInvite();
        }

        return true;
    }

    @Override
    public final boolean endArray(int level)
    {
        if (2 == level)
        {
            // We're now 1 level lower.  Pop this handler.
            handlerStack.popHandler();
        }

        return true;
    }

    @Override
    public final boolean primitive(int level, GJsonPrimitive value)
    {
        // Only type, subtype, name and address are read. Other keys are ignored, and type is
        // converted from its name.
        if (3 == level)
        {
            // Which key are we looking at?
            if (currentKey.equals("type"))
            {
                // Convert the type name.
                String id = value.getString(true);
                currentPlace.setType(TicketInvite.typeFromName(id));
            }
            else if (currentKey.equals("subtype"))
            {
                // Grab the subtype.
                currentPlace.setSubtype(value.ownString(false));
            }
            else if (currentKey.equals("name"))
            {
                // Grab the name.
                currentPlace.setName(value.ownString(false));
            }
            else if (currentKey.equals("address"))
            {
                // Grab the address.
                currentPlace.setAddress(value.ownString(false));
            }
        }

        return true;
    }

    public GVector places;

    public TicketInvite currentPlace;
}
