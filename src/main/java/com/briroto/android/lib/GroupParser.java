/*
 * Handles the JSON events for a group object. Members and group fields are collected as the events
 * stream in. startObject opens a new member for each object of type 4, and primitive routes each
 * value by nesting level: level 1 for the result, level 2 for group fields, level 4 for fields of
 * the current member. endObject keeps the member, or pops this handler off the stack when the
 * group object itself closes.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

public class GroupParser extends BaseJsonHandler {
	/**
	 * Object type whose end pops this handler; the no-argument constructor keeps 1.
	 */
	public int objectType = 1;
	public String name;
	public long eventCount = 0;
	public boolean isPublic = false;
	public GVector<GGroupMemberPrivate> members = new GVector<GGroupMemberPrivate>();
	public GGroupBrandingPrivate branding;
	public GGroupMemberPrivate currentMember;

	public GroupParser() {
	}

	public GroupParser(int objectType) {
		this.objectType = objectType;
	}

	public boolean startObject(int type) {
		if (4 == type) {
			currentMember = new GroupMemberImpl();
		}
		return true;
	}

	public boolean endObject(int type) {
		if (objectType == type) {
			handlerStack.popHandler();
		} else if (4 == type) {
			// A member whose user id is empty is dropped, so only entries that carried an id end
			// up in members.
			if (!Helpers.isEmpty(currentMember.getUserId())) {
				members.addElement(currentMember);
			}
		}
		return true;
	}

	public boolean primitive(int level, GJsonPrimitive value) {
		switch (level) {
			case 1:
				if (currentKey.equals("result")) {
					result = value.ownString(true);
				}
				break;
			case 2:
				if (currentKey.equals("events")) {
					eventCount = value.getLong();
				} else if (currentKey.equals("public")) {
					isPublic = value.getBool();
				} else if (currentKey.equals("name")) {
					// Only string values are taken
					if (4 == value.getType()) {
						name = value.ownString(false);
					}
				} else if (currentKey.equals("time")) {
					time = value.getLong();
				} else if (currentKey.equals("branding")) {
					// Branding is not parsed here
				} else if (currentKey.equals("error")) {
					error = value.ownString(true);
				} else if (currentKey.equals("error_detail")) {
					errorDetail = value.ownString(true);
				}
				break;
			case 4:
				// These fields go onto the member opened by the latest startObject(4).
				if (currentKey.equals("id")) {
					currentMember.setUserId(value.ownString(true));
				} else if (currentKey.equals("invite")) {
					String invite = value.ownString(true);
					// The raw invite string is passed through cleanupInviteCode before it is
					// stored on the member.
					invite = TicketCode.cleanupInviteCode(invite);
					currentMember.setInviteCode(invite);
				}
				break;
		}
		return true;
	}
}
