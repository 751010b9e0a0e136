/*
 * Coordinates arrival monitoring of tickets across up to three provider subsystems. Each provider
 * is started, configured or stopped from one entry of the config's XoA profile. The manager
 * listens to the config for profile changes and to watched tickets for state changes. On each
 * change it either adds an eligible ticket to every running provider or removes it from all of
 * them. start must run first, because it sets briroto, the config, the history manager and the
 * profile cache that later calls use.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GConfig;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GXoAListener;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;

public class XoaManager implements GEventListener
{
    public XoaManager()
    {
    }

    public void setXoAListener(GXoAListener listener)
    {
        _xoaListener = listener;
        // Re-evaluates every history ticket so the new listener's shouldMonitorTicket answer
        // applies at once. This needs _historyManager, which start sets.
        triggerXoAUpdate();
    }

    public void start(GBrirotoPrivate briroto)
    {
    	_profileCache = new GHashtable<String, GPrimitive>();

        _briroto = briroto;
        _historyManager = briroto.getHistoryManager();

        _config = briroto.getConfig();
        // Registers for config events so eventsOccurred can reapply the profile when it changes.
        _config.addListener((GEventListener) Helpers.wrapThis(this));

        // Applying the profile here starts the configured providers and then evaluates every
        // history ticket.
        applyXoaProfile(_config.getXoaProfile());
    }

    public void stop()
    {
        // Stops all three providers. A later start builds a fresh cache and recreates providers
        // from the profile.
        _config.removeListener((GEventListener) Helpers.wrapThis(this));
        stopPlatformProx();
        stopAutoProx();
        stopHybridProx();

        _profileCache.clear();
        _profileCache = null;
    }

    public void watchTicket(GTicketPrivate ticket)
    {
        ticket.addListener((GEventListener) Helpers.wrapThis(this));
        // Start monitoring if the ticket is eligible
        monitorIfEligible(ticket);
    }

    public void triggerXoAUpdate()
    {
        GHistoryManager _history = _historyManager;
        GArray<GTicket> tickets = _history.getTickets();
        // monitorTicket either adds each ticket to the providers or removes it from them, so
        // tickets that no longer qualify are dropped too.
        for (int i = 0, count = tickets.length(); i < count; ++i)
        {
            GTicketPrivate ticket = (GTicketPrivate) tickets.at(i);
            this.monitorTicket(ticket);
        }
    }

    public void unmonitorTicket(GTicketPrivate ticket)
    {
        this.forwardTicket(ticket);
        ticket.removeListener((GEventListener) Helpers.wrapThis(this));
    }

    /*************************************************************************
     * GEventListener
     *************************************************************************/

    @Override
    public void eventsOccurred(GBriroto briroto, int eventCode, int eventDetail, Object target)
    {
        if (4 == eventCode)
        {
            GTicketPrivate ticket = (GTicketPrivate) target;
            int detail = eventDetail;
            // For event code 4 the detail is a bit mask, and several bits can be set at once. Each
            // bit is handled in this order, so a detail with both 1 and 2 set first dispatches the
            // ticket and then unmonitors it.
            if ((detail & 1) != 0)
            {
                monitorIfEligible(ticket);
            }

            if ((eventDetail & 0x40) != 0)
            {
                monitorTicket(ticket);
            }

            if ((eventDetail & 0x1000000) != 0)
            {
                // For the 0x1000000 bit, tickets whose isMine is false are removed from the
                // providers instead of being checked.
                if (ticket.isMine())
                {
                    monitorIfEligible(ticket);
                }
                else
                {
                    forwardTicket(ticket);
                }
            }

            if ((eventDetail & 2) != 0)
            {
            	unmonitorTicket(ticket);
            }
        }
        else if (11 == eventCode)
        {
            // For code 11, only detail bit 1 reloads the profile; other config changes are
            // ignored.
            if ((eventDetail & 1) != 0)
            {
                applyXoaProfile(_config.getXoaProfile());
            }
        }
    }

    public final void applyXoaProfile(GPrimitive xoaProfile)
    {
        // Anything other than a type 1 primitive is ignored, leaving the cache and providers
        // unchanged.
        if (1 != xoaProfile.type())
        {
            return;
        }

        // The cache is rebuilt from scratch, so a setting missing from the new profile gives null
        // below and stops that provider.
        _profileCache.clear();

        GArray<GPrimitive> values = xoaProfile.getArray();

        for (int i = 0, count = values.length(); i < count; ++i)
        {
            GPrimitive xoaSetting = values.at(i);
            String key = xoaSetting.getString(Helpers.staticString("id"));
            _profileCache.put(key, xoaSetting);
        }

        GPrimitive setting = _profileCache.get(Helpers.staticString("platform_prox"));
        onPlatformProxConfig(setting);

        setting = _profileCache.get(Helpers.staticString("auto_prox"));
        onAutoProxConfig(setting);

        setting = _profileCache.get(Helpers.staticString("hybrid_prox"));
        onHybridProxConfig(setting);

        // After the providers are updated, every history ticket is re-evaluated against them.
        this.triggerXoAUpdate();
    }

    public final void onPlatformProxConfig(GPrimitive config)
    {
        if (null == config)
        {
            this.stopPlatformProx();
        }
        else
        {
            this.applyPlatformProxConfig(config);
        }
    }

    public final void applyPlatformProxConfig(GPrimitive config)
    {
        // A provider is created only once; later calls just pass the new config to the running
        // instance.
        if (null == _PlatformProx)
        {
            TicketSubsystem proxMonitor = new PlatformArrivalProvider();
            _PlatformProx = proxMonitor;

            // The listener is attached before start is called, and setConfig runs after start.
            TicketCallbackAdapter callbackHandler = new TicketCallbackAdapter(Helpers.wrapThis(this));
            _PlatformProx.addListener(callbackHandler);
            _PlatformProx.start(_briroto);
        }

        _PlatformProx.setConfig(config);
    }

    public final void stopPlatformProx()
    {
        if (null != _PlatformProx)
        {
            _PlatformProx.stop();
            // After stop, the listener is reset with null and the field is cleared, so the next
            // non-null config builds a new provider.
            _PlatformProx.addListener(null);
            _PlatformProx = null;
        }
    }

    public final void onAutoProxConfig(GPrimitive config)
    {
        if (null == config)
        {
            this.stopAutoProx();
        }
        else
        {
            this.applyAutoProxConfig(config);
        }
    }

    public final void applyAutoProxConfig(GPrimitive config)
    {
        // Follows the same create-once, then configure steps as the platform provider.
        if (null == _autoProx)
        {
            TicketSubsystem mon = new AutoProxArrivalMonitor();
            _autoProx = mon;

            TicketCallbackAdapter callbackHandler = new TicketCallbackAdapter(Helpers.wrapThis(this));
            _autoProx.addListener(callbackHandler);
            _autoProx.start(_briroto);
        }

        _autoProx.setConfig(config);
    }

    public final void stopAutoProx()
    {
        if (null != _autoProx)
        {
            _autoProx.stop();
            _autoProx.addListener(null);
            _autoProx = null;
        }
    }

    public final void onHybridProxConfig(GPrimitive config)
    {
        if (null == config)
        {
            this.stopHybridProx();
        }
        else
        {
            this.applyHybridProxConfig(config);
        }
    }

    public final void applyHybridProxConfig(GPrimitive config)
    {
        if (null == _hybridProx)
        {
            TicketSubsystem provider = new HybridArrivalProvider();
            _hybridProx = provider;

            TicketCallbackAdapter callbackHandler = new TicketCallbackAdapter(Helpers.wrapThis(this));
            _hybridProx.addListener(callbackHandler);
            _hybridProx.start(_briroto);
        }

        _hybridProx.setConfig(config);
    }

    public final void stopHybridProx()
    {
        if (null != _hybridProx)
        {
            _hybridProx.stop();
            _hybridProx.addListener(null);
            _hybridProx = null;
        }
    }

    public final void dispatchArrival(GTicketPrivate ticket)
    {
        // The ticket is removed from every running provider before it is added to each one again.
        forwardTicket(ticket);

        if (null != _PlatformProx)
        {
            _PlatformProx.ticketAdded(ticket);
        }

        if (null != _hybridProx)
        {
            _hybridProx.ticketAdded(ticket);
        }

        if (null != _autoProx)
        {
            _autoProx.ticketAdded(ticket);
        }
    }

    /**
     * Handles a provider's arrival report. It stops tracking the ticket, logs, tells the ticket
     * viewer, optionally expires the ticket, then raises the arrival event on the ticket and on
     * briroto.
     */
    public static void ticketArrived(XoaManager monitor, GTicket ticket)
    {
    	// The monitor must have been started, because its _briroto is used here without a null
    	// check.
    	Helpers.log(1, "[XoaManager.ticketArrived]");

    	// remove the ticket from tracking
    	GTicketPrivate ticket_impl = (GTicketPrivate)ticket;
    	monitor.forwardTicket(ticket_impl);

        // diagnostics
        monitor._briroto.getDiagnosticsManager().logEvent( ticket, Helpers.staticString("ticket"),
        								Helpers.staticString("state"), Helpers.staticString("arrived"));

        // Ticket viewer - arrival detected
        monitor._briroto.getTicketViewerEventManager().onArrivalDetected(ticket);

        // See if we should expire the ticket
        int expire = monitor.expireOnArrival();
    	// Only an expire-on-arrival value of 2 expires the ticket. Other values still raise both
    	// arrival events below.
    	if (2 == expire)
    	{
    		// expire the ticket
    		ticket.modify(0, null, null);
    	}

    	// forward this arrival event up to the ticket
        ticket.eventsOccurred(monitor._briroto, 4, 2097152, ticket);

        // forward this arrival event up to the briroto instance
        monitor._briroto.eventsOccurred(monitor._briroto, 1, 524288, ticket);
    }

    public final boolean monitorIfEligible(GTicketPrivate ticket)
    {
        // A ticket qualifies only if it is active, has a non-empty id and a destination, and
        // passes shouldMonitor. The checks short-circuit, so shouldMonitor runs only for tickets
        // that pass the first three.
        if (!ticket.isActive()
        	|| Helpers.isEmpty(ticket.getId())
        	|| null ==  ticket.getDestination()
        	|| !shouldMonitor(ticket))
        {
            return false;
        }
        else
        {
            dispatchArrival(ticket);
            return true;
        }
    }

    public final void monitorTicket(GTicketPrivate ticket)
    {
        // Eligible tickets are dispatched, and any other ticket is removed from every provider, so
        // a ticket that stops qualifying is dropped.
        if (monitorIfEligible(ticket))
        {
            return;
        }

        this.forwardTicket(ticket);
    }

    public final boolean shouldMonitor(GTicketPrivate ticket)
    {
        // A config value of 0 turns monitoring off for every ticket before the listener is asked.
        if (0 == _config.getExpireOnArrival())
        {
            return false;
        }

        // With no listener set, every ticket that reaches this point is monitored.
        if (null != _xoaListener)
        {
	        if (!_xoaListener.shouldMonitorTicket(ticket))
	        {
	            return false;
	        }
        }
        return true;
    }

    public final int expireOnArrival()
    {
    	return _config.getExpireOnArrival();
    }

    public final void forwardTicket(GTicketPrivate ticket)
    {
        // Only running providers are told; a null provider is skipped.
        if (null != _PlatformProx)
        {
            _PlatformProx.ticketRemoved(ticket);
        }

        if (null != _hybridProx)
        {
            _hybridProx.ticketRemoved(ticket);
        }

        if (null != _autoProx)
        {
            _autoProx.ticketRemoved(ticket);
        }
    }


    public GBrirotoPrivate _briroto;
    public GConfig _config;
    public GHistoryManager _historyManager;
    public GXoAListener _xoaListener;
    public GHashtable<String, GPrimitive> _profileCache;

    public TicketSubsystem _PlatformProx;
    public TicketSubsystem _autoProx;
    public TicketSubsystem _hybridProx;
}
