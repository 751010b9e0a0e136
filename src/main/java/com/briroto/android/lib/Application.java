/*
 * A mutable description of an external application that an invite can go through. It holds display
 * data, how to install the application, and how to launch it, either by URI or by an activity with
 * an action, MIME type, class, flags and arguments. Setters fill it in one field at a time, and
 * getters return values as set, with unset strings null. getId and createInvite both use the
 * subtype as the identifier.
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

class Application implements GApplicationPrivate
{
    public Application()
    {
        // Flags start at 0 and the argument list starts empty, so getLaunchFlags and
        // addLaunchArgument work before any setter. Every string field stays null until set.
        _launchFlags = 0;
        _launchArguments = new GVector<GMethodArgument>();
    }

    //
    // GApplication
    //

    public GInvite createInvite()
    {
        // The invite gets the subtype as its id along with the name; the constant 11 is passed as
        // it stands.
        return BrirotoFactory.createInvite(11, _subtype, _name, null);
    }

    public boolean canAddressPerson()
    {
        // Returns true only when a direct launch URI is set to a non-empty string; null and empty
        // both give false.
        return !Helpers.isEmpty(_launchUriDirect);
    }

    public String getId()
    {
        return _subtype;
    }

    public String getName()
    {
        return _name;
    }

    public GImage getIcon()
    {
        return _icon;
    }

    //
    // GApplicationPrivate
    //

    public void setSubtype(String subtype)
    {
        _subtype = subtype;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public void setIcon(GImage icon)
    {
        _icon = icon;
    }

    public String getInstallPackage()
    {
        return _installPackage;
    }

    public void setInstallPackage(String package_name)
    {
        _installPackage = package_name;
    }

    public void setInstallScheme(String scheme)
    {
        _installScheme = scheme;
    }

    public String getInstallScheme()
    {
        return _installScheme;
    }

    public void setInstallUri(String uri)
    {
        _installUri = uri;
    }

    public String getInstallUri()
    {
        return _installUri;
    }

    public void setLaunchMode(String mode)
    {
        _launchMode = mode;
    }

    public String getLaunchMode()
    {
        return _launchMode;
    }

    public void setLaunchPackage(String package_name)
    {
        _launchPackage = package_name;
    }

    public String getLaunchPackage()
    {
        return _launchPackage;
    }

    public void setLaunchAction(String action)
    {
        _launchAction = action;
    }

    public String getLaunchAction()
    {
        return _launchAction;
    }

    public void setLaunchMimeType(String mime_type)
    {
        _launchMimeType = mime_type;
    }

    public String getLaunchMimeType()
    {
        return _launchMimeType;
    }

    public void setLaunchClassName(String class_name)
    {
        _launchClassName = class_name;
    }

    public String getLaunchClassName()
    {
        return _launchClassName;
    }

    public void setLaunchFlags(int flags)
    {
        _launchFlags = flags;
    }

    public int getLaunchFlags()
    {
        return _launchFlags;
    }

    public void setLaunchUri(String uri)
    {
        _launchUri = uri;
    }

    public String getLaunchUri()
    {
        return _launchUri;
    }

    public void setLaunchUriDirect(String uri)
    {
        _launchUriDirect = uri;
    }

    public String getLaunchUriDirect()
    {
        return _launchUriDirect;
    }

    public void addLaunchArgument(int type, String name, String value)
    {
        // Arguments are appended in call order, and arguments sharing a name are all kept.
        _launchArguments.addElement(new MethodArgument(type, name, value));
    }

    public GArray<GMethodArgument> getLaunchArguments()
    {
        // Returns the internal vector itself, so changes a caller makes through it show up in this
        // application.
        return _launchArguments;
    }

    //
    // GCommon
    //

    public boolean isEqual(GCommon p)
    {
        // Returns false for every argument, including this same instance.
        return false;
    }

    /**
     * Writes nothing into json, and decode reads nothing, so an application's fields are not
     * carried through JSON by these methods.
     */
    public void encode(GPrimitive json, int flags)
    {
    }

    public void decode(GPrimitive json)
    {
    }

    private String                _subtype;
    private String                _name;
    private GImage                _icon;
    private String                _installPackage;
    private String                _installScheme;
    private String                _installUri;
    private String                _launchPackage;
    private String                _launchAction;
    private String                _launchMimeType;
    private String                _launchClassName;
    private int                   _launchFlags;
    private String                _launchUri;
    private String                _launchMode;
    private String                _launchUriDirect;
    private GVector<GMethodArgument> _launchArguments;
}
