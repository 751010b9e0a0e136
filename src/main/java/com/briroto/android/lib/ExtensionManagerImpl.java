package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Holds the added extensions, tracks the single active one, and switches the brand to it while it
 * is active.
 */
public class ExtensionManagerImpl implements GExtensionManager, GExtensionListener {

    @Override
    public void activated(GExtension extension)
    {
        // If we already have another active extension then warn
        if (null != m_activeExtension && m_activeExtension != extension) {
            Debug.log(5, "[ExtensionManager.activated] Attempting to activate extension " +
                extension.getName() + " while extension " + m_activeExtension.getName() + " is active");
        }

        // Track it as active extension and update brand to match
        m_activeExtension = extension;
        // A second activation still takes over, so the last activated extension wins. m_briroto is
        // only set between start() and stop().
        m_briroto.setBrand(extension.getBrand());
    }

    @Override
    public void add(GExtension extension)
    {
        // Add the extension
        m_extensions.addElement(extension);

        // Start the extension itself if we've already been started
        final GBriroto briroto = m_briroto;
        if (null != briroto) {
            extension.start(briroto, getListener());

            // Keep any newly added extension inactive while we're inactive
            if (!m_active) {
                // Only the inactive state is pushed. While active, a new extension keeps whatever
                // state it starts in.
                extension.setActive(m_active);
            }
        }
    }

    @Override
    public void deactivated(GExtension extension)
    {
        // Ensure we're actually talking about the active extension
        if (null != m_activeExtension && m_activeExtension != extension) {
            Debug.log(5, "[ExtensionManager:deactivated] Attempting to deactivate extension " +
                extension.getName() + " while extension " + m_activeExtension.getName() + " is active");
            // A mismatched deactivation leaves both the active extension and the brand unchanged.
            return;
        }

        // Reset our known active extension and reset our brand
        m_activeExtension = null;
        // Restores the brand given to setBrand(), which is null if it was never set.
        m_briroto.setBrand(m_brand);
    }

    @Override
    public void enable(GExtension extension, boolean enable)
    {
    }

    @Override
    public GArray<GExtension> getExtensions()
    {
        // Return the list of all added extensions
        return m_extensions;
    }

    @Override
    public void setActive(boolean active)
    {
        // If status has changed then update ourselves and all of our extensions
        if (m_active != active) {
            // Repeated calls with the same value never reach the extensions. Since m_active starts
            // false, an early setActive(false) is a no-op.
            m_active = active;
            int count = m_extensions.size();
            for (int i = 0; i < count; ++i) {
                m_extensions.elementAt(i).setActive(m_active);
            }
        }
    }

    @Override
    public void setBrand(String brand)
    {
        m_brand = brand;
    }

    @Override
    public void start(GBriroto briroto)
    {
        // Force start of all extensions that have been added already
        m_briroto = briroto;
        GExtensionListener listener = getListener();
        int count = m_extensions.size();
        for (int i = 0; i < count; ++i) {
            // Extensions added before start() are started here; later ones are started in add().
            m_extensions.elementAt(i).start(m_briroto, listener);
        }
    }

    @Override
    public void stop()
    {
        // Force stop each extension then remove it from our record
        int count = m_extensions.size();
        for (int i = 0; i < count; ++i) {
            m_extensions.elementAt(i).stop();
        }
        // The list is emptied on stop, so extensions must be added again before the next start().
        // m_brand is kept.
        m_extensions.removeAllElements();
        m_briroto = null;

        // Reset our active extension record
        m_activeExtension = null;
    }

    public final GExtensionListener getListener() {
        return Helpers.wrapThis(this);
    }

    public GVector<GExtension> m_extensions;
    public GBriroto m_briroto;
    public boolean m_active;
    public GExtension m_activeExtension;
    public String m_brand;

    public ExtensionManagerImpl() {
        super();
        m_extensions = new GVector<GExtension>();
        m_active = false;
    }
}
