// Stand-in for com.samsung.android.sdk.richnotification.SrnImageAsset of the Samsung Rich
// Notification SDK (vendor jar, not on Maven Central): a named bitmap sent along with a
// notification to the watch.
package com.samsung.android.sdk.richnotification;

import android.content.Context;
import android.graphics.Bitmap;

public class SrnImageAsset
{
    private final String _name;
    private final Bitmap _bitmap;

    public SrnImageAsset(Context context, String name, Bitmap bitmap)
    {
        _name = name;
        _bitmap = bitmap;
    }

    public String getName()
    {
        return _name;
    }

    public Bitmap getBitmap()
    {
        return _bitmap;
    }
}
