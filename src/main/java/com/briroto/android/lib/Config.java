/*
 * Holds the library's settings in one GPrimitive map, _contents, which StorageUnit persists, and
 * keeps device, account and token records in a keychain. load must run first. It reads the config
 * file, marks a first launch when no file exists, and either wipes or loads the keychain entries.
 * populate then fills in missing defaults, and populateDevice ensures a device id and a push map.
 * start attaches the GBrirotoPrivate instance that several methods need for the time, versions and
 * event dispatch; stop saves everything and detaches it. Some setters save at once and fire events
 * through CommonSink; others only reach disk on a later save. Accounts, tokens, push entries and
 * server lists are all keyed by the prepared base URL.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GKeychain;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

/**
 * Combines the GConfig settings, the private library state and the event sink behaviour; the sink
 * parts are forwarded to one CommonSink.
 */
class Config implements GConfigPrivate
{
	/**
	 * Does no setup; fields stay null until load runs, so every other method assumes load has been
	 * called.
	 */
	public Config()
    {
	}
	
	//=====================================================================
	// GConfig Interface
	//=====================================================================

	@Override
	public void setExpireOnArrival(int duration)
	{
		// The value is read as a long and narrowed to int, so it can be compared with the new
		// duration; an unchanged value fires no event.
		int old = (int)_contents.getLong(Helpers.staticString("g.expOnAr"));
		if (old != duration)
		{
			// Only the map changes here; the file is written on the next save or saveGeneral.
			_contents.put(Helpers.staticString("g.expOnAr"), duration);
			if (_briroto != null)
			{
				// Before start, or after stop, _briroto is null, so the change is stored without
				// any event.
				eventsOccurred(_briroto, 11, 1, null);
			}
		}
	}
	
	@Override
	public int getExpireOnArrival()
	{
		return (int)_contents.getLong(Helpers.staticString("g.expOnAr"));
	}
	
	@Override
	public void allowLocationSharing(boolean allow)
	{
		// Unlike setExpireOnArrival, this fires event 11/2 even when the flag is already set to
		// the same value.
		_contents.put(KEY_SHARE_LOC, allow);
		if (_briroto != null)
		{
			eventsOccurred(_briroto, 11, 2, null);
		}
	}

	@Override
	public boolean isSharingLocation()
	{
		return _contents.getBool(KEY_SHARE_LOC);
	}

    @Override
    public void allowSpeedSharing(boolean allow)
    {
        // Fires no event and does not save; the value reaches disk with the next save.
        _contents.put(KEY_SHARE_SP, allow);
    }

    @Override
    public boolean isSharingSpeed()
    {
        return _contents.getBool(KEY_SHARE_SP);
    }
	
	@Override
	public void setAutoWatchPublicGroup(boolean autoWatch)
	{
		_contents.put(Helpers.staticString("g.pGrAWa"), autoWatch);
	}
	
	@Override
	public boolean isPublicGroupAutoWatched()
	{
		return _contents.getBool(Helpers.staticString("g.pGrAWa"));
	}
	
	@Override
	public void setTrackTrimmingEnabled(boolean enabled)
	{
		_contents.put(Helpers.staticString("g.tkTrmEn"), enabled);
	}
	
	@Override
	public boolean isTrackTrimmingEnabled()
	{
		return _contents.getBool(Helpers.staticString("g.tkTrmEn"));
	}
		
	@Override
	public long getTrackTrimLength()
	{
		// Ten minutes when trimming, otherwise one week
		return isTrackTrimmingEnabled() ? 600000L : 
			604800000L;
	}
	
	@Override
	public long getInviteLifetime()
	{
		// Two days
		return 172800000L;
	}
    
    @Override
    public int getMaximumTicketDuration()
    {
        // Stored as a long (the default from populate is a long) and narrowed to int, so a stored
        // value above Integer.MAX_VALUE would wrap.
        return (int)_contents.getLong(Helpers.staticString("g.mxTktLen"));
    }
    
    @Override
    public int getPostRatePeriod()
    {
        return (int)_contents.getLong(Helpers.staticString("g.ptRtPrd"));
    }
    
    @Override
    public int getMaximumNicknameLength()
    {
        return (int)_contents.getLong(Helpers.staticString("g.mxNmLen"));
    }

    @Override
    public long getAccountCreationTime()
    {
        return _contents.getLong(Helpers.staticString("g.accCrtd"));
    }

	//=====================================================================
	// GConfigPrivate Interface
	//=====================================================================
	
	@Override
	public void setDebug(boolean debug)
	{
		_contents.put(Helpers.staticString("g.debug"), debug);
	}
	
	@Override
	public GPrimitive getContents()
	{
		return _contents;
	}
	
