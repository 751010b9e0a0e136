package com.briroto.android.lib;

import com.briroto.android.hal.Platform;

/**
 * Each call returns a wait jittered by ±50% around the current interval. The interval then grows
 * by multiplier, up to 60000 ms.
 */
public class ExponentialBackOff implements GBackOffPolicy
{
    public static final int MAX_INTERVAL_MILLIS = 60000;
    public static final int DEFAULT_INTERVAL_MILLIS = 1000;

    public int currentIntervalMillis;
    public int initialIntervalMillis;
    public double multiplier;
    public int connectTimeoutMillis;

    /**
     * Creates an instance using the default values.
     */
    public ExponentialBackOff()
    {
        initialIntervalMillis = DEFAULT_INTERVAL_MILLIS;
        multiplier = ExponentialBackOff.getDefaultMultiplier();
        reset();
    }

    /**
     * Returns a randomly selected value from the jittered range around the interval.
     *
     * @param      divergence[in] A random number between 0 and 1 used to randomly pick value over the interval
     * @param      interval[in]   The interval of time on which to randomly choose number of milliseconds from
     * @returns    A randomly selected value between interval - delta and interval + delta + 1
     */
    public static int randomizedInterval(double divergence, int interval)
    {
        // The delta and minInterval are used to create a uniform distribution of intervals centered around "interval".
        double delta = interval * ExponentialBackOff.getJitterFactor();
        double minInterval = interval - delta;

        // Example: interval 1000 gives delta 500, so results run from 500 to 1500. The +1.0 lets
        // 1500 survive the int truncation when divergence is near 1.
        return (int)(minInterval + divergence * ((interval + delta) - minInterval + 1.0));
    }

    public static double getDefaultMultiplier()
    {
        return 1.5;
    }

    public static double getJitterFactor()
    {
        return 0.5;
    }

    // ************************ Start GBackOffPolicy Implementation ************************
    public int getNextBackOffMillis()
    {
        // Get the random number between 0 and 1
        double divergence = Platform.random();

        // Get the next randomized wait time
        int randomizedInterval = ExponentialBackOff.randomizedInterval(divergence, currentIntervalMillis);

        // The wait returned uses the interval before growth, so the first wait centres on
        // initialIntervalMillis.
        increaseInterval();    // Update the current interval to be used next time.

        return randomizedInterval;
    }

    public void reset()
    {
        currentIntervalMillis = initialIntervalMillis;
    }

    public void maxOutBackOffInterval()
    {
        currentIntervalMillis = MAX_INTERVAL_MILLIS;
    }

    public void setInitialIntervalMillis(int initialIntervalMillis)
    {
        this.initialIntervalMillis = initialIntervalMillis;
        reset();
    }

    public void setMultiplier(double multiplier)
    {
        this.multiplier = multiplier;
    }

    public int getOsConnectTimeout()
    {
        int offset = 2000;
        int max = 28000;
        // This reads the interval after getNextBackOffMillis has already grown it. Example:
        // interval 1500 gives 3500, and the result is never more than 28000.
        connectTimeoutMillis = Math.min(currentIntervalMillis + offset, max);
        return connectTimeoutMillis;
    }

    public int getOsReadTimeout()
    {
        int readTimeout = 28000;
        return readTimeout;
    }

    public long getPlatformTimeout()
    {
        // Milliseconds added on top of the connect timeout.
        int buffer = 30000;
        // Uses the value cached by the last getOsConnectTimeout call, so that call must come
        // first. Example: 3500 + 30000 = 33500.
        long platformTimeout = connectTimeoutMillis + buffer;
        return platformTimeout;
    }
    // ************************ End GBackOffPolicy Implementation ************************

    public final void increaseInterval()
    {
        double MAX_INTERVAL_WITHOUT_MULTI = MAX_INTERVAL_MILLIS / multiplier;    // Caps the interval at the maximum
        // Growing past MAX/multiplier would overshoot the cap. With 1.5, any interval of 40000 or
        // more jumps straight to 60000. From 1000 the series is 1500, 2250, 3375 and so on.
        if (currentIntervalMillis >= MAX_INTERVAL_WITHOUT_MULTI)
        {
            currentIntervalMillis = MAX_INTERVAL_MILLIS;
        }
        else
        {
            currentIntervalMillis = (int)(multiplier * currentIntervalMillis);
        }
    }
}
