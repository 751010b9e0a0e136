package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import unnamed.Builders;
import unnamed.Joiner;

public class UrlParser extends UrlParserDepr
{
    public UrlParser()
    {
        // -1 marks "no pending duration". getTicket applies any value >= 0, so an explicit
        // duration of 0 from a URL is still applied.
        m_durationMillis = -1;
        m_flags = 0;
    }

    /**
     * Helper method for parsing links and domains.
     *
     * @param value_
     * The string to be examined.
     *
     * @return
     * Valid domain or null if value is not a valid domain.
     */
    public static String cleanupBaseUrl(String value_)
    {
        if (Helpers.isEmpty(value_))
        {
            return null;
        }

        value_ = value_.trim();
        if (Helpers.isEmpty(value_))
        {
            return null;
        }

        // First, strip everything after first slash
        int base = value_.indexOf('/');
        // A leading slash leaves no host before the path.
        if (0 == base)
        {
            return null;
        }

        if (-1 != base)
        {
            // Keeps only the host, e.g. "example.com/path" becomes "example.com".
            value_ = Helpers.substrlen(value_, 0, base);
        }

        // Look for the last period
        char[] buffer = value_.toCharArray();
        int length = value_.length();
        base = -1;
        for (int ii = length - 1; ii >= 0; --ii)
        {
            if ('.' == buffer[ii])
            {
                base = ii;
                break;
            }
        }

        // Requires a period with at least two characters after it. "a.com" passes (5 - 1 = 4 > 2),
        // while "a.b" and a value with no period fail.
        if ((-1 != base) && ((length - base) > 2))
        {
            return value_;
        }

        return null;
    }

    /**
     * Converts a JSON primitive to a GPlace object.
     *
     * @param prim
     * The JSON primitive to convert.
     *
     * @return
     * The GPlace object or NULL on error.
     */
    public static GPlace toPlace(GPrimitive prim)
    {
        if (null == prim)
        {
            return null;
        }

        // Get the properties (must be an object)
        if (2 != prim.type())
        {
            return null;
        }
        double lat = prim.getDouble(Helpers.staticString("latitude"));
        double lng = prim.getDouble(Helpers.staticString("longitude"));
        String name = prim.getString(Helpers.staticString("name"));

        // Get a new GPlace
        GPlace place = BrirotoFactory.createPlace(lat, lng, name);
        // A place without a usable location counts as an error, so callers get null rather than an
        // empty place.
        if (!place.hasLocation())
        {
            return null;
        }
        return place;
    }

    /**
     * Converts a JSON array object to a vector of invites.
     *
     * @param prim
     * The primitive to convert.
     *
     * @return
     * The vector of GInvite objects or NULL on error.
     */
    public static GVector<GInvite> toInvites(GPrimitive prim)
    {
        // Get count
        if (null == prim)
        {
            return null;
        }
        int count = prim.size();
        // Must be an array
        if (1 != prim.type())
        {
            return null;
        }
        // An empty array yields null, not an empty vector, so callers treat null as "no invites".
        if (0 == count)
        {
            return null;
        }

        // Iterate through the invites
        GVector<GInvite> invites = new GVector<>(count);
        for (int ii = 0; ii < count; ++ii)
        {
            // Get the invite object
            GPrimitive invPrim = prim.get(ii);
            // Non-object entries, entries without a type, and invites the factory rejects are
            // skipped. The result can be shorter than the array, or empty but non-null.
            if (2 != invPrim.type())
            {
                continue;
            }

            // Get the invite properties
            String strType = invPrim.getString(Helpers.staticString("type"));
            if (Helpers.isEmpty(strType))
            {
                continue;
            }
            int type = TicketInvite.parseType(strType);
            String subtype = invPrim.getString(Helpers.staticString("subtype"));
            String name = invPrim.getString(Helpers.staticString("name"));
            String address = invPrim.getString(Helpers.staticString("address"));

            // Create the invite
            GInvite invite = BrirotoFactory.createInvite(type, subtype, name, address);
            if (null == invite)
            {
                continue;
            }

            // Optional params
            if (invPrim.hasKey(Helpers.staticString("create_only")))
            {
                boolean createOnly = invPrim.getBool(Helpers.staticString("create_only"));
                GInvitePrivate item2 = (GInvitePrivate)invite;
                item2.setCreateOnly(createOnly);
            }
            invite.setBrand(invPrim.getString(Helpers.staticString("brand")));
            invite.setReference(invPrim.getString(Helpers.staticString("reference")));

            // Add optional request ticket
            GPrimitive reqPrim = invPrim.get(Helpers.staticString("request"));
            // toTicket returns null for a missing or non-object "request", so the key is optional.
            // Nesting depth follows the JSON, since toTicket calls back into toInvites.
            GTicket reqTicket = toTicket(reqPrim);
            if (null != reqTicket)
            {
                invite.setRequestTicket(reqTicket);
            }

            // Add it to the list
            invites.addElement(invite);
        }

        return invites;
    }