	@Override
	public boolean isDebug()
	{
		return _contents.getBool(Helpers.staticString("g.debug"));
	}
	
	@Override
	public String getDeviceId()
	{
		return _device.getString(Helpers.staticString("id"));
	}
	
	@Override
	public boolean setDirectionsProvider(GPrimitive provider)
	{
		// A provider is accepted only for src 1 (no data needed), src 3 (data with both app_id and
		// app_code) or src 4 (data with provider); anything else returns false and stores nothing.
		boolean success = false;
		
		if (provider != null)
		{
			switch ((int)provider.getLong(Helpers.staticString("src")))
			{
            case 1:
                break;

            case 3:
					GPrimitive data = provider.get(Helpers.staticString("data"));
					// Example: {src:3, data:{app_id}} lacks app_code, so the method returns false
					// and keeps the previous provider.
					if (data == null || !data.hasKey(Helpers.staticString("app_id")) || !data.hasKey(Helpers.staticString("app_code")))
					{
						return success;
					}
					break;
					
				case 4:
					GPrimitive dataBriroto = provider.get(Helpers.staticString("data"));
					if (dataBriroto == null || !dataBriroto.hasKey(Helpers.staticString("provider")))
					{
						return success;
					}
					break;
					
				default:
					return success;
			}

			// Saved at once through saveGeneral, so the choice persists even if stop is never
			// called.
			_contents.put(Helpers.staticString("g.dirProv"), provider);
			saveGeneral();
			
			success = true;
		}
		
		return success;
	}

	@Override
	public GPrimitive getDirectionsProvider()
	{
		return _contents.get(Helpers.staticString("g.dirProv"));
	}

	@Override
	public void start(GBrirotoPrivate briroto)
	{
		// Several methods read _briroto for the time, the API version or event dispatch, so they
		// must run only after this assignment.
		_briroto = briroto;
		
		// On a first launch, saving here writes the config file, so the next load finds it;
		// _firstLaunch itself stays true for this run.
		if (_firstLaunch)
		{
			save();
		}
	}
	
	@Override
	public void stop()
	{
		// A second stop, or a stop without a start, does nothing because _briroto is null.
		if (_briroto != null)
		{
			save();
			// Runs after save, so the storage unit is stopped only once the config has been
			// written.
			_config.stop();
			_briroto = null;
		}
	}
	
    @Override
    public void load(GContextHolder contextHolder, String prefix, String baseUrl, String apiKey)
    {
		_contextHolder = contextHolder;
		_prefix = prefix;
		// This prepared form is the key for the current server's account, token, push entry and
		// server list.
		_baseUrlConfig = UrlParser.prepareBaseUrlConfig(baseUrl);
		_apiKey = apiKey;
		// The hash goes into the device and token keychain keys but not the accounts key, which is
		// formatted with null instead.
		_appHash = generateAppHash(contextHolder);
		
		// Config files
		_config.start(_contextHolder, prefix, null, _KEY_CONFIG);
		// Checked before _config.load, so the flag reflects whether a file existed before this
		// run.
		_firstLaunch = !_config.hasFile();
		_contents = _config.load();
		
		// Keychain keys
		_deviceKey = StorageUnit.formatKey(prefix, _appHash, KEY_DEVICE);
		_accountsKey = StorageUnit.formatKey(prefix, null, KEY_ACCOUNTS);
		_tokensKey = StorageUnit.formatKey(prefix, _appHash, KEY_TOKENS);
		
		// Create or load the keychain
		_keychain = HalFactory.openKeychain(_contextHolder.getContext(), prefix);
		// On a first launch, any keychain entries under these keys are removed and replaced with
		// empty maps rather than read.
		if (_firstLaunch)
		{
			wipeAccounts();
		}
		else
		{
			// Load device, accounts and tokens from the keychain
			String key = _keychain.load(_deviceKey, true);
			// An empty or missing entry becomes null here; populate and populateDevice replace a
			// null with fresh maps.
			_device = Helpers.isEmpty(key) ? null : JsonSerializer.toPrimitive(key);
			
			key = _keychain.load(_accountsKey, false);
			_accounts = Helpers.isEmpty(key) ? null : JsonSerializer.toPrimitive(key);
			
			key = _keychain.load(_tokensKey, true);
			_tokens = Helpers.isEmpty(key) ? null : JsonSerializer.toPrimitive(key);
		}
		// populate needs _contents loaded; populateDevice needs _keychain and _prefix, both set
		// above.
		populate();
		populateDevice();
	}
    
	@Override
	public void save()
	{
		// General config
		saveGeneral();
		
		// Keychain data
		saveDevice();
		// Accounts are saved with the false flag and device and tokens with true, matching the
		// flags used when they are loaded.
		saveAccounts();
		saveTokens();
	}
	
