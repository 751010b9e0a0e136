/*
 * Watches each ticket for arrival by pairing per-ticket geo and ETA triggers with a timeout, and
 * reports the ticket to its callback when that timeout fires. A ticket starts with init triggers.
 * When one of them fires, createTriggers swaps it for a cancel trigger of the same kind and arms a
 * timeout. When a cancel trigger fires, cancelTrigger drops the timeout unless the other kind's
 * cancel trigger is still armed, then re-arms the init triggers. Three ticket-keyed tables hold at
 * most one trigger of each kind per ticket, and triggerTickets maps every registered trigger back
 * to its ticket. start must run before any ticket call.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChronoTrigger;
import com.briroto.android.api.GEtaTrigger;
import com.briroto.android.api.GGeoTrigger;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrigger;
import com.briroto.android.api.GTriggersManager;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class HybridArrivalProvider implements TicketSubsystem
{
    /**
     * Receives onTicket for each detected arrival. It is null until addListener runs and again
     * after stop; while it is null, notifyArrival only logs.
     */
    public TicketCallback listener;
    /**
     * Reverse index from each trigger registered with triggersManager to its ticket.
     * onTriggerFired ignores triggers missing here, and flush reads its values to find the tickets
     * that are still live.
     */
    public GHashtable<GTrigger, GTicket> triggerTickets;
    /**
     * Holds each ticket's current geo trigger, which is either an init trigger (transition 1) or a
     * cancel trigger (transition 2).
     */
    public GHashtable<GTicket, GGeoTrigger> geoTriggers;
    /**
     * Holds at most one timeout per ticket; while it is present, a fired chrono trigger for the
     * ticket counts as arrival.
     */
    public GHashtable<GTicket, GChronoTrigger> chronoTriggers;
    /**
     * Holds each ticket's current ETA trigger, which is either an init trigger (transition 1) or a
     * cancel trigger (transition 2).
     */
    public GHashtable<GTicket, GEtaTrigger> etaTriggers;
    public GBrirotoPrivate briroto;
    public GTriggersManager triggersManager;
    public TriggerEventListener triggerListener;
    /**
     * Added to briroto.getTime() to schedule the timeout. For example, 60000 with a current time
     * of 1000 arms the trigger for 61000.
     */
    public long timeoutMs = 0;
    /**
     * setConfig sets these flags only when both keys of a pair are present and never resets them
     * to false, so a later config without the keys keeps the earlier setting.
     */
    public boolean geoEnabled = false;
    public boolean etaEnabled = false;
    /**
     * Radius given to init geo triggers; cancelRadius is the radius given to cancel geo triggers.
     */
    public long initRadius;
    public long cancelRadius;
    /**
     * ETA given to init ETA triggers; cancelEta is the ETA given to cancel ETA triggers.
     */
    public long initEta;
    public long cancelEta;


    public HybridArrivalProvider()
    {}

    // Trigger types: 1 = geo, 2 = chrono, 3 = eta. Transitions: 1 = init, 2 = cancel.

    // Drops the timeout trigger unless the other kind of cancel trigger is still armed,
    // then re-arms the init triggers.
    public final void cancelTrigger(GTicketPrivate ticket, int triggerType)
    {
        // Example: the geo cancel trigger fires (type 1) while an ETA cancel trigger with
        // transition 2 is still armed. The timeout is then kept, so if it fires later the arrival
        // is still reported.
        GChronoTrigger timerTrigger = chronoTriggers.get(ticket);
        if (timerTrigger != null)
        {
            if (triggerType == 1)
            {
                GEtaTrigger etaTrigger = etaTriggers.get(ticket);
                if (etaTrigger == null
                        || etaTrigger.getTransition() != 2)
                {
                    triggersManager.removeLocalTrigger(timerTrigger);
                    triggerTickets.remove(timerTrigger);
                    chronoTriggers.remove(ticket);
                }
            }
            else
            {
                GGeoTrigger geoTrigger = geoTriggers.get(ticket);
                // Every type other than 1 lands here, but the armed-geo check protects the timeout
                // only when the type is 3; for any other value the timeout is always dropped.
                if (triggerType != 3
                        || geoTrigger == null
                        || geoTrigger.getTransition() != 2)
                {
                    triggersManager.removeLocalTrigger(timerTrigger);
                    triggerTickets.remove(timerTrigger);
                    chronoTriggers.remove(ticket);
                }
            }
        }

        briroto.getDiagnosticsManager().logEvent(ticket,
                Helpers.staticString("arrival_detection"),
                Helpers.staticString("hybrid_arrival_provider"),
                Helpers.staticString("tracking_canceled"),
                43L);

        // The fired cancel trigger is released. Init triggers are re-armed even when the timeout
        // was kept; a cancel trigger of the other kind that is still armed stays (createInitTriggers).
        GTrigger firedTrigger = (1 == triggerType) ? geoTriggers.remove(ticket) : etaTriggers.remove(ticket);
        // Type 1 releases the geo entry and any other type releases the ETA entry. The table entry
        // is removed first, so this null check covers a ticket that has no trigger of that kind.
        if (firedTrigger != null)
        {
            triggersManager.removeLocalTrigger(firedTrigger);
            triggerTickets.remove(firedTrigger);
        }
        // Re-arming reads the current enabled flags, so a kind that was disabled by config gets no
        // new init trigger.
        createInitTriggers(ticket);
    }

    /**
     * Runs when an init trigger of triggerType fires. It replaces that kind's trigger with a
     * cancel trigger (transition 2) and arms a timeout if the ticket has none. Type 1 needs
     * geoEnabled and type 3 needs etaEnabled; any other type only arms the timeout.
     */
    public final void createTriggers(GTicketPrivate ticket, int triggerType)
    {
        if (geoEnabled
                && (triggerType == 1))
        {
            GLatLng destination = ticket.getDestination();
            GLocation destinationLocation = CoreFactory.createLocation(destination.getLatitude(),
                    destination.getLongitude());
            // The old trigger leaves both the manager and the reverse index before its replacement
            // is stored. Otherwise it could still fire and be mapped back to this ticket.
            GGeoTrigger oldGeoTrigger = geoTriggers.get(ticket);
            if (oldGeoTrigger != null)
            {
                triggersManager.removeLocalTrigger(oldGeoTrigger);
                triggerTickets.remove(oldGeoTrigger);
            }
            GGeoTrigger geoTrigger = BrirotoFactory.createGeoTrigger(
                    Helpers.staticString("cancel_geo_") + ticket.getId(), false,
                    null, destinationLocation, cancelRadius,
                    2);
            triggerTickets.put(geoTrigger, ticket);
            geoTriggers.put(ticket, geoTrigger);
            triggersManager.addLocalTrigger(geoTrigger);

            briroto.getDiagnosticsManager().logEvent(ticket,
                    Helpers.staticString("arrival_detection"),
                    Helpers.staticString("hybrid_arrival_provider"),
                    Helpers.staticString("geo_tracking_started"),
                    43L);
        }

        if (etaEnabled
                && (triggerType == 3))
        {
            GEtaTrigger oldEtaTrigger = etaTriggers.get(ticket);
            if (oldEtaTrigger != null)
            {
                triggersManager.removeLocalTrigger(oldEtaTrigger);
                triggerTickets.remove(oldEtaTrigger);
            }
            GEtaTrigger etaTrigger = BrirotoFactory.createEtaTrigger(
                    Helpers.staticString("cancel_eta_") + ticket.getId(), false,
                    null, cancelEta, 2, ticket);
            triggerTickets.put(etaTrigger, ticket);
            etaTriggers.put(ticket, etaTrigger);
            triggersManager.addLocalTrigger(etaTrigger);

            briroto.getDiagnosticsManager().logEvent(ticket,
                    Helpers.staticString("arrival_detection"),
                    Helpers.staticString("hybrid_arrival_provider"),
                    Helpers.staticString("eta_tracking_started"),
                    43L);
        }

        // An existing timeout is kept, so a second init firing does not push the deadline back.
        // For example, with timeoutMs 60000, a geo init at 1000 and an ETA init at 5000 both leave
        // the deadline at 61000.
        if (chronoTriggers.get(ticket) == null)
        {
            GChronoTrigger chronoTrigger = BrirotoFactory.createChronoTrigger(
                    Helpers.staticString("timeout_") + ticket.getId(), false,
                    null, briroto.getTime() + timeoutMs);
            triggerTickets.put(chronoTrigger, ticket);
            chronoTriggers.put(ticket, chronoTrigger);
            triggersManager.addLocalTrigger(chronoTrigger);
        }
    }

    /**
     * Drops every trigger of the ticket from the manager, the reverse index and its kind table.
     * For a ticket with no triggers this does nothing, which flush relies on when a ticket appears
     * more than once.
     */
    public final void removeAllTriggers(GTicketPrivate ticket)
    {
        GChronoTrigger timerTrigger = chronoTriggers.get(ticket);
        if (timerTrigger != null)
        {
            triggersManager.removeLocalTrigger(timerTrigger);
            triggerTickets.remove(timerTrigger);
            chronoTriggers.remove(ticket);
        }

        GGeoTrigger geoTrigger = geoTriggers.get(ticket);
        if (geoTrigger != null)
        {
            triggersManager.removeLocalTrigger(geoTrigger);
            triggerTickets.remove(geoTrigger);
            geoTriggers.remove(ticket);
        }

        GEtaTrigger etaTrigger = etaTriggers.get(ticket);
        if (etaTrigger != null)
        {
            triggersManager.removeLocalTrigger(etaTrigger);
            triggerTickets.remove(etaTrigger);
            etaTriggers.remove(ticket);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // TicketSubsystem Overrides
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setConfig(GPrimitive config)
    {
        // The key strings are used as they stand: keyEnableGeo holds the init radius key and
        // keyInitRadius the cancel radius key, and the ETA pair works the same way.
        String keyTimeout = Helpers.staticString("timeout");
        String keyEnableGeo = Helpers.staticString("timer_init_radius");
        String keyEnableEta = Helpers.staticString("timer_init_eta");
        String keyInitRadius = Helpers.staticString("timer_cancel_radius");
        String keyInitEta = Helpers.staticString("timer_cancel_eta");

        timeoutMs = config.getLong(keyTimeout);

        // Geo is enabled only when both radius keys exist; the first key then sets initRadius and
        // the second sets cancelRadius.
        if (config.hasKey(keyEnableGeo)
                && config.hasKey(keyInitRadius))
        {
            geoEnabled = true;
            initRadius = config.getLong(keyEnableGeo);
            cancelRadius = config.getLong(keyInitRadius);
        }

        if (config.hasKey(keyEnableEta)
                && config.hasKey(keyInitEta))
        {
            etaEnabled = true;
            initEta = config.getLong(keyEnableEta);
            cancelEta = config.getLong(keyInitEta);
        }
    }

    @Override
    public void start(GBriroto briroto)
    {
        // The tables are created fresh on each start, dropping any earlier state; every ticket
        // method needs them.
        triggerTickets = new GHashtable<GTrigger, GTicket>();
        geoTriggers = new GHashtable<GTicket, GGeoTrigger>();
        chronoTriggers = new GHashtable<GTicket, GChronoTrigger>();
        etaTriggers = new GHashtable<GTicket, GEtaTrigger>();

        // The cast requires the private interface, and the triggers manager taken from it is kept
        // until stop.
        this.briroto = (GBrirotoPrivate)briroto;
        triggersManager = this.briroto.getTriggersManager();

        // The listener keeps its own manager reference and an owner pointing back to this
        // provider; stop uses that saved manager to unregister it.
        TriggerEventListener tempListener = new TriggerEventListener();
        triggerListener = tempListener;
        HybridArrivalProvider self = Helpers.wrapThis(this);
        tempListener.triggersManager = triggersManager;
        tempListener._owner = self;

        triggersManager.addListener(Helpers.wrapThis(tempListener));
    }

    @Override
    public void stop()
    {
        // flush runs before the tables are cleared because it reads triggerTickets. The listener
        // is unregistered through its saved manager before its reference is dropped.
        flush();
        listener = null;
        triggerTickets = null;
        geoTriggers = null;
        chronoTriggers = null;
        etaTriggers = null;
        triggerListener.triggersManager.removeListener(Helpers.wrapThis(triggerListener));
        triggerListener = null;
        briroto = null;
    }

    @Override
    public void ticketRemoved(GTicket ticket)
    {
        removeAllTriggers((GTicketPrivate)ticket);
    }

    @Override
    public void flush()
    {
        // Tickets are gathered first and removed afterwards, so triggerTickets is not changed
        // while its key enumeration is open. A ticket with three triggers is listed three times,
        // and the later removals find nothing.
        GVector<GTicket> tickets = new GVector<GTicket>();
        Enumeration<GTrigger> en = triggerTickets.keys();
        while (en.hasMoreElements())
        {
            GTrigger trigger = en.nextElement();
            tickets.addElement(triggerTickets.get(trigger));
        }

        int length = tickets.length();
        for (int i = 0; i < length; ++i)
        {
            removeAllTriggers((GTicketPrivate)tickets.at(i));
        }
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    @Override
    public void addListener(TicketCallback listener)
    {
        this.listener = listener;
    }


    /**
     * Routes a fired trigger by its type: init transitions go to createTriggers, cancel
     * transitions go to cancelTrigger, and a chrono firing reports arrival. Triggers no longer in
     * triggerTickets, such as ones already replaced, are ignored.
     */
    public static void onTriggerFired(HybridArrivalProvider self, GTrigger eventTrigger)
    {
        GTicketPrivate ticket = (GTicketPrivate)self.triggerTickets.get(eventTrigger);
        if (ticket != null)
        {
            switch (eventTrigger.getType())
            {
                case 1:
                {
                    GGeoTrigger gt = (GGeoTrigger)eventTrigger;
                    if (1 == gt.getTransition())
                    {
                        self.createTriggers(ticket, 1);
                    }
                    else if (2 == gt.getTransition())
                    {
                        self.cancelTrigger(ticket, 1);
                    }
                    break;
                }

                case 2:
                {
                    // Notify arrival while the timeout trigger is still registered
                    GChronoTrigger ct = (GChronoTrigger)eventTrigger;
                    if (self.chronoTriggers.containsKey(ticket))
                    {
                        self.notifyArrival(ticket);
                    }
                    break;
                }

                case 3:
                {
                    GEtaTrigger et = (GEtaTrigger)eventTrigger;
                    if (1 == et.getTransition())
                    {
                        self.createTriggers(ticket, 3);
                    }
                    else if (2 == et.getTransition())
                    {
                        self.cancelTrigger(ticket, 3);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Logs at debug level 1 or lower, records a diagnostic event, then passes the ticket to the
     * listener if one is set. The ticket's triggers are not changed here.
     */
    public final void notifyArrival(GTicketPrivate ticket)
    {
        if (Debug.getLevel() <= 1)
        {
            Helpers.log(1, "[Ticket arrival triggered] Provider: HybridArrivalProvider ");
        }

        briroto.getDiagnosticsManager().logEvent(ticket,
                Helpers.staticString("arrival_detection"),
                Helpers.staticString("hybrid_arrival_provider"),
                Helpers.staticString("arrival_detected"),
                43L);

        if (null != listener)
        {
            listener.onTicket(ticket);
        }
    }

    /**
     * Arms init triggers (transition 1) for each enabled kind: a geo trigger at initRadius around
     * the destination and an ETA trigger at initEta. It runs from ticketAdded and after each
     * cancel.
     */
    public final void createInitTriggers(GTicketPrivate ticket)
    {
        // A cancel trigger (transition 2) that is still armed stays in place, so it can still
        // cancel a kept timeout; any other trigger of its kind is replaced.
        GGeoTrigger oldGeoTrigger = geoTriggers.get(ticket);
        // An init geo trigger that is already present is replaced by a fresh one with the same
        // settings.
        if (geoEnabled
                && ((oldGeoTrigger == null) || (2 != oldGeoTrigger.getTransition())))
        {
            GLatLng destination = ticket.getDestination();
            GLocation destinationLocation = CoreFactory.createLocation(destination.getLatitude(),
                    destination.getLongitude());
            if (oldGeoTrigger != null)
            {
                triggersManager.removeLocalTrigger(oldGeoTrigger);
                triggerTickets.remove(oldGeoTrigger);
            }
            GGeoTrigger geoTrigger = BrirotoFactory.createGeoTrigger(
                    Helpers.staticString("init_geo_") + ticket.getId(), false,
                    null, destinationLocation, initRadius,
                    1);
            triggerTickets.put(geoTrigger, ticket);
            geoTriggers.put(ticket, geoTrigger);
            triggersManager.addLocalTrigger(geoTrigger);
        }
        GEtaTrigger oldEtaTrigger = etaTriggers.get(ticket);
        if (etaEnabled
                && ((oldEtaTrigger == null) || (2 != oldEtaTrigger.getTransition())))
        {
            if (oldEtaTrigger != null)
            {
                triggersManager.removeLocalTrigger(oldEtaTrigger);
                triggerTickets.remove(oldEtaTrigger);
            }
            GEtaTrigger etaTrigger = BrirotoFactory.createEtaTrigger(
                    Helpers.staticString("init_eta_") + ticket.getId(), false,
                    null, initEta, 1, ticket);
            triggerTickets.put(etaTrigger, ticket);
            etaTriggers.put(ticket, etaTrigger);
            triggersManager.addLocalTrigger(etaTrigger);
        }
    }

    /**
     * Only init triggers are armed here; no timeout is armed until an init trigger fires.
     */
    @Override
    public void ticketAdded(GTicket ticket)
    {
        createInitTriggers((GTicketPrivate)ticket);
    }
}
