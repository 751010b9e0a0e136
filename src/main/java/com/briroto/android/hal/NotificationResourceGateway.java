/*
 * Maps small notification icon indices to drawable resource IDs and supplies no strings.
 */
package com.briroto.android.hal;

import com.briroto.android.api.R;

public class NotificationResourceGateway implements GResourceGateway
{
    /**
     * Indices 0 to 9 are the numbered icons and 10 to 13 are the named ones. getDrawable indexes
     * this array directly, so any resid outside 0 to 13 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] NOTIFICATION_ICONS =
    {
        R.drawable.notification_00,
        R.drawable.notification_01,
        R.drawable.notification_02,
        R.drawable.notification_03,
        R.drawable.notification_04,
        R.drawable.notification_05,
        R.drawable.notification_06,
        R.drawable.notification_07,
        R.drawable.notification_08,
        R.drawable.notification_09,
        R.drawable.notification_arrived,
        R.drawable.notification_low_battery,
        R.drawable.notification_received,
        R.drawable.notification_warning,
    };

    @Override
    public int getDrawable(int resid)
    {
        return NOTIFICATION_ICONS[resid];
    }

    @Override
    public int getString(int resid)
    {
        // Every string lookup returns -1.
        return -1;
    }
}
