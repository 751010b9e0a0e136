/*
 * Models one invite: its channel type, target address, server-assigned code and url, a numeric
 * send state, and optional viewer tracking. Static helpers infer a type from a free-form address,
 * translate between type or state names and their codes, and validate and normalize group names,
 * and createInvite combines them to reject or normalize input before constructing. Several setters
 * only work while the state is 0, and the client-side send path moves state 3 to 2 and then to 4
 * or 8, notifying the ticket protocol when it completes. encode and decode persist a subset of the
 * fields to a GPrimitive map.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GInviteViewers;
import com.briroto.android.api.GServerError;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class TicketInvite
    implements GInvitePrivate
{
    /**
     * Owning instance, null until setBriroto runs; needed for viewer allocation and for notifying
     * the ticket protocol when a client-side send completes.
     */
    public GBrirotoPrivate m_briroto;
    public String m_ticketId;
    /**
     * Channel type code as mapped by typeName, e.g. 2 "email", 7 "group", 8 "share", 11 "app"; 0
     * means unknown.
     */
    public int m_type;
    public String m_subtype;
    public String m_name;
    public String m_address;
    public boolean m_visible;
    public boolean m_createOnly;
    public String m_code;
    public String m_url;
    public String m_text;
    public String m_reference;
    public String m_brand;
    public String m_message;
    /**
     * stateFromName names 1 sending, 2 client, 4 sent and 8 failed. 0 is the initial state that
     * keeps setReference, setCreateOnly and setRequestTicket open, and 3 is the only state
     * initiateClientSideSend accepts.
     */
    public int m_state;
    public long m_createdTime;
    public long m_lastViewTime;
    public int m_viewers;
    public int m_viewing;
    public GImage m_avatar;
    public GPerson m_person;
    public GTicket m_requestTicket;
    public long m_premiumInviteId = 0;
    /**
     * Both viewer collections stay null until allocateViewers creates them, so readers must allow
     * for null.
     */
    public GInviteViewersPrivate m_viewerUsers;
    public GInviteViewersPrivate m_viewingUsers;
    public GServerError m_error;

    /**
     * Type 8 is "share": a share invite given only a name uses that name as its address, e.g. (8,
     * null, "Team", "") yields name null and address "Team". Otherwise both are stored as given.
     * No validation happens here; createInvite is the checked path.
     */
    public TicketInvite(int type, String subtype, String name, String address)
    {
        m_type = type;
        m_subtype = subtype;
        m_visible = false;
        m_createOnly = false;

        // If address is empty and type is share, use name as address.
        if ((8 == type) && Helpers.isEmpty(address) && !Helpers.isEmpty(name))
        {
            m_name = null;
            m_address = name;
        }
        else
        {
            m_name = name;
            m_address = address;
        }

        m_state = 0;
        m_createdTime = 0;
        m_lastViewTime = 0;
        m_viewers = 0;
        m_viewing = 0;
        m_premiumInviteId = 0;
    }

    /**
     * True only for account (1), email (2), sms (3), group (7), share (8) and app (11); the other
     * types typeName knows return false.
     */
    public static boolean isSupportedType(int type)
    {
        switch (type)
        {
        case 1:
        case 2:
        case 3:
        case 7:
        case 8:
        case 11:
            return true;
        default:
            return false;
        }
    }

    public static GInvite createInviteSimple(int type, String name, String address)
    {
        return createInvite(type, null, name, address);
    }

    public static GInvite createInvite(int type, String subtype, String name, String address)
    {
        if (0 == type)
        {
            type = typeFromAddress(address);
            if (0 == type)
            {
                return null;
            }
        }

        boolean visible = false;
        // App invites (11) require a subtype.
        if (11 == type)
        {
            if (Helpers.isEmpty(subtype))
            {
                return null;
            }
        }
        else if (7 == type)
        {
            // A group address starting with '#' makes the invite visible, while '!' groups stay
            // hidden. The first character has to be read here, because normalization strips the
            // prefix.
            if (!Helpers.isEmpty(address))
            {
                if ('#' == address.charAt(0))
                {
                    visible = true;
                }
            }

            // Normalize group name appropriately
            address = normalizeGroupName(address, true);
            // normalizeGroupName returns null for empty or invalid names such as "#42" (digits
            // only) or "a-b" (bad character), so the invite is rejected; "#team" becomes "team".
            if (null == address)
            {
                return null;
            }
        }

        // Subtypes are stored and encoded in lower case.
        if (!Helpers.isEmpty(subtype))
        {
            // Convert subtypes to lower case
            subtype = subtype.toLowerCase();
        }

        // Goes through the four-argument constructor, so the share name-to-address rule applies
        // here too.
        GInvite invite = new TicketInvite(type, subtype, name, address);
        invite.setVisible(visible);
        return invite;
    }

    /**
     * Leaves all strings and collections null and all numbers zero, to be filled by setters or
     * decode.
     */
    public TicketInvite()
    {
        m_type = 0;
        m_visible = false;
        m_createOnly = false;
        m_state = 0;
        m_createdTime = 0;
        m_lastViewTime = 0;
        m_viewers = 0;
        m_viewing = 0;
        m_premiumInviteId = 0;
    }

    // GInvite

    @Override
    public int getType()
    {
        return m_type;
    }

    @Override
    public void setType(int type)
    {
        m_type = type;
    }

    @Override
    public String getSubtype()
    {
        return m_subtype;
    }

    @Override
    public void setSubtype(String subtype)
    {
        m_subtype = subtype;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public void setName(String name)
    {
        m_name = name;
    }

    @Override
    public String getAddress()
    {
        return m_address;
    }

    @Override
    public String getBrand()
    {
        return m_brand;
    }

    @Override
    public boolean isVisible()
    {
        return m_visible;
    }

    @Override
    public void setVisible(boolean visible)
    {
        m_visible = visible;
    }

    @Override
    public String getCode()
    {
        return m_code;
    }

    @Override
    public String getUrl()
    {
        return m_url;
    }

    @Override
    public int getState()
    {
        return m_state;
    }

    @Override
    public long getCreatedTime()
    {
        return m_createdTime;
    }

    @Override
    public long getLastViewTime()
    {
        return m_lastViewTime;
    }

    @Override
    public String getText()
    {
        return m_text;
    }

    @Override
    public String getReference()
    {
        return m_reference;
    }

    @Override
    public int getViewers()
    {
        return m_viewers;
    }

    @Override
    public int getViewing()
    {
        return m_viewing;
    }

    @Override
    public GInviteViewers getViewerUsers()
    {
        return m_viewerUsers;
    }

    @Override
    public GInviteViewers getViewingUsers()
    {
        return m_viewingUsers;
    }

    @Override
    public String getTicketId()
    {
        return m_ticketId;
    }

    @Override
    public boolean isCreateOnly()
    {
        return m_createOnly;
    }

    @Override
    public GImage getAvatar()
    {
        return m_avatar;
    }

    @Override
    public void setAvatar(GImage avatar)
    {
        m_avatar = avatar;
    }

    @Override
    public GPerson getPerson()
    {
        return m_person;
    }

    @Override
    public void setPerson(GPerson person)
    {
        m_person = person;
    }

    @Override
    public GTicket getRequestTicket()
    {
        return m_requestTicket;
    }

    @Override
    public void setRequestTicket(GTicket requestTicket)
    {
        // A request ticket can only be attached while the state is 0 and no code exists; later
        // calls are silently ignored.
        if ((0 == m_state) && Helpers.isEmpty(m_code))
        {
            m_requestTicket = requestTicket;
        }
    }

    @Override
    public long getPremiumInviteId()
    {
        return m_premiumInviteId;
    }

    @Override
    public void setPremiumInviteId(long premiumInviteId)
    {
        m_premiumInviteId = premiumInviteId;
    }

    @Override
    public GServerError getError()
    {
        return m_error;
    }

    /**
     * Copies only type, subtype, name and address through the constructor. Visibility, state,
     * code, url, brand, timestamps and viewer data start at their defaults in the copy.
     */
    @Override
    public GInvite clone()
    {
        return new TicketInvite(m_type, m_subtype, m_name, m_address);
    }

    @Override
    public boolean isEqual(GCommon o)
    {
        TicketInvite compare = (TicketInvite)o;
        if (compare == null)
        {
            return false;
        }

        // Is type the same?
        if (m_type != compare.m_type)
        {
            return false;
        }

        // Subtypes are equal?
        if (!Helpers.safeEqualsIgnoreCase(m_subtype, compare.m_subtype))
        {
            return false;
        }

        // Addresses are equal?
        if (!Helpers.safeEqualsIgnoreCase(m_address, compare.m_address))
        {
            return false;
        }

        return true;
    }

    // GInvitePrivate

    @Override
    public void setBriroto(GBrirotoPrivate briroto)
    {
        // Re-setting the same instance returns early. Setting null keeps any collections already
        // allocated.
        if (briroto == m_briroto)
        {
            return;
        }

        m_briroto = briroto;

        // Allocate collections if invite is associated with a briroto and viewer tracking
        // is enabled.
        if ((m_briroto != null) && m_briroto.isInviteViewersTrackingEnabled())
        {
            allocateViewers(true, true);
        }
    }

    @Override
    public GBrirotoPrivate getBriroto()
    {
        return m_briroto;
    }

    /**
     * Only creates collections that are missing, so an existing list and its contents survive
     * repeated calls.
     */
    @Override
    public void allocateViewers(boolean viewers, boolean viewing)
    {
        if (viewers && m_viewerUsers == null)
        {
            m_viewerUsers = new InviteViewerCollection();
        }
        if (viewing && m_viewingUsers == null)
        {
            m_viewingUsers = new InviteViewerCollection();
        }
    }

    /**
     * State, last view time and counts are copied unconditionally. Viewer lists merge only when
     * tracking is on and both sides have a list. briroto must be non-null.
     */
    @Override
    public void merge(GBrirotoPrivate briroto, GInvitePrivate invite)
    {
        m_state = invite.getState();
        m_lastViewTime = invite.getLastViewTime();
        m_viewers = invite.getViewers();
        m_viewing = invite.getViewing();

        // Merge viewer collections only when viewer tracking is enabled.
        if (briroto.isInviteViewersTrackingEnabled())
        {
            if (m_viewerUsers != null && invite.getViewerUsers() != null)
            {
                m_viewerUsers.merge(briroto, invite.getViewerUsers(), false);
            }
            if (m_viewingUsers != null && invite.getViewingUsers() != null)
            {
                m_viewingUsers.merge(briroto, invite.getViewingUsers(), true);
            }
        }
    }

    @Override
    public void applyBrand(String brand)
    {
        // The first non-empty brand wins: applyBrand never overwrites one already set, whereas
        // setBrand always does.
        if (Helpers.isEmpty(m_brand))
        {
            setBrand(brand);
        }
    }

    @Override
    public void setTicketId(String ticketId)
    {
        m_ticketId = ticketId;
    }

    @Override
    public void setState(int state)
    {
        m_state = state;
    }

    @Override
    public void setCreatedTime(long createdTime)
    {
        m_createdTime = createdTime;
    }

    @Override
    public void setLastViewTime(long lastViewTime)
    {
        m_lastViewTime = lastViewTime;
    }

    @Override
    public void setViewers(int viewers)
    {
        m_viewers = viewers;
    }

    @Override
    public void setViewing(int viewing)
    {
        m_viewing = viewing;
    }

    @Override
    public void setCode(String code)
    {
        m_code = code;
    }

    @Override
    public void setUrl(String url)
    {
        m_url = url;
    }

    @Override
    public void setText(String text)
    {
        m_text = text;
    }

    @Override
    public void setBrand(String brand)
    {
        // Null or empty brands are stored unchanged; others are lowercased, e.g. "Blue" is stored
        // as "blue".
        if (Helpers.isEmpty(brand))
        {
            m_brand = brand;
        }
        else
        {
            m_brand = brand.toLowerCase();
        }
    }

    @Override
    public void setMessage(String message)
    {
        m_message = message;
    }

    @Override
    public String getMessage()
    {
        return m_message;
    }

    @Override
    public void setReference(String res)
    {
        // After the state leaves 0, the reference is frozen and the call does nothing.
        if (0 != m_state)
        {
            return;
        }

        m_reference  = res;
    }

    @Override
    public void setCreateOnly(boolean createOnly)
    {
        // Same state-0 lock as setReference.
        if (0 != m_state)
        {
            return;
        }

        m_createOnly = createOnly;
    }

    @Override
    public void setAddress(String address)
    {
        m_address = address;
    }

    @Override
    public boolean initiateClientSideSend()
    {
        // Only state 3 can start a client-side send, and success moves the state to 2 ("client").
        // From any other state the invite is left unchanged and false is returned.
        if (3 != m_state)
        {
            // Can only initiate send from state 3.
            return false;
        }

        // Success. Move to the client state.
        m_state = 2;
        return true;
    }

    /**
     * Accepts completion from 3 or 2, so a send can complete even if initiateClientSideSend never
     * ran. A code must already be set. On rejection the method returns false and leaves the state
     * as it was.
     */
    @Override
    public boolean completeClientSideSend(boolean success)
    {
        // Completion is only accepted from states 3 and 2 (client).
        if ((3 != m_state) &&
            (2 != m_state))
        {
            // Unexpected send completion.
            return false;
        }

        // Make sure the code is defined.
        if (Helpers.isEmpty(m_code))
        {
            // The code must be generated before send can complete.
            return false;
        }

        // Move to sent state on success, otherwise to failed state.
        m_state = success ? 4 : 8;

        // Replace references to the invite.
        if (null != m_briroto)
        {
            // The state is set before the protocol is told, so updateInvite sees the final 4 or 8.
            // Without a briroto the state still changes, but nothing is notified.
            m_briroto.getTicketProtocol().updateInvite(Helpers.wrapThis(this));
        }

        return true;
    }

    @Override
    public void setError(GServerError error)
    {
        m_error = error;
    }

    // GInvitePrivate - Serialization

    @Override
    public void encode(GPrimitive to, int depth)
    {
        // type, st, cts and vis are always written, and the optional strings only when non-empty.
        // Ticket id, brand, reference, message, last view time, counts, viewer lists, avatar,
        // person, premium id, create-only flag and error are not persisted here.
        to.put(Helpers.staticString("type"),  m_type);
        to.put(Helpers.staticString("st"),    m_state);
        to.put(Helpers.staticString("cts"),   m_createdTime);
        to.put(Helpers.staticString("vis"),   m_visible);
        if (!Helpers.isEmpty(m_subtype))
        {
            to.put(Helpers.staticString("subtype"), m_subtype);
        }
        if (!Helpers.isEmpty(m_name))
        {
            to.put(Helpers.staticString("name"), m_name);
        }
        if (!Helpers.isEmpty(m_address))
        {
            to.put(Helpers.staticString("addr"),  m_address);
        }
        if (!Helpers.isEmpty(m_code))
        {
            to.put(Helpers.staticString("code"),  m_code);
        }
        if (!Helpers.isEmpty(m_url))
        {
            to.put(Helpers.staticString("url"),  m_url);
        }
        if (!Helpers.isEmpty(m_text))
        {
            to.put(Helpers.staticString("text"), m_text);
        }
    }

    @Override
    public void decode(GPrimitive from)
    {
        // Reads the same ten keys encode writes and overwrites each of those fields, even where
        // the map lacks the key; fields encode does not write keep their current values. The code
        // passes through TicketCode.cleanupInviteCode on the way in.
        m_type         = (int)from.getLong(Helpers.staticString("type"));
        m_subtype      = from.getString(Helpers.staticString("subtype"));
        m_name         = from.getString(Helpers.staticString("name"));
        m_address      = from.getString(Helpers.staticString("addr"));
        m_visible      = from.getBool(Helpers.staticString("vis"));
        m_code         = TicketCode.cleanupInviteCode(from.getString(Helpers.staticString("code")));
        m_url          = from.getString(Helpers.staticString("url"));
        m_state        = (int)from.getLong(Helpers.staticString("st"));
        m_createdTime  = from.getLong(Helpers.staticString("cts"));
        m_text         = from.getString(Helpers.staticString("text"));
    }

    // Static helpers

    public static int typeFromName(String name)
    {
        // Case-insensitive inverse of typeName, e.g. "Email" gives 2. Empty or unrecognized names
        // give 0, whereas typeName(0) gives "unknown".
        if (Helpers.isEmpty(name))
        {
            return 0;
        }

        name = name.toLowerCase();
        if (name.equals("sms"))
        {
            return 3;
        }
        else if (name.equals("email"))
        {
            return 2;
        }
        else if (name.equals("twitter"))
        {
            return 4;
        }
        else if (name.equals("facebook"))
        {
            return 5;
        }
        else if (name.equals("link"))
        {
            return 6;
        }
        else if (name.equals("account"))
        {
            return 1;
        }
        else if (name.equals("group"))
        {
            return 7;
        }
        else if (name.equals("clipboard"))
        {
            return 9;
        }
        else if (name.equals("share"))
        {
            return 8;
        }
        else if (name.equals("evernote"))
        {
            return 10;
        }
        else if (name.equals("app"))
        {
            return 11;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Account (1), email (2) and group (7) are the recipient types; requiresJoin uses the same
     * set.
     */
    public static boolean isRecipientType(int type)
    {
        if ((1 == type) ||
            (2 == type) ||
            (7 == type))
        {
            return true;
        }

        return false;
    }

    public static boolean requiresJoin(int type)
    {
        return isRecipientType(type);
    }

    public static int parseType(String name)
    {
        return typeFromName(name);
    }

    public static String cleanupGroupName(String name, boolean trim)
    {
        return normalizeGroupName(name, trim);
    }

    public static int stateFromName(String name)
    {
        // Case-sensitive, unlike typeFromName, and has no names for states 0 or 3; any
        // unrecognized string returns 0.
        if (name.equals("sending"))
        {
            return 1;
        }
        else if (name.equals("client"))
        {
            return 2;
        }
        else if (name.equals("sent"))
        {
            return 4;
        }
        else if (name.equals("failed"))
        {
            return 8;
        }

        return 0;
    }

    /**
     * Tests in order: group prefix, leading '@', email shape, then a run of digits. The first
     * match wins, and 0 means none matched.
     */
    public static int typeFromAddress(String address)
    {
        if (Helpers.isEmpty(address))
        {
            return 0;
        }

        address = address.trim();
        if (Helpers.isEmpty(address))
        {
            return 0;
        }

        char[] t = address.toCharArray();
        int len = address.length();
        // A bare prefix such as "#" is too short and returns 0 without trying the other checks.
        if (isGroupPrefix(t[0]))
        {
            if (len >= 2)
            {
                // Group name
                return 7;
            }
        }
        else
        {
            // See if symbol is present.
            int i1 = address.indexOf('@', 0);
            if (0 == i1)
            {
                // Twitter handle as account name.
                return 4;
            }

            // See if a dot exists.
            int i2 = address.lastIndexOf('.');
            if (((i1 > 0) && (i2 > (i1 + 1))) && ((i2 + 1) < len))
            {
                // Email.
                return 2;
            }

            // Look for number.
            int count = 0;
            // Counts digits and lets '.', '-', ' ', '(' and ')' pass without breaking the run; any
            // other character resets the count. Three digits are enough: "(555) 1" returns 3 at
            // the third 5, while "a1b2c3" never reaches 3 and returns 0.
            for (int i = 0; i < len; ++i)
            {
                char c = t[i];
                if ((c >= '0') && (c <= '9'))
                {
                    // Increment count and check.
                    ++count;
                    if (count >= 3)
                    {
                        // Success. It's likely a number.
                        return 3;
                    }
                }
                else if (('.' == c) || ('-' == c) || (' ' == c) || ('(' == c) || (')' == c))
                {
                    // Skip over chars that are typical in formatted numbers.
                }
                else
                {
                    // Reset count.
                    count = 0;
                }
            }
        }

        return 0;
    }

    static public String typeName(int type)
    {
        switch (type)
        {
        case 1:
            return Helpers.staticString("account");
        case 2:
            return Helpers.staticString("email");
        case 3:
            return Helpers.staticString("sms");
        case 4:
            return Helpers.staticString("twitter");
        case 5:
            return Helpers.staticString("facebook");
        case 6:
            return Helpers.staticString("link");
        case 7:
            return Helpers.staticString("group");
        case 8:
            return Helpers.staticString("share");
        case 9:
            return Helpers.staticString("clipboard");
        case 10:
            return Helpers.staticString("evernote");
        case 11:
            return Helpers.staticString("app");
        default:
            return Helpers.staticString("unknown");
        }
    }

    /**
     * '!' and '#' both mark group names; only '#' also makes createInvite set the invite visible.
     */
    static public boolean isGroupPrefix(char c)
    {
        return (('!' == c) || ('#' == c));
    }

    /**
     * Returns null when the (optionally trimmed) address is empty or fails validateGroupName.
     * Otherwise one leading prefix is removed, e.g. " #team " with trim true becomes "team".
     */
    static public String normalizeGroupName(String address, boolean trim)
    {
        if (Helpers.isEmpty(address))
        {
            return null;
        }

        if (trim)
        {
            address = address.trim();
        }
        if (Helpers.isEmpty(address))
        {
            return null;
        }

        int validation = validateGroupName(address);
        if (0 != validation)
        {
            return null;
        }

        char c = address.charAt(0);
        if (isGroupPrefix(c))
        {
            // Remove the leading prefix character.
            address = Helpers.substr(address, 1);
        }

        return address;
    }

    /**
     * Returns 0 when valid, 1 when empty, and 2 on a character that is not a digit, a letter per
     * Helpers.isLetter, '_', '{' or '}'. It returns 3 when every checked character is a digit. One
     * leading '!' or '#' is skipped, so "#" alone and "#42" both give 3, while "#my_team" gives 0.
     */
    static public int validateGroupName(String name)
    {
        if (Helpers.isEmpty(name))
        {
            return 1;
        }

        boolean onlyDigits = true;
        char[] t = Helpers.toCharArray(name);
        int i = isGroupPrefix(t[0]) ? 1 : 0;
        int len = t.length;

        for (; i < len; ++i)
        {
            char c = t[i];
            if (Helpers.isDigit(c))
            {
                continue;
            }
            else if (!Helpers.isLetter(c) && ('_' != c) && ('{' != c) && ('}' != c))
            {
                return 2;
            }
            else
            {
                onlyDigits = false;
            }
        }

        if (onlyDigits)
        {
            return 3;
        }

        return 0;
    }
}
