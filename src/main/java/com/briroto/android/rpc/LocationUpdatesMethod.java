/*
 * Implements an RPC method that asks a peer for location updates about one user, picked by invite
 * code or user id, or stops them. call packs a command with an optional code and id into an
 * "arguments" map and sends it. handle, on the receiving side, reads them back and sends
 * "register" to startUpdates and "unregister" to stopUpdates, and it sets the briroto active flag
 * when either one succeeds. A static table keyed by code or id holds one LocationListener2 per
 * followed target. That listener turns ticket events and the user's own location events into
 * outgoing "location_update" calls, sending its own locations in batches.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GTrackPrivate;
import com.briroto.android.lib.GUserManagerPrivate;

public class LocationUpdatesMethod implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("get_location_updates");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        // Params are read by position (command, invite code, user id), and code and id may be
        // null.
        GPrimitive command = (GPrimitive)params.at(0);
        GPrimitive code = (GPrimitive)params.at(1);
        GPrimitive id = (GPrimitive)params.at(2);

        GPrimitive message = RpcMessages.createMessage(getName());
        // Keyed primitive holding the arguments
        GPrimitive body = CoreFactory.createPrimitive(2);
        body.put(Helpers.staticString("command"), command);
        // A null or empty code or id is left out of the body, so ("register", "", "u1") sends only
        // command and id.
        if (code != null && !Helpers.isEmpty(code.getString()))
        {
            body.put(Helpers.staticString("code"), code);
        }
        if (id != null && !Helpers.isEmpty(id.getString()))
        {
            body.put(Helpers.staticString("id"), id);
        }
        message.put(Helpers.staticString("arguments"), body);

        gateway.sendData(connection, message);
    }

    @Override
    public void handle(final GMessageGateway gateway, final GConnection connection, GPrimitive message, GArray<Object> relay)
    {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(relay);
        GUserManagerPrivate userMananger = briroto.getUserManagerPrivate();

        // A message with no arguments map or no command is ignored and gets no reply.
        GPrimitive body = message.get(Helpers.staticString("arguments"));
        if (body != null)
        {
            String code = body.getString(Helpers.staticString("code"));
            String id = body.getString(Helpers.staticString("id"));
            String command = body.getString(Helpers.staticString("command"));

            if (command != null)
            {
                if (Helpers.safeEquals(command, Helpers.staticString("register")))
                {
                    // The shared table is created on the first register, because startUpdates and
                    // stopUpdates read it without a null check.
                    if (listeners == null)
                    {
                        listeners = new GHashtable<String, GEventListener>();
                    }

                    // A new listener bound to this gateway and connection is built for each
                    // register request; if startUpdates refuses it, it is not kept anywhere.
                    if (startUpdates(briroto, userMananger, id, code, new LocationListener2(gateway, connection, briroto, id, code)))
                    {
                        briroto.setActive(true);
                    }
                }
                else if (Helpers.safeEquals(command, Helpers.staticString("unregister")))
                {
                    // Before any register the table is null, so an unregister then does nothing.
                    if (listeners != null)
                    {
                        if (stopUpdates(briroto, userMananger, id, code))
                        {
                            briroto.setActive(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The code is checked before the id, so when both are given the id is ignored. Returns false,
     * changing nothing, when the key is already registered, the code matches no ticket, the id
     * matches no user, or another user has no active sink.
     */
    public static boolean startUpdates(GBriroto briroto, GUserManager userMananger, String id, String code, GEventListener listener)
    {
        if (code != null)
        {
            // Only one listener is kept per key, and the table is static, so a second register for
            // the same code or id from any connection is refused.
            if (listeners.get(code) == null)
            {
                GTicket ticket = userMananger.findTicketByInviteCode(code);

                if (ticket != null)
                {
                    ticket.addListener(listener);
                    listeners.put(code, listener);
                    userMananger.startTracking(ticket.getUser());
                    
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        else if (id != null)
        {
            if (listeners.get(id) == null)
            {
                GUser user = userMananger.findUserByUserId(id);

                // The own user is followed through the briroto listener and the location manager,
                // and any other user through their active ticket.
                if (user != null && user.isSelf())
                {
                    // For the own user the listener goes on the briroto object itself, and
                    // starting the location manager is what produces the own-location events that
                    // LocationListener2 batches.
                    briroto.addListener(listener);
                    listeners.put(id, listener);
                    briroto.getLocationManager().startLocation();
                    
                    return true;
                }
                else if (user != null)
                {
                    // Any other user can be followed only while they have an active event sink.
                    GEventSink sink = user.getActive();
                    
                    if (sink != null)
                    {
                        sink.addListener(listener);
                        listeners.put(id, listener);
                        userMananger.startTracking(user);
                    
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Here the id is checked before the code, so a request carrying both is matched by id. Returns
     * false when the user or ticket is not found or no listener is stored under that key.
     */
    public static boolean stopUpdates(GBriroto briroto, GUserManager userMananger, String id, String code)
    {
        GUser user;
        GEventListener listener;

        if (id != null)
        {
            user = userMananger.findUserByUserId(id);
            listener = listeners.get(id);

            if (user == null)
            {
                return false;
            }
            else if (user.isSelf() && listener != null)
            {
                briroto.removeListener(listener);
                listeners.remove(id);
                briroto.getLocationManager().stopLocation(false);

                return true;
            }
            else if (listener != null)
            {
                // A missing active sink does not block removal, because the table entry is still
                // dropped and tracking stopped.
                GEventSink sink = user.getActive();
                if (sink != null)
                {
                    sink.removeListener(listener);
                }
                listeners.remove(id);
                userMananger.stopTracking(user);

                return true;
            }
            else
            {
                return false;
            }
        }
        else if (code != null)
        {
            // An unknown invite code returns false before the table is consulted.
            GTicket ticket = userMananger.findTicketByInviteCode(code);
            if (ticket == null)
            {
                return false;
            }
            user = ticket.getUser();
            listener = listeners.get(code);

            if (listener != null)
            {
                ticket.removeListener(listener);
                listeners.remove(code);
                userMananger.stopTracking(user);

                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Forwards changes for one followed target to the peer over the connection it was registered
     * from, and keeps the id and code so that each update names its target.
     */
    public static class LocationListener2 implements GEventListener
    {
        public LocationListener2(final GMessageGateway gateway, final GConnection connection, final GBrirotoPrivate briroto, final String id, final String code)
        {
            this.gateway = gateway;
            this.connection = connection;
            this.briroto = briroto;
            this.id = id;
            this.code = code;
            this.first = true;
            pending = new GLinkedList<GLocation>();
        }

        public final void sendLocationUpdate(final GTicket ticket)
        {
            // Each update carries the ticket plus this listener's code and id, and it goes out as
            // a "location_update" call through the connection's protocol.
            GArray<Object> body = RpcMessages.packParameters(briroto, ticket, code, id);
            connection.getProtocol().call(gateway, connection, Helpers.staticString("location_update"), body);
        }

        @Override
        public void eventsOccurred(final GBriroto briroto, final int type, final int detail, final Object extra)
        {
            // Ticket events carry the ticket as extra
            if (type == 4)
            {
                // The two bits are tested independently, so one event can send both a location
                // update and a standalone users list request.
                if ((detail & 0x80) != 0)
                {
                    sendLocationUpdate((GTicket)extra);
                }

                if ((detail & 0x40) != 0)
                {
                    sendStandalone();
                }
            }

            // Own location changes are batched before they are forwarded
            if (type == 1)
            {
                if ((detail & 0x100) != 0)
                {
                    GUser user = briroto.getUserManager().getSelf();
                    GTicket ticket = user.getActive();

                    // With an empty track the user's current location is queued; otherwise the
                    // newest track point is queued.
                    if (ticket.getTrack().length() == 0)
                    {
                        pending.addLast(user.getLocation());
                    }
                    else
                    {
                        pending.addLast((GLocation)ticket.getTrack().getLocations().getLast());
                    }

                    // Example: the first event sends 1 location at once and clears first; events 2
                    // to 5 queue 1 to 4 locations, and event 6 brings the count to 5 and sends
                    // them.
                    if (pending.length() >= BATCH_SIZE || first)
                    {
                        first = false;
                        ((GTrackPrivate)ticket.getTrack()).setNewLocations(pending);
                        sendLocationUpdate(ticket);
                        // Emptying the queue after the send starts the next batch from zero.
                        pending.clear();
                    }
                }
            }
        }

        /**
         * Asks the peer for its users list through UsersListMethod, with a "standalone" primitive
         * and a true flag as parameters.
         */
        public final void sendStandalone()
        {
            UsersListMethod theMethod = new UsersListMethod();
            GPrimitive param = CoreFactory.createPrimitive(Helpers.staticString("standalone"));
            GArray<Object> body = RpcMessages.packParameters(briroto, param, CoreFactory.createPrimitive(true));
            theMethod.call(gateway, connection, body);
        }

        public GMessageGateway gateway;
        public GConnection connection;
        public GBrirotoPrivate briroto;
        public String id;
        public String code;
        /**
         * Lets the very first own-location event send right away instead of waiting for a full
         * batch.
         */
        public boolean first;
        /**
         * Own locations queued since the last sent update.
         */
        public GLinkedList<GLocation> pending;
        public static final int BATCH_SIZE = 5;
    };

    /**
     * Shared by all instances and connections and keyed by invite code or user id; null until the
     * first register request.
     */
    public static GHashtable<String, GEventListener> listeners = null;
}
