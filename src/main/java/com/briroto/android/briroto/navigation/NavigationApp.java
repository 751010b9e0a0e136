/*
 * Describes one entry in the navigation app list. Built from resolved info, it takes the
 * activity's label, icon and package name. Built with null info, it becomes the "None" entry, with
 * a resource label, no icon, an empty package name and isNone true.
 */
package com.briroto.android.briroto.navigation;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;

/**
 * Holds app to navigate to and its label
 */
public class NavigationApp
{
    private final Drawable _drawable;
    private final String _name;
    private final String _packageName;
    private final boolean _isNone;

    public NavigationApp(PackageManager pm, ResolveInfo info)
    {
        if (info != null)
        {
            _name = info.loadLabel(pm).toString();
            _drawable = info.loadIcon(pm);
            _packageName = info.activityInfo.packageName;
            _isNone = false;
        }
        else
        {
            _name = G.getStr(R.string.common_none);
            _drawable = null;
            // The empty name matches no installed package, and a stored empty preference selects
            // this entry in getSelectedApp.
            _packageName = "";
            _isNone = true;
        }
    }

    public Drawable getIcon()
    {
        return _drawable;
    }

    public String getName()
    {
        return _name;
    }

    public String getPackageName()
    {
        return _packageName;
    }

    public boolean isNone()
    {
        return _isNone;
    }
}
