/*
 * Keeps a table of handoff providers keyed by provider id, seeded in the constructor with three
 * built-in providers, and tracks which one is active. Listener and context calls go straight to a
 * CommonSink, and changes of active provider are reported through that sink as event type 12.
 * start passes the GBrirotoPrivate to every provider and stop stops them all. Config overrides are
 * refused between those two calls.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHandoffProvider;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class HandoffManager implements GHandoffManagerPrivate
{
    public HandoffManager()
    {
        m_sink = new CommonSink(Helpers.staticString("Handoff"));
        m_handoffProviders = new GHashtable<String, GHandoffProviderPrivate>();

        // add default providers
        GHandoffProviderPrivate provider = new GogoService();
        // The three defaults are registered only here; start and stop act on whatever the table
        // holds.
        m_handoffProviders.put(provider.getProviderId(), provider);
        GHandoffProviderPrivate provider1 = new MojioProvider();
        m_handoffProviders.put(provider1.getProviderId(), provider1);
        GHandoffProviderPrivate provider2 = new TicketHandoffProvider();
        m_handoffProviders.put(provider2.getProviderId(), provider2);
    }

    @Override
    public boolean addListener(GEventListener listener) {
        return m_sink.addListener(listener);
    }

    @Override
    public void associateContext(long key, Object context) {
        m_sink.associateContext(key, context);
    }

    @Override
    public void clearContext(long key) {
        m_sink.clearContext(key);
    }

    @Override
    public void deriveContext(GEventSink sink) {
        m_sink.deriveContext(sink);
    }

    @Override
    public boolean disableHandoffProvider() {
        GHandoffProviderPrivate provider_ = m_activeHandoffProvider;
        // Only a forceable active provider can be disabled. With no active provider, or a
        // non-forceable one, nothing changes and false is returned.
        if ((null == provider_) || !provider_.isForceable()) {
            return false;
        }
        setHandoffProvider(null);
        return true;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventDetail, Object extra) {
        m_sink.eventsOccurred(Helpers.wrapThis(this), briroto, eventType, eventDetail, extra);
    }

    @Override
    public boolean forceHandoffProvider(String providerId, GPrimitive profile)
    {
        // Refuses in three cases: the active provider is not forceable and so cannot be displaced,
        // no id was given, or the id is not in the table.
        if (((null != m_activeHandoffProvider) && !m_activeHandoffProvider.isForceable()) || (null == providerId) || !m_handoffProviders.containsKey(providerId)) {
            return false;
        }

        GHandoffProviderPrivate provider_ = m_handoffProviders.get(providerId);
        // The target must itself be forceable. Its profile is set first, so the profile is in
        // place before setHandoffProvider activates it.
        if ((null == provider_) || !provider_.isForceable()) {
			return false;
		}

		provider_.setProfile(profile);
		setHandoffProvider(provider_);
		return true;
    }

    @Override
    public Object getContext(long key) {
        return m_sink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return m_sink.getContextKeys();
    }

    @Override
    public GHandoffProvider getHandoffProvider() {
        return m_activeHandoffProvider;
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return m_sink.getListeners();
    }

    @Override
    public boolean hasContext(long key) {
        return m_sink.hasContext(key);
    }

    public boolean clearListeners() {
        return m_sink.removeAllListeners();
    }

    @Override
    public void overrideProviderConfig(String providerId, GPrimitive newConfig)
    {
        // overrides are only accepted before the manager is started
        if (null != m_briroto || Helpers.isEmpty(providerId) || null == newConfig) {
            return;
        }

        GHandoffProviderPrivate provider_ = m_handoffProviders.get(providerId);
        if (null == provider_) {
            return;
        }

        // overlay back onto config instance
        GPrimitive config_ = provider_.getConfig();
        // Each key of newConfig is written into the provider's own config as a clone, and keys
        // absent from newConfig keep their values. Example: config {a:1,b:2} with override {b:5}
        // becomes {a:1,b:5}. A provider without a config ignores the override.
        if (null != config_) {
            Enumeration<String> keys_ = newConfig.getKeys();
            while (keys_.hasMoreElements()) {
                String key_ = keys_.nextElement();
                config_.put(key_, newConfig.get(key_).clone());
            }
        }
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return m_sink.removeListener(listener);
    }

    @Override
    public void setActive(boolean active)
    {
        GHandoffProviderPrivate provider_ = m_activeHandoffProvider;
        if (null != provider_) {
            provider_.setActive(active);
        }
    }

    @Override
    public void setHandoffProvider(GHandoffProviderPrivate provider)
    {
        // Setting the provider that is already active does nothing and raises no event.
        if (provider == m_activeHandoffProvider) {
            return;
        }

        GHandoffProviderPrivate prevProvider_ = m_activeHandoffProvider;

        // Only forceable providers are deactivated or activated here. A non-forceable provider
        // becomes, or stops being, the active one without either call.
        if (null != prevProvider_) {
            if (prevProvider_.isForceable()) {
                prevProvider_.deactivateProvider();
            }
        }

        if ((null != provider) && (true == provider.isForceable())) {
            provider.activateProvider();
        }

        m_activeHandoffProvider = provider;
        // The detail is 4 when the provider is cleared and 1 when one is set, and the extra value
        // is the provider itself, null when cleared. Before start, m_briroto is null and is passed
        // as null.
        eventsOccurred(m_briroto, 12, (null == provider) ? 4 : 1, provider);
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // m_briroto is set before the providers start. A non-null value also blocks
        // overrideProviderConfig.
        m_briroto = briroto;

        Enumeration<String> keys_ = m_handoffProviders.keys();
        while (keys_.hasMoreElements()) {
            String key_ = keys_.nextElement();
            GHandoffProviderPrivate provider_ = m_handoffProviders.get(key_);
            provider_.start(m_briroto);
        }
    }

    @Override
    public void stop()
    {
        Enumeration<String> keys_ = m_handoffProviders.keys();
        while (keys_.hasMoreElements()) {
            String key_ = keys_.nextElement();
            GHandoffProviderPrivate provider_ = m_handoffProviders.get(key_);
            provider_.stop();
        }

        // Clearing m_briroto allows config overrides again.
        m_briroto = null;
    }

    /**
     * Null while no provider is active; only setHandoffProvider assigns it.
     */
    public GHandoffProviderPrivate m_activeHandoffProvider;

    public CommonSink m_sink;

    public GBrirotoPrivate m_briroto;

    public GHashtable<String, GHandoffProviderPrivate> m_handoffProviders;
}