    /**
     * Converts a JSON object to a GTicket object.
     *
     * @param prim
     * The primitive to convert.
     *
     * @return
     * The GTicket or NULL on error.
     */
    public static GTicket toTicket(GPrimitive prim)
    {
        // If the primitive is not a ticket object
        if ((null == prim) || (2 != prim.type()))
        {
            return null;
        }

        // Get the destination
        GPlace dest = toPlace(prim.get(Helpers.staticString("destination")));
        long duration = prim.getLong(Helpers.staticString("duration"));
        String msg = prim.getString(Helpers.staticString("message"));

        // Get the ticket properties
        GTicket ticket = BrirotoFactory.createTicket(duration, msg, dest);

        // Additional properties
        String name = prim.getString(Helpers.staticString("name"));
        // An empty name leaves the ticket's default name.
        if (!Helpers.isEmpty(name))
        {
            ticket.setName(name);
        }

        // Add any invites to the ticket
        GPrimitive recPrim = prim.get(Helpers.staticString("recipients"));
        GVector<GInvite> invites = toInvites(recPrim);
        // A null from toInvites (missing, non-array or empty recipients) adds no invites.
        int count = (null != invites) ? invites.length() : 0;
        for (int ii = 0; ii < count; ++ii)
        {
            ticket.addInvite(invites.at(ii));
        }

        // Return the ticket
        return ticket;
    }

    public static String prepareAuthUrlServer(String server)
    {
        // For example, "host" becomes "host/".
        return Builders.from(server).append(Helpers.staticString("/")).toString();
    }

    public static String prepareBaseUrlConfig(String server)
    {
        // The "/v2/" suffix is added before encoding, so it goes through filenameEncode with the
        // server.
        return Helpers.filenameEncode(server + "/v2/");
    }

    public static String prepareBaseUrlServer(String server)
    {
        return Builders.from(server).append(StaticConfig.BASE_URL_SUFFIX()).toString();
    }

    public String getInitialAvatar()
    {
        return m_initialAvatar;
    }

    public String getInitialNickname()
    {
        return m_initialNickname;
    }

    public GArray<String> getInviteCodes()
    {
        return m_inviteCodes;
    }

    public String getLogLevel()
    {
        return m_logLevel;
    }

    public GArray<String> getPublicGroups()
    {
        return m_publicGroups;
    }

    public String getScreen()
    {
        return m_screen;
    }

    public String getServer()
    {
        return m_server;
    }

    public String getSource()
    {
        return m_source;
    }

