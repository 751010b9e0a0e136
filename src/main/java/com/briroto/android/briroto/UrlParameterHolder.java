package com.briroto.android.briroto;

import com.briroto.android.api.GTicket;

/**
 * What a "share by link" ticket carries from its link (attached by the core's UrlParser as ticket
 * context): the "flags" that lock parts of the configurator, the return and cancel URLs to call
 * back and the caller's "context" string. A ticket that did not come from a link (or none) gives
 * no flags and no URLs.
 */
public class UrlParameterHolder
{
    // Context keys UrlParser attaches to the ticket.
    private static final long CONTEXT_RETURN_URL = 281474976710657L;
    private static final long CONTEXT_RETURN_CANCEL_URL = 281474976710658L;
    private static final long CONTEXT_FLAGS = 281474976710659L;
    private static final long CONTEXT_TICKET_CONTEXT = 281474976710663L;

    // Bits of "flags": 1 and 2 are the recipients' read-only and delete-only flags (intent.Create);
    // the others follow the same read-only / delete-only / hidden order per field (a guess).
    private static final long FLAG_RECIPIENTS_READ_ONLY = 0x1L;
    private static final long FLAG_RECIPIENTS_DELETE_ONLY = 0x2L;
    private static final long FLAG_MESSAGE_READ_ONLY = 0x4L;
    private static final long FLAG_MESSAGE_DELETE_ONLY = 0x8L;
    private static final long FLAG_MESSAGE_HIDDEN = 0x10L;
    private static final long FLAG_DESTINATION_READ_ONLY = 0x20L;
    private static final long FLAG_DESTINATION_DELETE_ONLY = 0x40L;
    private static final long FLAG_DESTINATION_HIDDEN = 0x80L;
    private static final long FLAG_DURATION_READ_ONLY = 0x100L;

    private final long _flags;
    private final String _returnUrl;
    private final String _returnCancelUrl;
    private final String _ticketContext;

    public UrlParameterHolder(GTicket ticket)
    {
        Object flags = (null != ticket) ? ticket.getContext(CONTEXT_FLAGS) : null;
        _flags = (flags instanceof Long) ? (Long)flags : 0L;
        _returnUrl = contextString(ticket, CONTEXT_RETURN_URL);
        _returnCancelUrl = contextString(ticket, CONTEXT_RETURN_CANCEL_URL);
        _ticketContext = contextString(ticket, CONTEXT_TICKET_CONTEXT);
    }

    private static String contextString(GTicket ticket, long key)
    {
        Object value = (null != ticket) ? ticket.getContext(key) : null;
        return (value instanceof String) ? (String)value : null;
    }

    private boolean isSet(long flag)
    {
        return 0 != (_flags & flag);
    }

    public String getReturnUrl()
    {
        return _returnUrl;
    }

    public String getReturnCancelUrl()
    {
        return _returnCancelUrl;
    }

    public String getTicketContext()
    {
        return _ticketContext;
    }

    public boolean isRecipientsReadOnly()
    {
        return isSet(FLAG_RECIPIENTS_READ_ONLY);
    }

    public boolean isRecipientDeleteOnly()
    {
        return isSet(FLAG_RECIPIENTS_DELETE_ONLY);
    }

    public boolean isMessageReadOnly()
    {
        return isSet(FLAG_MESSAGE_READ_ONLY);
    }

    public boolean isMessageDeleteOnly()
    {
        return isSet(FLAG_MESSAGE_DELETE_ONLY);
    }

    public boolean isMessageHidden()
    {
        return isSet(FLAG_MESSAGE_HIDDEN);
    }

    public boolean isDestinationReadOnly()
    {
        return isSet(FLAG_DESTINATION_READ_ONLY);
    }

    public boolean isDestinationDeleteOnly()
    {
        return isSet(FLAG_DESTINATION_DELETE_ONLY);
    }

    public boolean isDestinationHidden()
    {
        return isSet(FLAG_DESTINATION_HIDDEN);
    }

    public boolean isDurationReadOnly()
    {
        return isSet(FLAG_DURATION_READ_ONLY);
    }
}
