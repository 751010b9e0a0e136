package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Top-level handler for a group response; it pops itself when the outermost object closes.
 */
public final class GroupResponseHandler extends BaseJsonHandler
{
    @Override
    public final boolean endObject(int depth)
    {
        // If this is the final depth (no longer within any object), stop parsing
        if (1 == depth) {
            this.handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public final boolean primitive(int depth, GJsonPrimitive value)
    {
        // Primitives at any other depth are ignored.
        switch (depth) {
            case 1:
            {
                // Depth of 1 represents these are the core details of this response, like result and time
                if (this.currentKey.equals("result")) {
                    // Grab result type
                    this.result = value.ownString(true);
                }
                break;
            }

            // Pushed sub-handlers share this handler stack and receive the events that follow the
            // "type" value.
            case 2:
            {
                // Depth of 2 represents additional fields on current response type
                if (this.currentKey.equals("type")) {
                    // Grab next item type
                    String type = value.getString(true);

                    // Handle based on type of item
                    if (type.equals("group")) {
                        // Handle incoming group
                        m_groupHandler = new GroupParser(2);
                        m_groupHandler.handlerStack = this.handlerStack;
                        this.handlerStack.pushHandler(m_groupHandler);
                    } else if (type.equals("events")) {
                        // Handle incoming events
                        m_eventsHandler = new CardMembersJsonHandler();
                        m_eventsHandler.handlerStack = this.handlerStack;
                        this.handlerStack.pushHandler(m_eventsHandler);
                    } else {
                        // next item was not parsable
                        this.result = Helpers.staticString("failure");
                        this.error = Helpers.staticString("group");
                    }
                } else if (this.currentKey.equals("time")) {
                    this.time = value.getLong();
                } else if (this.currentKey.equals("error")) {
                    this.error = value.ownString(true);
                } else if (this.currentKey.equals("error_detail")) {
                    this.errorDetail = value.ownString(true);
                }
                break;
            }
        }
        return true;
    }

    public CardMembersJsonHandler m_eventsHandler;
    public GroupParser m_groupHandler;
}
