/*
 * Holds an invite code, a circular region, initial and recurring flags and an action, and converts
 * them to and from a primitive. The full constructor generates a new id and builds the region from
 * a center and radius. The empty constructor leaves every field unset for decode to fill. encode
 * writes an "event" holding the invite code, flags and a "geo_circle" rule, plus an "action";
 * decode reads the same layout back, along with an "id". The type, transition and the null time
 * constraint, ticket and name are fixed, and autoSend is always false.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAction;
import com.briroto.android.api.GRemoteGeoTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/**
 * This class represents an invite-based geo-trigger.
 */
public class InviteGeoTrigger implements GRemoteGeoTrigger
{
    public InviteGeoTrigger(String inviteCode, GLatLng center, double radius, boolean initial, boolean recurring, GAction action)
    {
        // Generate new id
        m_id = Platform.generateDeviceId();

        // Set everything up
        m_inviteCode = inviteCode;
        // The region is created without an identifier, passed as null.
        m_region = CoreFactory.createRegion(center.getLatitude(), center.getLongitude(), radius, null);
        m_recurring = recurring;
        m_initial = initial;
        m_action = action;
    }

    @Override
    public boolean autoSend()
    {
        return false;
    }

    @Override
    public void decode(GPrimitive data)
    {
        // Pull in id
        m_id = data.getString(Helpers.staticString("id"));

        // Dive deeper into event
        GPrimitive event = data.get(Helpers.staticString("event"));
        // Without an "event", the invite code, flags and region keep their prior values.
        if(event != null)
        {
            // Get remaining event data
            m_inviteCode = event.getString(Helpers.staticString("invite_code"));
            m_initial = event.getBool(Helpers.staticString("initial"));
            m_recurring = event.getBool(Helpers.staticString("recurring"));

            // Dive into the event data
            GPrimitive rule = event.get(Helpers.staticString("rule"));
            if (null != rule)
            {
                // Load region object
                GPrimitive center = rule.get(Helpers.staticString("center"));
                // The region is replaced only when both "rule" and "center" exist; otherwise the
                // old region stays.
                if (null != center)
                {
                    double lat = center.getDouble(Helpers.staticString("lat"));
                    double lng = center.getDouble(Helpers.staticString("lng"));
                    // Read with getDouble, matching encode, which writes getRadius as a double.
                    double radius = rule.getDouble(Helpers.staticString("radius"));
                    m_region = CoreFactory.createRegion(lat, lng, radius, null);
                }
            }
        }

        // Pull data into action as well
        GPrimitive action = data.get(Helpers.staticString("action"));
        if (null != action)
        {
            // A fresh ServerAction replaces any earlier action; without an "action" key, m_action
            // is left as it was.
            m_action = new ServerAction();
            m_action.decode(action);
        }
    }

    @Override
    public void encode(GPrimitive data, int filter)
    {
        // Save data
        GPrimitive event = CoreFactory.createPrimitive(2);
        event.put(Helpers.staticString("type"), Helpers.staticString("invite"));
        event.put(Helpers.staticString("invite_code"), m_inviteCode);
        event.put(Helpers.staticString("initial"), m_initial);
        event.put(Helpers.staticString("recurring"), m_recurring);

        // Dive into the event data
        GPrimitive rule = CoreFactory.createPrimitive(2);
        rule.put(Helpers.staticString("type"), Helpers.staticString("geo_circle"));
        // With no region, the rule holds only its type, and decode then keeps whatever region the
        // reader already had.
        if (m_region != null)
        {
            // Save region
            GPrimitive center = CoreFactory.createPrimitive(2);
            center.put(Helpers.staticString("lat"), m_region.getLatitude());
            center.put(Helpers.staticString("lng"), m_region.getLongitude());
            rule.put(Helpers.staticString("center"), center);
            rule.put(Helpers.staticString("radius"), m_region.getRadius());
        }
        event.put(Helpers.staticString("rule"), rule);
        data.put(Helpers.staticString("event"), event);

        // Save action
        GPrimitive action = CoreFactory.createPrimitive(2);
        // An "action" entry is always written, as an empty primitive when there is no action, so
        // decode always finds one and builds a ServerAction from it.
        if (null != m_action)
        {
            m_action.encode(action, 0);
        }
        data.put(Helpers.staticString("action"), action);
    }

    @Override
    public String getId()
    {
        return m_id;
    }

    @Override
    public int getType()
    {
        return 6;
    }

    @Override
    public GRegion getRegion()
    {
        return m_region;
    }

    @Override
    public int getTransition()
    {
        return 1;
    }

    @Override
    public GTimeConstraint getTimeConstraint()
    {
        // No time constraint
        return null;
    }

    @Override
    public GTicket getTicket()
    {
        // No associated ticket
        return null;
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public String getInviteCode()
    {
        return m_inviteCode;
    }

    /**
     * Empty constructor.
     */
    public InviteGeoTrigger()
    {
    }

    //--------------------------------------------------------------------------------------------------------------------
    // Members

    public String m_id;
    public String m_inviteCode;
    public GRegion m_region;
    public boolean m_recurring;
    public boolean m_initial;
    public GAction m_action;
}
