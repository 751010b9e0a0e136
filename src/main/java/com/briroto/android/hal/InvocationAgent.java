package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.briroto.android.lib.Debug;

/**
 * Launches other apps for the applications manager.
 */
public class InvocationAgent implements GInvocationAgent
{
    public InvocationAgent(Context context)
    {
        m_context = context;
    }

    @Override
    public boolean startActivity(GIntent intent)
    {
        try
        {
            Intent android = ((AndroidIntent)intent).getIntent();
            android.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_context.startActivity(android);
            return true;
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
            return false;
        }
    }

    @Override
    public boolean sendBroadcast(GIntent intent)
    {
        try
        {
            m_context.sendBroadcast(((AndroidIntent)intent).getIntent());
            return true;
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
            return false;
        }
    }

    //! Opens the install uri (a store page) of the app.
    @Override
    public boolean install(GIntent intent)
    {
        AndroidIntent source = (AndroidIntent)intent;
        if (Helpers.isEmpty(source.getData()))
        {
            return false;
        }
        AndroidIntent view = new AndroidIntent();
        view.setAction(Intent.ACTION_VIEW);
        view.setData(source.getData());
        return startActivity(view);
    }

    //! True when the package is installed or, without a package, something handles the scheme.
    @Override
    public boolean isInstalled(GIntent intent)
    {
        AndroidIntent source = (AndroidIntent)intent;
        PackageManager pm = m_context.getPackageManager();
        try
        {
            if (!Helpers.isEmpty(source.getPackage()))
            {
                pm.getPackageInfo(source.getPackage(), 0);
                return true;
            }
            if (!Helpers.isEmpty(source.getData()))
            {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(source.getData()));
                return !pm.queryIntentActivities(view, 0).isEmpty();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Not installed.
        }
        return false;
    }

    public Context m_context;
}
