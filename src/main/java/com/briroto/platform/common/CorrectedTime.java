package com.briroto.platform.common;

/**
 * Shared clock correction. A bias in milliseconds is added to the system clock, and all access to
 * it is under ms_oSync.
 */
public class CorrectedTime {
  static protected final Object ms_oSync = new Object();
  static public boolean ms_fGpsTimeBiasSet = false;
  static public boolean ms_fServerTimeBiasSet = false;
  static public long ms_lGpsTimeBias = 0;
  static public long ms_lServerTimeBias = 0;

  /**
   * Never sets a GPS bias, so GetBias and GetTime use the server bias unless ms_fGpsTimeBiasSet is
   * set directly.
   */
  static public void SetGpsTime(long lGpsTime) {
    // GPS time is not used for the bias
  }

  /**
   * Keeps a higher bias at once, but ignores drops smaller than 15000 ms (60*1000/4) as jitter.
   * For example, with a stored bias of 5000, a new bias of 0 is ignored and a new bias of -12000
   * (17000 lower) replaces it.
   */
  static public void SetServerTime(long lServerTime) {
    // Set bias to indicate time from server
    long lLocalTime = System.currentTimeMillis();
    synchronized (ms_oSync) {
      long lServerTimeBias = lServerTime - lLocalTime;
      // Only save server bias if it is new, higher than old bias, or
      // lower by much more than jitter
      if (!ms_fServerTimeBiasSet ||
          lServerTimeBias > ms_lServerTimeBias ||
          (ms_lServerTimeBias - lServerTimeBias) >= (60*1000)/4) {        
        ms_lServerTimeBias = lServerTimeBias;
        ms_fServerTimeBiasSet = true;
      }
    }
  }
  
  static public long GetBias()
  {
    // Return bias due to GPS if we have it, otherwise return bias
    // due to the server
    synchronized (ms_oSync) {
      if (ms_fGpsTimeBiasSet) {
        return ms_lGpsTimeBias;
      } else {
        return ms_lServerTimeBias;
      }      
    }
  }

  /**
   * Before any server time arrives the bias is 0, so this returns plain system time.
   */
  static public long GetTime()
  {
    // Compute how much we should add to system time based on the
    // newest bias information
    synchronized (ms_oSync) {
      long lNow = System.currentTimeMillis();
      lNow += (ms_fGpsTimeBiasSet ? ms_lGpsTimeBias : ms_lServerTimeBias);
      return lNow;
    }
  }

  static public long GetTime(long lSystemTime)
  {
    // Compute how much we should add to system time based on the
    // newest bias information
    synchronized (ms_oSync) {
      lSystemTime += (ms_fGpsTimeBiasSet ? ms_lGpsTimeBias : ms_lServerTimeBias);
      return lSystemTime;
    }
  }
}
