/*
 * Holds one member of a card, filled either from a server body by updateFromServer (snake_case
 * keys) or from a stored form by decode (camelCase keys), and written back by encode in the
 * camelCase form. A briroto and a non-empty user id must both be present before registerUser acts:
 * it then either marks the member as self or adds an unknown user to the user manager. The sharing
 * ticket, requesting ticket and metadata are child objects that are handed the same briroto. The
 * metadata is keyed by the card id and a "/members/" suffix once both ids are known. Listener and
 * context calls are all forwarded to one CommonSink.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMetadata;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/* package */ class CardMember implements GCardMemberPrivate
{
    /**
     * Starts with no briroto, no user id, not self and an empty metadata object; setBriroto and
     * the setters fill in the rest.
     */
    public CardMember()
    {
        // Every listener and context method below delegates to this sink.
        _commonSink = new CommonSink(Helpers.staticString("Card"));
        _alias = false;
        _isSelf = false;
        // _metadata starts non-null because setBriroto, updateFromServer, encode and decode all
        // call it without a null check.
        _metadata = new CardMetadata();
    }

    @Override
    public String getId()
    {
        return _id;
    }

    @Override
    public String getCardId()
    {
        return _cardId;
    }

    @Override
    public GCardInvite getInvite()
    {
        return _invite;
    }

    @Override
    public long getLastModified()
    {
        return _lastModified;
    }

    @Override
    public long getCreatedTime()
    {
        return _createdTime;
    }

    @Override
    public String getStatus()
    {
        return _status;
    }

    @Override
    public boolean getAlias()
    {
        return _alias;
    }

    @Override
    public String getUserId()
    {
        return _userId;
    }

    @Override
    public boolean isSelf()
    {
        return _isSelf;
    }

    @Override
    public GCardTicket getSharingTicket()
    {
        return _sharingTicket;
    }

    @Override
    public GCardTicket getRequestingTicket()
    {
        return _requestingTicket;
    }

    @Override
    public GCardMetadata getMetadata()
    {
        return _metadata;
    }

    @Override
    public String getPermissions()
    {
        return _permissions;
    }

    @Override
    public boolean updateAlias(GPrimitive alias)
    {
        return false;
    }

    @Override
    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    /**
     * Assign _briroto before registerUser, because registerUser does nothing while it is null. The
     * same briroto is then passed to any existing tickets and to the metadata.
     */
    @Override
    public void setBriroto(GBrirotoPrivate briroto)
    {
        // Assigned before registerUser, since registerUser does nothing while _briroto is null.
        _briroto = briroto;
        registerUser();

        if (_sharingTicket != null)
        {
            _sharingTicket.setBriroto(_briroto);
        }
        if (_requestingTicket != null)
        {
            _requestingTicket.setBriroto(_briroto);
        }

        _metadata.setBriroto(_briroto);
    }

    @Override
    public void setId(String id)
    {
        _id = id;
    }

    @Override
    public void setCardId(String cardId)
    {
        _cardId = cardId;
    }

    @Override
    public void setInvite(GCardInvite value)
    {
        _invite = value;
    }

    @Override
    public void setLastModified(long value)
    {
        _lastModified = value;
    }

    @Override
    public void setCreatedTime(long value)
    {
        _createdTime = value;
    }

    @Override
    public void setStatus(String value)
    {
        _status = value;
    }

    @Override
    public void setAlias(boolean value)
    {
        _alias = value;
    }

    @Override
    public void setUserId(String value)
    {
        // A null or empty id is ignored and the previous id stays. A non-empty id reruns
        // registerUser, which may add a user or set _isSelf.
        if (!Helpers.isEmpty(value))
        {
            _userId = value;
            registerUser();
        }
    }

    @Override
    public void setSharingTicket(GCardTicket value)
    {
        // The cast throws ClassCastException for a ticket that does not implement
        // GCardTicketPrivate. Unlike updateFromServer, this setter gives the ticket no briroto or
        // owner.
        _sharingTicket = (GCardTicketPrivate)value;
    }

    @Override
    public void setRequestingTicket(GCardTicket value)
    {
        _requestingTicket = (GCardTicketPrivate)value;
    }

    @Override
    public void setMetadata(GCardMetadata value)
    {
        // Same cast rule as the ticket setters; the replacement does not receive the current
        // briroto here.
        _metadata = (GCardMetadataPrivate)value;
    }

    @Override
    public void setPermissions(String value)
    {
        _permissions = value;
    }

    @Override
    public void updateFromServer(GPrimitive body)
    {
        String id = body.getString(Helpers.staticString("id"));
        // The body is accepted only while this member has no id or the ids match. For example,
        // with _id "m1", a body with id "m2" is ignored entirely.
        if (Helpers.isEmpty(_id) || Helpers.safeEquals(id, _id))
        {
            _id = id;
            _cardId = body.getString(Helpers.staticString("card_id"));
            // Called once both ids are set, so the metadata gets the card id and a suffix such as
            // "/members/m1". This may also send a metadata commit that was waiting for a card id,
            // which needs _briroto.
            updateMetadataBaseUrl();

            // Goes through setUserId so that registerUser runs; a missing or empty user_id keeps
            // the old id.
            setUserId(body.getString(Helpers.staticString("user_id")));
            _lastModified = body.getLong(Helpers.staticString("last_modified"));
            _status = body.getString(Helpers.staticString("status"));
            _createdTime = body.getLong(Helpers.staticString("created_time"));
            _permissions = body.getString(Helpers.staticString("permissions"));
            _alias = body.getBool(Helpers.staticString("alias"));

            // A ticket is created only on first sight and is given the briroto and owner then.
            // Later bodies decode into the same object.
            GPrimitive ticketChild = body.get(Helpers.staticString("ticket"));
            if (ticketChild != null)
            {
                if (_sharingTicket == null)
                {
                    _sharingTicket = new CardTicket();
                    _sharingTicket.setBriroto(_briroto);
                    _sharingTicket.setOwner(Helpers.wrapThis(this));
                }

                _sharingTicket.decode(ticketChild);
            }
            else if (_sharingTicket != null)
            {
                // A ticket that is absent from the body is detached (owner and briroto cleared)
                // before it is dropped.
                _sharingTicket.setOwner(null);
                _sharingTicket.setBriroto(null);
                _sharingTicket = null;
            }

            GPrimitive requestChild = body.get(Helpers.staticString("request"));
            if (requestChild != null)
            {
                if (_requestingTicket == null)
                {
                    _requestingTicket = new CardTicket();
                    _requestingTicket.setBriroto(_briroto);
                    _requestingTicket.setOwner(Helpers.wrapThis(this));
                }

                _requestingTicket.decode(requestChild);
            }
            else if (_requestingTicket != null)
            {
                _requestingTicket.setOwner(null);
                _requestingTicket.setBriroto(null);
                _requestingTicket = null;
            }

            // The metadata replaces its contents only when metadata_etag differs from its stored
            // version.
            _metadata.updateFromServer(body.get(Helpers.staticString("metadata")), body.getString(Helpers.staticString("metadata_etag")));

            GPrimitive invite = body.get(Helpers.staticString("invite"));
            // An absent invite keeps the old one, unlike tickets, which are dropped when absent.
            if (invite != null)
            {
                GCardInvitePrivate cardInvite = new CardInvite();
                cardInvite.updateFromServer(invite);
                _invite = cardInvite;
            }
        }
    }

    @Override
    public void encode(GPrimitive dst, int flags)
    {
        // Keys here are camelCase and match what decode reads. lastModified, createdTime and
        // status are not part of this form.
        dst.put(Helpers.staticString("id"), _id);
        dst.put(Helpers.staticString("cardId"), _cardId);

        if (_invite != null)
        {
            GPrimitive invite = new Primitive(2);
            ((GCardInvitePrivate)_invite).encode(invite, flags);
            dst.put(Helpers.staticString("invite"), invite);
        }

        dst.put(Helpers.staticString("alias"), _alias);
        dst.put(Helpers.staticString("userId"), _userId);
        dst.put(Helpers.staticString("isSelf"), _isSelf);

        if (_sharingTicket != null)
        {
            GPrimitive ticketChild = new Primitive(2);
            _sharingTicket.encode(ticketChild, flags);
            dst.put(Helpers.staticString("ticket"), ticketChild);
        }

        if (_requestingTicket != null)
        {
            GPrimitive requestChild = new Primitive(2);
            _requestingTicket.encode(requestChild, flags);
            dst.put(Helpers.staticString("request"), requestChild);
        }

        // The metadata is always written, as a nested object holding its version and contents.
        GPrimitive metadata = new Primitive(2);
        _metadata.encode(metadata, flags);
        dst.put(Helpers.staticString("metadata"), metadata);

        dst.put(Helpers.staticString("permissions"), _permissions);
    }

    /**
     * Tickets decoded here get no owner, and get a briroto only when setBriroto is called later.
     */
    @Override
    public void decode(GPrimitive src)
    {
        _id = src.getString(Helpers.staticString("id"));
        _cardId = src.getString(Helpers.staticString("cardId"));
        // Sets the metadata's card id and suffix as soon as both ids have been read.
        updateMetadataBaseUrl();

        GPrimitive invite = src.get(Helpers.staticString("invite"));
        if (invite != null)
        {
            GCardInvitePrivate cardInvite = new CardInvite();
            cardInvite.decode(invite);
            _invite = cardInvite;
        }

        _alias = src.getBool(Helpers.staticString("alias"));
        // registerUser runs here only if a briroto is already attached; otherwise setBriroto
        // triggers it later.
        setUserId(src.getString(Helpers.staticString("userId")));
        // Read after setUserId, so the stored flag overrides any true that registerUser just set.
        _isSelf = src.getBool(Helpers.staticString("isSelf"));

        GPrimitive child = src.get(Helpers.staticString("ticket"));
        if (child != null)
        {
            // A fresh ticket replaces any existing one. A missing key keeps the existing ticket.
            GCardTicketPrivate ticket = new CardTicket();
            ticket.decode(child);
            _sharingTicket = ticket;
        }

        child = src.get(Helpers.staticString("request"));
        if (child != null)
        {
            GCardTicketPrivate request = new CardTicket();
            request.decode(child);
            _requestingTicket = request;
        }

        // CardMetadata.decode ignores a null source, so a missing metadata key keeps the current
        // contents.
        _metadata.decode(src.get(Helpers.staticString("metadata")));
        _permissions = src.getString(Helpers.staticString("permissions"));
    }

    /**
     * flags is not used. An event is posted only with a briroto attached, a non-empty card id and
     * a card the manager can find.
     */
    public void notifyChanges(int flags)
    {
        // flags is not used. An event is posted only with a briroto attached, a non-empty card id
        // and a card the manager can find.
        if ((_briroto != null) && !Helpers.isEmpty(_cardId))
        {
            GCard card = _briroto.getCardManagerPrivate().findCardById(_cardId);
            if (card != null)
            {
                _briroto.getCardManagerPrivate().postCardUpdatedEvent(card, 16);
            }
        }
    }

    /**
     * Needs both a briroto and a user id. _isSelf is only ever set to true here, never reset to
     * false.
     */
    private void registerUser()
    {
        // Needs both a briroto and a user id. _isSelf is only ever set to true here, never reset
        // to false.
        if ((_briroto != null) && !Helpers.isEmpty(_userId))
        {
            //! check if the id is for the user
            GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
            // The member is self when its user id equals the id of the manager's self user.
            String selfId = userManager.getSelf().getId();

            if (!Helpers.safeEquals(selfId, _userId))
            {
                //! check if the user already exists
                GArray<GUser> users = userManager.getUsers();
                int length = users.length();
                // Linear scan over the known users. A match returns without adding anything and
                // leaves _isSelf unchanged.
                for (int i = 0; i < length; ++i)
                {
                    if (Helpers.safeEquals(_userId, users.at(i).getId()) )
                    {
                        return;
                    }
                }

                //! user does not exist, so add them
                GUserPrivate user = LibFactory.createUser();
                // The new user starts with only its id. It is registered, refreshed through the
                // manager, and its avatar is linked to the briroto's image cache.
                user.setId(_userId);
                userManager.addUser(user);
                userManager.refreshUser(user);

                GImagePrivate avatar = (GImagePrivate)user.getAvatar();
                avatar.attachCache(_briroto.getImageCache());
            }
            else
            {
                _isSelf = true;
            }
        }
    }

    private void updateMetadataBaseUrl()
    {
        // Both ids are required. For example, cardId "c1" and id "m1" give setCardId("c1",
        // "/members/m1").
        if (!Helpers.isEmpty(_id) && !Helpers.isEmpty(_cardId))
        {
            _metadata.setCardId(_cardId, Helpers.staticString("/members/") + _id);
        }
    }

    //! Listeners
    //========================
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
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventMask, int subject, Object object)
    {
        // The wrapped member is passed as the event source, ahead of the original arguments.
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, eventMask, subject, object);
    }

    //! Contexts
    //========================
    @Override
    public boolean hasContext(long key)
    {
        return _commonSink.hasContext(key);
    }

    @Override
    public void associateContext(long key, Object value)
    {
        _commonSink.associateContext(key, value);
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
    public void deriveContext(GEventSink parent)
    {
        _commonSink.deriveContext(parent);
    }

    private CommonSink _commonSink;

    private GBrirotoPrivate _briroto;
    private String _id;
    private String _cardId;
    private GCardInvite _invite;
    private long _lastModified;
    private long _createdTime;
    private String _status;
    private String _userId;
    private boolean _isSelf;
    /**
     * Filled from the "ticket" key in both server and stored forms.
     */
    private GCardTicketPrivate _sharingTicket;
    /**
     * Filled from the "request" key in both server and stored forms.
     */
    private GCardTicketPrivate _requestingTicket;
    private GCardMetadataPrivate _metadata;
    private String _permissions;
    private boolean _alias;
}