	private void saveGeneral()
	{
		_config.save(_contents);
	}
	
	private void saveDevice()
	{
		_keychain.save(_deviceKey, JsonSerializer.toString(_device), true);
	}
	
	private void saveAccounts()
	{
		_keychain.save(_accountsKey, JsonSerializer.toString(_accounts), false);
	}
	
	private void saveTokens()
	{
		_keychain.save(_tokensKey, JsonSerializer.toString(_tokens), true);
	}

    public static String generateAppHash(GContextHolder contextHolder)
    {
		String hashStr = Platform.getAppId(contextHolder.getContext());
    	
    	// The SHA-1 of the platform app id, so the same app always gets the same hash.
    	return Platform.sha1(hashStr);
	}
	
	public static void wipeConfig(GDirectory dir, String prefix) 
	{
		// Builds the filename from the same prefix and _KEY_CONFIG that load passes to
		// _config.start.
		dir.deleteFile(StorageUnit.formatFilename(prefix, _KEY_CONFIG));
    }

	@Override
	public boolean isFirstLaunch()
	{
		return _firstLaunch;
	}

    @Override
    public void setTicketSent(boolean ticketSent)
    {
        // Acts only on a real change; the cached field is what hasTicketBeenSent returns, so the
        // field and the map stay in step.
        if (ticketSent != _ticketSent)
        {
            _ticketSent = ticketSent;
            _contents.put(Helpers.staticString("g.tkSt"), _ticketSent);
            saveGeneral();
            if (_briroto != null)
            {
                // Fires event 11/4 only after start; the change itself is already saved.
                eventsOccurred(_briroto, 11, 4, null);
            }
        }
    }

    @Override
    public boolean hasTicketBeenSent()
    {
        return _ticketSent;
    }

	@Override
	public void setAccountsLinked(boolean linked)
	{
		if (linked != _accountsLinked)
		{
			_accountsLinked = linked;
			_contents.put(Helpers.staticString("g.accLnkd"), _accountsLinked);
			saveGeneral();
			if (_briroto != null)
			{
				eventsOccurred(_briroto, 11, 8, null);
			}
		}
	}

	@Override
	public boolean areAccountsLinked()
	{
		return _accountsLinked;
	}

    @Override
    public void setAccountCreationTime(long newCreationTime)
    {
        // Stored without saving or an event; it reaches disk on the next save.
        _contents.put(Helpers.staticString("g.accCrtd"), newCreationTime);
    }

	@Override
	public void setPrivateGroups(boolean privateGroups)
	{
		if (privateGroups != _privateGroups)
		{
			// Saved at once like the ticket and link flags, but no event is fired for this change.
			_privateGroups = privateGroups;
			_contents.put(Helpers.staticString("g.prGr"), _privateGroups);
			saveGeneral();
		}
	}

	@Override
	public boolean hasPrivateGroups()
	{
		return _privateGroups;
	}
	
	/**
	 * Records the time and versions at the moment of disabling. Needs _briroto to be set by
	 * start().
	 */
	@Override
	public void disableInstance()
	{
		GPrimitive disabled = new Primitive(2);
		// Stores ts from _briroto's clock, av as the app version and pv as the API version;
		// isInstanceDisabled later compares only av.
		disabled.put(Helpers.staticString("ts"), _briroto.getTime());
		disabled.put(Helpers.staticString("av"), Platform.getAppVersion(_briroto.getContextHolder().getContext()));
		disabled.put(Helpers.staticString("pv"), _briroto.getApiVersion());
		
		_contents.put(Helpers.staticString("g.instDsbld"), disabled);
		saveGeneral();
	}
	
	/**
	 * Reading this can clear state. A disabled record written under a different app version is
	 * removed and saved, so updating the app re-enables the instance. Needs _briroto, so use only
	 * after start().
	 */
	@Override
	public boolean isInstanceDisabled()
	{
		boolean disabled = false;
		GPrimitive info = _contents.get(Helpers.staticString("g.instDsbld"));
		if (info != null)
		{
			// Check that the instance is actually still disabled, purge it if not
			String oldVersion = info.getString(Helpers.staticString("av"));
			String currVersion = Platform.getAppVersion(_briroto.getContextHolder().getContext());
			// Example: a record with av "1.2" read while the app is at "1.3" is removed and false
			// is returned; at "1.2" the method returns true.
			if (!Helpers.safeEquals(oldVersion, currVersion))
			{
				_contents.remove(Helpers.staticString("g.instDsbld"));
				saveGeneral();
			}
			else
			{
				disabled = true;
			}
		}
		
		return disabled;
	}