    /**
     * Folds every pending parsed value into one ticket, creating it on the first value that needs
     * one. Each pending value is cleared once applied. Once a ticket exists it is returned as is,
     * so values parsed after the first call are not applied. Returns null when nothing was parsed.
     */
    public GTicket getTicket()
    {
        // If a ticket exists already
        if (null != m_ticket)
        {
            return m_ticket;
        }

        // If we have invites pending, apply them
        if (null != m_invites)
        {
            int count = m_invites.size();
            if ((count > 0) && (null == m_ticket))
            {
                m_ticket = (GTicketPrivate) BrirotoFactory.createTicket(0, null, null);
            }
            for (int ii = 0; ii < count; ++ii)
            {
                GInvite invite = m_invites.elementAt(ii);
                m_ticket.addInvite(invite);
            }
            m_invites = null;
        }

        // If we have a duration pending, apply it
        if (m_durationMillis >= 0)
        {
            if (null == m_ticket)
            {
                m_ticket = (GTicketPrivate) BrirotoFactory.createTicket(0, null, null);
            }
            m_ticket.modify(m_durationMillis, null, null);
            m_durationMillis = -1;
        }

        // If we have a destination pending, apply it
        if (null != m_destination)
        {
            if (null == m_ticket)
            {
                m_ticket = (GTicketPrivate) BrirotoFactory.createTicket(0, null, null);
            }
            m_ticket.modify(-1, null, m_destination);
            m_destination = null;
        }

        // If we have a message pending, apply it
        if (null != m_message)
        {
            if (null == m_ticket)
            {
                m_ticket = (GTicketPrivate) BrirotoFactory.createTicket(0, null, null);
            }
            m_ticket.modify(-1, m_message, null);
            m_message = null;
        }

        // If we have a ticket name pending, apply it
        if (null != m_ticketName)
        {
            if (null == m_ticket)
            {
                m_ticket = (GTicketPrivate) BrirotoFactory.createTicket(0, null, null);
            }
            m_ticket.setName(m_ticketName);
            m_ticketName = null;
        }

        // If we have a premium invite id pending, apply it
        if (m_premiumInviteId > 0)
        {
            if (null == m_ticket)
            {
                m_ticket = (GTicketPrivate) BrirotoFactory.createTicket(0, null, null);
            }
            m_ticket.setPremiumInviteId(m_premiumInviteId);
            m_premiumInviteId = 0;
        }

        // Apply any pending parsed state
        applyParsedState();

        // If a ticket was created
        if (null != m_ticket)
        {
            // See if we have some source to set
            if (!Helpers.isEmpty(m_source))
            {
                m_ticket.setSource(m_source);
            }
            else
            {
                // Default to using the protocol as sources
                if (!Helpers.isEmpty(m_returnUrl))
                {
                    int protocol = m_returnUrl.indexOf(':');
                    String source = Helpers.staticString("url_") + ((-1 != protocol) ? Helpers.substrlen(m_returnUrl, 0, protocol) : m_returnUrl);
                    m_ticket.setSource(source);
                }
                else
                {
                    // Otherwise, just use default
                    m_ticket.setSource(GCP.SOURCE_URL());
                }
            }

            // Set miscellaneous context
            m_ticket.associateContext(281474976710659L, new Long(m_flags));
            // Unlike the flags above, which are attached even when 0, these context entries are
            // attached only when non-empty.
            if (!Helpers.isEmpty(m_returnUrl))
            {
                m_ticket.associateContext(281474976710657L, m_returnUrl);
            }
            if (!Helpers.isEmpty(m_returnCancelUrl))
            {
                m_ticket.associateContext(281474976710658L, m_returnCancelUrl);
            }
            if (!Helpers.isEmpty(m_callbackPackage))
            {
                m_ticket.associateContext(281474976710660L, m_callbackPackage);
            }
            if (!Helpers.isEmpty(m_callbackAction))
            {
                m_ticket.associateContext(281474976710661L, m_callbackAction);
            }
            if (!Helpers.isEmpty(m_launchMode))
            {
                m_ticket.associateContext(281474976710662L, m_launchMode);
            }
            if (!Helpers.isEmpty(m_context))
            {
                m_ticket.associateContext(281474976710663L, m_context);
            }
        }

        // Return the ticket
        return m_ticket;
    }

    public String getViewer()
    {
        return m_viewer;
    }

