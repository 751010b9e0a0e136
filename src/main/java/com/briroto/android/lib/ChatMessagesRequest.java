/*
 * Builds a GET request for one chat's messages. The path is the chat id, with a since-sequence
 * query added only when the given sequence id is positive.
 */
package com.briroto.android.lib;

public class ChatMessagesRequest extends JsonCommand {

    public ChatMessagesRequest(HandoffSink listener, String chatId, long sinceSequenceId)
    {
        super();

        this.listener = listener;
        _chatId = chatId;
        _sinceSequenceId = sinceSequenceId;
    }

    @Override
    public int methodType()
    {
        return METHOD_GET;
    }

    @Override
    public boolean url(StringBuilder buffer)
    {
        buffer.append("chat/");
        buffer.append(_chatId);

        /*
            Only ask for messages after the sequence id when one is given.
        */
        if (_sinceSequenceId > 0)
        {
            buffer.append("?since_sequence_id=");
            buffer.append(_sinceSequenceId);

            // True means the query part was appended. For an id of 0 or below, the buffer ends at
            // chat/ followed by the chat id, and false is returned.
            return true;
        }

        return false;
    }

    public String _chatId;
    public long _sinceSequenceId;
}
