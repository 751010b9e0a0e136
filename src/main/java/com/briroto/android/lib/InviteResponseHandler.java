package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Handles an invite response. "result" is read at level 1, and a level-2 "type" picks a nested
 * handler for either a ticket invite or a ticket request.
 */
public final class InviteResponseHandler extends BaseJsonHandler
{
    public TicketResponseHandler inviteHandler;
    public TicketRequestJsonHandler requestHandler;

    @Override
    public final boolean endObject(int id)
    {
        // If this is end of invite section, replace top handler with dummy.
        if (1 == id)
        {
            // Only closing the level-1 object pops this handler. Deeper closes are ignored here.
            handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public final boolean primitive(int id, GJsonPrimitive primitive)
    {
        // If it's in the map, handle appropriately.
        switch (id)
        {
            case 1:
            {
                // Top-level tag
                if (currentKey.equals("result"))
                {
                    result = primitive.ownString(true);
                }
                break;
            }

            case 2:
            {
                // Second-level tag
                if (currentKey.equals("type"))
                {
                    // First we need to determine what type this is. Depending on type we
                    // assume children.
                    String type = primitive.getString(true);
                    // The nested handler is pushed when "type" is seen. Level-2 keys that come
                    // before "type" are handled only by this class.
                    if (type.equals("ticket_invite"))
                    {
                        // Yep, we can handle this.
                        inviteHandler = new TicketResponseHandler(handlerStack, id);
                        handlerStack.pushHandler(inviteHandler);
                    }
                    else if (type.equals("ticket_request"))
                    {
                        // Yeah, this one too. It gets its own handler.
                        requestHandler = new TicketRequestJsonHandler(handlerStack, id);
                        handlerStack.pushHandler(requestHandler);
                    }
                    else
                    {
                        // We have no idea what this is! Force failure.
                        result = Helpers.staticString("failure");
                        error = Helpers.staticString("invite_code");
                    }
                }
                else if (currentKey.equals("time"))
                {
                    // Server response time.
                    time = primitive.getLong();
                }
                else if (currentKey.equals("error"))
                {
                    error = primitive.ownString(true);
                }
                else if (currentKey.equals("error_detail"))
                {
                    errorDetail = primitive.ownString(true);
                }
                break;
            }

            default:
            {
                break;
            }
        }

        return true;
    }
}
