/*
 * Builds a one-line, human-readable description of a listener event for logging. format picks a
 * bracketed tag from the listener number, then walks the event mask one tested bit at a time. For
 * each recognised bit it appends a name and clears that bit from its local copy, so any bits still
 * set afterwards can be reported in a trailing EVENTS_ part. A non-null source object is appended
 * last in braces. The class holds no fields, so each result depends only on the arguments and on
 * what Helpers.toString and the source's toString return.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.Helpers;

/**
 * Only static members and no fields, so there is no instance to create or state to prepare before
 * calling format.
 */
public class EventsFormatter {
    /**
     * Returns tag, event names, leftover bits and source text, each piece followed by one space.
     * eventId is an int passed by value, so the bit clearing below changes only this method's
     * copy, never the caller's variable. No case tests the sign bit 0x80000000, so a negative
     * eventId always leaves something for the EVENTS_ part after the switch.
     */
    public static String format(GBriroto briroto, int listener, int eventId, Object source) {
        // Default tag. Case 1 and the GEP.LISTENER_PLATFORM case keep it. Every other labelled
        // case overwrites it with its own tag, and the default branch replaces it with a numbered
        // tag or an empty string.
        String result = "[LISTENER_PLATFORM] ";

        // Case labels are not in numeric order, and some come from GEP constants. Java rejects
        // duplicate case labels, so each GEP constant used here must differ from every literal
        // label and from the others. Any listener number that no label matches goes to the default
        // branch.
        switch(listener) {
            // Every single-bit test in every case follows one pattern: if the bit is set, append
            // its name with a trailing space, then clear the bit. For example, eventId 0x44
            // appends PLATFORM_LOGIN_SUCCEEDED and then PLATFORM_STARTED, leaving 0, so no EVENTS_
            // part follows.
            case 1:
                // Clearing each handled bit is what lets the check after the switch report only
                // unrecognised bits. Without the clearing, every named bit would also be repeated
                // numerically in the EVENTS_ part.
                if ((eventId & 0x1) != 0) {
                    result += "PLATFORM_ACCOUNT_CREATED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "PLATFORM_ACCOUNT_CREATE_FAILED ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "PLATFORM_LOGIN_SUCCEEDED ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x8) != 0) {
                    result += "PLATFORM_LOGIN_FAILED ";
                    eventId &= ~0x8;
                }
                if ((eventId & 0x10) != 0) {
                    result += "PLATFORM_SESSION_FAILED ";
                    eventId &= ~0x10;
                }
                if ((eventId & 0x20) != 0) {
                    result += "PLATFORM_SYNCED_WITH_SERVER ";
                    eventId &= ~0x20;
                }
                if ((eventId & 0x40) != 0) {
                    result += "PLATFORM_STARTED ";
                    eventId &= ~0x40;
                }
                if ((eventId & 0x80) != 0) {
                    result += "PLATFORM_STOPPED ";
                    eventId &= ~0x80;
                }
                if ((eventId & 0x100) != 0) {
                    result += "PLATFORM_LOCATION ";
                    eventId &= ~0x100;
                }
                if ((eventId & 0x200) != 0) {
                    result += "PLATFORM_LOCATIONS_APPENDED ";
                    eventId &= ~0x200;
                }
                if ((eventId & 0x400) != 0) {
                    result += "PLATFORM_DATA_APPENDED ";
                    eventId &= ~0x400;
                }
                if ((eventId & 0x800) != 0) {
                    result += "PLATFORM_USER_ADDED ";
                    eventId &= ~0x800;
                }
                if ((eventId & 0x1000) != 0) {
                    result += "PLATFORM_USER_REMOVED ";
                    eventId &= ~0x1000;
                }
                if ((eventId & 0x2000) != 0) {
                    result += "PLATFORM_USER_CHANGED ";
                    eventId &= ~0x2000;
                }
                if ((eventId & 0x7900) != 0) {
                    result += "PLATFORM_USER_LIST_CHANGED ";
                    eventId &= ~0x7900;
                }
                if ((eventId & 0x4000) != 0) {
                    result += "PLATFORM_USER_LIST_REORDERED ";
                    eventId &= ~0x4000;
                }
                if ((eventId & 0x8000) != 0) {
                    result += "PLATFORM_TICKET_ADDED ";
                    eventId &= ~0x8000;
                }
                if ((eventId & 0x10000) != 0) {
                    result += "PLATFORM_TICKET_REMOVED ";
                    eventId &= ~0x10000;
                }
                if ((eventId & 0x20000) != 0) {
                    result += "PLATFORM_TICKET_CHANGED ";
                    eventId &= ~0x20000;
                }
                if ((eventId & 0x40000) != 0) {
                    result += "PLATFORM_TICKET_LIST_REORDERED ";
                    eventId &= ~0x40000;
                }
                if ((eventId & 0x80000) != 0) {
                    result += "PLATFORM_TICKET_ARRIVED ";
                    eventId &= ~0x80000;
                }
                if ((eventId & 0x100000) != 0) {
                    result += "PLATFORM_INVITE_TICKET ";
                    eventId &= ~0x100000;
                }
                if ((eventId & 0x200000) != 0) {
                    result += "PLATFORM_INVITE_REQUEST ";
                    eventId &= ~0x200000;
                }
                // Bit 0x8000000 is tested here, out of numeric order. Bits 0x400000 through
                // 0x4000000 have no name in this case, so any of them set in eventId passes
                // through to the EVENTS_ part.
                if ((eventId & 0x8000000) != 0) {
                    result += "PLATFORM_RATE_LIMITED ";
                    eventId &= ~0x8000000;
                }
                if ((eventId & 0xF8000) != 0) {
                    result += "PLATFORM_TICKET_LIST_CHANGED ";
                    eventId &= ~0xF8000;
                }
                break;
            // Only bits 0x1 and 0x2 are named for this listener. eventId 0x3 gives
            // "[LISTENER_INVITE] INVITE_DECODED INVITE_INVALID_CODE " with nothing left over.
            // eventId 0x4 gives only the tag plus an EVENTS_ part.
            case 2:
                result = "[LISTENER_INVITE] ";
                if ((eventId & 0x1) != 0) {
                    result += "INVITE_DECODED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "INVITE_INVALID_CODE ";
                    eventId &= ~0x2;
                }
                break;
            // Bits 0x4, 0x8 and 0x20 have no name here. eventId 0x14 therefore yields
            // NETWORK_WILL_SEND_REQUEST and leaves 0x4 for the EVENTS_ part after the switch.
            case 5:
                result = "[LISTENER_NETWORK] ";
                if ((eventId & 0x1) != 0) {
                    result += "NETWORK_START_FAILING ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "NETWORK_RECOVERED ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x10) != 0) {
                    result += "NETWORK_WILL_SEND_REQUEST ";
                    eventId &= ~0x10;
                }
                if ((eventId & 0x40) != 0) {
                    result += "NETWORK_IS_SENDING_REQUEST ";
                    eventId &= ~0x40;
                }
                if ((eventId & 0x80) != 0) {
                    result += "NETWORK_POST_RATE_CALCULATED ";
                    eventId &= ~0x80;
                }
                if ((eventId & 0x100) != 0) {
                    result += "NETWORK_RESPONSE_RECEIVED ";
                    eventId &= ~0x100;
                }
                if ((eventId & 0x200) != 0) {
                    result += "NETWORK_CLOCKS_SYNCED ";
                    eventId &= ~0x200;
                }
                break;
            // Bit 0x40 is tested before 0x2, and names are appended in test order, not bit order.
            // With eventId 0x42 the text reads USER_ACTIVE_TICKET_RESIGNING before
            // USER_ACTIVE_TICKET_CHANGED. Moving these tests would change the order of names in
            // existing log lines.
            case 3:
                result = "[LISTENER_USER] ";
                if ((eventId & 0x1) != 0) {
                    result += "USER_NICKNAME_CHANGED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x40) != 0) {
                    result += "USER_ACTIVE_TICKET_RESIGNING ";
                    eventId &= ~0x40;
                }
                if ((eventId & 0x2) != 0) {
                    result += "USER_ACTIVE_TICKET_CHANGED ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "USER_TICKET_ADDED ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x8) != 0) {
                    result += "USER_TICKET_REMOVED ";
                    eventId &= ~0x8;
                }
                if ((eventId & 0x10) != 0) {
                    result += "USER_AVATAR_UPLOADED ";
                    eventId &= ~0x10;
                }
                if ((eventId & 0x20) != 0) {
                    result += "USER_AVATAR_NOT_UPLOADED ";
                    eventId &= ~0x20;
                }
                break;
            // Bits 0x8 and 0x400 have no single-bit test in this case. They can be named only by
            // the wide mask tested at the end of the case.
            case 4:
                result = "[LISTENER_TICKET] ";
                if ((eventId & 0x1) != 0) {
                    result += "TICKET_CREATED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "TICKET_EXPIRED ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "TICKET_FIRST_VIEWED ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x10) != 0) {
                    result += "TICKET_DURATION_CHANGED ";
                    eventId &= ~0x10;
                }
                if ((eventId & 0x20) != 0) {
                    result += "TICKET_MESSAGE_CHANGED ";
                    eventId &= ~0x20;
                }
                if ((eventId & 0x40) != 0) {
                    result += "TICKET_DESTINATION_CHANGED ";
                    eventId &= ~0x40;
                }
                if ((eventId & 0x80) != 0) {
                    result += "TICKET_TRACK_CHANGED ";
                    eventId &= ~0x80;
                }
                if ((eventId & 0x100) != 0) {
                    result += "TICKET_ETA_CHANGED ";
                    eventId &= ~0x100;
                }
                if ((eventId & 0x200) != 0) {
                    result += "TICKET_ROUTE_CHANGED ";
                    eventId &= ~0x200;
                }
                if ((eventId & 0x800) != 0) {
                    result += "TICKET_INVALID_CODE ";
                    eventId &= ~0x800;
                }
                if ((eventId & 0x1000) != 0) {
                    result += "TICKET_INVITE_CREATED ";
                    eventId &= ~0x1000;
                }
                if ((eventId & 0x2000) != 0) {
                    result += "TICKET_INVITE_SENT ";
                    eventId &= ~0x2000;
                }
                if ((eventId & 0x4000) != 0) {
                    result += "TICKET_INVITE_UPDATED ";
                    eventId &= ~0x4000;
                }
                if ((eventId & 0x8000) != 0) {
                    result += "TICKET_INVITE_REMOVED ";
                    eventId &= ~0x8000;
                }
                if ((eventId & 0x10000) != 0) {
                    result += "TICKET_INVITE_FAILED ";
                    eventId &= ~0x10000;
                }
                if ((eventId & 0x20000) != 0) {
                    result += "TICKET_REQUEST_CREATED ";
                    eventId &= ~0x20000;
                }
                if ((eventId & 0x40000) != 0) {
                    result += "TICKET_REQUEST_SENT ";
                    eventId &= ~0x40000;
                }
                if ((eventId & 0x80000) != 0) {
                    result += "TICKET_REQUEST_FAILED ";
                    eventId &= ~0x80000;
                }
                if ((eventId & 0x100000) != 0) {
                    result += "TICKET_FAILED ";
                    eventId &= ~0x100000;
                }
                if ((eventId & 0x200000) != 0) {
                    result += "TICKET_ARRIVED ";
                    eventId &= ~0x200000;
                }
                if ((eventId & 0x400000) != 0) {
                    result += "TICKET_DATA_APPENDED ";
                    eventId &= ~0x400000;
                }
                if ((eventId & 0x800000) != 0) {
                    result += "TICKET_DATA_CLEARED ";
                    eventId &= ~0x800000;
                }
                if ((eventId & 0x1000000) != 0) {
                    result += "TICKET_TRANSFERRED ";
                    eventId &= ~0x1000000;
                }
                if ((eventId & 0x2000000) != 0) {
                    result += "TICKET_NOT_TRANSFERRED ";
                    eventId &= ~0x2000000;
                }
                if ((eventId & 0x4000000) != 0) {
                    result += "TICKET_COMPLETED ";
                    eventId &= ~0x4000000;
                }
                if ((eventId & 0x1F000) != 0) {
                    result += "TICKET_INVITE_CHANGED ";
                    eventId &= ~0x1F000;
                }
                // Every other bit of 0x531F7FA was cleared by a single-bit test above, so only 0x8
                // or 0x400 can still match here. For example, eventId 0x401 appends
                // TICKET_CREATED, then TICKET_CHANGED, and this line clears 0x400, leaving nothing
                // for the EVENTS_ part.
                if ((eventId & 0x531F7FA) != 0) {
                    result += "TICKET_CHANGED ";
                    eventId &= ~0x531F7FA;
                }
                break;
            // The named bits are 0x1, 0x10, 0x20, 0x100 and 0x200. A gap bit such as 0x2 or 0x40
            // is never cleared, so it shows up in the EVENTS_ part after the switch.
            case 8:
                result = "[LISTENER_LOCATION] ";
                if ((eventId & 0x1) != 0) {
                    result += "LOCATION_STATE_CHANGED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x10) != 0) {
                    result += "LOCATION_REGION_ENTERED ";
                    eventId &= ~0x10;
                }
                if ((eventId & 0x20) != 0) {
                    result += "LOCATION_REGION_LEFT ";
                    eventId &= ~0x20;
                }
                if ((eventId & 0x100) != 0) {
                    result += "LOCATION_PROFILE_CHANGED ";
                    eventId &= ~0x100;
                }
                if ((eventId & 0x200) != 0) {
                    result += "LOCATION_PROVIDER_STOPPED ";
                    eventId &= ~0x200;
                }
                break;
            // Only bit 0x1 has a name. eventId 0x3 gives BATTERY_STATE_CHANGED followed by an
            // EVENTS_ part built from the remaining value 0x2.
            case 6:
                result = "[LISTENER_BATTERY] ";
                if ((eventId & 0x1) != 0) {
                    result += "BATTERY_STATE_CHANGED ";
                    eventId &= ~0x1;
                }
                break;
            // As with the battery case, a single named bit: any value above 0x1 leaves its higher
            // bits for the EVENTS_ part.
            case 7:
                result = "[LISTENER_IMAGE] ";
                if ((eventId & 0x1) != 0) {
                    result += "IMAGE_CHANGED ";
                    eventId &= ~0x1;
                }
                break;
            // Bit 0x10 has no name between GROUPS_GROUP_REMOVED and GROUPS_SYNCED_WITH_SERVER, so
            // eventId 0x30 appends the sync name and reports 0x10 as leftover.
            case 9:
                result = "[LISTENER_GROUPS] ";
                if ((eventId & 0x1) != 0) {
                    result += "GROUPS_INVITE ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "GROUPS_DECODED ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "GROUPS_GROUP_ADDED ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x8) != 0) {
                    result += "GROUPS_GROUP_REMOVED ";
                    eventId &= ~0x8;
                }
                if ((eventId & 0x20) != 0) {
                    result += "GROUPS_SYNCED_WITH_SERVER ";
                    eventId &= ~0x20;
                }
                break;
            // Named bits are 0x1 to 0x40, then 0x100 to 0x400, then 0x40000 to 0x100000. Bit 0x80
            // and bits 0x800 through 0x20000 have no name, so they reach the EVENTS_ part.
            case 10:
                result = "[LISTENER_GROUP] ";
                if ((eventId & 0x1) != 0) {
                    result += "GROUP_INVALID_CODE ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "GROUP_INVITE_CREATED ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "GROUP_INVITE_SENT ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x8) != 0) {
                    result += "GROUP_INVITE_FAILED ";
                    eventId &= ~0x8;
                }
                if ((eventId & 0x10) != 0) {
                    result += "GROUP_MEMBER_ADDED ";
                    eventId &= ~0x10;
                }
                if ((eventId & 0x20) != 0) {
                    result += "GROUP_MEMBER_REMOVED ";
                    eventId &= ~0x20;
                }
                if ((eventId & 0x40) != 0) {
                    result += "GROUP_ORDER_CHANGED ";
                    eventId &= ~0x40;
                }
                if ((eventId & 0x100) != 0) {
                    result += "GROUP_FIRST_VIEWED ";
                    eventId &= ~0x100;
                }
                if ((eventId & 0x200) != 0) {
                    result += "GROUP_MEMBER_TICKET_CHANGED ";
                    eventId &= ~0x200;
                }
                if ((eventId & 0x400) != 0) {
                    result += "GROUP_MEMBER_TICKET_RESIGNING ";
                    eventId &= ~0x400;
                }
                if ((eventId & 0x40000) != 0) {
                    result += "GROUP_FAILED ";
                    eventId &= ~0x40000;
                }
                if ((eventId & 0x80000) != 0) {
                    result += "GROUP_NAME_CHANGED ";
                    eventId &= ~0x80000;
                }
                if ((eventId & 0x100000) != 0) {
                    result += "GROUP_CREATED ";
                    eventId &= ~0x100000;
                }
                break;
            // Two single bits are named first, followed by a four-bit mask that covers them as
            // well.
            case 11:
                result = "[LISTENER_CONFIG] ";
                if ((eventId & 0x1) != 0) {
                    result += "CONFIG_XOA_CHANGED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "CONFIG_LOCATION_SHARING_CHANGED ";
                    eventId &= ~0x2;
                }
                // Bits 0x1 and 0x2 were cleared just above, so only 0x4 or 0x8 can reach this
                // name. eventId 0x5 gives CONFIG_XOA_CHANGED CONFIG_CHANGED, while eventId 0x1
                // gives only CONFIG_XOA_CHANGED.
                if ((eventId & 0xF) != 0) {
                    result += "CONFIG_CHANGED ";
                    eventId &= ~0xF;
                }
                break;
            // Eight contiguous bits, 0x1 through 0x80, each with its own name. eventId 0x100 or
            // higher leaves bits for the EVENTS_ part.
            case 13:
                result = "[LISTENER_LINKED_ACCOUNTS] ";
                if ((eventId & 0x1) != 0) {
                    result += "ACCOUNT_LINK_SUCCEEDED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "ACCOUNT_LINK_FAILED ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "ACCOUNT_UNLINK_SUCCEEDED ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x8) != 0) {
                    result += "ACCOUNT_UNLINK_FAILED ";
                    eventId &= ~0x8;
                }
                if ((eventId & 0x10) != 0) {
                    result += "ACCOUNT_REFRESH_SUCCEEDED ";
                    eventId &= ~0x10;
                }
                if ((eventId & 0x20) != 0) {
                    result += "ACCOUNT_REFRESH_FAILED ";
                    eventId &= ~0x20;
                }
                if ((eventId & 0x40) != 0) {
                    result += "ACCOUNT_LIST_REFRESH_SUCCEEDED ";
                    eventId &= ~0x40;
                }
                if ((eventId & 0x80) != 0) {
                    result += "ACCOUNT_LIST_REFRESH_FAILED ";
                    eventId &= ~0x80;
                }
                break;
            // Completion and failure are separate bits, so a mask holding both, 0x3, names both in
            // that order.
            case 16:
                result = "[LISTENER_PLACE_SEARCH] ";
                if ((eventId & 0x1) != 0) {
                    result += "PLACE_SEARCH_COMPLETED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "PLACE_SEARCH_FAILED ";
                    eventId &= ~0x2;
                }
                break;
            // The label value comes from a GEP constant. SEARCH_COMPLETED carries no listener word
            // in its own name, so the bracketed tag is the only thing that tells its source in the
            // log.
            case GEP.LISTENER_PERSONS:
                result = "[LISTENER_PERSONS] ";
                if ((eventId & 0x1) != 0) {
                    result += "SEARCH_COMPLETED ";
                    eventId &= ~0x1;
                }
                break;
            // Four bits, 0x1 to 0x8, each named. Any higher bit remains for the EVENTS_ part.
            case 17:
                result = "[LISTENER_PAIRING] ";
                if ((eventId & 0x1) != 0) {
                    result += "PAIRING_CODE_CLAIMED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "PAIRING_CODE_FAILED ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "PAIRING_GET_CODE_SUCCEEDED ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x8) != 0) {
                    result += "PAIRING_GET_CODE_FAILED ";
                    eventId &= ~0x8;
                }
                break;
            // A single named bit. Any other set bit is reported numerically after the switch.
            case 18:
                result = "[LISTENER_FAVORITES] ";
                if ((eventId & 0x1) != 0) {
                    result += "FAVORITES_CHANGED ";
                    eventId &= ~0x1;
                }
                break;
            // Sent and failed are separate bits, 0x1 and 0x2, tested in that order.
            case 20:
                result = "[LISTENER_CONFIRMATION_CODE] ";
                if ((eventId & 0x1) != 0) {
                    result += "CONFIRMATION_CODE_SENT ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "CONFIRMATION_CODE_FAILED ";
                    eventId &= ~0x2;
                }
                break;
            // There is no test for bit 0x1 in this case. eventId 0x3 appends
            // CARD_MANAGER_CARD_ADDED and leaves 0x1, which the EVENTS_ part then reports.
            case 21:
                result = "[LISTENER_CARDS] ";
                if ((eventId & 0x2) != 0) {
                    result += "CARD_MANAGER_CARD_ADDED ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "CARD_MANAGER_CARD_REMOVED ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x8) != 0) {
                    result += "CARD_MANAGER_SYNCED ";
                    eventId &= ~0x8;
                }
                if ((eventId & 0x10) != 0) {
                    result += "CARD_MANAGER_SYNC_FAILED ";
                    eventId &= ~0x10;
                }
                if ((eventId & 0x20) != 0) {
                    result += "CARD_MANAGER_CARD_TYPES_UPDATED ";
                    eventId &= ~0x20;
                }
                break;
            // Named bits are 0x1, 0x8, 0x20 to 0x100, 0x2000 and 0x4000. Bits 0x2, 0x4, 0x10 and
            // 0x200 to 0x1000 have no name here and end up in the EVENTS_ part.
            case 22:
                result = "[LISTENER_CARD] ";
                if ((eventId & 0x1) != 0) {
                    result += "CARD_STATE_CHANGED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x8) != 0) {
                    result += "CARD_NAME_UPDATED ";
                    eventId &= ~0x8;
                }
                if ((eventId & 0x20) != 0) {
                    result += "CARD_MEMBER_ADDED ";
                    eventId &= ~0x20;
                }
                if ((eventId & 0x40) != 0) {
                    result += "CARD_MEMBER_REMOVED ";
                    eventId &= ~0x40;
                }
                if ((eventId & 0x80) != 0) {
                    result += "CARD_INVITE_ADDED ";
                    eventId &= ~0x80;
                }
                if ((eventId & 0x100) != 0) {
                    result += "CARD_INVITE_REMOVED ";
                    eventId &= ~0x100;
                }
                if ((eventId & 0x2000) != 0) {
                    result += "CARD_MEMBER_DELETE_FAILED ";
                    eventId &= ~0x2000;
                }
                if ((eventId & 0x4000) != 0) {
                    result += "CARD_REQUEST_FAILED ";
                    eventId &= ~0x4000;
                }
                break;
            // Two bits, changed and synced, appended in that order when both are set.
            case 23:
                result = "[LISTENER_CARD_ACTIVITY] ";
                if ((eventId & 0x1) != 0) {
                    result += "CARD_ACTIVITY_CHANGED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "CARD_ACTIVITY_SYNCED ";
                    eventId &= ~0x2;
                }
                break;
            // Bit 0x8 has no name between CARD_MEMBER_TICKET_DECODED and
            // CARD_MEMBER_STARTED_REQUESTING, so it is reported as leftover when set.
            case 24:
                result = "[LISTENER_CARD_MEMBER] ";
                if ((eventId & 0x1) != 0) {
                    result += "CARD_MEMBER_STARTED_SHARING ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "CARD_MEMBER_STOPPED_SHARING ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "CARD_MEMBER_TICKET_DECODED ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x10) != 0) {
                    result += "CARD_MEMBER_STARTED_REQUESTING ";
                    eventId &= ~0x10;
                }
                if ((eventId & 0x20) != 0) {
                    result += "CARD_MEMBER_STOPPED_REQUESTING ";
                    eventId &= ~0x20;
                }
                if ((eventId & 0x40) != 0) {
                    result += "CARD_MEMBER_REQUEST_DECODED ";
                    eventId &= ~0x40;
                }
                if ((eventId & 0x80) != 0) {
                    result += "CARD_MEMBER_REQUEST_DECLINED ";
                    eventId &= ~0x80;
                }
                if ((eventId & 0x100) != 0) {
                    result += "CARD_MEMBER_STATE_CHANGED ";
                    eventId &= ~0x100;
                }
                break;
            // Three contiguous bits, 0x1 to 0x4, named in ascending order.
            case 25:
                result = "[LISTENER_CARD_INVITE] ";
                if ((eventId & 0x1) != 0) {
                    result += "CARD_INVITE_CREATED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "CARD_INVITE_SENT ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "CARD_INVITE_FAILED ";
                    eventId &= ~0x4;
                }
                break;
            // Added, removed and cleared are bits 0x1, 0x2 and 0x4. All three can appear together
            // in one line.
            case 27:
                result = "[LISTENER_INVITE_VIEWERS] ";
                if ((eventId & 0x1) != 0) {
                    result += "INVITE_VIEWERS_ADDED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "INVITE_VIEWERS_REMOVED ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "INVITE_VIEWERS_CLEARED ";
                    eventId &= ~0x4;
                }
                break;
            // Bit 0x4 is tested before 0x2, so eventId 0x6 reads CONSENT_FAILED before
            // CONSENT_SUCCEEDED. Names follow test order.
            case 28:
                result = "[LISTENER_CONSENT] ";
                if ((eventId & 0x1) != 0) {
                    result += "CONSENT_REQUIRED ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x4) != 0) {
                    result += "CONSENT_FAILED ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x2) != 0) {
                    result += "CONSENT_SUCCEEDED ";
                    eventId &= ~0x2;
                }
                break;
            // This case does not reassign result, so its lines share the [LISTENER_PLATFORM] tag
            // with case 1. The two listeners are told apart only by their event names, because
            // both use the same low bit values.
            case GEP.LISTENER_PLATFORM:
                if ((eventId & 0x1) != 0) {
                    result += "PLATFORM_URL_INVITES ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "PLATFORM_URL_TICKET ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "PLATFORM_URL_SCREEN ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x8) != 0) {
                    result += "PLATFORM_URL_GROUPS ";
                    eventId &= ~0x8;
                }
                if ((eventId & 0x10) != 0) {
                    result += "PLATFORM_NOTIFICATION ";
                    eventId &= ~0x10;
                }
                if ((eventId & 0x20) != 0) {
                    result += "PLATFORM_STANDALONE_USER_ADDED ";
                    eventId &= ~0x20;
                }
                if ((eventId & 0x40) != 0) {
                    result += "PLATFORM_STANDALONE_USER_REMOVED ";
                    eventId &= ~0x40;
                }
                if ((eventId & 0x80) != 0) {
                    result += "PLATFORM_LOGGING_ENABLED ";
                    eventId &= ~0x80;
                }
                if ((eventId & 0x100) != 0) {
                    result += "PLATFORM_LOGGING_DISABLED ";
                    eventId &= ~0x100;
                }
                if ((eventId & 0x200) != 0) {
                    result += "PLATFORM_DEVICE_REGISTERED ";
                    eventId &= ~0x200;
                }
                if ((eventId & 0x400) != 0) {
                    result += "PLATFORM_DEVICE_UNREGISTERED ";
                    eventId &= ~0x400;
                }
                // Bit 0x1000000 is tested before 0x1000, so it is appended ahead of
                // PLATFORM_USER_MESSAGE. Bit 0x800 and bits 0x10000 through 0x800000 have no name
                // in this case.
                if ((eventId & 0x1000000) != 0) {
                    result += "PLATFORM_STATE_CHANGED ";
                    eventId &= ~0x1000000;
                }
                if ((eventId & 0x1000) != 0) {
                    result += "PLATFORM_USER_MESSAGE ";
                    eventId &= ~0x1000;
                }
                if ((eventId & 0x2000) != 0) {
                    result += "PLATFORM_SHARING ";
                    eventId &= ~0x2000;
                }
                if ((eventId & 0x4000) != 0) {
                    result += "PLATFORM_NOT_SHARING ";
                    eventId &= ~0x4000;
                }
                if ((eventId & 0x8000) != 0) {
                    result += "PLATFORM_WRONG_SERVER ";
                    eventId &= ~0x8000;
                }
                break;
            // Five contiguous bits, 0x1 to 0x10, named in ascending order.
            case GEP.LISTENER_PUSH:
                result = "[LISTENER_PUSH] ";
                if ((eventId & 0x1) != 0) {
                    result += "PUSH_INVITE ";
                    eventId &= ~0x1;
                }
                if ((eventId & 0x2) != 0) {
                    result += "PUSH_GROUP ";
                    eventId &= ~0x2;
                }
                if ((eventId & 0x4) != 0) {
                    result += "PUSH_VIEWER ";
                    eventId &= ~0x4;
                }
                if ((eventId & 0x8) != 0) {
                    result += "PUSH_DATA_VALUE ";
                    eventId &= ~0x8;
                }
                if ((eventId & 0x10) != 0) {
                    result += "PUSH_REFRESH ";
                    eventId &= ~0x10;
                }
                break;
            // A single named bit. Anything else set is reported by the EVENTS_ part.
            case GEP.LISTENER_CALENDAR:
                result = "[LISTENER_CALENDAR] ";
                if ((eventId & 0x1) != 0) {
                    result += "CALENDAR_CHANGED ";
                    eventId &= ~0x1;
                }
                break;
            // Listener 0 gives an empty tag, so with eventId 0 and a null source the whole result
            // is the empty string. Any other unmatched number produces a tag built from whatever
            // Helpers.toString returns for it. No bits are cleared in this branch.
            default:{
                if (0 != listener) {
                    result = "[LISTENER_" + asText(Helpers.toString(listener)) + "] ";
                } else {
                    result = "";
                }
                break;
            }
        }

        // Only bits that no test recognised are still set here, because each named bit was cleared
        // inside its case. In the default branch nothing was cleared, so the whole mask is
        // reported. For example, listener 21 with eventId 0x3 appends CARD_MANAGER_CARD_ADDED and
        // then an EVENTS_ part for 0x1.
        if (0 != eventId) {
            result += "EVENTS_" + asText(Helpers.toString(eventId)) + " ";
        }

        // A null source adds nothing. Otherwise its toString text goes in braces; if that text is
        // null, Java string concatenation writes the word null.
        if (null != source) {
            result += "{" + asText(source.toString()) + "} ";
        }

        // Unless empty, the result ends with exactly one trailing space, because the tag and each
        // appended piece carry one. Callers joining lines may want to trim it.
        return result;
    }

    // Returns the given string unchanged.
    public static String asText(String value) {
        // Each dynamic piece of format's output passes through this method: an unmatched listener
        // number, leftover event bits and source text. Changing this body therefore alters all
        // three. A null argument comes back as null.
        return value;
    }
}
