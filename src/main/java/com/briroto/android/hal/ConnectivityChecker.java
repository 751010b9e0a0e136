package com.briroto.android.hal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker
{
    //! Whether the device has a connected network. Without a context it assumes it has.
    public static boolean isConnected()
    {
        try
        {
            Context context = AppContext.getAppContext();
            if (null == context)
            {
                return true;
            }
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return (null != info) && info.isConnected();
        }
        catch (Throwable t)
        {
            return true;
        }
    }
}
