/*
 * Tracks battery level, charging and presence by registering itself for battery-change broadcasts
 * between start and stop. It caches the latest values for the getters and forwards each update to
 * an optional listener. It also owns at most one partial wake lock, which stop releases after
 * unregistering. Failures in registration, wake lock handling and broadcast parsing are logged
 * through Debug.ex and swallowed.
 */
package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.briroto.android.lib.Debug;

public class BatteryProvider extends BroadcastReceiver implements GBatteryProvider
{
    public BatteryProvider(Context context)
    {
        m_context = context;
    }

    private Context        m_context   = null;
    private boolean        m_started   = false;
    private GBatteryListener m_listener  = null;
    /**
     * m_level stays -1 and m_present stays true until the first battery broadcast arrives.
     */
    private int            m_level     = -1;
    private boolean        m_plugged   = false;
    private boolean        m_present   = true;
    private PowerManager.WakeLock m_wakeLock  = null;

    @Override
    public void start()
    {
        try
        {
            if (!m_started)
            {
                // The flag is set before registering, so repeated start calls register this
                // receiver only once.
                m_started = true;
                m_context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
    }

    @Override
    public void stop()
    {
        try
        {
            if (m_started)
            {
                m_started = false;
                m_context.unregisterReceiver(this);
            }
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
        finally
        {
            // Runs even when unregistering throws, so stop always drops any held wake lock.
            releaseWakeLock();
        }
    }

    @Override
    public int getLevel()
    {
        return m_level;
    }

    @Override
    public boolean isPlugged()
    {
        return m_plugged;
    }

    @Override
    public boolean isPresent()
    {
        return m_present;
    }

    @Override
    public void acquireWakeLock()
    {
        // While a lock is held, further calls do nothing, so a single releaseWakeLock frees it;
        // the partial lock is acquired without a timeout.
        if (null == m_wakeLock)
        {
            try
            {
                Debug.log(Debug.INFO, "[BatteryProvider::acquireWakeLock] Acquiring wake lock");

                PowerManager powerManager = (PowerManager)m_context.getSystemService(Context.POWER_SERVICE);
                m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Briroto-" + m_context.getPackageName());
                m_wakeLock.acquire();
            }
            catch (Throwable t)
            {
                Debug.ex(t, false);
            }
        }
    }

    @Override
    public void releaseWakeLock()
    {
        if (null != m_wakeLock)
        {
            try
            {
                Debug.log(Debug.INFO, "[BatteryProvider::releaseWakeLock] Releasing wake lock");
                m_wakeLock.release();
            }
            catch (Throwable t)
            {
                Debug.ex(t, false);
            }

            // Cleared even if release threw, so the next acquireWakeLock builds a fresh lock.
            m_wakeLock = null;
        }
    }

    @Override
    public void setBatteryListener(GBatteryListener listener)
    {
        m_listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action))
            {
                final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // Missing level and scale both default to 100, which yields a reading of 100.
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // The level is later turned into a percentage with integer division: level 45 of
                // scale 50 gives 90, and level 1 of scale 3 gives 33.
                final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                final boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);

                // Show the battery info.
                Debug.log(Debug.NOTICE, "[BatteryProvider.onReceive] level:" + level + " plugged:" + plugged + " present:" + present);

                // A positive level is taken to mean the battery is present.
                final boolean trulyPresent = level > 0 || present;

                // Store the new state.
                m_level = (level * 100) / scale;
                // EXTRA_PLUGGED is 0 on battery power, so any positive charger type counts as
                // plugged.
                m_plugged = plugged > 0;
                m_present = trulyPresent;

                // Notify listener
                if (null != m_listener)
                {
                    // The listener gets the scaled percentage, not the raw level.
                    m_listener.updateStatus(m_level, m_plugged, m_present);
                }
            }
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
    }

    @Override
    public boolean isBatteryOptimizationIgnored()
    {
        final PowerManager pm = m_context.getSystemService(PowerManager.class);
        // getSystemService by class needs API 23 or later; when no PowerManager is returned, the
        // app is reported as already exempt.
        return pm != null ? pm.isIgnoringBatteryOptimizations(m_context.getPackageName()) : true;
    }

}