	@Override
	public void saveAccount(String baseUrl, String apiKey, String name, String password)
	{
		// A URL that cleanupBaseUrl rejects (null) is silently ignored and nothing is saved.
		String cleanedUrl = UrlParser.cleanupBaseUrl(baseUrl);
		if (cleanedUrl != null)
		{
			// The key is built the same way getAccount builds it, so a saved account is found
			// again through getAccount with the same URL.
			baseUrl = UrlParser.prepareBaseUrlConfig(cleanedUrl);
			saveAccountCore(baseUrl, apiKey, name, password);
		}
	}
		
	@Override
	public GPrimitive getAccount(String baseUrl)
	{
		GPrimitive account = null;
		// Returns null for a URL that cleanupBaseUrl rejects, as well as for one with no stored
		// account.
		if ((baseUrl = UrlParser.cleanupBaseUrl(baseUrl)) != null)
		{
			baseUrl = UrlParser.prepareBaseUrlConfig(baseUrl);
			account = getAccountCore(baseUrl);
		}

		return account;
	}

    @Override
    public void saveCurrentAccount(String publicId, String accessCode)
    {
        // Stores publicId under un and accessCode under psw, keyed by the base URL given to load.
        saveAccountCore(_baseUrlConfig, _apiKey, publicId, accessCode);
    }

    @Override
    public GPrimitive getCurrentAccount()
    {
        return getAccountCore(_baseUrlConfig);
    }

    @Override
    public void saveCurrentDeviceId(String deviceId)
    {
        // Empty ids are ignored, as are calls made before the device map exists.
        if (!Helpers.isEmpty(deviceId) && _device != null)
        {
            _device.put(Helpers.staticString("id"), deviceId);
            saveDevice();
        }
    }

    private void saveAccountCore(String baseUrl, String apiKey, String name, String password)
	{
		GPrimitive account = new Primitive(2);
		account.put(Helpers.staticString("key"), apiKey);
		account.put(Helpers.staticString("un"), name);
		account.put(Helpers.staticString("psw"), password);
		
		// Replaces any account already stored for this URL and rewrites the whole accounts entry
		// in the keychain.
		_accounts.put(baseUrl, account);
		saveAccounts();
	}
	
	public GPrimitive getAccountCore(String baseUrl)
	{
		// Null-checked because the other getAccount overload can replace _accounts without going
		// through populate.
		return (_accounts == null) ? null : _accounts.get(baseUrl);
	}

    @Override
    public GPrimitive getAccount(GContextHolder contextHolder, String prefix, String baseUrl)
    {
        GPrimitive oldAccount = null;
        // Unlike load, this overwrites _contextHolder, _accountsKey and, on success, _accounts on
        // this instance with values for the given prefix.
        _contextHolder = contextHolder;
        _accountsKey = StorageUnit.formatKey(prefix, null, KEY_ACCOUNTS);

        //
        // Create or load the keychain
        //

        GKeychain oldKeyChain = HalFactory.openKeychain(_contextHolder.getContext(), prefix);
        // Reads with the false flag and the hash-free accounts key, the same way load reads
        // accounts.
        String key = oldKeyChain.load(_accountsKey, false);
        if (!Helpers.isEmpty(key))
        {
            _accounts = JsonSerializer.toPrimitive(key);
            if (_accounts != null)
            {
                //
                // Try to get the old account information.
                //

                oldAccount = getAccount(baseUrl);
            }
        }

        return oldAccount;
    }

    @Override
    public GPrimitive getAccounts()
    {
        return _accounts;
    }
        
	@Override
	public void wipeAccounts()
	{
		// Removes all three keychain entries at once; the empty maps below are written back only
		// on the next save.
		_keychain.remove(_deviceKey, true);
		_keychain.remove(_accountsKey, false);
		_keychain.remove(_tokensKey, true);
		// During load, populateDevice then gives this empty device map its id and push entries.
		_device = new Primitive(2);
		_accounts = new Primitive(2);
		_tokens = new Primitive(2);
	}

	@Override
    public void saveAccessToken(String token, long validThrough)
    {
        GPrimitive tokenObj = new Primitive(2);
        tokenObj.put(Helpers.staticString("token"), token);
        tokenObj.put(Helpers.staticString("valid"), validThrough);

        // Replaces any token for the current server; validThrough must use the same clock as
        // _briroto.getTime, which getAccessToken compares against.
        _tokens.put(_baseUrlConfig, tokenObj);
        saveTokens();
    }

    @Override
    public String getAccessToken()
    {
        String token = null;
        GPrimitive tokenObj = _tokens.get(_baseUrlConfig);
        if (tokenObj != null)
        {
            long validThrough = tokenObj.getLong(Helpers.staticString("valid"));
            // A token whose valid-through time has passed is removed and persisted at once, so
            // this getter can write. A token valid through exactly the current time is still
            // returned. This needs _briroto, so call it only after start().
            if (validThrough < _briroto.getTime())
            {
                forgetAccessToken();
            }
            else
            {
                token = tokenObj.getString(Helpers.staticString("token"));
            }
        }

        return token;
    }

