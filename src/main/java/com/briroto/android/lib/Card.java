/*
 * Holds one card's state and keeps it in step with local storage and the server. A card is filled
 * in three ways: decode restores what encode wrote, updateFromServer folds in a server object and
 * returns a bitmask of what changed, and mergeFrom fills gaps from another card. Outgoing changes
 * are sent through the card manager's server post. Invites and renames made before the card has an
 * id are held back, and setId sends them once the id arrives. setBriroto must run before any
 * server call, because every call goes through _briroto.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardActivity;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardMetadata;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GCardType;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/*package*/ class Card implements GCardPrivate
{
    public Card()
    {
    	_bufferedInvites = null;
    	_category = null;
    	// Listener registration and per-tag context storage are handed to this sink, so the card
    	// acts as an event source without its own listener list.
    	_commonSink = new CommonSink(Helpers.staticString("Card"));
    	_creationTime = 0;
        _briroto = null;
    	_id = null;
    	_lastModifiedTime = 0;
    	_members = null;
    	// Metadata and activity are created here rather than left null, so setId, decode and
    	// setBriroto can call into them without null checks.
    	_metadata = new CardMetadata();
    	_activity = new CardActivity(true);
    	_name = null;
    	_source = null;
    	_type = null;
    	_unsentName = false;
    }

    public /*override*/ String getId()
    {
        return _id;
    }

    public /*override*/ String getName()
    {
        return _name;
    }

    public /*override*/ GCardType getType()
    {
        return _type;
    }

    public /*override*/ String getCategory()
    {
        return _category;
    }

    public /*override*/ long getCreationTime()
    {
        return _creationTime;
    }

    public /*override*/ long getLastModifiedTime()
    {
        return _lastModifiedTime;
    }

    public /*override*/ GArray<GCardMember> getMembers()
    {
        return _members;
    }
    
    public /*override*/ GCardMember getSelfMember()
    {
    	// A null member list counts as empty, so the loop is skipped and null is returned.
    	int length = (null == _members) ? 0 : _members.size();
    	for (int ii = 0; ii < length; ++ii) {
    		GCardMember member = _members.elementAt(ii);
    		// A linear scan that returns the first member marked as self; any later self members
    		// are never reached.
    		if (member.isSelf()) {
    			return member;
    		}
    	}

    	return null;
    }

    public /*override*/ GCardMember getMemberById(String id)
    {
        int length = (null == _members) ? 0 : _members.size();
        for (int ii = 0; ii < length; ++ii) {
            GCardMember member = _members.elementAt(ii);
            // Returns the first member whose id matches, or null when none does or the list is
            // empty.
            if (Helpers.safeEquals(id, member.getId())) {
                return member;
            }
        }
        
        return null;
    }

    public /*override*/ String getSource()
    {
        return _source;
    }

	public /*override*/ GCardMetadata getMetadata()
	{
		return _metadata;
	}
	
	public /*override*/ GCardActivity getActivity()
	{
		return _activity;
	}

	public /*override*/ void sendInvite(GCardInvite invite)
	{
	    // With no server id yet, the invite cannot be addressed, so it is queued and replayed by
	    // setId in the order it was added.
	    if(Helpers.isEmpty(_id))
	    {
	        if(null == _bufferedInvites)
	        {
	            _bufferedInvites = new GVector<GCardInvite>();
	        }
	        _bufferedInvites.addElement(invite);
	        return;
	    }

	    // Once an id exists, each invite becomes its own endpoint call.
	    _briroto.getCardManagerPrivate().getServerPost().invokeEndpoint(new CardsInvites(_briroto, Helpers.wrapThis(this), invite), true, true);
	}
	
	public /*override*/ void updateName(String name)
	{
	    // The local name changes at once, even when the server call has to wait.
	    setName(name);
	    if(Helpers.isEmpty(_id))
	    {
	        // Marks the rename as pending so that setId sends the current _name once an id is
	        // assigned; only the latest name is sent.
	        _unsentName = true;
	        return;
	    }

        // Cleared before the call so that a name sent here is not sent again by setId.
        _unsentName = false;
        _briroto.getCardManagerPrivate().getServerPost().invokeEndpoint(new UpdateCardName(_briroto, Helpers.wrapThis(this), name), true, true);
	}

	/**
	 * Returns silently when the card ticket, its underlying ticket or the self member is missing. Scenario and
	 * invite code from the requesting ticket are copied only when non-empty.
	 */
	public /*override*/ void startSharing(GCardTicket ct, GCardTicket requestingTicket, boolean noInvites)
	{
	    // Prepare the ticket itself
	    GCardTicketPrivate cartTicketPrivate = (GCardTicketPrivate) ct;
	    GTicket ticket = (null != cartTicketPrivate) ? cartTicketPrivate.getTicket() : null;
        // The card can only share when one of its members is marked as self, because the sharing
        // ticket is stored on that member.
        GCardMemberPrivate self = (GCardMemberPrivate) getSelfMember();
        if(null == ticket || null == self)
        {
            return;
        }

        // Apply the requesting ticket info if available
        String reference = null;
        if(null != requestingTicket)
        {
            // Add the scenario
            String scenario = requestingTicket.getScenario();
            if(!Helpers.isEmpty(scenario))
            {
                cartTicketPrivate.setScenario(scenario);
            }

            // Add the reference
            reference = requestingTicket.getInviteCode();
            if(!Helpers.isEmpty(reference))
            {
                cartTicketPrivate.setReference(reference);
            }
        }

        // Update self member with the given sharing ticket
        self.setSharingTicket(cartTicketPrivate);
        
        // Listen for code before sending
        ticket.addListener(new ShareTicketListener(Helpers.wrapThis(this), cartTicketPrivate, noInvites));
        
        // Add a share invite with code to send to server
        GInvite invite = BrirotoFactory.createInvite(6, null, null);
        invite.setReference(reference);
        ticket.addInvite(invite);
        
        // Send the ticket
        _briroto.sendTicket(ticket);
	}

    public /*override*/ void stopSharing()
    {
    	// Expire the local briroto if it exists on this client
        GCardMember selfMember = getSelfMember();
        GCardTicket cardTicket = (null != selfMember) ? selfMember.getSharingTicket() : null;
        // Nothing is expired or sent unless self has a sharing ticket that still wraps an
        // underlying ticket.
        if(null != cardTicket && null != cardTicket.getTicket())
        {
            // The local ticket is expired before the server is told to stop sharing.
            cardTicket.getTicket().expire();
            _briroto.getCardManagerPrivate().getServerPost().invokeEndpoint(new CardsStopSharing(_briroto, Helpers.wrapThis(this)), true, true);
        }
    }

    public /*override*/ GEventSink startRequesting(GCardTicket cardTicket, boolean noInvites)
    {
        // Get the private ticket for this card
        GTicket privateTicket = null;
        if(null != cardTicket)
        {
            privateTicket = cardTicket.getTicket();
        }
        // Without an underlying ticket there is nothing to request against, so the caller gets
        // null instead of a sink.
        if(null == privateTicket)
        {
            return null;
        }
        
        // The app owner wants a briroto made on his side
        GInvite ownerInvite = BrirotoFactory.createInvite(1, null, _briroto.getUserManagerPrivate().getSelf().getId());
        privateTicket.addInvite(ownerInvite);
        
        // Add a share invite to the request ticket
        GInvite shareInvite = BrirotoFactory.createInvite(6, null, null);
        // The share invite points back to the private ticket, which links the request ticket to
        // the card's ticket.
        shareInvite.setRequestTicket(privateTicket);

        // Make a request ticket that references the private ticket
        GTicket requestTicket = BrirotoFactory.createTicket(0, null, null);
        // The listener is attached before requestTicket is called, so an event fired during that
        // call is not lost.
        requestTicket.addListener(new RequestTicketListener(Helpers.wrapThis(this), cardTicket, noInvites));
        requestTicket.addInvite(shareInvite);
        _briroto.requestTicket(requestTicket);
        
        // The returned request ticket is the sink callers can listen on for the request's
        // progress.
        return requestTicket;
    }

    public /*override*/ void stopRequesting()
    {
    	// Simple outbound call, hope for the best
    	GCardMember selfMember = getSelfMember();
    	GCardTicket cardTicket = (null != selfMember) ? selfMember.getRequestingTicket() : null;
        // A stop message is sent only when self holds a requesting ticket; unlike stopSharing,
        // nothing local is expired.
        if(null == cardTicket)
        {
            return;
        }

        _briroto.getCardManagerPrivate().getServerPost().invokeEndpoint(new CardsStopRequesting(_briroto, Helpers.wrapThis(this)), true, true);
    }
    
    public /*override*/ boolean addListener (GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    public /*override*/ boolean removeListener (GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }
    
    public /*override*/ GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    public /*override*/ void eventsOccurred(GBriroto obj, int mask, int which, Object extra)
    {
        // The wrapped card is passed as the event source, so listeners see this card and not the
        // sink.
        _commonSink.eventsOccurred(Helpers.wrapThis(this), obj, mask, which, extra);
    }
    
    public /*override*/ boolean hasContext(long tag)
    {
        return _commonSink.hasContext(tag);
    }

    public /*override*/ void associateContext(long tag, Object ctx)
    {
        _commonSink.associateContext(tag, ctx);
    }

    public /*override*/ Object getContext(long tag)
    {
        return _commonSink.getContext(tag);
    }

    public /*override*/ void clearContext(long tag)
    {
        _commonSink.clearContext(tag);
    }

    public /*override*/ Enumeration<Long> getContextKeys()
    {
    	return _commonSink.getContextKeys();
    }

    public /*override*/ void deriveContext(GEventSink from)
    {
    	_commonSink.deriveContext(from);
    }

    public /*override*/ GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    /**
     * Propagates the briroto to every member, the metadata and the activity so they all share one
     * instance.
     */
    public /*override*/ void setBriroto(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        
        // Update members
        int length = (_members == null) ? 0 : _members.length();
        // Each member gets the same briroto reference, so members, metadata and activity all
        // resolve managers through one instance.
        for(int ii=0; ii<length; ++ii)
        {
            ((GCardMemberPrivate)_members.elementAt(ii)).setBriroto(briroto);
        }
        
        // Update metadata
        _metadata.setBriroto(briroto);
        
        // Update activity
        _activity.setBriroto(briroto);
    }

    public /*override*/ void notifyCardChanges(int reason)
    {
        // Change notices go through the card manager with this card and the caller's reason bits.
        _briroto.getCardManagerPrivate().postCardUpdatedEvent(Helpers.wrapThis(this), reason);
    }

    public /*override*/ void mergeFrom(GCardPrivate sourceCard, boolean overwriteMembers)
    {
        // Only adopt the id when none is set yet
        if(Helpers.isEmpty(_id))
        {
            // setId also replays any buffered invites and a pending rename, so a merge can start
            // server calls.
            setId(sourceCard.getId());
        }

        // creation_time
        if(0 == _creationTime)
        {
            _creationTime = sourceCard.getCreationTime();
        }

        // last_modified
        if(_lastModifiedTime < sourceCard.getLastModifiedTime())
        {
            _lastModifiedTime = sourceCard.getLastModifiedTime();
        }

        // members
        if(overwriteMembers)
        {
            // The source's member list is adopted as is; members do not have setBriroto called on
            // them, unlike setMembers.
            _members = (GVector<GCardMember>) sourceCard.getMembers();
        }

        // source
        if(Helpers.isEmpty(_source))
        {
            _source = sourceCard.getSource();
        }

        // metadata: full overwrite
        if(null != sourceCard.getMetadata())
        {
            // Metadata is replaced outright whenever the source has any. Name, type and category
            // are never touched by a merge.
            _metadata = (GCardMetadataPrivate) sourceCard.getMetadata();
        }
    }

    public /*override*/ void setId(String id)
    {
        _id = id;

        // Every time the id changes, the metadata's card id is set to match, and so is the
        // activity's on the next line.
        updateMetadataBaseUrl();

        _activity.setCardId(id);
        
        // Invites queued by sendInvite while the id was empty are sent now, in the order they were
        // added, and then the buffer is dropped.
        if(null != _bufferedInvites)
        {
            for(int ii=0; ii<_bufferedInvites.size(); ++ii)
            {
                sendInvite(_bufferedInvites.elementAt(ii));
            }
            
            _bufferedInvites = null;
        }
        
        // A rename made before there was an id is sent now, using the latest stored name.
        if(_unsentName)
        {
            updateName(_name);
        }
    }

    public /*override*/ void setName(String name)
    {
        _name = name;
    }

    public /*override*/ void setType(GCardType type)
    {
        _type = type;
    }

    public /*override*/ void setCategory(String category)
    {
        _category = category;
    }

    public /*override*/ void setCreationTime(long time)
    {
    }

    public /*override*/ void setLastModifiedTime(long time)
    {
        _lastModifiedTime = time;
    }

    /**
     * A null list is ignored. Old members are detached from the briroto before the swap, and new
     * ones are attached to the current briroto.
     */
    public /*override*/ void setMembers(GVector<GCardMember> list)
    {
        if(null != list)
        {
            int len = (_members == null) ? 0 : _members.size();
            for(int ii=0; ii<len; ++ii)
            {
                ((GCardMemberPrivate)_members.elementAt(ii)).setBriroto(null);
            }

            _members = list;

            len = (_members == null) ? 0 : _members.size();
			for(int ii=0; ii<len; ++ii)
			{
				((GCardMemberPrivate)_members.elementAt(ii)).setBriroto(_briroto);
			}
        }
    }

    public /*override*/ void setSource(String source)
    {
        _source = source;
    }

	public /*override*/ void setMetadata(GCardMetadata metadata)
	{
		_metadata = (GCardMetadataPrivate) metadata;
	}

	public /*override*/ int updateFromServer(GPrimitive obj, boolean overwriteMembers)
	{
		// The result is an OR of change bits: 0x40, 2, 4 and 0x10 are set by the blocks below. For
		// example, a newer last_modified with a different name gives 0x40 | 4 = 0x44.
		int reason = 0;

		// last_modified_time
		long srvLastMod = obj.getLong(Helpers.staticString("last_modified"));
		// Only a strictly newer server time is taken; an equal or older one leaves the time and
		// the reason unchanged.
		if(srvLastMod > _lastModifiedTime)
		{
			_lastModifiedTime = srvLastMod;
			reason |= 0x40;
		}

		// creation_time
		if(_creationTime == 0)
		{
			_creationTime = obj.getLong(Helpers.staticString("created_time"));
			reason |= 0x40;
		}

		// metadata
		GPrimitive meta = obj.get(Helpers.staticString("metadata"));
		String etag = obj.getString(Helpers.staticString("metadata_etag"));
		// Metadata decides for itself, using the server etag, whether it changed; only a true
		// result sets bit 2.
		if(_metadata.updateFromServer(meta, etag))
		{
			reason |= 2;
		}

		// Name
		String srvName = obj.getString(Helpers.staticString("name"));
		// Any difference, including null on one side only, replaces the local name.
		if(!Helpers.safeEquals(srvName, _name))
		{
			_name = srvName;
			reason |= 4;
		}

		if (overwriteMembers) {

			// The old list is kept aside and _members starts empty, so the new list follows the
			// server's order. For example, cached [A, B] and server [B, C] gives [B, C]: B is
			// updated and moved, C is created, and A is detached.
			GVector<GCardMember> cachedMembers = _members;
			int cachedLen = (null == cachedMembers) ? 0 : cachedMembers.size();

			_members = new GVector<GCardMember>();

			// Update members
			GPrimitive members = obj.get(Helpers.staticString("members"));
			int len = (null == members) ? 0 : members.size();
			for (int ii = 0; ii < len; ++ii) {
				GPrimitive item = members.get(ii);
				String id = item.getString(Helpers.staticString("id"));
				for (int jj = 0; jj < cachedLen; ++jj) {
					GCardMemberPrivate member = (GCardMemberPrivate)cachedMembers.at(jj);
					if (Helpers.safeEquals(member.getId(), id)) {
						member.updateFromServer(item);
						// Clearing item marks it as matched, so the block below does not create a
						// duplicate member for it.
						item = null;
						_members.addElement(member);
						// Removing the match from the cached list shrinks the scan for later
						// items; what remains at the end is the unmatched set.
						cachedMembers.removeElementAt(jj);
						--cachedLen;
						reason |= 0x10;
						break;
					}
				}

				// A server member with no cached match is built fresh and attached to the briroto.
				// It is added through addMember, which also posts a change notice with 16.
				if (null != item) {
					GCardMemberPrivate member = new CardMember();
					member.setBriroto(_briroto);
					member.updateFromServer(item);
					addMember(member);
				}
			}

			// Remove unmatched members from the briroto loop
			for (int ii = 0; ii < cachedLen; ++ii) {
				GCardMemberPrivate member = (GCardMemberPrivate)cachedMembers.elementAt(ii);
				member.setBriroto(null);
				reason |= 0x10;
			}
		}

		// Check type id
		if(_type == null)
		{
				String type_id = obj.getString(Helpers.staticString("type_id"));
				_type = _briroto.getCardManager().getCardType(type_id);
				reason |= 0x40;
		}

		// ID
		String id = obj.getString(Helpers.staticString("id"));
		// A server id is taken only when the card has none yet; going through setId flushes
		// buffered invites and any pending rename.
		if(!Helpers.isEmpty(id) && Helpers.isEmpty(_id))
		{
			setId(id);
			reason |= 0x40;
		}

		return reason;
	}

    public /*override*/ void addMember(GCardMember member)
    {
        // The list is created on first use, so adding to a card with no members works.
        if(null == _members)
        {
            _members = new GVector<GCardMember>();
        }    
        _members.addElement(member);

        // 16 equals the 0x10 member bit that updateFromServer uses.
        notifyCardChanges(16);
    }

    public /*override*/ void refreshFromServer()
    {
        _briroto.getCardManagerPrivate().getServerPost().invokeEndpoint(new GetSingleCard(_briroto, Helpers.wrapThis(this)), true, true);
    }

	public /*override*/ void encode(GPrimitive obj, int options)
	{
	    // The id is written under serverId, which decode reads back; the server format read by
	    // updateFromServer uses id and created_time instead.
	    obj.put(Helpers.staticString("serverId"), _id);
		obj.put(Helpers.staticString("name"), _name);
		if(null != _type)
		{
			// The type is nested as its own object and left out entirely when the card has no
			// type.
			GPrimitive type = new Primitive(2);
			((GCardTypePrivate)_type).encode(type, 0);
			obj.put(Helpers.staticString("type"), type);
		}
		obj.put(Helpers.staticString("category"), _category);
		obj.put(Helpers.staticString("creation_time"), _creationTime);
		obj.put(Helpers.staticString("last_modified"), _lastModifiedTime);

        if(null != _members)
        {
            int len = _members.length(); 
            // An empty or null member list writes no members key; decode then gives an empty list.
            if(len > 0)
            {
                GPrimitive arr = new Primitive(1);
                for(int ii=0; ii<len; ++ii)
                {
                    GPrimitive mem = new Primitive(2);
                    ((GCardMemberPrivate)_members.at(ii)).encode(mem, 0);
                    arr.put(mem);
                }
                obj.put(Helpers.staticString("members"), arr);
            }
        }

        obj.put(Helpers.staticString("source"), _source);
        GPrimitive meta = new Primitive(2);
        // The options value is passed on to metadata only; type and members are encoded with 0.
        _metadata.encode(meta, options);
        obj.put(Helpers.staticString("metadata"), meta);
	}

    public /*override*/ void decode(GPrimitive obj)
	{
	    // _id is assigned directly instead of through setId, so restoring a card neither sends
	    // buffered invites nor resends a pending name.
	    _id = obj.getString(Helpers.staticString("serverId"));

	    updateMetadataBaseUrl();

	    _activity.setCardId(_id);

	    _name = obj.getString(Helpers.staticString("name"));
	    GPrimitive type = obj.get(Helpers.staticString("type"));
	    if(null != type)
	    {
	    	_type = new CardType();
	    	((GCardTypePrivate)_type).decode(type);
	    }

		_category = obj.getString(Helpers.staticString("category"));

		_creationTime = obj.getLong(Helpers.staticString("creation_time"));
        _lastModifiedTime = obj.getLong(Helpers.staticString("last_modified"));

		// A fresh list is always built, so a snapshot without members leaves the card with an
		// empty list rather than null. Decoded members do not have setBriroto called on them here.
		GVector<GCardMember> members = new GVector<GCardMember>();
        GPrimitive mems = obj.get(Helpers.staticString("members"));
        if(null != mems)
        {
	        int length = mems.size();
	        for(int ii=0; ii<length; ++ii)
	        {
	            GPrimitive wrapper = mems.get(ii);
	            GCardMemberPrivate item = new CardMember();
	            item.decode(wrapper);
	            members.addElement(item);
	        }
        }
		_members = members;

        _source = obj.getString(Helpers.staticString("source"));

        // Metadata is rebuilt from scratch, which drops the instance the constructor made. The
        // base URL set above was applied to that old instance.
        _metadata = new CardMetadata();
        _metadata.decode(obj.get(Helpers.staticString("metadata")));
	}

    private void updateMetadataBaseUrl()
    {
        // Ties the metadata to the current card id; it is called after every id change so the two
        // stay matched.
        _metadata.setCardId(_id, null);
    }

    private class ShareTicketListener implements GEventListener
    {
        public ShareTicketListener(GCardPrivate card, GCardTicket cardTicket, boolean noInvites)
        {
            _card = card;
            _cardTicket = (GCardTicketPrivate) cardTicket;
            _noInvites = noInvites;
        }

        public /*override*/ void eventsOccurred(GBriroto ref, int mask, int which, Object extra)
        {
            GBrirotoPrivate briroto = (GBrirotoPrivate) ref;
            // Ignores events until the briroto is started and the 0x1000 bit is set in which.
            if((!briroto.isStarted()) || 0 == (which & 0x1000))
            {
                return;
            }

            GTicket ticket = (GTicket) extra;

            int invites = ticket.getInvites().length();
            for(int ii=0; ii<invites; ++ii)
            {
                GInvite invite = (GInvite) ticket.getInvites().at(ii);
                // Only the share invite (type 6) is handled; it carries the requesting ticket's
                // code as its reference, if any. The code is stored on the card ticket before the
                // endpoint is built, so the start-sharing call carries it.
                if(6 == invite.getType())
                {
                    _cardTicket.setInviteCode(invite.getCode());
                    briroto.getCardManagerPrivate().getServerPost().invokeEndpoint(new CardsStartSharing(briroto, _card, _cardTicket, _noInvites), true, true);
                    invite.completeClientSideSend(true);
                    ticket.removeListener(Helpers.wrapThis(this));
                }
            }
        }

        private GCardPrivate          _card;
        private GCardTicketPrivate    _cardTicket;
        private boolean               _noInvites;
    }

    private class RequestTicketListener implements GEventListener
    {
        public RequestTicketListener(GCardPrivate card, GCardTicket cardTicket, boolean noInvites)
        {
            _card = card;
            _cardTicket = (GCardTicketPrivate) cardTicket;
            _noInvites = noInvites;
        }

        public /*override*/ void eventsOccurred(GBriroto ref, int mask, int which, Object extra)
        {
            GBrirotoPrivate briroto = (GBrirotoPrivate) ref;
            // Ignores events until the briroto is started and the 0x20000 bit is set in which.
            if((!briroto.isStarted()) || 0 == (which & 0x20000))
            {
                return;
            }

            GTicket ticket = (GTicket) extra;

            int invites = ticket.getInvites().length();
            for(int ii=0; ii<invites; ++ii)
            {
                GInvite invite = (GInvite) ticket.getInvites().at(ii);
                // Acts only on a type 6 invite in state 3 with no reference, then sets the invite
                // code, starts the server requesting call and removes this listener.
                if((6 == invite.getType()) &&
                   (3 == invite.getState()) &&
                   Helpers.isEmpty(invite.getReference()))
                {
                    _cardTicket.setInviteCode(invite.getCode());
                    briroto.getCardManagerPrivate().getServerPost().invokeEndpoint(new CardsStartRequesting(briroto, _card, _cardTicket, _noInvites), true, true);
                    invite.completeClientSideSend(true);
                    ticket.removeListener(Helpers.wrapThis(this));
                }
            }
        }

        private GCardPrivate          _card;
        private GCardTicketPrivate    _cardTicket;
        private boolean               _noInvites;
    }

	// Listener	
    private CommonSink _commonSink;
	
	// Data
	private String 				_id;
	private String 				_name;
	private GCardType 			_type;
	private String 				_category;
	private long 				_creationTime;
	private long 				_lastModifiedTime;
	private GVector<GCardMember> 	_members;
	private String 				_source;
	private GCardActivityPrivate 	_activity;
	private GCardMetadataPrivate	_metadata;
	
	// Temporaries
    private GBrirotoPrivate _briroto;
	/**
	 * True while a rename made without an id is waiting for setId to send it.
	 */
	private boolean			_unsentName;
	/**
	 * Stays null until an invite is sent while the card has no id, and goes back to null after
	 * setId replays the queue.
	 */
	private GVector<GCardInvite> _bufferedInvites;
}
