/*
 * Builds plain-text debug reports, as labelled lines separated by newlines and tabs, for the whole
 * SDK instance, a group, a ticket or a user. Each public report method creates one StringBuilder,
 * appends its sections in a fixed order and returns the text. The report methods share append
 * helpers that write into the caller's builder, plus converters that turn invite, ticket,
 * travel-mode and activity codes into labels. Every method is static and keeps no state between
 * calls, so a report shows the values read from the GBrirotoPrivate and the passed object at the
 * moment it is built.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBatteryManager;
import com.briroto.android.api.GDirectionsManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.CoreTools;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;

public class DebugFormatter
{
    /**
     * Writes the sections BRIROTO, CONFIG, SERVER POST, DIRECTIONS, LOCATION with PROFILES,
     * NETWORK, BATTERY and PUSH, in that order, then PLATFORM PROPERTIES when the platform
     * supplies a property map. Each section header is written unconditionally, but its body is
     * skipped when the matching getter returns null, so a partly started instance still yields a
     * report with empty sections.
     */
    public static String general(GBrirotoPrivate briroto)
    {
        // Grab any stringbuilders 
        StringBuilder b = CoreFactory.createStringBuilder(1000);
        // The base URL is read once because it is both printed on the Server line and used as the
        // key for the account lookup in the CONFIG section.
        String server = briroto.getBaseUrl();

        // Platform information
        b.append("BRIROTO");
        b.append("\nPlatform version: ");
        b.append(briroto.getApiVersionFull());
        b.append("\nServer:\t");
        b.append(server);
        b.append("\nKey:\t\t");
        b.append(briroto.getApiKey());
        b.append("\nShow Siblings:\t");
        appendBoolean(b, briroto.areSiblingTicketsAllowed());
        b.append("\n");

        // Add in the account information
        b.append("\nCONFIG\n");
        // The same config reference is reused for the PUSH section further down, so CONFIG and
        // PUSH bodies are both left out when it is null.
        GConfigPrivate config = (GConfigPrivate) briroto.getConfig();
        if(config != null)
        {
            // The account primitive is turned into text with CoreTools.primitiveToString, and an
            // empty result is shown as the <empty> placeholder.
            GPrimitive ary = config.getAccount(server);
            b.append("Account:\t");
            appendString(b, CoreTools.primitiveToString(ary));
            b.append("\nDevice ID:\t");
            b.append(config.getDeviceId());
            b.append("\n");
        }

        // Server Post information
        b.append("\nSERVER POST\n");
        GServerPost serverPost = briroto.getServerPost();
        if(serverPost != null)
        {
            String token = serverPost.getAccessToken();
            b.append("Token:\t");
            appendString(b, token);
            b.append("\nisSomeoneWatching:\t");
            appendBoolean(b, briroto.getHistoryManager().isSomeoneWatching());
            // The Rate line is written only when a private rate calculator exists, while the Agent
            // line follows in either case.
            GDataRateCalculatorPrivate calculator = briroto.getDataRateCalculatorPrivate();
            if(calculator != null)
            {
                b.append("\nRate:\t");
                b.append(calculator.getPostRate());
            }
            b.append("\nAgent:\t");
            b.append(serverPost.getUserAgent());
            b.append("\n");
        }

        // Directions information
        b.append("\nDIRECTIONS\n");
        GDirectionsManager directionsMgr = briroto.getDirectionsManager();
        if(directionsMgr != null)
        {
            b.append("Activity:\t");
            // Activity and travel-mode codes go through the label converters below, which return
            // the empty label for any code they don't list.
            b.append(activityToString(directionsMgr.getDeviceActivity()));
            b.append("\nTravel:\t");
            b.append(travelModeToString(directionsMgr.getTravelMode()));
            b.append("\n");
        }

        // Location Information
        b.append("\nLOCATION\n");
        GLocationManagerPrivate mgr = (GLocationManagerPrivate) briroto.getLocationManager();
        if(mgr != null)
        {
            // Information about location and proximity providers
            b.append("Location Provider:\t");
            GLocationProvider prov = mgr.getLocationProvider();
            // Providers are printed through their toString(), and a missing provider becomes the
            // <empty> placeholder via appendString.
            appendString(b, prov == null ? null : prov.toString());
            b.append("\nProximity Provider:\t");
            GProximityProvider prox = mgr.getProximityProvider();
            appendString(b, prox == null ? null : prox.toString());

            // Get most recent location info
            GLocation location = mgr.getLocation();
            // appendLocation writes nothing for a null location, so the LOCATION part then holds
            // only the two provider lines.
            appendLocation(b, location, briroto);

            // Now show all profiles and the active one
            b.append("\n\nPROFILES\n");

            GLocationProfile active = mgr.getCurrentProfile();
            // Profiles are listed only when a current profile exists, because each listed profile
            // is compared with it to place the " <<<< " marker.
            if(active != null)
            {
                // The four profiles are fetched by index 3 down to 0, and the label printed for
                // each index comes only from these four calls.
                appendProfile(b, Helpers.staticString("IS_WATCHED"),     mgr.getProfile(3),     active);
                appendProfile(b, Helpers.staticString("NOT_WATCHED"),    mgr.getProfile(2),    active);
                appendProfile(b, Helpers.staticString("FOREGROUND"),     mgr.getProfile(1),     active);
                appendProfile(b, Helpers.staticString("BACKGROUND"),     mgr.getProfile(0),     active);
            }
        }

        // Network Information
        b.append("\nNETWORK\n");
        GNetworkManager networkMgr = briroto.getNetworkManager();
        if(networkMgr != null)
        {
            b.append("init:\t");
            appendBoolean(b, networkMgr.isInitialDataReceived());
            b.append("\nerror:\t");
            appendBoolean(b, networkMgr.isNetworkError());
            b.append("\n");
        }

        // Battery Information
        b.append("\nBATTERY\n");
        GBatteryManager batteryMgr = briroto.getBatteryManager();
        if(batteryMgr != null)
        {
            b.append("good:\t");
            appendBoolean(b, batteryMgr.isBatteryLevelGood());
            b.append("\nok:\t");
            appendBoolean(b, batteryMgr.isBatteryOk());
            b.append("\n");
        }

        // Push Information
        b.append("\nPUSH\n");
        if(config != null)
        {
            b.append("provider:\t");
            // The push type is both printed as the provider and used as the key for the stored
            // registration token on the next line.
            b.append(Platform.getPushType());
            b.append("\ntoken:\t");
            String token = config.getRegistrationToken(Platform.getPushType());
            // A missing or empty token is shown as Not Registered instead of the generic <empty>
            // placeholder.
            if(Helpers.isEmpty(token))
            {
                b.append("Not Registered");
            }
            else
            {
                b.append(token);
            }
            b.append("\n");
        }

        // The property map is rendered recursively by appendPrimitive with a null indent, so its
        // outer braces start at column zero.
        GPrimitive propMap = Platform.getPropertyMap();
        if (propMap != null) {
            b.append("\nPLATFORM PROPERTIES\n");
            appendPrimitive(b, propMap, null);
        }

        // All done
        return b.toString();
    }

    /**
     * Prints the group id and name, then one MEMBER block for each entry of getMembers(). Inside a
     * block, the userId and ticketId lines appear only when the member has a user or a ticket, so
     * a member with neither shows just the header. The briroto argument is not read.
     */
    public static String group(GGroupPrivate group, GBrirotoPrivate briroto)
    {
        // Grab a stringbuilder
        StringBuilder b = CoreFactory.createStringBuilder(1000);

        // Group base info
        b.append("id:\t\t");
        appendString(b, group.getId());
        b.append("\nname:\t");
        appendString(b, group.getName());

        // Show all group members
        GArray<GGroupMember> members = group.getMembers();
        // A null member array is treated as zero members, so the report then ends right after the
        // name line.
        int memberCount = (null == members) ? 0 : members.length();
        for(int index = 0; index < memberCount; index ++)
        {
            b.append("\nMEMBER:");
            GGroupMember member = members.at(index);

            GUser user = member.getUser();
            if(null != user)
            {
                String userId = user.getId();
                b.append("\nuserId:\t");
                appendString(b, userId);
            }

            GTicket ticket = member.getTicket();
            if(null != ticket)
            {
                String ticketId = ticket.getId();
                b.append("\nticketId:\t");
                appendString(b, ticketId);
            }
        }

        // Return the string
        b.append("\n");
        return b.toString();
    }

    /**
     * Prints the ticket's own fields, its destination, one block per invite, the track size, the
     * next value, ETA data and finally the ticket's subscribers. rem and since are time
     * differences against briroto.getTime() divided by 1000.
     */
    public static String ticket(GTicketPrivate ticket, GBrirotoPrivate briroto)
    {
        // Grab a stringbuilder
        StringBuilder b = CoreFactory.createStringBuilder(1000);

        // Ticket base info
        b.append("id:\t\t");
        appendString(b, ticket.getId());
        b.append("\nmine:\t\t");
        appendBoolean(b, ticket.isMine());
        b.append("\nwatching:\t\t");
        appendBoolean(b, ticket.isWatching());
        b.append("\ncode:\t");
        appendString(b, ticket.getCode());
        b.append("\tstatus:\t");
        b.append(ticketStateToString(ticket.getState()));
        b.append("\ncompleted:\t\t");
        appendBoolean(b, ticket.isCompleted());
        b.append("\nstart:\t");
        b.append(ticket.getStartTime());
        b.append("\nend:\t\t");
        b.append(ticket.getExpireTime());
        b.append("\trem:\t");
        // rem is negative once briroto.getTime() has passed the expire time. For example, an
        // expire time of 5000 and a current time of 8000 give a difference of -3000, printed as
        // -3.
        b.append((ticket.getExpireTime() - briroto.getTime()) / 1000);
        b.append("\nduration:");
        b.append(ticket.getDuration());
        b.append("\nmessage:\t");
        appendString(b, ticket.getMessage());

        // Ticket destination
        b.append("\ndest:\t\t");
        // appendPlace starts its own "\ndest:\t" line after the label written just above, or
        // writes <empty> on the same line when the ticket has no destination.
        appendPlace(b, ticket.getDestination(), briroto);

        // Ticket recipients
        b.append("\nrecip:");
        // Each invite block lists code, address, type label, subtype and state label, then the
        // created and last-view times, the viewers and viewing values, and the body text. Its
        // string fields fall back to <empty>.
        GArray<GInvite> recip = ticket.getInvites();
        int count = recip.length();
        for (int i=0; i < count; i++) {
            GInvite invite = recip.at(i);
            b.append("\ni: ");
            appendString(b, invite.getCode());
            b.append(", ");
            appendString(b, invite.getAddress());
            b.append(", ");
            b.append(inviteTypeToString(invite.getType()));
            b.append(", ");
            appendString(b, invite.getSubtype());
            b.append(", ");
            b.append(inviteStateToString(invite.getState()));
            b.append("\ncr: ");
            b.append(invite.getCreatedTime());
            b.append(", lv: ");
            b.append(invite.getLastViewTime());
            b.append("\nvc: ");
            b.append(invite.getViewers());
            b.append(", ving: ");
            b.append(invite.getViewing());
            b.append("\nbody: ");
            appendString(b, invite.getText());
        }

        // Ticket track and etas
        b.append("\ntrack:\t");
        // Only the number of elements in the track is printed, not the track data itself.
        b.append(ticket.getTrack().length());
        b.append("\tnext:\t\t");
        b.append(ticket.getNext());
        b.append("\neta: ");
        b.append(ticket.getEta());
        b.append(", eta time: ");
        b.append(ticket.getEtaTs());
        b.append(", since:\t");
        b.append((briroto.getTime() - ticket.getEtaTs()) / 1000);

        // Append listeners
        b.append("\n");
        // The ticket is passed as a GEventSink, so the listener list comes from its
        // getListeners().
        appendListeners(b, ticket);

        // All done
        return b.toString();
    }

    /**
     * Prints nickname, id and avatar URL, then the location line when the user has a location,
     * then the subscribers, and ends with a newline.
     */
    public static String user(GUserPrivate user, GBrirotoPrivate briroto)
    {
        // Grab any stringbuilders
        StringBuilder b = CoreFactory.createStringBuilder(1000);

        // User base info
        b.append("name:\t");
        appendString(b, user.getNickname());
        b.append("\nowner:\t");
        appendString(b, user.getId());
        b.append("\navatar:\t");
        // The avatar's URL is read with no null check on getAvatar(), so this method expects the
        // user to have an avatar object.
        appendString(b, user.getAvatar().getUrl());

        // User location
        appendLocation(b, user.getLocation(), briroto);

        // Append listeners
        appendListeners(b, user);

        // Done
        b.append("\n");
        return b.toString();
    }

    public static String inviteTypeToString(int type)
    {
        return BrirotoTools.inviteTypeEnumToString(type);
    }

    /**
     * Maps invite state codes 0 to 9 to their names, and any other code falls through to the empty
     * label.
     */
    public static String inviteStateToString(int state)
    {
        switch(state)
        {
            case 0:
                return Helpers.staticString("NONE");
            case 1:
                return Helpers.staticString("SERVERSENDING");
            case 2:
                return Helpers.staticString("CLIENTSENDING");
            case 3:
                return Helpers.staticString("NEEDTOSEND");
            case 4:
                return Helpers.staticString("SUCCEEDED");
            case 5:
                return Helpers.staticString("DELETING");
            case 6:
                return Helpers.staticString("DELETED");
            case 7:
                return Helpers.staticString("FAILED_TO_CREATE");
            case 8:
                return Helpers.staticString("FAILED_TO_SEND");
            case 9:
                return Helpers.staticString("FAILED_TO_DELETE");
        }

        return Helpers.staticString("");
    }

    /**
     * The recognised ticket state codes are the powers of two from 1 to 512 except 8. Any other
     * value returns the empty label, including a sum of two codes such as 48 (16 + 32).
     */
    public static String ticketStateToString(int state)
    {
        switch(state)
        {
            case 1:
                return Helpers.staticString("NONE");
            case 2:
                return Helpers.staticString("ADDING");
            case 4:
                return Helpers.staticString("INVALID");
            case 16:
                return Helpers.staticString("ACTIVE");
            case 32:
                return Helpers.staticString("EXPIRING");
            case 64:
                return Helpers.staticString("EXPIRED");
            case 128:
                return Helpers.staticString("DELETING");
            case 256:
                return Helpers.staticString("DELETED");
            case 512:
                return Helpers.staticString("FAILED_TO_CREATE");
        }

        return Helpers.staticString("");
    } 

    /**
     * Maps travel-mode codes 0 to 4 to names, and any other code returns the empty label.
     */
    public static String travelModeToString(int mode)
    {
        switch(mode)
        {
            case 0:
                return Helpers.staticString("DEFAULT");
            case 1:
                return Helpers.staticString("DRIVE");
            case 2:
                return Helpers.staticString("CYCLE");
            case 3:
                return Helpers.staticString("WALK");
            case 4:
                return Helpers.staticString("AIRLINE");
        }

        return Helpers.staticString("");
    }

    /**
     * The cases are not in numeric order, but each code from 0 to 5 maps to exactly one label, and
     * other codes return the empty label.
     */
    public static String activityToString(int activity)
    {
        switch(activity)
        {
            case 0:
                return Helpers.staticString("UNKNOWN");
            case 3:
                return Helpers.staticString("ON_FOOT");
            case 2:
                return Helpers.staticString("ON_BICYCLE");
            case 1:
                return Helpers.staticString("IN_VEHICLE");
            case 4:
                return Helpers.staticString("STILL");
            case 5:
                return Helpers.staticString("TILTING");
        }

        return Helpers.staticString("");
    }

    /**
     * Renders a GPrimitive recursively in a JSON-like layout, choosing the branch by its type
     * code: 1 array, 2 dictionary, 4 floating point, 8 integer, 16 boolean and 32 string. A
     * container opens on the current line, puts each child on its own line after the indent plus
     * two spaces, ends every child with ",\n" (the last one too), and closes at the caller's
     * indent. A type code with no case appends nothing. value must not be null, since its type()
     * is read first. For example, a top-level array holding 1 and true prints "[\n  1,\n
     * true,\n]".
     */
    public static void appendPrimitive(StringBuilder b, GPrimitive value, StringBuilder indent)
    {
        // Based on the type...
        int type = value.type();
        switch (type)
        {
            // Array
            case 1:
            {
                // Grab the children and append them
                StringBuilder indentStrBuilder = CoreFactory.createStringBuilder(100);
                StringBuilder indentChild = null;
                if (null != indent) {
                    indentStrBuilder.append(indent);
                }
                indentStrBuilder.append("  ");
                indentChild = indentStrBuilder;

                GArray<GPrimitive> childArray = value.getArray();

                b.append("[\n");
                // A null child array is treated as empty, which prints "[\n" followed by the
                // closing bracket.
                int len = (null == childArray) ? 0 : childArray.length();
                for (int idx = 0; idx < len; ++idx)
                {
                    b.append(indentChild);
                    GPrimitive childValue = childArray.at(idx);
                    appendPrimitive(b, childValue, indentChild);
                    b.append(",\n");
                }

                if (null != indent) {
                    b.append(indent);
                }

                b.append("]");
                break;
            }
            // Boolean
            case 16:
            {
                boolean boolValue = value.getBool();
                appendBoolean(b, boolValue);
                break;
            }
            // Dictionary
            case 2:
            {
                // Grab the children and append them
                StringBuilder indentStrBuilder = CoreFactory.createStringBuilder(100);
                StringBuilder indentChild = null;
                if (null != indent) {
                    indentStrBuilder.append(indent);
                }
                indentStrBuilder.append("  ");
                indentChild = indentStrBuilder;

                b.append("{\n");
                // Keys are written in the order getKeys() enumerates them, and each value is
                // fetched by its key and rendered at the deeper indent.
                Enumeration<String> keys = value.getKeys();
                while (keys.hasMoreElements()) {
                    b.append(indentChild);
                    String key = keys.nextElement();
                    b.append(key);
                    b.append(": ");
                    GPrimitive childValue = value.get(key);
                    appendPrimitive(b, childValue, indentChild);
                    b.append(",\n");
                }

                if (null != indent) {
                    b.append(indent);
                }

                b.append("}");
                break;
            }
            // Integer
            case 8:
            {
                long longValue = value.getLong();
                b.append(longValue);
                break;
            }
            // Floating point
            case 4:
            {
                double doubleValue = value.getDouble();
                b.append(doubleValue);
                break;
            }
            // String
            case 32:
            {
                String strValue = value.getString();
                b.append(strValue);
                break;
            }
        }
    }

    public static void appendBoolean(StringBuilder b, boolean flag)
    {
        b.append(Helpers.staticString(flag ? "true" : "false"));
    }

    /**
     * Writes str, or the <empty> placeholder when Helpers.isEmpty reports it empty; appendPlace
     * passes null here to get that placeholder.
     */
    public static void appendString(StringBuilder b, String str)
    {
        // Handle empty strings
        if(Helpers.isEmpty(str))
        {
            str = Helpers.staticString("<empty>");
        }

        // Append final result
        b.append(str);
    }

    /**
     * Writes one profile block with mode, source, priority, distance and frequency. The " <<<< "
     * marker depends on reference identity with active, so a separate but equal profile object is
     * not marked. prof must not be null, since its getters are called unconditionally.
     */
    public static void appendProfile(StringBuilder b, String key, GLocationProfile prof, GLocationProfile active)
    {
        b.append("name :\t");
        b.append(key);
        if(prof == active)
        {
            b.append(" <<<< ");
        }

        b.append("\nmode:\t");
        b.append(prof.getMode());
        b.append("\nsource:\t");
        b.append(prof.getSource());
        b.append("\npriority:\t");
        b.append(prof.getPriority());
        b.append("\ndistance:\t");
        b.append(prof.getDistance());
        b.append("\nfreq:\t");
        b.append(prof.getFrequency());
        b.append("\n");
    }

    /**
     * Writes "latitude, longitude" with no label and no line break, and writes nothing for null.
     */
    public static void appendLatLng(StringBuilder b, GLatLng latLng)
    {
        if(latLng != null)
        {
            b.append(latLng.getLatitude());
            b.append(", ");
            b.append(latLng.getLongitude());
        }
    }

    /**
     * Adds a "\nloc:\t" line with the coordinates, the raw location time and an age equal to
     * (briroto.getTime() minus the location time) divided by 1000. For example, times of 10000 and
     * 4000 give a difference of 6000, shown as 6. Nothing is written for a null location.
     */
    public static void appendLocation(StringBuilder b, GLocation location, GBrirotoPrivate briroto)
    {
        if(location != null)
        {
            b.append("\nloc:\t");
            // The location itself is passed as the GLatLng, so its own coordinates are printed.
            appendLatLng(b, location);
            b.append(", ");
            b.append(location.getTime());
            b.append(" ago: ");
            b.append((briroto.getTime() - location.getTime()) / 1000);
        }
    }

    public static void appendPlace(StringBuilder b, GPlace place, GBrirotoPrivate briroto)
    {
        if(place != null)
        {
            b.append("\ndest:\t");
            // The cast requires the GPlace to also be a GLatLng; otherwise it throws
            // ClassCastException.
            appendLatLng(b, (GLatLng) place);
            b.append(", ");
            appendString(b, place.getName());
        }
        else
        {
            appendString(b, null);
        }
    }

    /**
     * Writes a SUBSCRIBERS header, then one "hashCode: toString" line per listener.
     */
    public static void appendListeners(StringBuilder b, GEventSink sink)
    {
        b.append("\n\nSUBSCRIBERS:\n");
        // A null sink or a null listener array both count as zero listeners, leaving just the
        // header.
        GArray<GEventListener> listeners = sink == null ? null : sink.getListeners();
        int listenerCount = listeners == null ? 0 : listeners.length();
        for(int index = 0; index < listenerCount; index++)
        {
            GEventListener listener = listeners.at(index);
            b.append(listener.hashCode());
            b.append(": ");
            b.append(listener.toString());
            b.append("\n");
        }
    }
}
