/*
 * Stores a trigger's type, name, auto-send flag, optional ticket and time constraint, and writes
 * them to and reads them from a GPrimitive. encode writes short keys, leaves out an empty id and
 * name, and nests the time constraint and the ticket as child primitives. decode reads back the
 * type, flag, id and name, and rebuilds the ticket through BrirotoFactory.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.api.GTrigger;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/**
 * Persistable trigger holding a type, name, auto-send flag and an optional ticket.
 */
public class TriggerImpl implements GTrigger {
    public GTicket _ticket;
    public int _type;
    public boolean _autoSend;
    public String _id;
    public String _name;
    public GTimeConstraint _timeConstraint;

    public TriggerImpl(int type) {
        // Each new trigger gets an id from Platform.generateDeviceId, which decode later replaces
        // with the stored id.
        _id = Platform.generateDeviceId();
        _type = type;
    }

    public TriggerImpl(int type, String name, boolean autoSend, GTicket ticket) {
        _type = type;
        _id = Platform.generateDeviceId();
        _name = name;
        _autoSend = autoSend;
        _ticket = ticket;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public int getType() {
        return _type;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public boolean autoSend() {
        return _autoSend;
    }

    @Override
    public GTicket getTicket() {
        return _ticket;
    }

    @Override
    public void encode(GPrimitive info, int flags) {
        info.put(Helpers.staticString("type"), _type);
        info.put(Helpers.staticString("asnd"), _autoSend);
        // An empty id or name is left out rather than written as an empty value.
        if (!Helpers.isEmpty(_id)) {
            info.put(Helpers.staticString("id"), _id);
        }
        if (!Helpers.isEmpty(_name)) {
            info.put(Helpers.staticString("name"), _name);
        }

        if (null != _timeConstraint) {
            GPrimitive hint_info = CoreFactory.createPrimitive(2);
            _timeConstraint.encode(hint_info, flags);
            info.put(Helpers.staticString("tmc"), hint_info);
        }

        if (null != _ticket) {
            // The cast requires the ticket to implement GTicketPrivate; any other GTicket throws
            // ClassCastException.
            GTicketPrivate as_private = (GTicketPrivate) _ticket;
            GPrimitive ticket_info = CoreFactory.createPrimitive(2);
            as_private.encode(ticket_info, flags);
            info.put(Helpers.staticString("tckt"), ticket_info);
        }
    }

    @Override
    public void decode(GPrimitive info) {
        // The type is read as a long and narrowed to int.
        _type = (int) info.getLong(Helpers.staticString("type"));
        _autoSend = info.getBool(Helpers.staticString("asnd"));
        // Unlike encode, these lines assign the fields even when a key is absent, so the generated
        // id is overwritten by whatever getString returns in that case.
        _id = info.getString(Helpers.staticString("id"));
        _name = info.getString(Helpers.staticString("name"));

        info.get(Helpers.staticString("tmc"));

        GPrimitive ticket_value = info.get(Helpers.staticString("tckt"));
        // A new ticket is built only when tckt is present; otherwise the current _ticket is kept.
        if (null != ticket_value) {
            GTicketPrivate ticket = (GTicketPrivate) BrirotoFactory.createTicket(0, null, null);
            ticket.decode(ticket_value, null);
            _ticket = ticket;
        }
    }

    @Override
    public GTimeConstraint getTimeConstraint() {
        return _timeConstraint;
    }
}
