package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class ExtensionManager implements GExtensionManager, GExtensionListener
{

    public ExtensionManager()
    {
        _extensions = new GVector<GExtension>();
        _active = false;
    }

    public GArray<GExtension> getExtensions()
    {
        return _extensions;
    }

    public void add(GExtension extension)
    {
        // track extension
        _extensions.addElement(extension);

        // start it right away if we are already started
        if (null != _briroto)
        {
            // An extension added after start is started at once. One added before start waits for
            // start to run.
            extension.start(_briroto, wrapListenerThis());

            // Only the inactive state is pushed here. When the manager is active, the extension
            // keeps whatever state its start left it in.
            if (!_active) {
                extension.setActive(false);
            }
        }
    }

    public void enable(GExtension extension, boolean enable)
    {
    }

    public void start(GBriroto briroto)
    {
        // remember the briroto
        _briroto = briroto;

        // attach the listener
        GExtensionListener extensionListener = wrapListenerThis();

        // walk the existing extensions
        final int extensionCount = _extensions.size();
        // Start does not apply the current active flag to extensions added earlier; only setActive
        // and add do that.
        for (int extensionIndex = 0; extensionIndex < extensionCount; ++extensionIndex)
        {
            // alias
            GExtension extension = _extensions.elementAt(extensionIndex);

            // give them the briroto instance and their listener
            extension.start(_briroto, extensionListener);
        }
    }

    public void stop()
    {
        // walk the existing extensions
        final int extensionCount = _extensions.size();
        for (int extensionIndex = 0; extensionIndex < extensionCount; ++extensionIndex)
        {
            // alias
            GExtension extension = _extensions.elementAt(extensionIndex);

            // stop it
            extension.stop();
        }

        // clear
        _extensions.removeAllElements();
        // Stop forgets all extensions, so they must be added again. With _briroto null, a later
        // add does not start them until start runs again.
        _briroto = null;
        _extension = null;
    }

    public void setActive(boolean active)
    {
        // has the state changed?
        if (_active != active)
        {
            // track
            _active = active;

            // walk the existing extensions
            final int extensionCount = _extensions.size();
            for (int extensionIndex = 0; extensionIndex < extensionCount; ++extensionIndex)
            {
                // alias
                GExtension extension = _extensions.elementAt(extensionIndex);

                // update it
                extension.setActive(_active);
            }
        }
    }

    public void setBrand(String brand)
    {
        _appBrand = brand;
    }

    public void activated(GExtension extension)
    {
        // Activating a second extension only logs. The newcomer still replaces the current one,
        // and its brand takes over.
        if (null != _extension && _extension != extension)
        {
            Debug.log(5, "[ExtensionManager.activated] Attempting to activate extension " + extension.getName() + " while extension " + _extension.getName() + " is active");
        }

        // track the new extension
        _extension = extension;

        // use the extension's brand while it is active
        _briroto.setBrand(_extension.getBrand());
    }

    public void deactivated(GExtension extension)
    {
        // A deactivate call from an extension that is not the active one is ignored. The brand is
        // restored only when it matches or when none is active.
        if (null != _extension && _extension != extension)
        {
            Debug.log(5, "[ExtensionManager:deactivated] Attempting to deactivate extension " + extension.getName() + " while extension " + _extension.getName() + " is active");
        } else
        {
            // clear and restore the application brand
            _extension = null;
            // This is the brand last given to setBrand, which is null if it was never called.
            _briroto.setBrand(_appBrand);
        }
    }

    private GExtensionListener wrapListenerThis()
    {
        return (GExtensionListener) Helpers.wrapThis(this);
    }

    // extensions we are tracking
    private GVector<GExtension> _extensions;

    // briroto we are extending
    private GBriroto _briroto;

    // application brand
    private String _appBrand;

    // currently active extension
    private GExtension _extension;

    // whether extensions are active
    private boolean _active;
}
