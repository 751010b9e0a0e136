/*
 * Chooses the post and location intervals, in milliseconds, by combining the rate modules built
 * from a config list. computeRate lets strict modules set a floor, where the slowest one wins, and
 * lets the other modules compete for the fastest rate. The result is cached per kind. Modules are
 * started with the briroto in start, stopped in stop, and restarted whenever setConfig swaps them.
 * Until setEnabled(true) is called, locations use a fixed 1000 and posts use the server rate,
 * apart from the tracked-user override.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GUserManager;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import unnamed.Strings;

public class DataRateCalculator implements GDataRateCalculatorPrivate
{
	@Override
	public int getLocationRate(boolean use_cached)
	{
		if (!m_enabled)
		{
			return 1000;
		}

		// Return cached if you can.
		if (!use_cached && (0 != m_cached_location_rate))
		{
			return m_cached_location_rate;
		}

		m_cached_location_rate = computeRate(false, CONSTANT_RATE_STOPPED);

		return m_cached_location_rate;
	}

	@Override
	public GArray<GDataRateModule> getModules()
	{
		return m_modules;
	}

	@Override
	public int getPostRate(boolean use_cached)
	{
		GUserManager u_mgr = m_briroto.getUserManager();
		// Any actively tracked user or group forces the 5000 ms immediate rate, even when the
		// calculator is disabled. A null user or group manager simply contributes nothing.
		boolean immediate_rate = (u_mgr != null) && m_briroto.getUserManager().anyActiveTracked();
		if (m_briroto.getGroupManager() != null)
		{
			immediate_rate = immediate_rate || m_briroto.getGroupManager().anyActiveTracked();
		}
		if (immediate_rate)
		{
			return CONSTANT_RATE_IMMEDIATE;
		}

        if (!m_enabled)
        {
            // When disabled, the server-supplied rate is used as it is, without consulting
            // modules.
            return m_server_post_rate;
        }
		
		// Return cached if you can.
		if (!use_cached && (0 != m_cached_post_rate))
		{
			return m_cached_post_rate;
		}

		m_cached_post_rate = computeRate(true, CONSTANT_RATE_STOPPED);

		return m_cached_post_rate;
	}

	@Override
	public boolean isServerPostRateHigh()
	{
		return m_server_post_rate_is_high;
	}

	@Override
	public void setConfig(GPrimitive config)
	{
		// Modules are only stopped here if they were started, that is, if a briroto is attached.
		if (m_briroto != null)
		{
			int size = m_modules.size();
			for (int ii=0; ii<size; ++ii)
			{
				GDataRateModule module = m_modules.elementAt(ii);
				module.stop();
			}
			m_modules.removeAllElements();
		}
		
		if (config != null)
		{
			int size = config.size();
			GArray<GPrimitive> array = config.getArray();
		
			for (int ii=0; ii<size; ++ii)
			{
				GPrimitive param = array.at(ii);
				GDataRateModule module = createModule(param);
				// Entries whose name matches no known module are skipped. Each remaining entry
				// both creates its module and configures it.
				if (module != null)
				{
					module.setConfig(param);
					m_modules.addElement(module);
				}
			}
		}

		// New modules are started at once only if already attached. Otherwise start will do it
		// later.
		if (m_briroto != null)
		{
			int size = m_modules.size();
			for (int ii=0; ii<size; ++ii)
			{
				GDataRateModule module = m_modules.elementAt(ii);
				module.start(m_briroto);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		m_enabled = enabled;
	}

    @Override
	public void setServerPostRate(int rate, boolean is_high)
	{
		this.m_server_post_rate = rate;
		this.m_server_post_rate_is_high = is_high;
	}

	@Override
	public void start(GBrirotoPrivate briroto)
	{
		// Save off the briroto object.
		m_briroto = briroto;
		
		// Start our data rate modules.
		int size = m_modules.size();
		for (int ii=0; ii<size; ++ii)
		{
			GDataRateModule module = m_modules.elementAt(ii);
			module.start(m_briroto);
		}
	}

	@Override
	public void stop()
	{
		// Stop our data rate modules.
		int size = m_modules.size();
		for (int ii=0; ii<size; ++ii)
		{
			GDataRateModule module = m_modules.elementAt(ii);
			module.stop();
		}

		// Release our briroto object.
		m_briroto = null;
	}
	
	/**
	 * setConfig runs here with m_briroto still null, so the default modules are built but not
	 * started.
	 */
	public DataRateCalculator()
	{
		// Create a default config.
		GPrimitive config = createDefaultConfig();
		
		// Set our config.
		setConfig(config);
		
		// Initialize some start variables.
		m_cached_post_rate		= 0;
		// Both caches start at zero, so the first call always computes.
		m_cached_location_rate	= 0;
		// Server post rate used until setServerPostRate supplies one.
		m_server_post_rate		= 5000;
		m_server_post_rate_is_high = false;
		// Disabled at first, so rates stay at 1000 and the server rate until enabled.
		m_enabled = false;
	}
	
	/**
	 * Example for posting: server rate 5000, one strict module at 10000, ideal modules at 2000 and
	 * 30000. The floor becomes 10000 and the ideal becomes 2000, so the result is 10000. For
	 * locations, the floor starts at 0, so with no strict module the fastest ideal rate, or the
	 * one-hour default, wins.
	 */
	public final int computeRate(boolean for_posting, int default_rate)
	{
        GDataRateModule best_module = null;
        int best_rate_allowed   = default_rate;
        int best_rate_not_allowed   = 0;
        GDataRateModule best_module_not_allowed = null;

        if (for_posting)
        {
            best_rate_not_allowed = m_server_post_rate;
        }

        // Strict modules raise the minimum interval (the slowest one wins),
        // the other modules compete for the fastest rate.
		int size = m_modules.size();
		for (int ii=0; ii<size; ++ii)
		{
			GDataRateModule module = m_modules.elementAt(ii);
			int module_rate = for_posting ? module.getPostRate() : module.getLocationRate();

            if (module.isStrict())
            {
                if (best_rate_not_allowed < module_rate)
                {
                    best_rate_not_allowed   = module_rate;
                    best_module_not_allowed = module;
                }
            }
            else
            {
                if (module_rate < best_rate_allowed)
                {
                    best_rate_allowed = module_rate;
                    best_module = module;
                }
            }
		}

        // The strict minimum interval overrides any faster ideal rate.
		int best_rate = Math.max(best_rate_not_allowed, best_rate_allowed);

        // Log Data Rate Calculator changes but only if something has changed.
        int debug_level = Debug.getDebugLoggingLevel();
        if ((debug_level <= 1))
        {
            // The cached field still holds the previous result, because callers assign only after
            // this returns. So only real changes are logged.
            int prev_rate = for_posting ? m_cached_post_rate : m_cached_location_rate;
            if (best_rate != prev_rate)
            {
                StringBuilder sb = Strings.newBuilder(1024, "DataRateCalculator ");
                sb.append(for_posting ? "DATA" : "LOCATION");
                // The label names the side that won. "server" means the post floor came from
                // m_server_post_rate, and "default" means no module beat default_rate.
                if (best_rate_not_allowed > best_rate_allowed)
                {
                    sb.append(" STRICT ");
                    sb.append("(");
                    sb.append(null != best_module_not_allowed ? best_module_not_allowed.getModuleName() : Helpers.staticString("server"));
                    sb.append(") ");
                    sb.append(best_rate_not_allowed);
                }
                else
                {
                    sb.append(" IDEAL ");
                    sb.append("(");
                    sb.append(null != best_module ? best_module.getModuleName() : Helpers.staticString("default"));
                    sb.append(") ");
                    sb.append(best_rate_allowed);
                }
                sb.append("ms");
                Helpers.log(1, sb.toString());
            }
        }

		return best_rate;
	}
	
	public final GDataRateModule createModule(GPrimitive config)
	{
		GDataRateModule module = null;
		
		if (config == null)
		{
			return null;
		}
		
		String name = config.getString(Helpers.staticString("name"));
		// Names are matched against the module constants in order. An unknown or missing name
		// returns null. The fixed module can be made here but is not part of the default config.
		if (BrirotoConstants.MODULE_ETA().equals(name))
		{
			module = new EtaRateModule();
		}
		else if (BrirotoConstants.MODULE_PREMIUM().equals(name))
		{
			module = new PremiumRateModule();
		}
        else if (BrirotoConstants.MODULE_CARDS().equals(name))
		{
			module = new CardsDataRateModule();
		}
		else if (BrirotoConstants.MODULE_VIEWERS().equals(name))
		{
			module = new ViewersDataRateModule();
		}
		else if (BrirotoConstants.MODULE_IDLE().equals(name))
		{
			module = new IdleRateModule();
		}
		else if (BrirotoConstants.MODULE_FIXED().equals(name))
		{
			module = new FixedDataRateModule();
		}
		
		return module;
	}
	
	@Override
	public int getPostRate()
	{
		return getPostRate(false);
	}

	@Override
	public int getLocationRate()
	{
		return getLocationRate(false);
	}
	
	/**
	 * The default list holds five entries that carry only a name, in the order ETA, premium,
	 * cards, viewers, idle.
	 */
	public final GPrimitive createDefaultConfig()
	{
		GPrimitive config = CoreFactory.createPrimitive(1);
		
		// ETA
		GPrimitive module = CoreFactory.createPrimitive(2);
		module.put(Helpers.staticString("name"), BrirotoConstants.MODULE_ETA());
		config.put(module);
		
		// PREMIUM
		module = CoreFactory.createPrimitive(2);
		module.put(Helpers.staticString("name"), BrirotoConstants.MODULE_PREMIUM());
		config.put(module);

        // CARDS
        module = CoreFactory.createPrimitive(2);
        module.put(Helpers.staticString("name"), BrirotoConstants.MODULE_CARDS());
        config.put(module);

		// VIEWERS
		module = CoreFactory.createPrimitive(2);
		module.put(Helpers.staticString("name"), BrirotoConstants.MODULE_VIEWERS());
		config.put(module);
		
		// IDLE
		module = CoreFactory.createPrimitive(2);
		module.put(Helpers.staticString("name"), BrirotoConstants.MODULE_IDLE());
		config.put(module);
		
		return config;
	}

	/**
	 * Post interval in milliseconds when any user or group is actively tracked.
	 */
	private static final int CONSTANT_RATE_IMMEDIATE    = 5000;
	/**
	 * One hour in milliseconds. It is the starting ideal rate in computeRate, so it is used when
	 * no module offers a faster one.
	 */
	private static final int CONSTANT_RATE_STOPPED		= 3600000;
	
	public GBrirotoPrivate				m_briroto;
	public boolean						m_enabled;
	public GVector<GDataRateModule>	m_modules = new GVector<GDataRateModule>();
	public int							m_cached_post_rate;
	public int							m_cached_location_rate;
	public int							m_server_post_rate;
	public boolean						m_server_post_rate_is_high;
}
