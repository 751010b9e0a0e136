/*
 * Collects the event sinks reachable from the platform object whose listener lists contain a given
 * listener. find visits a fixed set of sinks in order: the platform itself; the battery, network,
 * location and config objects; each user with its avatar and tickets; the history tickets; the
 * group manager; and then pending and current groups with their avatars. For each one it calls
 * checkIfSubscribed, which appends any match to the shared result vector.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

class SinksFinder
{
    public static GArray<GEventSink> find(GBrirotoPrivate briroto, GEventListener listener)
    {
        GVector<GEventSink> subscribed = new GVector<GEventSink>();

        // Matches keep this visiting order in the returned array.
        checkIfSubscribed(subscribed, briroto, listener);

        checkIfSubscribed(subscribed, briroto.getBatteryManager(), listener);
        checkIfSubscribed(subscribed, briroto.getNetworkManager(), listener);
        checkIfSubscribed(subscribed, briroto.getLocationManager(), listener);
        checkIfSubscribed(subscribed, briroto.getConfig(), listener);

        GArray<GUser> users = briroto.getUserManager().getUsers();
        for (int i = 0, len = users.length(); i < len; ++i)
        {
            GUser user = users.at(i);

            checkIfSubscribed(subscribed, user, listener);
            checkIfSubscribed(subscribed, user.getAvatar(), listener);

            GArray<GTicket> tickets = user.getTickets();
            for (int k = 0, len2 = tickets.length(); k < len2; ++k)
            {
                GTicket ticket = tickets.at(k);
                checkIfSubscribed(subscribed, ticket, listener);
            }
        }

        GArray<GTicket> sentTickets = briroto.getHistoryManager().getTickets();
        for (int i = 0, len = sentTickets.length(); i < len; ++i)
        {
            GTicket ticket = sentTickets.at(i);
            checkIfSubscribed(subscribed, ticket, listener);
        }

        // The group manager is cast so it can be checked as a sink like the others.
        checkIfSubscribed(subscribed, (GEventSink)briroto.getGroupManager(), listener);

        GArray<GGroup> groups = briroto.getGroupManager().getPendingGroups();
        for (int i = 0, len = groups.length(); i < len; ++i)
        {
            GGroup group = groups.at(i);
            checkIfSubscribed(subscribed, group, listener);
            checkIfSubscribed(subscribed, group.getAvatar(), listener);
        }

        groups = briroto.getGroupManager().getGroups();
        for (int i = 0, len = groups.length(); i < len; ++i)
        {
            GGroup group = groups.at(i);
            checkIfSubscribed(subscribed, group, listener);
            checkIfSubscribed(subscribed, group.getAvatar(), listener);
        }

        return subscribed;
    }

    /**
     * Null sinks are skipped. The scan stops at the first equal listener, so one call adds a sink
     * at most once. Nothing checks earlier entries, so a sink reached along two paths, such as a
     * ticket listed both under a user and in history, is added once per path.
     */
    public static void checkIfSubscribed(GVector<GEventSink> subscribed, GEventSink sink, GEventListener reference)
    {
        if (sink == null)
            return;

        int hashCode = reference.hashCode();
        GArray<GEventListener> listeners = sink.getListeners();
        for (int i = 0, len = listeners.length(); i < len; ++i)
        {
            GEventListener listener = listeners.at(i);
            // Hash codes are compared first as a cheap filter before the full equals.
            if ((listener.hashCode() == hashCode) && listener.equals(reference))
            {
                subscribed.addElement(sink);
                return;
            }
        }
    }
}
