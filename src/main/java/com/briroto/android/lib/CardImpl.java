package com.briroto.android.lib;

import com.briroto.android.api.GCardActivity;
import com.briroto.android.api.GCardEvent;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Card model and the only entry point for card operations. Most operations run only while state is
 * 16; the server work is handed off to task objects.
 */
public class CardImpl
	implements GCardPrivate
{
	public CommonSink					sink = new CommonSink(Helpers.staticString("Card"));

	public GBrirotoPrivate				briroto;
	public String						cardId;
	public String						typeId;
	public String						name;
	public String						inviteCode;
	public int							state = 1;
	public long							createdTime = 0;
	public long							lastModifiedTime = 0;
	public GVector<GCardMember>			members = new GVector<GCardMember>();
	public GVector<GCardInvite>			invites = new GVector<GCardInvite>();
	public GVector<GCardObject>			objects = new GVector<GCardObject>();
	public GCardMemberPrivate			selfMember;
	public GCardActivityPrivate			activity = new CardActivityImpl();
	public boolean						started = false;

	/**
	 * Static helper to create a new card instance.
	 * @param typeId	Card type id, must be valid.
	 * @param name		Name for the card, may be blank.
	 * @return	New card instance, or null if parameters were invalid.
	 */
	public static GCardPrivate create(String typeId, String name)
	{
		// An empty type id yields null, not a card.
		if (Helpers.isEmpty(typeId))
		{
			return null;
		}

		GCardPrivate card = LibFactory.createCard();
		card.setTypeId(typeId);
		card.setName(name);

		// Every new card starts with one member created by the factory.
		GCardMemberPrivate member = LibFactory.createCardMember();
		card.addMember(member);

		return card;
	}

	@Override
	public void start(GBrirotoPrivate briroto)
	{
		// Must be set before the members start and before startCard, which returns early when
		// briroto is null.
		this.briroto = briroto;

		int count = members.size();
		for (int ii = 0; ii < count; ++ii)
		{
			GCardMemberPrivate member = (GCardMemberPrivate)members.elementAt(ii);
			member.start(briroto);
		}

		activity.start(this.briroto);

		startCard();
	}

	@Override
	public void stop()
	{
		// Removes from the tail so the index stays valid while removeMember shrinks the vector.
		// Each removal still posts its event because briroto is cleared only afterwards.
		while (members.size() > 0)
		{
			int index = members.size() - 1;
			GCardMemberPrivate member = (GCardMemberPrivate)members.elementAt(index);
			removeMember(member);
		}
		while (invites.size() > 0)
		{
			int index = invites.size() - 1;
			GCardInvitePrivate invite = (GCardInvitePrivate)invites.elementAt(index);
			removeInvite(invite);
		}
		activity.stop();

		sink.removeAllListeners();

		// Cleared last, because removeMember and removeInvite post events only while briroto is
		// set.
		briroto = null;
	}

	@Override
	public void setId(String id)
	{
		// The same id is a no-op, so startCard is not re-triggered for an unchanged id.
		if (!Helpers.safeEquals(cardId, id))
		{
			cardId = id;
			activity.setCardId(cardId);

			// Set ids for members and invites, as well.
			int count = members.size();
			for (int ii=0; ii<count; ++ii)
			{
				GCardMemberPrivate member = (GCardMemberPrivate)members.elementAt(ii);
				member.setCardId(cardId);
			}
			count = invites.size();
			for (int ii=0; ii<count; ++ii)
			{
				GCardInvitePrivate invite = (GCardInvitePrivate)invites.elementAt(ii);
				invite.setCardId(cardId);
			}

			// An empty or null id only detaches members and invites. It never starts the card.
			if (!Helpers.isEmpty(cardId))
			{
				startCard();
			}
		}
	}

	@Override
	public String getId()
	{
		return cardId;
	}

	@Override
	public String getTypeId()
	{
		return typeId;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int getState()
	{
		return state;
	}

	@Override
	public String getInviteCode()
	{
		return inviteCode;
	}

	@Override
	public long getCreatedTime()
	{
		return createdTime;
	}

	@Override
	public long getLastModifiedTime()
	{
		return lastModifiedTime;
	}

	@Override
	public GCardMember getSelfMember()
	{
		return selfMember;
	}

	@Override
	public GArray<GCardMember> getMembers()
	{
		return members;
	}

	@Override
	public GArray<GCardInvite> getInvites()
	{
		return invites;
	}

	@Override
	public GArray<GCardObject> getObjects()
	{
		return objects;
	}

	@Override
	public GCardActivity getActivity()
	{
		return activity;
	}

	@Override
	public GBrirotoPrivate getBriroto()
	{
		return briroto;
	}

	@Override
	public boolean isAcknowledged()
	{
		if (null == selfMember)
		{
			return false;
		}

		GCardEvent ev = activity.getMostRecentEvent();
		if (null == ev)
		{
			// With no events there is nothing to acknowledge, so any self member counts as
			// acknowledged.
			return true;
		}

		// An acknowledge time equal to the event's creation time counts as acknowledged.
		return (selfMember.getState().getLastAcknowledgeTime() >= ev.getCreatedTime());
	}

	@Override
	public boolean updateName(String name)
	{
		// Renaming is allowed only in states 1 and 16.
		if  (   (1 != state) &&
				(16 != state) )
		{
			return false;
		}

		if ((Helpers.isEmpty(name)) || (Helpers.safeEquals(name, this.name)))
		{
			return false;
		}

		// Consent is checked only when attached. A detached card is renamed locally and nothing is
		// sent.
		if ((null != briroto) && (!briroto.getConsentManager().hasConsent()))
		{
			return false;
		}

		setName(name);

		if (null == briroto)
		{
			return true;
		}

		new CardSelfStateTask(briroto, Helpers.wrapThis(this)).requestCardNameUpdate();
		return true;
	}

	@Override
	public boolean acceptCardRequest(GCardInvite invite)
	{
		// Make sure card is active.
		if (16 != state)
		{
			return false;
		}

		// Make sure invite and nested objects exist.
		if ((invite == null) || (null == invite.getInvitee()) || (null == invite.getInvite()))
		{
			return false;
		}

		// All checks pass -- handle invite acceptance
		new CardInviteTask(briroto, Helpers.wrapThis(this), (GCardInvitePrivate)invite).start();
		return true;
	}

	@Override
	public boolean shouldReply(GCardTicket request)
	{
		// Make sure card is active.
		if (16 != state)
		{
			return false;
		}

		// Make sure card id matches.
		if ((request == null) || (!Helpers.safeEquals(cardId, request.getCardId())))
		{
			return false;
		}

		return CardRequestTask.canSendInvite(Helpers.wrapThis(this), request);
	}

	@Override
	public boolean declineRequest(GCardTicket request)
	{
		// Make sure card is active.
		if (16 != state)
		{
			return false;
		}

		// Make sure card id matches and roles match.
		if ((!Helpers.safeEquals(cardId, request.getCardId())) || (2 != request.getAspect()))
		{
			return false;
		}

		CardRequestTask reply = new CardRequestTask(briroto, Helpers.wrapThis(this), (GCardTicketPrivate)request);
		reply.sendInviteRequest();
		return true;
	}

	@Override
	public boolean startRequesting(GCardTicket request)
	{
		// Make sure card is active.
		if (16 != state)
		{
			return false;
		}

		// Make sure card id has not been set.
		GCardTicketPrivate requestPriv = (GCardTicketPrivate)request;
		// Only a ticket not yet bound to a card id is accepted.
		if ((null == requestPriv) || (requestPriv.getCardId() != null))
		{
			return false;
		}

		// Make sure ticket has been set.
		if (null == requestPriv.getTicket())
		{
			return false;
		}

		// Handle request acceptance
		new CardRequestTask(briroto, Helpers.wrapThis(this), requestPriv).start();
		return true;
	}

	@Override
	public boolean stopRequesting()
	{
		// Make sure card is active.
		if (16 != state)
		{
			return false;
		}

		// Make sure there is a pending request.
		GCardTicketPrivate request = (GCardTicketPrivate)selfMember.getRequest();
		if (null == request)
		{
			return false;
		}

		// Handle request stop
		new CardRequestTask(briroto, Helpers.wrapThis(this), request).stop();
		return true;
	}

	@Override
	public boolean startSharing(GCardTicket ticket)
	{
		// Make sure card is active.
		if (16 != state)
		{
			return false;
		}

		// Make sure card id has not been set.
		GCardTicketPrivate ticketPriv = (GCardTicketPrivate)ticket;
		if ((null == ticketPriv) || (ticketPriv.getCardId() != null))
		{
			return false;
		}

		// Make sure ticket has been set.
		if (null == ticketPriv.getTicket())
		{
			return false;
		}

		// Check the state of the current ticket.
		GCardTicketPrivate myTicket = (GCardTicketPrivate)selfMember.getTicket();
		if (null != myTicket)
		{
			GTicket nestedTicket = myTicket.getTicket();
			// Refuses while the current ticket's state has neither bit of 0x50 set. A ticket with
			// no nested ticket does not block.
			if ((nestedTicket != null) && (0 == (nestedTicket.getState() & 0x50)))
			{
				return false;
			}
		}

		// Make sure we have consent.
		if (!briroto.getConsentManager().hasConsent())
		{
			return false;
		}

		// Handle ticket acceptance
		new CardTicketTask(briroto, Helpers.wrapThis(this), ticketPriv).start();
		return true;
	}

	@Override
	public boolean stopSharing()
	{
		// Make sure card is active.
		if (16 != state)
		{
			return false;
		}

		// Make sure we are sharing.
		GCardTicketPrivate ticket = (GCardTicketPrivate)selfMember.getTicket();
		if (null == ticket)
		{
			return false;
		}

		// Make sure we are sharing.
		GTicket nestedTicket = ticket.getTicket();
		// Same bit test as startSharing: there is nothing to stop unless a bit of 0x50 is set.
		if ((nestedTicket != null) && (0 == (nestedTicket.getState() & 0x50)))
		{
			return false;
		}

		// Handle ticket stop
		new CardTicketTask(briroto, Helpers.wrapThis(this), ticket).stop();
		return true;
	}

	@Override
	public boolean sendCardInvite(GCardInvite invite)
	{
		// Make sure we are in a valid state for sending this.
		switch (state)
		{
		// Sending is allowed in more states than other operations. Outside state 16 the invite is
		// only queued.
		case 1:
		case 2:
		case 4:
		case 8:
		case 16:
			break;
		default:
			return false;
		}

		// Make sure invite type is supported.
		GInvite nested = invite.getInvite();
		switch (nested.getType())
		{
		case 1:
		case 2:
		case 3:
		case 6:
		case 9:
			break;
		default:
			return false;
		}

		// Make sure invite hasn't been used.
		if (0 != nested.getState())
		{
			return false;
		}

		// Add to local array and start submit task.
		GCardInvitePrivate inv = (GCardInvitePrivate)invite;
		// The invite is added before the submit check, so it stays in the list even when no job
		// starts now.
		addInvite(inv);

		// Otherwise the job is started later by startCard.
		if ((null != briroto) && (16 == state) && (!Helpers.isEmpty(cardId)))
		{
			new CardInviteJob(briroto, Helpers.wrapThis(this), inv).start();
		}

		return true;
	}

	@Override
	public boolean deleteCardInvite(GCardInvite invite)
	{
		// Make sure card is active.
		if (16 != state)
		{
			return false;
		}

		// Make sure invite belongs to this card.
		if ((invite == null) || (Helpers.isEmpty(invite.getId())) || (!Helpers.safeEquals(invite.getCardId(), cardId)))
		{
			return false;
		}

		// Check nested invite to see if invite was already deleted.
		GInvite nested = invite.getInvite();
		// Nested state 5 is treated as already deleted.
		if ((null == nested) || (5 == nested.getState()))
		{
			return false;
		}

		// Handle invite delete
		new InviteUpdateTask(briroto, Helpers.wrapThis(this), (GCardInvitePrivate)invite).start();
		return true;
	}

	@Override
	public boolean deleteMember(GCardMember member)
	{
		if (null == member)
		{
			return false;
		}

		// Make sure member is a valid member.
		if (!members.contains(member))
		{
			return false;
		}

		// Check if member is already deleted or in process of being deleted.
		GCardMemberPrivate memberPriv = (GCardMemberPrivate)member;
		// Prevents starting a second delete for a member whose delete is already in progress.
		if (memberPriv.isDeleting())
		{
			return false;
		}

		// Make sure card is active.
		if (16 != state)
		{
			return false;
		}

		// Handle member delete
		DeleteMemberAction action = new DeleteMemberAction(briroto, Helpers.wrapThis(this), memberPriv);
		action.start();
		return true;
	}

	@Override
	public boolean createEvent(String type, GPrimitive primitive)
	{
		return createEvent(type, primitive, null);
	}

	@Override
	public boolean createEvent(String type, GPrimitive primitive, String id)
	{
		if ((null == primitive) || (Helpers.isEmpty(type)))
		{
			return false;
		}

		if (16 != state)
		{
			return false;
		}

		if (!briroto.getConsentManager().hasConsent())
		{
			return false;
		}

		new CardRequest(briroto, Helpers.wrapThis(this), type, primitive, id).start();
		return true;
	}

	@Override
	public void addMember(GCardMemberPrivate member)
	{
		// The card id may still be null here. setId later propagates the real id.
		member.setCardId(cardId);
		members.addElement(member);
		// Tracked even before attaching, so an offline card built by create keeps its self member.
		if (member.isSelf())
		{
			selfMember = member;
		}

		if (null == briroto)
		{
			return;
		}

		member.start(briroto);

		if (member.isSelf())
		{
			selfMember = member;
		}

		EventNotification.postEvent(briroto, Helpers.wrapThis(this), 22, 32, member);
	}

	@Override
	public void removeMember(GCardMemberPrivate member)
	{
		if (member.isSelf())
		{
			selfMember = null;
		}

		// The member is detached and stopped before removal. The event is posted afterwards,
		// carrying the detached member.
		member.setCardId(null);
		member.stop();
		members.removeElement(member);

		if (null == briroto)
		{
			return;
		}

		EventNotification.postEvent(briroto, Helpers.wrapThis(this), 22, 64, member);
	}

	@Override
	public void addInvite(GCardInvitePrivate invite)
	{
		invite.setCardId(cardId);
		invites.addElement(invite);

		if (null == briroto)
		{
			return;
		}

		EventNotification.postEvent(briroto, Helpers.wrapThis(this), 22, 128, invite);
	}

	@Override
	public void removeInvite(GCardInvitePrivate invite)
	{
		invite.setCardId(null);
		invites.removeElement(invite);

		if (null == briroto)
		{
			return;
		}

		EventNotification.postEvent(briroto, Helpers.wrapThis(this), 22, 256, invite);
	}

	@Override
	public GCardMember findMemberByUserId(String userId)
	{
		int count = members.size();
		for (int ii=0; ii<count; ++ii)
		{
			GCardMember member = members.elementAt(ii);
			if (Helpers.safeEquals(userId, member.getUserId()))
			{
				return member;
			}
		}
		return null;
	}

	@Override
	public GCardMember findMemberByMemberId(String id)
	{
		int count = members.size();
		for (int ii=0; ii<count; ++ii)
		{
			GCardMember member = members.elementAt(ii);
			if (Helpers.safeEquals(id, member.getId()))
			{
				return member;
			}
		}
		return null;
	}

	@Override
	public GCardInvite findInviteByInviteId(String id)
	{
		int count = invites.size();
		for (int ii=0; ii<count; ++ii)
		{
			GCardInvite invite = invites.elementAt(ii);
			if (Helpers.safeEquals(id, invite.getId()))
			{
				return invite;
			}
		}
		return null;
	}

	@Override
	public void addObject(GCardObject object)
	{
		if (null == object)
		{
			return;
		}

		// Only objects without an id are accepted, so an object is not added twice.
		if (null != object.getId())
		{
			return;
		}

		if (16 != state)
		{
			return;
		}

		if (!briroto.getConsentManager().hasConsent())
		{
			return;
		}

		GCardObjectPrivate objectPriv = (GCardObjectPrivate)object;

		// Added locally before the server task starts, so findObjectByObjectId sees the object at
		// once.
		addObjectInternal(objectPriv);

		new AddCardObjectTask(briroto,
							  Helpers.wrapThis(this),
							  objectPriv).start();
	}

	@Override
	public void removeObject(GCardObject object)
	{
		if (null == object)
		{
			return;
		}

		if (16 != state)
		{
			return;
		}

		if (!briroto.getConsentManager().hasConsent())
		{
			return;
		}

		GCardObjectPrivate objectPriv = (GCardObjectPrivate)object;

		new CardObjectRemover(briroto,
							  Helpers.wrapThis(this),
							  objectPriv).start();
	}

	@Override
	public GCardObject findObjectByObjectId(String id)
	{
		int count = objects.size();
		for (int ii=0; ii<count; ++ii)
		{
			GCardObject object = objects.elementAt(ii);
			if (Helpers.safeEquals(id, object.getId()))
			{
				return object;
			}
		}
		return null;
	}

	@Override
	public void addObjectInternal(GCardObjectPrivate object)
	{
		objects.addElement(object);
		object.start(briroto, cardId);

		// Notifies through this card's own sink, unlike member and invite changes, which go
		// through EventNotification.
		eventsOccurred(briroto, 22, 512, object);
	}

	@Override
	public void removeObjectInternal(GCardObjectPrivate object)
	{
		objects.removeElement(object);
		object.stop();

		eventsOccurred(briroto, 22, 1024, object);
	}

	@Override
	public void setState(int state)
	{
		if (state == this.state)
		{
			return;
		}
		this.state = state;

		// startCard is called before the briroto check. It returns early itself when the card is
		// detached.
		if (16 == this.state)
		{
			startCard();
		}

		if (null == briroto)
		{
			return;
		}

		eventsOccurred(briroto, 22, 1, Helpers.wrapThis(this));
	}

	@Override
	public void setName(String name)
	{
		if (Helpers.safeEquals(this.name, name))
		{
			return;
		}
		this.name = name;

		if (null == briroto)
		{
			return;
		}

		eventsOccurred(briroto, 22, 8, Helpers.wrapThis(this));
	}

	@Override
	public void setTypeId(String typeId)
	{
		this.typeId = typeId;
	}

	@Override
	public void setInviteCode(String inviteCode)
	{
		this.inviteCode = inviteCode;
	}

	@Override
	public void setCreatedTime(long time)
	{
		createdTime = time;
	}

	@Override
	public void setLastModifiedTime(long time)
	{
		lastModifiedTime = time;
	}

	@Override
	public boolean addListener(GEventListener listener)
	{
		return sink.addListener(listener);
	}

	@Override
	public boolean removeListener(GEventListener listener)
	{
		return sink.removeListener(listener);
	}

	@Override
	public GArray<GEventListener> getListeners()
	{
		return sink.getListeners();
	}

	@Override
	public void eventsOccurred(GBriroto briroto, int primary, int secondary, Object source)
	{
		sink.eventsOccurred(Helpers.wrapThis(this), briroto, primary, secondary, source);
	}

	@Override
	public void associateContext(long key, Object context)
	{
		sink.associateContext(key, context);
	}

	@Override
	public Object getContext(long key)
	{
		return sink.getContext(key);
	}

	@Override
	public boolean hasContext(long key)
	{
		return sink.hasContext(key);
	}

	@Override
	public void clearContext(long key)
	{
		sink.clearContext(key);
	}

	@Override
	public void deriveContext(GEventSink source)
	{
		sink.deriveContext(source);
	}

	@Override
	public Enumeration<Long> getContextKeys()
	{
		return sink.getContextKeys();
	}

	/**
	 * Runs once per instance, because the started flag is never cleared. It is called from start,
	 * setId and setState, and only the call that finds the last condition met goes ahead. Invites
	 * queued before then are sent here.
	 */
	public final void startCard()
	{
		// Any missing condition makes this a silent no-op, so the caller must not assume the
		// server was contacted.
		if ((started) || (null == briroto) || (16 != state) || (Helpers.isEmpty(cardId)))
		{
			return;
		}

		// We have all data necessary to interact with the server.
		started = true;
		GCardPrivate card = Helpers.wrapThis(this);

		// Submit the card.
		new CardSubmitTask(briroto, card, true, true, true).start();

		// Start sending invites.
		int count = invites.size();
		for (int ii=0; ii<count; ++ii)
		{
			// Covers invites that sendCardInvite kept locally without submitting because the card
			// was not yet live.
			GCardInvitePrivate invite = (GCardInvitePrivate)invites.at(ii);
			new CardInviteJob(briroto, card, invite).start();
		}

		// Start syncing the card.
		CardSyncHandler cardSync = new CardSyncHandler(briroto, card);
		cardSync.fetchWithFlags(1);
	}
}
