/*
 * Keeps one card member's identity, timestamps, inviter and state, along with two card tickets:
 * the member's share (the ticket) and its request. start attaches the member to Briroto, starts
 * the state object, takes a reference on the matching user record, and resolves both card tickets.
 * setTicket and setRequest swap those tickets and raise add or remove events on the member's sink.
 * stop expires the member's own active ticket, then releases everything start acquired. The events
 * and fetches run only while the Briroto reference is set, which is between start and stop.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardMemberState;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class CardMemberImpl implements GCardMemberPrivate
{
    @Override
    public GCardMemberState getState()
    {
        return _state;
    }

    @Override
    public GCardTicket getTicket()
    {
        return _ticket;
    }

    @Override
    public GCardTicket getRequest()
    {
        return _request;
    }

    /**
     * The member's own share; the same ticket as getTicket.
     */
    @Override
    public GCardTicket getSharingTicket()
    {
        return _ticket;
    }

    /**
     * The member's own request; the same ticket as getRequest.
     */
    @Override
    public GCardTicket getRequestingTicket()
    {
        return _request;
    }

    @Override
    public long getCreatedTime()
    {
        return _createdTime;
    }

    @Override
    public GCardMemberDescriptor getInviter()
    {
        return _inviter;
    }

    public CardMemberImpl()
    {
        // The sink is created in the constructor, so listeners can be added before start. stop
        // removes all of them.
        _commonSink = new CommonSink(Helpers.staticString("CardMember"));
        _state = new CardMemberState();

        _deleting = false;
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;

        _state.start(briroto);
        // The state-change notification names this member as both the sink and the source, and it
        // uses the same type value, 24, that setTicket and setRequest use.
        _state.setStateChangedEvent(new EventNotification(Helpers.<GCardMember>wrapThis(this), 24, 256, Helpers.<GCardMember>wrapThis(this)));

        // stop looks the user up again by _userId, so the reference taken here is released on the
        // same user only if _userId has not changed in between.
        GUserPrivate user = (GUserPrivate) _briroto.getUserManager().findOrCreateUserByUserId(_userId);
        if (null != user)
        {
            user.addReference();
        }

        // The fetches run after _briroto is set. Each returns early when there is nothing to
        // resolve.
        fetchTicket();
        // fetchRequest calls isSelf, and for a member with an id that call needs _briroto to be
        // set.
        fetchRequest();
    }

    @Override
    public void stop()
    {
        // This must run before _briroto is cleared, because expireTicket does nothing without it.
        expireTicket();

        // The state stops before the listeners are cleared and the user reference is released.
        _state.stop();

        _commonSink.removeAllListeners();
        GUserPrivate user = (GUserPrivate) _briroto.getUserManager().findOrCreateUserByUserId(_userId);
        if (null != user)
        {
            user.removeReference();
        }

        // After stop, setTicket and setRequest only store the value and raise no events until the
        // next start.
        _ticket = null;
        _request = null;
        _briroto = null;
    }

    @Override
    public void setTicket(GCardTicketPrivate ticket)
    {
        // Passing the current object, including null when no ticket is set, returns without
        // expiring anything or raising events.
        if (ticket == _ticket)
        {
            return;
        }

        // Replacing ticket A with ticket B first recurses with null. That call expires A if
        // needed, clears the field, raises the removal event and returns. Only then is B stored
        // and the add event raised, so listeners always see a removal before an add.
        if ((null != _ticket) &&
            (null != ticket))
        {
            setTicket(null);
        }

        // This runs before the field changes, so it is the outgoing ticket that gets expired.
        expireTicket();

        _ticket = ticket;

        // Before start or after stop, the ticket is only stored. No event is raised and no fetch
        // runs.
        if (null != _briroto)
        {
            GCardMemberPrivate member = Helpers.wrapThis(this);

            int what;
            if (null != _ticket)
            {
                // An added ticket reports 1, and a removed ticket reports 2.
                what = 1;
            } else
            {
                what = 2;
            }

            eventsOccurred(_briroto, 24, what, member);

            fetchTicket();
        }
    }

    @Override
    public void setRequest(GCardTicketPrivate request)
    {
        if (request == _request)
        {
            return;
        }

        if ((null != _request) &&
             (null != request))
        {
            setRequest(null);
        }

        // Unlike setTicket, a replaced request is not expired.
        _request = request;

        if (null != _briroto)
        {
            GCardMemberPrivate member = Helpers.wrapThis(this);

            int what;
            if (null != _request)
            {
                // An added request reports 16, and a removed request reports 32.
                what = 16;
            } else
            {
                what = 32;
            }

            eventsOccurred(_briroto, 24, what, member);

            fetchRequest();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // GCardMember implementation

    @Override
    public String getId()
    {
        return _id;
    }

    @Override
    public String getUserId()
    {
        return _userId;
    }

    @Override
    public String getCardId()
    {
        return _cardId;
    }

    @Override
    public String getInviteId()
    {
        return _inviteId;
    }

    @Override
    public long getLastModifiedTime()
    {
        return _lastModifiedTime;
    }

    @Override
    public boolean isSelf()
    {
        // A member with an empty id counts as self even before start. Otherwise the answer comes
        // from the matching user record, and is false when Briroto is unset or no user is found.
        if (Helpers.isEmpty(_id))
        {
            return true;
        }

        if (null == _briroto)
        {
            return false;
        }

        GUser user = _briroto.getUserManager().findUserByUserId(_userId);
        if (null == user)
        {
            return false;
        }

        return user.isSelf();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Local implementation

    @Override
    public void setId(String id)
    {
        _id = id;
    }

    @Override
    public void setUserId(String userId)
    {
        _userId = userId;
    }

    @Override
    public void setCardId(String cardId)
    {
        _cardId = cardId;
    }

    @Override
    public void setInviteId(String inviteId)
    {
        _inviteId = inviteId;
    }

    @Override
    public void setCreatedTime(long createdTime)
    {
        _createdTime = createdTime;
    }

    @Override
    public void setLastModifiedTime(long lastModifiedTime)
    {
        _lastModifiedTime = lastModifiedTime;
    }

    @Override
    public void setInviter(GCardMemberDescriptor inviter)
    {
        _inviter = inviter;
    }

    @Override
    public boolean isDeleting()
    {
        return _deleting;
    }

    @Override
    public void setDeleting(boolean deleting)
    {
        _deleting = deleting;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Ticket and request helpers

    public final void fetchTicket()
    {
        // A task is started only when a card ticket is present but not yet linked to a GTicket.
        if (null != _ticket)
        {
            if (null == _ticket.getTicket())
            {
                GCardMemberPrivate member = Helpers.wrapThis(this);

                CardTicketTask task = new CardTicketTask(_briroto, member, _ticket);
                task.resolveTicket();
            }
        }
    }

    public final void fetchRequest()
    {
        // Only another member's request is decoded. The member's own request is left as it is.
        if (!isSelf())
        {
            if (null != _request)
            {
                if (null == _request.getTicket())
                {
                    GCardMemberPrivate member = Helpers.wrapThis(this);

                    CardRequestTask task = new CardRequestTask(_briroto, member, _request);
                    task.decodeInviteCode();
                }
            }
        }
    }

    public final void expireTicket()
    {
        // The linked ticket is expired only when all of these hold: Briroto is set and started,
        // the member is self, and the ticket is linked and still active.
        if (null != _briroto)
        {
            if (_briroto.isStarted())
            {
                if (isSelf())
                {
                    if (null != _ticket)
                    {
                        GTicket ticket = _ticket.getTicket();
                        if (null != ticket)
                        {
                            if (ticket.isActive())
                            {
                                ticket.expire();
                            }
                        }
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event related implementation

    @Override
    public boolean addListener(GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    @Override
    public void deriveContext(GEventSink parent)
    {
        _commonSink.deriveContext(parent);
    }

    @Override
    public void associateContext(long key, Object value)
    {
        _commonSink.associateContext(key, value);
    }

    @Override
    public boolean hasContext(long key)
    {
        return _commonSink.hasContext(key);
    }

    @Override
    public Object getContext(long key)
    {
        return _commonSink.getContext(key);
    }

    @Override
    public void clearContext(long key)
    {
        _commonSink.clearContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int why, Object source)
    {
        // The wrapped member is passed as the owner of every event, and the caller's source is
        // passed through unchanged.
        _commonSink.eventsOccurred(Helpers.<GCardMember>wrapThis(this), briroto, type, why, source);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////

    public GBrirotoPrivate _briroto;
    public String _id;
    public String _userId;
    public String _cardId;
    public String _inviteId;
    public GCardMemberStatePrivate _state;
    public GCardTicketPrivate _ticket;
    public GCardTicketPrivate _request;
    public long _createdTime;
    public long _lastModifiedTime;
    public GCardMemberDescriptor _inviter;
    /**
     * The deleting flag is only stored and returned here; no other method in this class reads it.
     */
    public boolean _deleting;
    public CommonSink _commonSink;
}
