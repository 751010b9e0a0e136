/*
 * Builds a POST request that adds a chat message to the chat named by an invite id. The JSON body
 * carries the message author and contents, the agent flag, the origin, and, if one is given, a
 * predefined message id. The request is sent to chat/<inviteId>/messages.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class ChatMessageRequest extends JsonCommand
{
    public ChatMessageRequest(HandoffSink listener,
                              GChatMessage chatMessage,
                              String chatInviteId,
                              String origin,
                              boolean isAgent,
                              long predefinedMessageId)
    {
        this.listener = listener;

        _chatMessage = chatMessage;
        _chatInviteId = chatInviteId;
        _origin = origin;
        _isAgent = isAgent;
        _predefinedMessageId = predefinedMessageId;
    }

    @Override
    public String post()
    {
        GPrimitive primitive = new Primitive(2);
        primitive.put(Helpers.staticString("author"), _chatMessage.getAuthor());
        primitive.put(Helpers.staticString("contents"), _chatMessage.getContents());
        primitive.put(Helpers.staticString("is_agent"), _isAgent);
        primitive.put(Helpers.staticString("origin"), _origin);

        // A negative id leaves the field out of the body. For example, -1 leaves predefined_msg_id
        // out, while 0 includes it.
        if (_predefinedMessageId >= 0L)
        {
            primitive.put(Helpers.staticString("predefined_msg_id"), _predefinedMessageId);
        }

        return JsonSerializer.toString(primitive);
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("chat/");
        url.append(_chatInviteId);
        url.append("/messages");
        // Returning false tells the caller not to append the base-level API parameters.
        return false;
    }

    public GChatMessage _chatMessage;
    public String _chatInviteId;
    public String _origin;
    public boolean _isAgent;
    public long _predefinedMessageId;

}
