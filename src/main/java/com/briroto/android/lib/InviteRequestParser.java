package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

/**
 * Builds a user and a ticket from an invite request object. Level 3 fields go straight onto the
 * user and ticket. Level 4 objects under "destination" or "recipient" are buffered and turned into
 * a place or an invite when they close. The handler pops itself when the object at its own indent
 * ends.
 */
class InviteRequestParser extends JsonHandlerBasic
{
    public InviteRequestParser(GJsonHandlerStack handlerStack, int indent)
    {
        // Store handler info.
        _handlerStack = handlerStack;
        _indent = indent;

        // Create user and ticket for invite request.
        _user = new User();
        _ticket = new Ticket(false);

        // Initialize temporary values.
        _destination = false;
        _recipient = false;
        // NaN marks a coordinate that never arrived, so a destination missing "lat" or "lng" gets
        // NaN rather than 0.
        _lat = Double.NaN;
        _lng = Double.NaN;
    }

    @Override
    public boolean startPair(int indent, String key)
    {
        // Save field.
        _jsonKey = key;

        // And we're done.
        return true;
    }

    @Override
    public boolean endPair(int indent)
    {
        // We're done.
        return true;
    }

    @Override
    public boolean primitive(int indent, GJsonPrimitive value)
    {
        // Check our level.
        switch (indent)
        {
            case 3:
            {
                // Check the key for ticket owner info.
                if (_jsonKey.equals("id"))
                {
                    _user.setId(value.ownString(true));
                }
                else if (_jsonKey.equals("name"))
                {
                    _user.setNicknameCore(value.ownString(false));
                }
                else if (_jsonKey.equals("avatar"))
                {
                    // Set on the underlying avatar object's url.
                    GImagePrivate avatar = (GImagePrivate)_user.getAvatar();
                    avatar.setUrl(value.ownString(false));
                }
                else if (_jsonKey.equals("duration"))
                {
                    // Narrowed to int; a duration beyond int range wraps.
                    _ticket.setDuration((int)value.getLong());
                }
                else if (_jsonKey.equals("end_time"))
                {
                    _ticket.setExpireTime(value.getLong(), true);
                }
                else if (_jsonKey.equals("message"))
                {
                    _ticket.setMessage(value.ownString(false));
                }
                break;
            }

            // Values are only buffered here and applied in endObject once the whole nested object
            // has been read.
            case 4:
            {
                // Check the key for location/invite info.
                if (_jsonKey.equals("name"))
                {
                    _name = value.ownString(false);
                }
                else if (_jsonKey.equals("lat"))
                {
                    _lat = value.getDouble();
                }
                else if (_jsonKey.equals("lng"))
                {
                    _lng = value.getDouble();
                }
                else if (_jsonKey.equals("type"))
                {
                    _type = value.ownString(true);
                }
                else if (_jsonKey.equals("address"))
                {
                    _address = value.ownString(false);
                }
                // We'll need to process invite, or destination next.
                break;
            }
        }

        // We're done.
        return true;
    }

    /**
     * Only the name is reset per level 4 object; type, address and coordinates keep values from an
     * earlier object unless overwritten. A level 4 object under any other key leaves both flags as
     * they were, so it is built as whatever the previous object was.
     */
    @Override
    public boolean startObject(int indent)
    {
        // Check our level.
        if (4 == indent)
        {
            // Reset name.
            _name = null;

            // Track whether a destination or a recipient follows.
            if (_jsonKey.equals("destination"))
            {
                _destination = true;
                _recipient = false;
            }
            else if (_jsonKey.equals("recipient"))
            {
                _destination = false;
                _recipient = true;
            }
        }

        // We're done.
        return true;
    }

    /**
     * Level 4 closes are checked first, so a nested object ending never pops this handler.
     */
    @Override
    public boolean endObject(int indent)
    {
        // Check our level.
        if (4 == indent)
        {
            // Check if we're currently processing a destination.
            if (_destination)
            {
                // Create the destination object.
                GPlace destination = new Place(_lat, _lng, _name);
                _ticket.setDestination(destination);
            }
            else if (_recipient)
            {
                // Create the invite object.
                int type = Invite.typeStringToEnum(_type);
                GInvite invite = new Invite(type, null, _name, _address);
                _ticket.addInvite(invite);
            }
        }
        else if (indent == _indent)
        {
            // Our object has been parsed pop ourselves off and parse next item.
            _handlerStack.popHandler();
        }

        // We're done.
        return true;
    }

    // Members.
    public GUserPrivate _user;
    public GTicketPrivate _ticket;
    private GJsonHandlerStack _handlerStack;
    private int _indent;
    private String _jsonKey;
    private boolean _destination;
    private boolean _recipient;
    private String _type;
    private String _name;
    private String _address;
    private double _lat;
    private double _lng;
}
