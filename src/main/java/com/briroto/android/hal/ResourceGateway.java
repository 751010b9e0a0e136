/*
 * Maps small integer indexes to notification drawable resource ids from a fixed table, while
 * string lookups always answer -1.
 */
package com.briroto.android.hal;

import com.briroto.android.api.R;

class ResourceGateway implements GResourceGateway
{
    private static final int[] DRAWABLES =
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
    public int getDrawable(int index)
    {
        // Valid indexes are 0 to 13 in table order, for example 10 gives notification_arrived; any
        // other index throws ArrayIndexOutOfBoundsException.
        return DRAWABLES[index];
    }

    @Override
    public int getString(int index)
    {
        // Returns -1 for every index.
        return -1;
    }
}