    @Override
    public void forgetAccessToken()
    {
        _tokens.remove(_baseUrlConfig);
        saveTokens();
    }
	
	@Override
	public void setSupportedServers(GPrimitive servers)
	{
		// The server list map is created lazily, the first time servers are set.
		GPrimitive allUrls = _contents.get(Helpers.staticString("g.iurls"));
		if (allUrls == null)
		{
			allUrls = new Primitive(2);
			_contents.put(Helpers.staticString("g.iurls"), allUrls);
		}
		
		// Lists are kept per base URL, so each server configuration keeps its own list; the map is
		// written to disk only on the next save.
		allUrls.put(_baseUrlConfig, servers);
		// Clears the cache so getSupportedServersAndSchemes rebuilds it from the new list.
		_serversAndSchemas = null;
	}
	
	@Override
	public GArray<String> getSupportedServersAndSchemes()
	{
		// Built once and cached until setSupportedServers runs; callers share the same vector.
		if (_serversAndSchemas == null)
		{
			GVector<String> contents = new GVector<String>();
			
			// Add known servers
			GPrimitive servers = null;
			GPrimitive allUrls = _contents.get(Helpers.staticString("g.iurls"));
			if (allUrls != null)
			{
				servers = allUrls.get(_baseUrlConfig);
			}
			// With no list for this base URL, the two built-in hosts are used instead.
			if (servers == null)
			{
				contents.addElement(Helpers.staticString("briroto.com/"));
				contents.addElement(Helpers.staticString("briroto.me/"));
			}
			else
			{
				String suffix = Helpers.staticString("/");
				Enumeration<String> it = servers.getKeys();
				while (it.hasMoreElements())
				{
					String server = it.nextElement();
					// Adds a trailing slash where it is missing; example: keys a.com and b.com/
					// give a.com/ and b.com/.
					if (!server.endsWith(suffix))
					{
						server += suffix;
					}
					contents.addElement(server);
				}
			}
			
			// Schemes
			contents.addElement(Helpers.staticString("briroto:"));
			// The four schemes are always appended, so an empty server list yields only the
			// schemes.
			contents.addElement(Helpers.staticString("briroto2:"));
			contents.addElement(Helpers.staticString("briroto3:"));
			contents.addElement(Helpers.staticString("briroto4:"));
			
			_serversAndSchemas = contents;
		}
		
		return _serversAndSchemas;
	}
	
	@Override
	public boolean isServerSupported(String url)
	{
		// Defaults to true for an empty URL, before load, or when no list or only an empty list
		// exists for this base URL.
		boolean supported = true;
		
		if (!Helpers.isEmpty(url) && (_contents != null) && (_baseUrlConfig != null))
		{
			GPrimitive allUrls = _contents.get(Helpers.staticString("g.iurls"));
			if (allUrls != null)
			{
				GPrimitive servers = allUrls.get(_baseUrlConfig);
				if ((servers != null) && (servers.size() != 0))
				{
					// An exact key match with no slash handling; with a list holding a.com, the
					// URL a.com/ is not supported.
					supported = servers.hasKey(url);
				}
			}
		}
		
		return supported;
	}

	@Override
	public void saveRegistrationToken(String token)
	{
		// Store the token together with its time and app version
		GPrimitive push = _device.get(Helpers.staticString("push"));
		if (push != null)
		{
			GPrimitive tokenObj = new Primitive(2);	
			// Uses Concurrent.getTime rather than _briroto, so a token can be saved before start.
			tokenObj.put(Helpers.staticString("ts"), Concurrent.getTime());
			tokenObj.put(Helpers.staticString("id"), token);
			// The version goes through the same getAppVersion that getRegistrationToken uses, so
			// the two strings can be compared directly.
			tokenObj.put(Helpers.staticString("ver"), getAppVersion());
			push.put(_baseUrlConfig, tokenObj);
			saveDevice();
		}
	}
	
	@Override
	public String getRegistrationToken()
	{
		String regId = null;
		
		GPrimitive push = _device.get(Helpers.staticString("push"));
		// push always exists after populateDevice; entry is null when no token was saved for this
		// base URL.
		GPrimitive entry = push.get(_baseUrlConfig);
		if (entry != null)
		{
			// Flush if app version has changed
			String version = getAppVersion();
			String stored = entry.getString(Helpers.staticString("ver"));
			// A token from another app version is removed and saved at once, and null is returned.
			if (!Helpers.safeEquals(version, stored))
			{
				push.remove(_baseUrlConfig);
				saveDevice();
			}
			else
			{
				// Flush tokens older than one week
				long ts = entry.getLong(Helpers.staticString("ts"));
				// Example: saved at time T and read after T+604800000, the entry is removed and
				// null is returned.
				if (604800000L + ts < Concurrent.getTime())
				{
					push.remove(_baseUrlConfig);
					saveDevice();
				}
				else
				{
					regId = entry.getString(Helpers.staticString("id"));
				}
			}
		}
		
		return regId;
	}

