/*
 * Handles a broadcast carrying a "referrer" string extra: it logs the raw value and, when
 * non-empty, stores its URL-decoded form in a static field. Any Throwable thrown while reading,
 * logging or decoding is caught and passed to Debug.ex instead of leaving onReceive.
 */
package com.briroto.android.briroto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

public class ReferrerReceiver extends BroadcastReceiver {

    /**
     * Stays null until a non-empty referrer arrives. A later non-empty value overwrites it, while
     * an empty or missing one leaves the previous value in place.
     */
    public static String ms_strReferrer = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String rawStr = intent.getStringExtra("referrer");
            Debug.log(Debug.NOTICE, "ReferrerReceiver: [" + Helpers.safeStr(rawStr) + "]");
            if (!Helpers.isEmpty(rawStr)) ms_strReferrer = Helpers.urlDecode(rawStr);
        }
        catch (Throwable t) {
            Debug.ex(t, false);
        }
    }
}
