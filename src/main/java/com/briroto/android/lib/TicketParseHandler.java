/*
 * Parses a server list of invites into TicketInvite objects as a streaming JSON handler. An object
 * with id 3 starts a new invite, and primitives at ids 3 and 4 are copied onto it by key. Closing
 * that object attaches any parsed reply ticket and viewer changes and then appends the invite to
 * tickets. Reply objects and the viewer_users and viewing_users arrays go to their own handlers
 * pushed on the shared stack. Closing the id 1 object pops this handler.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.lib.json.GJsonPrimitive;

import unnamed.PrimitiveJsonHandler;

public final class TicketParseHandler extends BaseJsonHandler
{
    public TicketInvite currentTicket;
    public PrimitiveJsonHandler viewingUsers;
    public PrimitiveJsonHandler viewerUsers;
    /**
     * This must be set before parsing, since each finished invite is appended to it.
     */
    public GVector tickets;
    public TicketImpl replyTicket;

    @Override
    public final boolean startObject(int id)
    {
        // An object with id 3 begins a new invite, replacing any unfinished one.
        if (3 == id)
        {
            currentTicket = new TicketInvite();
        }
        else if (currentKey.equals("reply"))
        {
            // Any other object under the key reply is parsed into a separate TicketImpl by an
            // InviteJsonHandler pushed with a second argument of 1. The invite picks it up when it
            // closes.
            replyTicket = new TicketImpl(false);
            handlerStack.pushHandler(new InviteJsonHandler(handlerStack, replyTicket), 1);
        }
        return true;
    }

    /**
     * startPair saves the key first because startObject and primitive match fields against the
     * most recent key.
     */
    @Override
    public final boolean startPair(int id, String key)
    {
        // Store key off
        currentKey = key;

        // Is this one of our arrays?
        if (3 == id)
        {
            // Yes, create and push a handler for the user array.
            if (currentKey.equals("viewer_users"))
            {
                // The viewer arrays are recognised only at id 3, and each gets a new handler on
                // the stack that collects its values.
                viewerUsers = new PrimitiveJsonHandler(handlerStack, id);
                handlerStack.pushHandler(viewerUsers);
            }
            else if (currentKey.equals("viewing_users"))
            {
                viewingUsers = new PrimitiveJsonHandler(handlerStack, id);
                handlerStack.pushHandler(viewingUsers);
            }
        }
        return true;
    }

    @Override
    public final boolean endObject(int id)
    {
        // What kind of object are we closing?
        switch (id)
        {
            // Closing the id 1 object pops this handler, returning control to the handler beneath
            // it.
            case 1:
            {
                // Kill this handler, we're done.
                handlerStack.popHandler();
                break;
            }

            case 3:
            {
                // Add outstanding ticket request, if we've parsed it in.
                // Set it.
                if (null != replyTicket)
                {
                    // A reply is attached only when one was parsed, and it is cleared afterwards
                    // so it cannot carry over to the next invite.
                    currentTicket.setRequestTicket(replyTicket);
                    replyTicket = null;
                }

                // See if any of our users changed.
                InviteRefreshRequest.applyInviteViewerChanges(currentTicket, viewerUsers, viewingUsers);
                // The viewer handlers are passed on even when an array was absent and they are
                // null, then cleared so the next invite starts without them.
                viewerUsers = null;
                viewingUsers = null;

                // Store the parsed ticket.
                tickets.addElement(currentTicket);
                // Clearing the current invite means a primitive at id 3 or 4 outside an invite
                // object has no target.
                currentTicket = null;
                break;
            }
        }
        return true;
    }

    @Override
    public final boolean primitive(int id, GJsonPrimitive primitive)
    {
        switch (id)
        {
            case 3:
            {
                // Pull all the appropriate fields from parser to ticket.
                if (currentKey.equals("id"))
                {
                    // The raw id is cleaned by TicketCode before it becomes the invite code.
                    String inviteCode = primitive.ownString(true);
                    inviteCode = TicketCode.cleanupInviteCode(inviteCode);
                    currentTicket.setCode(inviteCode);
                }
                else if (currentKey.equals("url"))
                {
                    currentTicket.setUrl(primitive.ownString(true));
                }
                else if (currentKey.equals("text"))
                {
                    currentTicket.setText(primitive.ownString(false));
                }
                else if (currentKey.equals("status"))
                {
                    // Convert state from name.
                    String stateName = primitive.getString(true);
                    // Status arrives as a name and is mapped to a state value by TicketInvite.
                    currentTicket.setState(TicketInvite.stateFromName(stateName));
                }
                else if (currentKey.equals("created"))
                {
                    // Ticket creation time.
                    currentTicket.setCreatedTime(primitive.getLong());
                }
                else if (currentKey.equals("last_view"))
                {
                    // Last time any viewer viewed.
                    currentTicket.setLastViewTime(primitive.getLong());
                }
                else if (currentKey.equals("viewers"))
                {
                    // Number of viewers.
                    currentTicket.setViewers((int)primitive.getLong());
                }
                else if (currentKey.equals("viewing"))
                {
                    // Number of viewing users.
                    currentTicket.setViewing((int)primitive.getLong());
                }
                else if (currentKey.equals("visible"))
                {
                    // Only "all" marks the invite as visible.
                    if (primitive.getString(true).equals("all"))
                    {
                        // Any other value leaves visibility as it was and never sets it to false.
                        currentTicket.setVisible(true);
                    }
                }
                else if (currentKey.equals("reference"))
                {
                    currentTicket.setReference(primitive.ownString(true));
                }
                else if (currentKey.equals("premium_invite_id"))
                {
                    currentTicket.setPremiumInviteId(primitive.getLong());
                }
                break;
            }

            case 4:
            {
                // Fields at id 4 are copied onto the same current invite, so they must appear
                // while an invite object is open. type is converted from its name by TicketInvite.
                if (currentKey.equals("type"))
                {
                    // Convert name to type ahead of time.
                    String typeName = primitive.getString(true);
                    currentTicket.setType(TicketInvite.typeFromName(typeName));
                }
                else if (currentKey.equals("subtype"))
                {
                    currentTicket.setSubtype(primitive.ownString(false));
                }
                else if (currentKey.equals("name"))
                {
                    currentTicket.setName(primitive.ownString(false));
                }
                else if (currentKey.equals("address"))
                {
                    currentTicket.setAddress(primitive.ownString(false));
                }
                break;
            }

            default:
            {
                // No default handling needed.
                break;
            }
        }

        return true;
    }
}
