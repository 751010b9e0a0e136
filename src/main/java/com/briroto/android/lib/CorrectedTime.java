/*
 * Keeps a bias between the local clock from Concurrent.getTime and server time, plus stamps for
 * invite refresh and since values and a count of state changes. setServerTime updates the bias,
 * and each getTime adds it to the current or a given system time.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Concurrent;

class CorrectedTime implements GCorrectedTime
{
    public CorrectedTime()
    {
        // Track state
        _serverTimeBiasSet = false;
        _serverTimeBias = 0;
        _lastServerTime = 0;
        _invitesLastSince = -1;
        _invitesLastRefresh = 0;
        _platformStartTime = Concurrent.getTime();
        _lastStateChangeTime = Concurrent.getTime();
        _stateChangesCount = 0;
    }

    //--------------------------------------------------------------------------
    // GCorrectedTime Interface
    //--------------------------------------------------------------------------

    public void setServerTime(long time)
    {
        _lastServerTime = time;

        // Determine amount of time bias for our local system timing
        long systemTime = Concurrent.getTime();
        // Bias is server minus local, so a server time of 10000 against a local 9000 gives 1000,
        // and getTime then returns local time plus 1000.
        long newBias = time - systemTime;

        // Should we be updating to a new bias?
        if (!_serverTimeBiasSet ||
            newBias > _serverTimeBias ||
            (_serverTimeBias - newBias) >= 15000L)
        {
            // A larger bias is taken at once, but a smaller one only when it falls at least 15000
            // below the current bias: with a bias of 1000, a new 500 is ignored while -14000 is
            // taken. Calling flushBiasSetFlag makes the next call accept any value.
            _serverTimeBias = newBias;
            _serverTimeBiasSet = true;
        }
    }

    public long getLastServerTime()
    {
        return _lastServerTime;
    }

    public long getTime()
    {
        return (Concurrent.getTime() + _serverTimeBias);
    }

    public long getTime(long systemTime)
    {
        return (systemTime + _serverTimeBias);
    }

    public boolean isBiasSet()
    {
        return _serverTimeBiasSet;
    }

    public void flushBiasSetFlag()
    {
        _serverTimeBiasSet = false;
    }

    public void setInvitesLastRefresh(long updated)
    {
        _invitesLastRefresh = updated;
    }

    public long getInvitesLastRefresh(boolean remove)
    {
        if (remove)
        {
            // Passing true copies the refresh stamp into the since stamp before returning it, so
            // the next getInvitesLastSince reports this refresh.
            _invitesLastSince = _invitesLastRefresh;
        }
        return _invitesLastRefresh;
    }

    public void setInvitesLastSince(long since)
    {
        _invitesLastSince = since;
    }

    public long getInvitesLastSince()
    {
        return _invitesLastSince;
    }

    public void stateChanged()
    {
        _lastStateChangeTime = Concurrent.getTime();
        // Each state change restamps the time and bumps the counter read by getStateChangesCount.
        _stateChangesCount++;
    }

    public long getPlatformStartTime()
    {
        return _platformStartTime;
    }

    public long getLastStateChangeTime()
    {
        return _lastStateChangeTime;
    }

    public int getStateChangesCount()
    {
        return _stateChangesCount;
    }

    //--------------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------------

    private boolean _serverTimeBiasSet;
    private long _serverTimeBias;
    private long _lastServerTime;
    private long _invitesLastSince;
    private long _invitesLastRefresh;
    private long _platformStartTime;
    private long _lastStateChangeTime;
    private int _stateChangesCount;
}