    /**
     * Parses a name/value pair from a GET-style query parameter.
     *
     * @param name
     * The name.
     *
     * @param index
     * The index.
     *
     * @param value
     * The value.
     *
     * @return
     * TRUE if the name/value pair was parsed.
     */
    public boolean parseParameter(String name, int index, String value)
    {
        if (name.equalsIgnoreCase("initial_nickname"))
        {
            m_initialNickname = value;
            return true;
        }
        if (name.equalsIgnoreCase("initial_avatar"))
        {
            m_initialAvatar = value;
            return true;
        }
        if (name.equalsIgnoreCase("duration"))
        {
            m_durationMillis = Helpers.toLong(value);
            return true;
        }
        // Whatever toInvites returns replaces the earlier value, so a later empty or unusable
        // "recipients" drops invites parsed before it.
        if (name.equalsIgnoreCase("recipients"))
        {
            GPrimitive primitive = parseJson(value);
            GVector<GInvite> recipients = toInvites(primitive);
            m_invites = recipients;
            return true;
        }
        if (name.equalsIgnoreCase("message"))
        {
            m_message = value;
            return true;
        }
        if (name.equalsIgnoreCase("destination"))
        {
            // As with recipients, an unusable value replaces any earlier destination with null.
            GPrimitive primitive = parseJson(value);
            GPlace place = toPlace(primitive);
            m_destination = place;
            return true;
        }
        if (name.equalsIgnoreCase("source") || name.equalsIgnoreCase("src"))
        {
            m_source = value;
            return true;
        }
        if (name.equalsIgnoreCase("name"))
        {
            m_ticketName = value;
            return true;
        }
        if (name.equalsIgnoreCase("premium_invite_id"))
        {
            m_premiumInviteId = Helpers.toLong(value);
            return true;
        }
        if (name.equalsIgnoreCase("flags"))
        {
            m_flags = Helpers.toLong(value);
            return true;
        }
        if (name.equalsIgnoreCase("callback_package"))
        {
            m_callbackPackage = value;
            return true;
        }
        if (name.equalsIgnoreCase("callback_action"))
        {
            m_callbackAction = value;
            return true;
        }
        if (name.equalsIgnoreCase("ret_url"))
        {
            m_returnUrl = value;
            return true;
        }
        if (name.equalsIgnoreCase("ret_cancel_url"))
        {
            m_returnCancelUrl = value;
            return true;
        }
        if (name.equalsIgnoreCase("context"))
        {
            m_context = value;
            return true;
        }
        if (name.equalsIgnoreCase("launch_mode"))
        {
            m_launchMode = value;
            return true;
        }
        if (name.equalsIgnoreCase("group"))
        {
            addPublicGroup(value);
            return true;
        }
        if (name.equalsIgnoreCase("server"))
        {
            setServer(value);
            return true;
        }
        if (name.equalsIgnoreCase("codes"))
        {
            GPrimitive primitive = parseJson(value);
            addInviteCodes(primitive);
            return true;
        }
        if (name.equalsIgnoreCase("viewer"))
        {
            m_viewer = value;
            return true;
        }
        if (name.equalsIgnoreCase("screen"))
        {
            m_screen = value;
            return true;
        }
        if (name.equalsIgnoreCase("log_level"))
        {
            m_logLevel = value;
            return true;
        }
        // Recipient, dur_*, dest_* and msg_text tags are tried last. A name matched above never
        // reaches them.
        if (parseRecipientField(name, index, value))
        {
            return true;
        }

        // If we haven't parsed it by now, this is an unknown tag
        Debug.log(4, Joiner.concat("[UrlParser] Unknown name/value pair: [", name, "]=[", value, "]"));

        return false;
    }

    public boolean parseQueryString(String baseUrl)
    {
        int start = baseUrl.indexOf('?');
        if (start >= 0)
        {
            // Save base URL
            m_queryBase = Helpers.substrlen(baseUrl, 0, start);
            baseUrl = Helpers.substr(baseUrl, start + 1);
            // The part before '?' goes through the bare-code path, so a code or group there is
            // still collected. Its result does not count toward the return value.
            parseParameter(m_queryBase);
        }

        // Break into entries
        GVector<String> entries = Helpers.split(baseUrl, "&");

        // Tokenize each entry
        int count = entries.length();
        boolean result = false;
        for (int ii = 0; ii < count; ++ii)
        {
            String value = entries.elementAt(ii);
            int separator = value.indexOf('=');
            if (separator < 0)
            {
                // Unnamed parameter
                result |= parseParameter(Helpers.urlDecode(value));
            }
            else
            {
                // Named parameter-- Separate into name-value pair
                String name = Helpers.substrend(value, 0, separator);
                // Only the value is URL-decoded. The name is matched exactly as written, so an
                // encoded tag name will not be recognised.
                value = Helpers.substr(value, separator + 1);
                value = Helpers.urlDecode(value);
                // The two-argument overload splits a trailing number off the name and uses it as
                // the index.
                result |= parseParameter(name, value);
            }
        }

        return result;
    }

