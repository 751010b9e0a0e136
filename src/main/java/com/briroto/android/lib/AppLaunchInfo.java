/*
 * Holds the description of an app that can be launched or installed: launch and install targets as
 * strings, launch flags, an icon, a name, a subtype and an ordered list of launch arguments.
 * Callers fill it through the setters and addLaunchArgument, and read it back through the getters.
 * All fields are also public, so they can be set directly. The subtype doubles as the id, and the
 * object can produce an invite built from that subtype and its name.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class AppLaunchInfo implements GApplicationPrivate
{
    public void decode(GPrimitive primitive)
    {
    }

    public void encode(GPrimitive primitive, int flags)
    {
    }

    /**
     * Starts with zero flags and an empty argument vector, so getLaunchArguments is not null on a
     * fresh object and addLaunchArgument can append at once; every string field and the icon start
     * as null.
     */
    public AppLaunchInfo()
    {
        this.launchFlags = 0;
        this.launchArguments = new GVector<GMethodArgument>();
    }

    /**
     * Wraps the three values in a MethodArgument and appends it, so arguments keep their call
     * order and duplicates are kept.
     */
    public void addLaunchArgument(int type, String name, String value)
    {
        this.launchArguments.addElement(new MethodArgument(type, name, value));
    }

    /**
     * Depends only on launchUriDirect: true exactly when Helpers.isEmpty reports that string as
     * not empty.
     */
    public boolean canAddressPerson()
    {
        return !Helpers.isEmpty(this.launchUriDirect);
    }

    /**
     * Builds a new invite on each call, passing type code 11, the subtype and the name, with null
     * as the last argument.
     */
    public GInvite createInvite()
    {
        return BrirotoFactory.createInvite(11, this.subtype, this.name, null);
    }

    public GImage getIcon()
    {
        return this.icon;
    }

    /**
     * The id is the subtype, so setSubtype is what changes it.
     */
    public String getId()
    {
        return this.subtype;
    }

    public String getInstallPackage()
    {
        return this.installPackage;
    }

    public String getInstallScheme()
    {
        return this.installScheme;
    }

    public String getInstallUri()
    {
        return this.installUri;
    }

    public String getLaunchAction()
    {
        return this.launchAction;
    }

    /**
     * Returns the field itself rather than a copy, so changes made by the caller show up in later
     * reads.
     */
    public GArray<GMethodArgument> getLaunchArguments()
    {
        return this.launchArguments;
    }

    public String getLaunchClassName()
    {
        return this.launchClassName;
    }

    public int getLaunchFlags()
    {
        return this.launchFlags;
    }

    public String getLaunchMimeType()
    {
        return this.launchMimeType;
    }

    public String getLaunchMode()
    {
        return this.launchMode;
    }

    public String getLaunchPackage()
    {
        return this.launchPackage;
    }

    public String getLaunchUri()
    {
        return this.launchUri;
    }

    public String getLaunchUriDirect()
    {
        return this.launchUriDirect;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isEqual(GCommon other)
    {
        return false;
    }

    public void setIcon(GImage icon)
    {
        this.icon = icon;
    }

    public void setInstallPackage(String installPackage)
    {
        this.installPackage = installPackage;
    }

    public void setInstallScheme(String installScheme)
    {
        this.installScheme = installScheme;
    }

    public void setInstallUri(String installUri)
    {
        this.installUri = installUri;
    }

    public void setLaunchAction(String launchAction)
    {
        this.launchAction = launchAction;
    }

    public void setLaunchClassName(String launchClassName)
    {
        this.launchClassName = launchClassName;
    }

    public void setLaunchFlags(int launchFlags)
    {
        this.launchFlags = launchFlags;
    }

    public void setLaunchMimeType(String launchMimeType)
    {
        this.launchMimeType = launchMimeType;
    }

    public void setLaunchMode(String launchMode)
    {
        this.launchMode = launchMode;
    }

    public void setLaunchPackage(String launchPackage)
    {
        this.launchPackage = launchPackage;
    }

    public void setLaunchUri(String launchUri)
    {
        this.launchUri = launchUri;
    }

    public void setLaunchUriDirect(String launchUriDirect)
    {
        this.launchUriDirect = launchUriDirect;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSubtype(String subtype)
    {
        this.subtype = subtype;
    }

    public int launchFlags;
    public String installScheme;
    public String launchUri;
    public String launchUriDirect;
    public String installUri;
    public String launchMode;
    public String launchPackage;
    public String subtype;
    public GVector<GMethodArgument> launchArguments;
    public String installPackage;
    public String name;
    public String launchMimeType;
    public String launchClassName;
    public String launchAction;
    public GImage icon;
}
