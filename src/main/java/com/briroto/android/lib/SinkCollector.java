/*
 * Visits sinks in a fixed order. It starts with briroto, its battery, network and location
 * managers and its config. Next come each user with its avatar and tickets, then the history
 * tickets, then the group manager and each group with its avatar. Each candidate is tested once
 * per visit and never deduplicated, so a sink reached by two paths, such as a ticket that is both
 * a user's and in history, can appear twice.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

/**
 * Finds every event sink in the briroto object graph that has a given listener registered.
 */
public class SinkCollector {

    static public GArray<GEventSink> collectSinks(GBrirotoPrivate briroto, GEventListener listener) {
        GVector<GEventSink> sinks = new GVector<GEventSink>();

        addSinkIfListening(sinks, briroto, listener);
        // Null sinks, such as a missing manager or avatar, are skipped inside addSinkIfListening.
        addSinkIfListening(sinks, briroto.getBatteryManager(), listener);
        addSinkIfListening(sinks, briroto.getNetworkManager(), listener);
        addSinkIfListening(sinks, briroto.getLocationManager(), listener);
        addSinkIfListening(sinks, briroto.getConfig(), listener);

        GArray<GUser> users = briroto.getUserManager().getUsers();
        int user_count = users.length();
        for (int i = 0; i < user_count; i++) {
            GUser user = users.at(i);
            addSinkIfListening(sinks, user, listener);
            addSinkIfListening(sinks, user.getAvatar(), listener);

            GArray<GTicket> user_tickets = user.getTickets();
            int user_ticket_count = user_tickets.length();
            for (int j = 0; j < user_ticket_count; j++) {
                GTicket ticket = user_tickets.at(j);
                addSinkIfListening(sinks, ticket, listener);
            }
        }

        GArray<GTicket> history_tickets = briroto.getHistoryManager().getTickets();
        int history_ticket_count = history_tickets.length();
        for (int i = 0; i < history_ticket_count; i++) {
            GTicket ticket = history_tickets.at(i);
            addSinkIfListening(sinks, ticket, listener);
        }

        addSinkIfListening(sinks, briroto.getGroupManager(), listener);

        GArray<GGroup> groups = briroto.getGroupManager().getGroups();
        int group_count = groups.length();
        for (int i = 0; i < group_count; i++) {
            GGroup group = groups.at(i);
            addSinkIfListening(sinks, group, listener);
            addSinkIfListening(sinks, group.getAvatar(), listener);
        }

        return sinks;
    }

    static public void addSinkIfListening(GVector<GEventSink> sinks, GEventSink sink, GEventListener listener) {
        if (null != sink) {
            // The hash codes are compared first and equals decides a match. The listener must be
            // non-null, because its hashCode is called for every non-null sink.
            int listener_hashcode = listener.hashCode();
            GArray<GEventListener> listeners = sink.getListeners();
            int count = listeners.length();
            for (int i = 0; i < count; i++) {
                GEventListener l = listeners.at(i);
                if (l.hashCode() == listener_hashcode && l.equals(listener)) {
                    sinks.addElement(sink);
                    // Stops at the first match, so a sink that lists the same listener twice is
                    // still added once.
                    break;
                }
            }
        }
    }
}