    public boolean parseUrls(String joinedUrl, GArray<String> baseUrls, boolean fromStart)
    {
        if (Helpers.isEmpty(joinedUrl))
        {
            return false;
        }

        int len = joinedUrl.length();

        // Matching runs on a lowercase copy, but substrings are cut from the original text by the
        // same indices. If lowercasing changes the length, the original case is used instead and
        // matching becomes case-sensitive.
        String lowerUrl = joinedUrl.toLowerCase();
        if (lowerUrl.length() != len)
        {
            lowerUrl = joinedUrl;
        }

        int count = baseUrls.length();
        int start = 0;
        char[] joinedUrlBuffer = lowerUrl.toCharArray();
        boolean result = false;
        while (start < len)
        {
            int passStart = start;
            // See if a baseUrl matches
            int ii;
            for (ii = 0; ii < count; ++ii)
            {
                String curUrl = baseUrls.at(ii);
                // A base URL ending in "/" is a path on some host. The host in front of it is read
                // back and must equal m_server for the match to count.
                boolean includesPath = curUrl.endsWith("/");
                int testStart = lowerUrl.indexOf(curUrl, start);

                if (testStart >= 0)
                {
                    // start now points just past the matched base URL, which is where the query
                    // text begins.
                    start = testStart + curUrl.length();

                    if (includesPath)
                    {
                        // The server url includes a path, so we need to grab the server name
                        // that precedes it.
                        int prevSpace = -1;

                        // Search backwards for the start of the server name
                        for (int jj = start - 2; jj >= 0; --jj)
                        {
                            // Upon a forward slash use it, upon whitespace quit
                            char ch = joinedUrlBuffer[jj];
                            if ('/' == ch)
                            {
                                prevSpace = jj;
                                break;
                            }
                            if (ch <= ' ')
                            {
                                break;
                            }
                        }

                        if (-1 != prevSpace)
                        {
                            // Use this as the server name
                            prevSpace += 1;
                            String server = Helpers.substrend(joinedUrl, prevSpace, start - 1);
                            setServer(server);
                        }

                        // Make sure this is actually our server
                        String testUrl = Helpers.substrend(curUrl, 0, curUrl.length() - 1);
                        if (!testUrl.equals(m_server))
                        {
                            // setServer above has already run, so m_server keeps the host read
                            // from the text even on a mismatch. The remaining base URLs are then
                            // searched from where this pass began.
                            start = passStart;
                            continue;
                        }
                    }

                    break;
                }
            }
            if (ii >= count)
            {
                break;
            }

            // Skip over any slashes
            for (; start < len && '/' == joinedUrlBuffer[start]; ++start)
            {}

            // Extract string representation of the query string
            int end;
            // With fromStart the query ends at the first whitespace or control character.
            // Otherwise it runs to the end of the text, minus trailing whitespace.
            if (fromStart)
            {
                for (end = start; end < len; ++end)
                {
                    char ch = joinedUrlBuffer[end];
                    if (ch <= ' ')
                    {
                        break;
                    }
                }
            }
            else
            {
                for (end = len; end > start; --end)
                {
                    char ch = joinedUrlBuffer[end - 1];
                    if (ch > ' ')
                    {
                        break;
                    }
                }
            }

            // Parse the query string
            if (end > start)
            {
                // Cut from the original text, not the lowercase copy, so parameter values keep
                // their case.
                String value = Helpers.substrend(joinedUrl, start, end);
                result |= parseQueryString(value);
            }

            // Continue after the parsed query string
            start = end;
        }

        return result;
    }

    /**
     * Helper method to add a public group.
     *
     * @param group
     * The group to be added.
     */
    public final void addPublicGroup(String group)
    {
        // Error check for invalid public group names
        group = TicketInvite.cleanupGroupName(group, true);
        // A null from cleanupGroupName rejects the name, and nothing is added.
        if (null == group)
        {
            return;
        }

        // If there are no public groups, create this now.
        if (null == m_publicGroups)
        {
            m_publicGroups = new GVector<String>();
        }
        // Otherwise search for an existing value.
        else
        {
            // If a public group already exists, don't add it again.
            // The check is case insensitive.
            int size = m_publicGroups.size();
            for (int ii = 0; ii < size; ii++)
            {
                // Duplicate check ignores case, so the first spelling seen is the one kept.
                if (m_publicGroups.elementAt(ii).equalsIgnoreCase(group))
                {
                    return;
                }
            }
        }

        // Add public group to the list.
        m_publicGroups.addElement(group);
    }

    /**
     * Helper method to add invite codes.
     *
     * @param prim
     * JSON primitive with unparsed codes
     */
    public final void addInviteCodes(GPrimitive prim)
    {
        // If there's no code array
        if (null == prim)
        {
            return;
        }

        // If the primitive is not an array
        if (1 != prim.type())
        {
            return;
        }

        // Parse each code
        int size = prim.size();
        for (int ii = 0; ii < size; ii++)
        {
            // Entries go through the bare-code path, so the array may hold group names as well as
            // invite codes.
            String code = prim.getString(ii);
            parseParameter(code);
        }
    }

