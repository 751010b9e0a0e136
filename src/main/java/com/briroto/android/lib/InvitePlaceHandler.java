package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

/**
 * Handler for parsing invite information.
 *
 */
public final class InvitePlaceHandler extends JsonHandlerBasic
{
    /**
     * Parses the "recipients" array that starts at depth into the invites of the response handler.
     */
    public InvitePlaceHandler(GJsonHandlerStack stack, int depth, TicketResponseHandler invites)
    {
        m_handlerStack = stack;
        m_depth = depth;
        m_invites = invites;
    }

    @Override
    public final boolean endArray(int depth)
    {
        // Only the array that started at m_depth ends this handler; arrays closing at other depths
        // are ignored.
        if (m_depth == depth) {
            m_handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public final boolean endObject(int depth)
    {
        // Each depth-4 object is one invite. Those that carried a type go to the ticket through
        // addInviteCore, the rest to the parent's invite list.
        if (4 == depth) {
            if (m_isInvite) {
                m_invites._ticket.addInviteCore(m_currentInvite);
            } else {
                m_invites._invites.addElement(m_currentInvite);
            }
            m_currentInvite = null;
        }

        return true;
    }

    @Override
    public final boolean primitive(int depth, GJsonPrimitive primitive)
    {
        // Fields of the current invite.
        if (4 == depth) {
            // The numeric id becomes the invite code as a decimal string, e.g. 12345 gives
            // "12345".
            if (m_currentKey.equals("id")) {
                long id = primitive.getLong();
                m_currentInvite.setCode(Helpers.toString(id));
                return true;
            }
            if (m_currentKey.equals("type")) {
                String type = primitive.getString(true);
                int enumType = TicketInvite.typeFromName(type);
                m_currentInvite.setType(enumType);
                m_isInvite = true;
                return true;
            }
            if (m_currentKey.equals("subtype")) {
                m_currentInvite.setSubtype(primitive.ownString(false));
                return true;
            }
            if (m_currentKey.equals("name")) {
                m_currentInvite.setName(primitive.ownString(false));
                return true;
            }
            if (m_currentKey.equals("address")) {
                m_currentInvite.setAddress(primitive.ownString(false));
                return true;
            }
        }

        // Unknown keys and values at other depths are skipped without stopping the parse.
        return true;
    }

    @Override
    public final boolean startObject(int depth)
    {
        if (depth == 4) {
            //  Start of an invite object.
            m_currentInvite = new TicketInvite();
            // Reset per invite so a type seen on the previous invite cannot route this one to the
            // ticket.
            m_isInvite = false;
        }
        return true;
    }

    @Override
    public final boolean startPair(int depth, String key)
    {
        m_currentKey = key;
        return true;
    }

    /**
     * Manager for the Json stack so we can pop this handler.
     */
    public GJsonHandlerStack m_handlerStack;

    /**
     * Parent response we're currently parsing for.
     */
    public TicketResponseHandler m_invites;

    /**
     * Current key.
     */
    public String m_currentKey;

    /**
     * Current invite being parsed.
     */
    public TicketInvite m_currentInvite;

    /**
     * Array depth value.
     */
    public int m_depth;

    /**
     * Whether the current invite had a type; such invites go to the ticket.
     */
    public boolean m_isInvite;
}
