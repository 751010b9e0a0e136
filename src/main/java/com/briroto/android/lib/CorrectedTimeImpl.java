/*
 * Keeps an offset between the local clock and server time, so callers get server-aligned
 * timestamps, and counts state changes. setServerTime updates the bias, and getTime adds it to the
 * local clock or to a given origin. flushBiasSetFlag makes the next server time be accepted
 * unconditionally.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Concurrent;

/**
 * Implementation of the {@link GCorrectedTime} interface.
 */
public class CorrectedTimeImpl implements GCorrectedTime {
    public CorrectedTimeImpl() {
        biasSet = false;
        bias = 0;
        lastServerTime = 0;
        platformStartTime = Concurrent.getTime();
        lastStateChangeTime = Concurrent.getTime();
        stateChangesCount = 0;
    }

    @Override
    public long getTime() {
        long systemTime = Concurrent.getTime();
        long correctedTime = systemTime + bias;
        return correctedTime;
    }

    @Override
    public long getTime(long origin) {
        long correctedTime = origin + bias;
        return correctedTime;
    }

    @Override
    public long getLastServerTime() {
        return lastServerTime;
    }

    @Override
    public long getPlatformStartTime() {
        return platformStartTime;
    }

    @Override
    public long getLastStateChangeTime() {
        return lastStateChangeTime;
    }

    @Override
    public int getStateChangesCount() {
        return stateChangesCount;
    }

    @Override
    public boolean isBiasSet() {
        return biasSet;
    }

    @Override
    public void setServerTime(long time) {
        lastServerTime = time;
        long systemTime = Concurrent.getTime();
        long bias = time - systemTime;
        // A new bias replaces the old one when none is set, when it is larger, or when it is at
        // least 15000 smaller. For example, with bias 10000 a reading giving 2000 is ignored (8000
        // below), but one giving -6000 replaces it (16000 below).
        if ((!biasSet) || (bias > this.bias) || ((this.bias - bias) >= 15000)) {
            this.bias = bias;
            biasSet = true;
        }
    }

    @Override
    public void flushBiasSetFlag() {
        biasSet = false;
    }

    @Override
    public void stateChanged() {
        // Updates the change timestamp and counter together. Both only grow, since nothing here
        // resets them.
        lastStateChangeTime = Concurrent.getTime();
        stateChangesCount++;
    }

    public boolean biasSet;
    public long bias;
    public long lastServerTime;
    public long platformStartTime;
    public long lastStateChangeTime;
    public int stateChangesCount;
}
