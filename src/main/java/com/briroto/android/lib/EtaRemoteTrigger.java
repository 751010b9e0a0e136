/*
 * Holds a remote trigger tied to an invite code and an ETA threshold, plus an action to run, and
 * converts it to and from a keyed primitive. decode reads an "id", a nested "event" object with
 * the invite code, both flags and a "rule" holding the threshold, and an "action" object. encode
 * writes the event, rule and action but no id. Time constraint, ticket and name are always null
 * and autoSend is always false.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAction;
import com.briroto.android.api.GRemoteTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

public class EtaRemoteTrigger implements GRemoteTrigger
{
    public EtaRemoteTrigger()
    {
    }

    public EtaRemoteTrigger(String inviteCode, long thresholdMs, boolean initial, boolean recurring, GAction action)
    {
        // decode replaces this generated id with the stored "id" value.
        m_id = Platform.generateDeviceId();
        m_inviteCode = inviteCode;
        m_etaThresholdMs = thresholdMs;
        m_initial = initial;
        m_recurring = recurring;
        m_action = action;
    }

    @Override
    public GTimeConstraint getTimeConstraint()
    {
        return null;
    }

    @Override
    public boolean autoSend() {
        return false;
    }

    @Override
    public GTicket getTicket()
    {
        return null;
    }

    @Override
    public void decode(GPrimitive input)
    {
        m_id = input.getString(Helpers.staticString("id"));

        GPrimitive event = input.get(Helpers.staticString("event"));
        // Without an "event" object the invite code, flags and threshold keep their current
        // values, which on the no-argument constructor are null, false and 0.
        if ( null != event )
        {
            m_inviteCode = event.getString(Helpers.staticString("invite_code"));
            m_initial = event.getBool(Helpers.staticString("initial"));
            m_recurring = event.getBool(Helpers.staticString("recurring"));

            GPrimitive rule = event.get(Helpers.staticString("rule"));
            // The threshold is read only when the event carries a nested "rule".
            if (null != rule)
            {
                m_etaThresholdMs = rule.getLong(Helpers.staticString("eta_threshold_ms"));
            }
        }

        GPrimitive action = input.get(Helpers.staticString("action"));
        if (null != action)
        {
            // A decoded action is always built as a ServerAction, whatever type was passed to the
            // other constructor.
            m_action = new ServerAction();
            m_action.decode(action);
        }
    }

    @Override
    public void encode(GPrimitive output, int format)
    {
        // Encode "event" obj
        GPrimitive event = CoreFactory.createPrimitive(2);
        // The fixed "type" values "invite" here and "eta" below are written but decode never reads
        // them.
        event.put(Helpers.staticString("type"), Helpers.staticString("invite"));
        event.put(Helpers.staticString("invite_code"), m_inviteCode);
        event.put(Helpers.staticString("initial"), m_initial);
        event.put(Helpers.staticString("recurring"), m_recurring);

        // Encode "rule" obj
        GPrimitive rule = CoreFactory.createPrimitive(2);
        rule.put(Helpers.staticString("type"), Helpers.staticString("eta"));
        rule.put(Helpers.staticString("eta_threshold_ms"), m_etaThresholdMs);

        // Attach "rule" to "event"
        event.put(Helpers.staticString("rule"), rule);

        // Attach "event" obj
        output.put(Helpers.staticString("event"), event);

        // Encode "action" obj
        GPrimitive action = CoreFactory.createPrimitive(2);
        // With no action an empty "action" object is still attached, so the output always has both
        // "event" and "action" keys.
        GPersistable persistableAction = m_action;
        if (null != persistableAction) {
            persistableAction.encode(action, 0);
        }

        // Attach "action" obj
        output.put(Helpers.staticString("action"), action);
    }

    @Override
    public int getType()
    {
        return 7;
    }

    @Override
    public String getId()
    {
        return m_id;
    }

    @Override
    public String getName() { return null; }

    @Override
    public String getInviteCode() { return m_inviteCode; }

    public GAction m_action;

    public String m_id;

    public String m_inviteCode;

    public long m_etaThresholdMs;

    public boolean m_initial;

    public boolean m_recurring;
}
