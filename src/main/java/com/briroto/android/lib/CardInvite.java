/*
 * Holds one invite record for a card: its id, the card id, the linked GInvite, the inviter and
 * invitee descriptors, and the created and last-modified times. Each of these is set and read
 * through plain accessors that make no checks. Listener, context and event calls are not handled
 * here. They are passed to the single CommonSink that each instance owns, so all of them share
 * that sink's state. The fields are public, so a direct write bypasses the setters.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class CardInvite implements GCardInvitePrivate
{
    @Override
    public String getCardId()
    {
        return this.cardId;
    }

    @Override
    public Object getContext(long key)
    {
        // Context lookups go to the shared sink; what a missing key returns is decided there, not
        // here.
        return this.sink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return this.sink.getContextKeys();
    }

    @Override
    public long getCreatedTime()
    {
        return this.createdTime;
    }

    @Override
    public String getId()
    {
        return this.id;
    }

    @Override
    public GInvite getInvite()
    {
        return this.invite;
    }

    @Override
    public GCardMemberDescriptor getInvitee()
    {
        return this.invitee;
    }

    @Override
    public GCardMemberDescriptor getInviter()
    {
        return this.inviter;
    }

    @Override
    public long getLastModifiedTime()
    {
        return this.lastModifiedTime;
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return this.sink.getListeners();
    }

    @Override
    public boolean hasContext(long key)
    {
        return this.sink.hasContext(key);
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return this.sink.addListener(listener);
    }

    @Override
    public void associateContext(long key, Object context)
    {
        this.sink.associateContext(key, context);
    }

    @Override
    public void clearContext(long key)
    {
        this.sink.clearContext(key);
    }

    @Override
    public void deriveContext(GEventSink target)
    {
        this.sink.deriveContext(target);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int flags, Object extra)
    {
        // Forwards the event to the sink with this instance, wrapped by Helpers.wrapThis, added as
        // an extra first argument; the other four arguments pass through unchanged.
        this.sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, flags, extra);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return this.sink.removeListener(listener);
    }

    @Override
    public void setCardId(String cardId)
    {
        // Setters store the value as given: null and empty strings are accepted, and nothing here
        // fires an event when a value changes.
        this.cardId = cardId;
    }

    @Override
    public void setCreatedTime(long createdTime)
    {
        this.createdTime = createdTime;
    }

    @Override
    public void setId(String id)
    {
        this.id = id;
    }

    @Override
    public void setInvite(GInvite invite)
    {
        this.invite = invite;
    }

    @Override
    public void setInvitee(GCardMemberDescriptor invitee)
    {
        this.invitee = invitee;
    }

    @Override
    public void setInviter(GCardMemberDescriptor inviter)
    {
        this.inviter = inviter;
    }

    @Override
    public void setLastModifiedTime(long lastModifiedTime)
    {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * Created with the instance from the fixed string CardActivity and never replaced by the code
     * here, so listeners and contexts added through any delegating method stay for as long as this
     * object does.
     */
    public CommonSink sink = new CommonSink(Helpers.staticString("CardActivity"));
    public String id;
    public String cardId;
    public GInvite invite;
    /**
     * Inviter, invitee and invite are independent references; nothing here keeps them consistent
     * with each other.
     */
    public GCardMemberDescriptor inviter;
    public GCardMemberDescriptor invitee;
    public long lastModifiedTime;
    public long createdTime;
}
