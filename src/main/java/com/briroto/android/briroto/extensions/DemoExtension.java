/*
 * Acts as a demonstration extension whose start writes a was_connected flag to shared preferences
 * and then posts three one-shot runnables on the Briroto handler. Each runnable forwards to the
 * DemoListener registered through the static setListener, which reaches the extension through
 * _instance. The nested DemoIntentService works on its own: it builds a ticket with an e-mail
 * invite and, when the lookup succeeds, a phone-number invite, then sends it.
 */
package com.briroto.android.briroto.extensions;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.G;
import com.briroto.android.lib.GExtension;
import com.briroto.android.lib.GExtensionListener;

/**
 * Demo extension: on start it records a connection flag, then posts three one-shot listener
 * callbacks on the Briroto handler.
 */
public class DemoExtension implements GExtension
{
    public final static String DEMO_CALENDAR_ACTION = "com.briroto.android.briroto.extensions.demo.CALENDAR";
    public final static String DEMO_GEO_ACTION = "com.briroto.android.briroto.extensions.demo.GEO";
    public final static String DEMO_GOGO_ACTION = "com.briroto.android.briroto.extensions.demo.GOGO";

    public final static String TICKET_MESSAGE = "Sharing from Google Wear!";
    /**
     * 60 * 60 * 1000 = 3,600,000, one hour if the ticket factory takes milliseconds.
     */
    public final static int TICKET_DURATION = 60 * 60 * 1000;

    /**
     * Delays for postDelayed of 15000, 25000 and 35000 from start, so the callbacks arrive about
     * ten seconds apart in calendar, geo, gogo order.
     */
    public final static long CALENDAR_TRIGGER = 15 * 1000L;
    public final static long GEO_TRIGGER = 25 * 1000L;
    public final static long GOGO_TRIGGER = 35 * 1000L;

    /**
     * Holds the most recently constructed extension, so a second instance redirects later
     * setListener calls away from the first.
     */
    private static DemoExtension _instance;

    private Runnable _calendar;
    private Runnable _geo;
    private Runnable _gogo;

    /**
     * Package-private so the trigger runnables can read it at fire time; a listener set after
     * start still gets the callbacks.
     */
    DemoListener _listener;

    public interface DemoListener
    {
        public void calendarTrigger();
        public void geoTrigger();
        public void gogoTrigger();
    }

    /**
     * When no DemoExtension has been constructed yet, the listener is dropped rather than kept for
     * a later instance; passing null silences the callbacks.
     */
    public static void setListener(DemoListener listener)
    {
        if(null != _instance)
            _instance._listener = listener;
    }

    public DemoExtension()
    {
        _instance = this;
    }

    @Override
    public void start(GBriroto briroto, GExtensionListener listener)
    {
        saveConnectedToGear(G.get());

        // schedule the one-shot demo triggers
        _calendar = new CalendarTrigger(this);
        // Each runnable is posted once and never reposted, so every start yields at most one call
        // of each callback.
        briroto.getHandler().postDelayed(_calendar, CALENDAR_TRIGGER);
        _geo = new GeoTrigger(this);
        briroto.getHandler().postDelayed(_geo, GEO_TRIGGER);
        _gogo = new GogoTrigger(this);
        briroto.getHandler().postDelayed(_gogo, GOGO_TRIGGER);
    }

    @Override
    public void stop()
    {
    }

    @Override
    public void setActive(boolean active)
    {

    }

    @Override
    public String getName()
    {
        return "Demo";
    }

    @Override
    public String getBrand()
    {
        return "demo";
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    }

    /**
     * commit writes the flag synchronously on the calling thread before returning.
     */
    private void saveConnectedToGear(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.briroto.android.v2.projectb.sms", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("was_connected", true);
        editor.commit();
    }

    /**
     * IntentService runs onHandleIntent on a worker thread, one intent at a time, so building and
     * sending the ticket stays off the main thread.
     */
    public static class DemoIntentService extends IntentService
    {
        public DemoIntentService() {
            super("DemoIntentService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {

            String action = intent.getAction();
            if (DemoExtension.DEMO_CALENDAR_ACTION.equals(action))
            {
            }
            else if (DemoExtension.DEMO_GEO_ACTION.equals(action))
            {
            }
            else if (DemoExtension.DEMO_GOGO_ACTION.equals(action))
            {
            }

            // create and send a demo ticket
            GTicket ticket = BrirotoFactory.createTicket(
                    DemoExtension.TICKET_DURATION,
                    DemoExtension.TICKET_MESSAGE,
                    null);
            // invite type 2: e-mail address
            ticket.addInvite(BrirotoFactory.createInvite(
                    2,
                    "Support Team",
                    "support@company.example"));
            // A SecurityException from getLine1Number when the phone-state permission is missing
            // lands in the catch; a null number is passed to createInvite unchanged.
            try
            {
                TelephonyManager tm = (TelephonyManager) G.get().getSystemService(Context.TELEPHONY_SERVICE);
                // invite type 3: phone number
                ticket.addInvite(BrirotoFactory.createInvite(
                        3,
                        "Me",
                        tm.getLine1Number()));
            }
            catch (Throwable e)
            {
                // phone number unavailable; send without it
            }

            G.get().getBriroto().sendTicket(ticket);
        }
    }
}