	private String getAppVersion()
	{
		// The version is passed through filenameEncode, so stored and compared values are always
		// in that encoded form.
		return Helpers.filenameEncode(Platform.getAppVersion(_contextHolder.getContext()));
	}
	
	@Override
	public void setLabel(String label)
	{
		_contents.put(Helpers.staticString("g.label"), label);
	}
	
	@Override
	public String getLabel()
	{
		return _contents.getString(Helpers.staticString("g.label"));
	}
	
	@Override
	public void setViewerToken(String viewerToken)
	{
		_contents.put(Helpers.staticString("g.viewer"), viewerToken);
	}
	
	@Override
	public String getViewerToken()
	{
		return _contents.getString(Helpers.staticString("g.viewer"));
	}

	//=====================================================================
	// Logging
	//=====================================================================

	private static long levelToValue(String level)
	{
		// Case-insensitive mapping, so "WARNING" gives 4; any other name, such as "verbose", gives
		// 7, which is also the default. The level must not be null.
		return (level.equalsIgnoreCase("info"))		? 1L :
		       (level.equalsIgnoreCase("dump"))		? 2L :
			   (level.equalsIgnoreCase("notice"))	? 3L :
			   (level.equalsIgnoreCase("warning"))	? 4L :
			   (level.equalsIgnoreCase("error"))	? 5L :
			   (level.equalsIgnoreCase("critical")) ? 6L :
			   7L;
	}

	@Override
	public long getDebugLevel()
	{
		return _contents.getLong(Helpers.staticString("g.dbgLog"));
	}
	
	@Override
	public void setDebugLevel(String level)
	{
		long value = levelToValue(level);
		// The number, not the name, is stored, so getDebugLevel returns the mapped value; nothing
		// is saved here.
		_contents.put(Helpers.staticString("g.dbgLog"), value);
	}

	@Override
	public long getFileLevel()
	{
		return _contents.getLong(Helpers.staticString("g.fileLog"));
	}
	
	@Override
	public void setFileLevel(String level)
	{
		long value = levelToValue(level);
		// Uses the same mapping as setDebugLevel and stores the level under its own key.
		_contents.put(Helpers.staticString("g.fileLog"), value);
	}

	@Override
	public void setLogUrl(String url)
	{
		_contents.put(Helpers.staticString("g.logUrl"), url);
	}

	@Override
	public String getLogUrl()
	{
		return _contents.getString(Helpers.staticString("g.logUrl"));
	}

	@Override
	public long getGetRate()
	{
		return _contents.getLong(Helpers.staticString("g.getRt"));
	}

	@Override
	public void setMaximumTicketDuration(int maxTicketDuration)
	{
		_contents.put(Helpers.staticString("g.mxTktLen"), maxTicketDuration);
	}

	@Override
	public void setPostRatePeriod(int postRatePeriod)
	{
		_contents.put(Helpers.staticString("g.ptRtPrd"), postRatePeriod);
	}

	@Override
	public void setMaximumNicknameLength(int maxNicknameLength)
	{
		_contents.put(Helpers.staticString("g.mxNmLen"), maxNicknameLength);
	}

	@Override
	public void setForceRefresh(boolean rfrsh)
	{
		_contents.put(Helpers.staticString("g.frcRfr"), rfrsh);
	}

	@Override
	public boolean shouldForceRefresh()
	{
		return _contents.getBool(Helpers.staticString("g.frcRfr"));
	}
	
	@Override
	public boolean useBrirotoProximity()
	{
		// Briroto proximity is also used whenever the platform reports proximity as unreliable,
		// whatever the stored flag says.
		return _contents.getBool(Helpers.staticString("g.frcGlyProx"))
		        || !HalFactory.isProximityReliable(_contextHolder.getContext());
	}
	
	//=====================================================================
	// Event Sink Helpers
	//=====================================================================
	
	@Override
	public boolean addListener(GEventListener listener)
	{
		// These sink methods all forward to _commonSink, which keeps the listener list and the
		// keyed context values.
		return _commonSink.addListener(listener);
	}
	
	@Override
	public boolean removeListener(GEventListener listener)
	{
		return _commonSink.removeListener(listener);
	}
	
	@Override
	public GArray<GEventListener> getListeners()
	{
		return _commonSink.getListeners();
	}
	