    /**
     * Helper method to parse a JSON string.
     *
     * @param invitesJson
     * The JSON.
     *
     * @return
     * The parsed JSON primitive or null if there is nothing to parse.
     */
    public static GPrimitive parseJson(String invitesJson)
    {
        // If there's no data to parse
        if (Helpers.isEmpty(invitesJson))
        {
            return null;
        }

        // Parse the JSON
        return JsonSerializer.toPrimitive(invitesJson);
    }

    /**
     * Sets the server.
     *
     * @param server
     * The server to set.
     */
    public final void setServer(String server)
    {
        // If there's no server to set
        if (null == server)
        {
            return;
        }

        // If the server has the www at the start
        if (0 == server.indexOf("www.", 0))
        {
            // Strip the www from it
            server = Helpers.substr(server, 4);
        }

        // Set the server
        m_server = server;
    }

    /**
     * Parse a name=value pair with the capability of having multiple entities.
     *
     * @param name
     * The name to parse.
     *
     * @param value
     * The value of the name pair.
     *
     * @return
     * TRUE if parsed.
     */
    public boolean parseParameter(String name, String value)
    {
        // See if name has a number at the end
        int underscore = name.length()-1;
        // base ends at the last non-digit. "rec_addr2" gives tag "rec_addr" and index 2;
        // "rec_addr" gives index 1.
        int base;
        char[] nameBuffer = name.toCharArray();
        for (base = underscore; base >= 0; --base)
        {
            char ch = nameBuffer[base];
            if ((ch < '0') || (ch > '9'))
            {
                break;
            }
        }

        // If there is
        if (base < underscore)
        {
            // Strip off the number and use it as the index
            String tag = Helpers.substrend(name, 0, base + 1);
            String strIndex = Helpers.substr(name, base + 1);
            int index = (int)Helpers.toLong(strIndex);
            return parseParameter(tag, index, value);
        }

        // Otherwise just parse as a single tag
        return parseParameter(name, 1, value);
    }

    /**
     * A bare value is a group when its first character is a group prefix, otherwise an invite
     * code. Returns false for empty, unrecognised or duplicate codes.
     */
    public boolean parseParameter(String code)
    {
        // Make sure this is valid
        if (Helpers.isEmpty(code))
        {
            return false;
        }

        // If the code starts with a symbol
        char symbol = code.charAt(0);
        if (TicketInvite.isGroupPrefix(symbol))
        {
            // Add it as a broadcast entry point
            addPublicGroup(code);
            return true;
        }

        // Clean this up
        String cleaned = TicketCode.cleanupInviteCode(code);
        if (null == cleaned)
        {
            Debug.log(4, "[UrlParser] Unknown value: [" + code + "]");
            return false;
        }

        Debug.log(3, "[UrlParser] Invite code found: " + cleaned);

        // If there's no storage yet
        if (null == m_inviteCodes)
        {
            m_inviteCodes = new GVector<String>();
        }

        // Make sure we haven't already added the code
        int count = m_inviteCodes.length();
        for (int ii = 0; ii < count; ++ii)
        {
            String value = m_inviteCodes.elementAt(ii);
            // Duplicates are compared exactly after cleanup. A repeat is reported as false even
            // though the code is already held.
            if (value.equals(cleaned))
            {
                return false;
            }
        }

        // Add the code
        m_inviteCodes.addElement(cleaned);

        return true;
    }

    /**
     * Parsed values are held here until getTicket consumes them.
     */
    public String m_initialAvatar;
    public String m_initialNickname;
    public GVector<GInvite> m_invites;
    public GPlace m_destination;
    public String m_source;
    public String m_ticketName;
    public String m_callbackPackage;
    public String m_callbackAction;
    public String m_returnUrl;
    public String m_returnCancelUrl;
    public String m_context;
    public String m_launchMode;
    public long m_flags;
    public long m_premiumInviteId;
    public GVector<String> m_inviteCodes;
    public GVector<String> m_publicGroups;
    public String m_queryBase;
    public String m_server;
    public String m_viewer;
    public String m_screen;
    public String m_logLevel;
}
