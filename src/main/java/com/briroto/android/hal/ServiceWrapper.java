package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.briroto.android.api.GBriroto;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GBrirotoPrivate;

public class ServiceWrapper implements GServiceWrapper
{
    //! Base context for the application.
    public Context m_context;

    //! Simple receiver for time change notifications.
    public class TimeSetReceiver extends BroadcastReceiver
    {
        //! Base context for the application.
        public Context m_context;
        //! Wall-clock time of the last check.
        public long m_lastWallTime;
        //! Last time from SystemClock.elapsedRealtime()
        public long m_lastElapsedTime;


        //! Constructor.
        public TimeSetReceiver()
        {
            // -1 marks "not yet checked". register() overwrites both values before any broadcast
            // can arrive.
            m_lastWallTime = -1;
            m_lastElapsedTime = -1;
        }

        //! Returns true if wall-clock time and elapsed time drifted apart by more than five minutes.
        public final boolean hasClockJumped()
        {
            long wallTime	= System.currentTimeMillis();
            long nanoTime 	= SystemClock.elapsedRealtime();
            // Both deltas are measured since the last check. For example, a wall clock that moved
            // 600000 ms while elapsed time moved 60000 ms gives diff 540000, which is over 300000
            // (five minutes), so it counts as a jump.
            long diff		= Math.abs(Math.abs(wallTime-m_lastWallTime) - Math.abs(nanoTime-m_lastElapsedTime));
            boolean jumped	= diff > 300000L;

            // set new members
            m_lastWallTime 	    = wallTime;
            // Updated on every call, so each check compares against the previous one, not against
            // registration.
            m_lastElapsedTime   = nanoTime;

            return jumped;
        }

        //! Unregister from local broadcasts when this instance of the receiver is no longer needed.
        public void unregister()
        {
            // Uses the context stored by register(). Unregistering a receiver that is not
            // registered throws IllegalArgumentException.
            m_context.unregisterReceiver(this);
        }

        //! Notification that the broadcast has been received.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()))
            {
                // Resynchronize only when the wall clock moved relative to elapsed time.
                if (BrirotoService.isTimeSynchronizationEnabled() && (BrirotoService._briroto != null) && hasClockJumped())
                {
                    BrirotoService._briroto.getCorrectedTime().flushBiasSetFlag();
                    BrirotoService._briroto.getServerPost().doPost();
                }
            }
        }

        //! Registers for time changes and stores the context internally.
        public void register(Context context)
        {
            // Store for unregister call later.
            m_context = context;
            // update members
            m_lastWallTime 		= System.currentTimeMillis();
            m_lastElapsedTime	= SystemClock.elapsedRealtime();

            // register for time change
            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_TIME_CHANGED);
            m_context.registerReceiver(this, filter);
        }
    }

    //! Simple receiver for network connectivity changes.
    public ConnectivityListener connectivityListener;

    //! Simple receiver for time change notifications.
    public TimeSetReceiver timeSetReceiver;

    @Override
    public void enableXoANotifications(boolean enabled)
    {
        BrirotoService.enableXoaNotifications(enabled);
    }

    //! Used to start the Briroto Service.
    public final void startBrirotoService()
    {
        try
        {
            Intent intent = new Intent(m_context, BrirotoService.class);
            // Setting the package keeps the intent inside this app.
            intent.setPackage(m_context.getPackageName());
            m_context.startService(intent);
        }
        catch (IllegalStateException e)
        {
            // Android can refuse startService with IllegalStateException, for example from the
            // background. The failure is only logged.
            Debug.log(Debug.WARNING, "IllegalStateException: BrirotoService failed to start");
        }
    }

    //! Used to stop the Briroto Service.
    public final void stopBrirotoService()
    {
        Intent intent = new Intent(m_context, BrirotoService.class);
        intent.setPackage(m_context.getPackageName());
        m_context.stopService(intent);
    }

    //! Call this method to tell the Service whether or not to be active. Only activation
    //! starts the service here.
    @Override
    public void setActive(boolean active)
    {
        // Passing false does nothing here. The service only stops in stop().
        if (active)
        {
            Debug.log(Debug.INFO, "ServiceWrapper.setActive() - calling local startService()");
            startBrirotoService();
        }
    }

    //! Start the Briroto service listening for ConnectivityManager changes.
    @Override
    public void start(GBriroto briroto)
    {
        // Extract Context we were passed.
        GBrirotoPrivate brirotoPrivate = (GBrirotoPrivate)briroto;

        // The cast requires a GBrirotoPrivate implementation, otherwise ClassCastException is
        // thrown.
        m_context = brirotoPrivate.getContextHolder().getContext();
        // Save briroto reference to service.
        BrirotoService._briroto = brirotoPrivate;
        // Start up the service.
        Debug.log(Debug.INFO, "ServiceWrapper.start() - calling local startService()");
        startBrirotoService();
        // Initialize the notifications.
        BrirotoService.initializeNotifications();
        // Create network connectivity listener.
        connectivityListener = new ConnectivityListener();
        connectivityListener.start(m_context, brirotoPrivate);
        // Create time change receiver.
        timeSetReceiver = new TimeSetReceiver();
        timeSetReceiver.register(m_context);

        // Only these two push types register. Any other value skips push registration.
        if (Helpers.safeEquals(Platform.getPushType(), "google"))
        {
            FCM.register();
        }
        else if (Helpers.safeEquals(Platform.getPushType(), "kindleadm"))
        {
            try
            {
                // Any Throwable, including linkage errors, is swallowed.
                new ADMWrapper().register(m_context);
            }
            catch (Throwable t)
            {
                // ADM registration failures are ignored.
            }
        }
    }

    //! Stop the network connectivity and time change receivers.
    @Override
    public void stop()
    {
        // Unregister time change handler.
        if (timeSetReceiver != null)
        {
            timeSetReceiver.unregister();
            timeSetReceiver = null;
        }

        // Unregister connectivity handler.
        if (connectivityListener != null)
        {
            connectivityListener.stop();
            connectivityListener = null;
        }

        // Null out our shared reference to briroto so BrirotoService knows we aren't around
        // anymore.
        BrirotoService._briroto = null;
        // Shut down the service
        Debug.log(Debug.INFO, "ServiceWrapper.stopService() - calling local stopService()");
        stopBrirotoService();
    }

    // from GServiceWrapper
    @Override
    public void updatePushAvailability()
    {
        int availability = Platform.getPushAvailability();
        GBrirotoPrivate briroto = BrirotoService._briroto;
        // Push availability changes are dropped while no Briroto instance is attached.
        if (briroto == null) return;
        briroto.getNetworkManagerPrivate().updatePushAvailability(availability);
    }
}