	@Override
	public void eventsOccurred(GBriroto briroto, int e0, int e1, Object ref)
	{
		// The wrapped Config is passed as the source of every event fired from the setters above.
		_commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, e0, e1, ref);
	}
	
	@Override
	public boolean hasContext(long key)
	{
		return _commonSink.hasContext(key);
	}
	
	@Override
	public void associateContext(long key, Object data)
	{
		_commonSink.associateContext(key, data);
	}
	
	@Override
	public Object getContext(long key)
	{
		return _commonSink.getContext(key);
	}
	
	@Override
	public void clearContext(long key)
	{
		_commonSink.clearContext(key);
	}
	
	@Override
	public Enumeration<Long> getContextKeys()
	{
		return _commonSink.getContextKeys();
	}
	
	@Override
	public void deriveContext(GEventSink sink)
	{
		_commonSink.deriveContext(sink);
	}

    //=====================================================================
    // Non-Interface Methods
    //=====================================================================

    private void populate()
	{
    	// Ensure we at least have config data
		if (_contents == null)
		{
			// If load found no stored config, start from an empty map; every check below then adds
			// its default.
			_contents = new Primitive(2);
		}
    	
    	// If config lacks it, fill it with defaults
        if (!_contents.hasKey(Helpers.staticString("g.label")))
        {
		    // Each default is written only when its key is missing, so stored values always win
		    // over defaults.
		    _contents.put(Helpers.staticString("g.label"), Helpers.staticString(""));
        }
        // These three flags are also cached in fields, which the setters compare against to detect
        // a change.
        _ticketSent = populateBool(Helpers.staticString("g.tkSt"), true);
		_accountsLinked = populateBool(Helpers.staticString("g.accLnkd"), true);
		_privateGroups = populateBool(Helpers.staticString("g.prGr"), true);
		if (!_contents.hasKey(KEY_SHARE_LOC))
		{
			_contents.put(KEY_SHARE_LOC, true);
		}
        if (!_contents.hasKey(KEY_SHARE_SP))
        {
            _contents.put(KEY_SHARE_SP, true);
        }
		if (!_contents.hasKey(Helpers.staticString("g.pGrAWa")))
		{
			_contents.put(Helpers.staticString("g.pGrAWa"), false);
		}
		if (!_contents.hasKey(Helpers.staticString("g.tkTrmEn")))
		{
			_contents.put(Helpers.staticString("g.tkTrmEn"), true);
		}
    	if (!_contents.hasKey(Helpers.staticString("g.expOnAr")))
        {
		    // Stored as a long; getExpireOnArrival narrows it to int.
		    _contents.put(Helpers.staticString("g.expOnAr"), 1L);
        }
        if (!_contents.hasKey(Helpers.staticString("g.expOnArRd")))
        {
		    _contents.put(Helpers.staticString("g.expOnArRd"), 60.0);
        }
        if (!_contents.hasKey(Helpers.staticString("g.expOnArRdFlt")))
        {
		    _contents.put(Helpers.staticString("g.expOnArRdFlt"), 300.0);
        }
        if (!_contents.hasKey(Helpers.staticString("g.frcGlyProx")))
        {
            _contents.put(Helpers.staticString("g.frcGlyProx"), false);
        }
        if (!_contents.hasKey(Helpers.staticString("g.debug")))
        {
		    _contents.put(Helpers.staticString("g.debug"), false);
		}
        if (!_contents.hasKey(Helpers.staticString("g.initProf")))
        {
		    _contents.put(Helpers.staticString("g.initProf"), true);
		}
        if (!_contents.hasKey(Helpers.staticString("g.frcRfr")))
        {
		    _contents.put(Helpers.staticString("g.frcRfr"), false);
		}
		if (!_contents.hasKey(Helpers.staticString("g.dbgLog")))
		{
			_contents.put(Helpers.staticString("g.dbgLog"), 7L);
        }
        if (!_contents.hasKey(Helpers.staticString("g.fileLog")))
        {
			_contents.put(Helpers.staticString("g.fileLog"), 7L);
		}
		if (!_contents.hasKey(Helpers.staticString("g.logUrl")))
		{
			// The default log URL comes from StaticConfig and is stored like any other value.
			_contents.put(Helpers.staticString("g.logUrl"), StaticConfig.LOG_URL());
		}
        if (!_contents.hasKey(Helpers.staticString("g.getRt")))
        {
			_contents.put(Helpers.staticString("g.getRt"), 5000L);
		}
        if (!_contents.hasKey(Helpers.staticString("g.mxTktLen")))
        {
		    _contents.put(Helpers.staticString("g.mxTktLen"), 14400000L);
		}
        if (!_contents.hasKey(Helpers.staticString("g.ptRtPrd")))
        {
		    _contents.put(Helpers.staticString("g.ptRtPrd"), 120000L);
		}
        if (!_contents.hasKey(Helpers.staticString("g.mxNmLen")))
        {
		    _contents.put(Helpers.staticString("g.mxNmLen"), 64L);
		}
        // The default provider uses src 1, the only case setDirectionsProvider accepts without
        // data.
        if (!_contents.hasKey(Helpers.staticString("g.dirProv"))){
            GPrimitive defDirProv = new Primitive(2);
            defDirProv.put(Helpers.staticString("src"), 1L);
            _contents.put(Helpers.staticString("g.dirProv"), defDirProv);
        }
        
        // If account information isn't available, create an empty
        // place holder
        if (_accounts == null)
        {
			// Empty maps let saveAccountCore and saveAccessToken add entries without null checks.
			_accounts = new Primitive(2);
		}
		if (_tokens == null)
		{
			_tokens = new Primitive(2);
		}
	}
	
	private void populateDevice()
	{
		// Setup unique device ID
		if (_device == null)
		{
			// Migrate a device entry stored under the key without the app hash, else start a new one
			String key = StorageUnit.formatKey(_prefix, null, KEY_DEVICE);
			// Loaded with the true flag, the same one used for the current device key.
			String temp = _keychain.load(key, true);
			if (Helpers.isEmpty(temp))
			{
				_device = new Primitive(2);
			}
			else
			{
				_device = JsonSerializer.toPrimitive(temp);
				// The old entry is removed and the device is saved under the hashed key, so a
				// migration happens only once.
				_keychain.remove(key, true);
				saveDevice();
			}
		}

		if (!_device.hasKey(Helpers.staticString("id")))
		{
			// A new id is generated only when none exists; it reaches the keychain on the next
			// saveDevice or save.
			_device.put(Helpers.staticString("id"), Platform.generateDeviceId());
		}
		
		if (!_device.hasKey(Helpers.staticString("push")))
		{
			GPrimitive push = new Primitive(2);
			// An empty push map lets saveRegistrationToken and getRegistrationToken assume it
			// exists.
			_device.put(Helpers.staticString("push"), push);
		}
	}
	
	private boolean populateBool(String key, boolean defVal)
	{
		// Example: with the key missing and defVal true, true is written to the map and returned;
		// with a stored false, false is returned and nothing is written.
		boolean val = defVal;
		if (_contents.hasKey(key))
		{
			val = _contents.getBool(key);
		}
		else
		{
			_contents.put(key, val);
		}
		return val;
	}
	
	//=====================================================================
	// Storage Keys
	//=====================================================================
	
    private static final String _KEY_CONFIG = Helpers.staticString("config_v2");

    /**
     * Combined with the prefix and app hash in load; the hash-free form is checked only in
     * populateDevice for migration.
     */
    private String KEY_DEVICE = Helpers.staticString("briroto_device_v2");

	private String KEY_ACCOUNTS = Helpers.staticString("briroto_accounts_v2");

	private String KEY_TOKENS = Helpers.staticString("briroto_tokens_v2");

    /**
     * Keys for the two sharing flags, which populate defaults to true.
     */
    private String KEY_SHARE_LOC = Helpers.staticString("g.shareLoc");
	
	private String KEY_SHARE_SP = Helpers.staticString("g.shareSp");
	
	//=====================================================================
	// Private Data Members
	//=====================================================================
	
    private GBrirotoPrivate _briroto;
    /**
     * Opened in load and stopped in stop; it owns reading and writing the config file.
     */
    private StorageUnit _config = new StorageUnit();
    private String _prefix;
	private String _baseUrlConfig;
	private String _apiKey;
	private String _appHash;
    private String _deviceKey;
	private String _accountsKey;
	private String _tokensKey;
    private GKeychain _keychain;
    /**
     * Holds every setting; most getters read it directly, so it must be loaded before any getter
     * runs.
     */
    private GPrimitive _contents;
    private GPrimitive _device;
	private GPrimitive _accounts;
	private GPrimitive _tokens;
	
    /**
     * Set by load and never changed afterwards, so it describes the current run.
     */
    private boolean _firstLaunch = false;
    /**
     * These start as true, matching the defaults that populate writes, and are then overwritten
     * from the map.
     */
    private boolean _ticketSent = true;
	private boolean _accountsLinked = true;
	private boolean _privateGroups = true;
	
	private GContextHolder _contextHolder;
	/**
	 * The name given here identifies this sink inside CommonSink.
	 */
	private CommonSink _commonSink = new CommonSink(Helpers.staticString("Config"));	
	/**
	 * Cache for getSupportedServersAndSchemes; null means it must be rebuilt.
	 */
	private GVector<String> _serversAndSchemas = null;
}
