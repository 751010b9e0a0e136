package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GApplication;

public interface GApplicationPrivate extends GApplication
{
    public void addLaunchArgument(int type, String name, String value);
    public String getInstallPackage();
    public String getInstallScheme();
    public String getInstallUri();
    public String getLaunchAction();
    public GArray<GMethodArgument> getLaunchArguments();
    public String getLaunchClassName();
    public int getLaunchFlags();
    public String getLaunchMimeType();
    public String getLaunchMode();
    public String getLaunchPackage();
    public String getLaunchUri();
    public String getLaunchUriDirect();
    public void setIcon(GImage icon);
    public void setInstallPackage(String installPackage);
    public void setInstallScheme(String installScheme);
    public void setInstallUri(String installUri);
    public void setLaunchAction(String launchAction);
    public void setLaunchClassName(String launchClassName);
    public void setLaunchFlags(int launchFlags);
    public void setLaunchMimeType(String launchMimeType);
    public void setLaunchMode(String launchMode);
    public void setLaunchPackage(String launchPackage);
    public void setLaunchUri(String launchUri);
    public void setName(String name);
    public void setSubtype(String subtype);
}
