/*
 * Parses a streamed tickets response through callbacks that each carry an int keyType. Pairs at
 * keyType 2 fill refresh and post-rate fields and may open a location profile, whose fields arrive
 * as keyType 3 primitives. Each keyType 4 object becomes a TicketInvite built from its primitives,
 * and when includeUsers is set its viewer_users and viewing_users arrays go to pushed
 * sub-handlers; at the object's end those are applied and the invite kept if complete. startPair
 * must run before the matching primitive because it sets currentKey.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.lib.json.GJsonPrimitive;

import unnamed.PrimitiveJsonHandler;

public final class TicketsResponseParser extends BaseJsonHandler {

	////////////////////////////////////////////////////////////////////////
	// Fields
	////////////////////////////////////////////////////////////////////////

	// Viewer and Viewing user handlers
	public PrimitiveJsonHandler viewerUsers;
	public PrimitiveJsonHandler viewingUsers;

	/**
	 * When false, startPair never pushes viewer handlers, so applyInviteViewerChanges gets null
	 * for both.
	 */
	public final boolean          includeUsers;
	/**
	 * Receives only invites with both a ticket id and a code, in the order their objects end.
	 */
	public final GVector ticketList;
	public long /* mutable */   lastRefresh;
	public int /* mutable */    postRate;
	public int /* mutable */    postRateLimit;
	public boolean /* mutable */    postRateHigh;
	public boolean /* mutable */    refreshHistory;

	public TicketInvite /* mutable */             currentTicket;

	/**
	 * Null until a loc_profile key at keyType 2; until then keyType 3 primitives are ignored.
	 */
	public LocationProfile /* mutable */             locationProfile;


	////////////////////////////////////////////////////////////////////////
	// TicketsResponseParser Constructor
	////////////////////////////////////////////////////////////////////////
	public TicketsResponseParser(boolean includeUsers)
	{
		this.includeUsers = includeUsers;
		this.ticketList = new GVector();
		// Defaults remain when the response omits the matching key.
		this.lastRefresh = 0;
		this.postRate = 0;
		this.postRateLimit = 0;
		this.postRateHigh = false;
		this.refreshHistory = false;
	}


	////////////////////////////////////////////////////////////////////////
	// JsonHandler Methods
	////////////////////////////////////////////////////////////////////////
	@Override
	public final boolean endObject(int keyType)
	{
		if (1 == keyType) {
			// Each keyType 1 object end pops one handler from the stack.
			handlerStack.popHandler();
		} else if (4 == keyType) {
			InviteRefreshRequest.applyInviteViewerChanges(currentTicket, viewerUsers, viewingUsers);
			// Cleared after use so the next invite starts without the previous one's viewer lists.
			viewerUsers = null;
			viewingUsers = null;

			// If this object contains an invite ID place it on the list of invites
			String ticketId = currentTicket.getTicketId();
			String inviteCode = currentTicket.getCode();
			// An invite missing either ticket_id or id is dropped, though viewer changes were
			// already applied to it.
			if (null != ticketId && null != inviteCode) {
				ticketList.addElement(currentTicket);
			}
			currentTicket = null;
		}

		return true;
	}

	@Override
	public final boolean startObject(int keyType)
	{
		if (4 == keyType) {
			currentTicket = new TicketInvite();
			viewerUsers = null;
			viewingUsers = null;
		}

		return true;
	}


	@Override
	public final boolean startPair(int keyType, String key)
	{
		// Stored for primitive, which chooses the field by this key.
		currentKey = key;
		if (2 == keyType) {
			if (currentKey.equals("loc_profile")) {
				locationProfile = new LocationProfile();
			}
		} else if (4 == keyType && includeUsers) {
			if (currentKey.equals("viewer_users")) {
				viewerUsers = new PrimitiveJsonHandler(handlerStack, keyType);
				handlerStack.pushHandler(viewerUsers);
			} else if (currentKey.equals("viewing_users")) {
				viewingUsers = new PrimitiveJsonHandler(handlerStack, keyType);
				handlerStack.pushHandler(viewingUsers);
			}
		}

		return true;
	}


	@Override
	public final boolean primitive(int keyType, GJsonPrimitive data)
	{
		switch (keyType) {
		case 1:
			if (currentKey.equals("result")) {
				result = data.ownString(true);
			}
			break;

		case 2:
			if (currentKey.equals("last_refresh")) {
				lastRefresh = data.getLong();
			} else if (currentKey.equals("post_rate")) {
				// The long is narrowed to int; values past int range wrap.
				postRate = (int)data.getLong();
			} else if (currentKey.equals("post_rate_limit")) {
				postRateLimit = (int)data.getLong();
			} else if (currentKey.equals("post_rate_is_high")) {
				postRateHigh = data.getBool();
			} else if (currentKey.equals("refresh_history")) {
				refreshHistory = data.getBool();
			} else if (currentKey.equals("time")) {
				time = data.getLong();
			} else if (currentKey.equals("error")) {
				error = data.ownString(true);
			} else if (currentKey.equals("error_detail")) {
				errorDetail = data.ownString(true);
			}
			break;

		case 3:
			if (null != locationProfile) {
				if (currentKey.equals("profile")) {
					// Read as text and turned into an enum value by LocationProfile.
					int profile = LocationProfile.stringToEnum(data.getString(true));
					locationProfile.setProfile(profile);
				} else if (currentKey.equals("mode")) {
					locationProfile.setMode((int)data.getLong());
				} else if (currentKey.equals("dist")) {
					locationProfile.setDistance(data.getDouble());
				} else if (currentKey.equals("accuracy")) {
					locationProfile.setAccuracy(data.getDouble());
				} else if (currentKey.equals("activity")) {
					locationProfile.setActivity((int)data.getLong());
				} else if (currentKey.equals("pause")) {
					locationProfile.setAutoPauseEnabled(data.getBool());
				} else if (currentKey.equals("source")) {
					locationProfile.setSource((int)data.getLong());
				} else if (currentKey.equals("freq")) {
					locationProfile.setFrequency((int)data.getLong());
				} else if (currentKey.equals("priority")) {
					locationProfile.setPriority((int)data.getLong());
				}
			}
			break;

		case 4:
			// Case 4 assumes startObject(4) has already created currentTicket.
			if (currentKey.equals("id")) {
				String inviteId = data.ownString(true);
				// The raw id is cleaned up before being stored as the invite code, the same
				// cleanup findTicketByInviteCode applies to its input.
				inviteId = TicketCode.cleanupInviteCode(inviteId);
				this.currentTicket.setCode(inviteId);
			} else if (currentKey.equals("ticket_id")) {
				this.currentTicket.setTicketId(data.ownString(true));
			} else if (currentKey.equals("status")) {
				String inviteState = data.getString(true);
				this.currentTicket.setState(TicketInvite.stateFromName(inviteState));
			} else if (data.getType() == 2) {
				if (currentKey.equals("viewers")) {
					this.currentTicket.setViewers((int)data.getLong());
				} else if (currentKey.equals("viewing")) {
					this.currentTicket.setViewing((int)data.getLong());
				} else if (currentKey.equals("last_view")) {
					currentTicket.setLastViewTime(data.getLong());
				}
			}
			break;
		}

		return true;
	}
}
