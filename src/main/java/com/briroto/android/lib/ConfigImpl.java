/*
 * Keeps one user's settings and credentials in three stores. A key-value primitive (_contents) is
 * persisted through a FileStorageUnit opened as "config_v2". Device state, accounts and access
 * tokens are each serialized to JSON and kept in a platform keychain, under keys built from the
 * user name, an app hash and a fixed key name. load() must run first: it opens the stores, reads
 * or wipes the keychain entries and fills in defaults; start() then supplies the GBrirotoPrivate
 * that version checks, access tokens and change events rely on, and stop() saves everything and
 * detaches it. Most getters and setters read or write one _contents key; a few setters write to
 * disk at once, the rest wait for save() or stop(), and listener and context calls are handed to a
 * CommonSink.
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

import unnamed.Joiner;

import static com.briroto.android.core.CoreFactory.createPrimitive;
import static com.briroto.android.hal.Helpers.isEmpty;
import static com.briroto.android.hal.Helpers.safeEquals;
import static com.briroto.android.hal.Helpers.staticString;
import static com.briroto.android.hal.Helpers.wrapThis;

public class ConfigImpl implements GConfigPrivate
{

    public ConfigImpl()
    {
        super();
        // The store is only created here; load() opens it for a user, so none of the values set in
        // this constructor are persisted before load. The flag fields are placeholders that
        // initContents replaces from stored contents, and the key names fix where device state,
        // accounts and tokens live in the keychain.
        _configStore = new FileStorageUnit();
        _firstLaunch = false;
        _ticketSent = true;
        _accountsLinked = true;
        _cardCreated = true;
        _cardPollingEnabled = false;
        _cardRefreshEnabled = false;
        _poiCreated = false;
        // Every listener and context call of this class goes to this sink, which is labelled
        // "Config".
        _eventSink = new CommonSink(staticString("Config"));
        _supportedServersCache = null;
        _customServers = null;
        _deviceKeyName = staticString("briroto_device_v2");
        _accountsKeyName = staticString("briroto_accounts_v2");
        _tokensKeyName = staticString("briroto_tokens_v2");
        _sharingLocationKey = staticString("g.shareLoc");
        _sharingSpeedKey = staticString("g.shareSp");
    }

    //==========================================================================================================
    // GConfig

    @Override
    public GPrimitive getAccount(String baseUrl)
    {
        // Cleanup may reject the URL; a null result means no account can match, so null is
        // returned without touching _accounts.
        baseUrl = UrlParser.cleanupBaseUrl(baseUrl);
        if (baseUrl == null)
        {
            return null;
        }
        // Accounts are keyed by the prepared form, the same form saveAccount stores under, so both
        // calls reduce a URL to the same key.
        baseUrl = UrlParser.prepareBaseUrlConfig(baseUrl);

        return getAccountPrimitive(baseUrl);
    }

    @Override
    public GPrimitive getAccount(GContextHolder contextHolder, String userName, String baseUrl)
    {
        // Usable without load(): it sets _contextHolder and _accountsStorageKey itself, then
        // replaces _accounts with what the keychain holds for userName, read with the same false
        // flag that saveAccounts uses.
        _contextHolder = contextHolder;
        _accountsStorageKey = FileStorageUnit.joinNameParts(userName, null, _accountsKeyName);
        String value = HalFactory.openKeychain(_contextHolder.getContext(), userName).load(_accountsStorageKey, false);
        // Nothing stored leaves _accounts as it was and returns null; an unparsable value sets
        // _accounts to null, so later lookups through getAccountPrimitive also return null.
        if (isEmpty(value))
        {
            return null;
        }
        _accounts = JsonSerializer.toPrimitive(value);
        if (_accounts == null)
        {
            return null;
        }
        // Delegates so the URL goes through the same cleanup and preparation as any other lookup.
        return getAccount(baseUrl);
    }

    /**
     * Looks up an already prepared key directly; a caller holding a raw URL should go through
     * getAccount(String), which prepares it first.
     */
    public GPrimitive getAccountPrimitive(String baseUrl)
    {
        if (_accounts == null)
        {
            return null;
        }
        return _accounts.get(baseUrl);
    }


    @Override
    public GPrimitive getCurrentAccount()
    {
        // _baseUrl was prepared in load(), so it serves as a key without further cleanup.
        return getAccountPrimitive(_baseUrl);
    }

    @Override
    public void saveCurrentAccount(String userName, String password)
    {
        // Stores under the current base URL, with the app id hash given to load() as the "key"
        // field.
        putAccountCredentials(_baseUrl, _appIdHash, userName, password);
    }

    @Override
    public void saveAccount(String baseUrl, String key, String userName, String password)
    {
        // A URL that cleanup rejects is dropped without writing any account.
        baseUrl = UrlParser.cleanupBaseUrl(baseUrl);
        if (baseUrl == null)
        {
            return;
        }
        baseUrl = UrlParser.prepareBaseUrlConfig(baseUrl);

        putAccountCredentials(baseUrl, key, userName, password);
    }

    /**
     * Replaces the whole entry for baseUrl, so an earlier key, user name or password for that URL
     * is not kept, then writes every account to the keychain at once. It needs _accounts to exist,
     * which load() and wipeAccounts() ensure.
     */
    public final void putAccountCredentials(String baseUrl, String key, String userName, String password)
    {
        GPrimitive account = new Primitive(2);
        account.put(staticString("key"), key);
        account.put(staticString("un"), userName);
        account.put(staticString("psw"), password);
        _accounts.put(baseUrl, account);

        saveAccounts();
    }

    @Override
    public GPrimitive getAccounts()
    {
        // Returns the live map, so changes a caller makes to it are written with the next
        // saveAccounts().
        return _accounts;
    }


    @Override
    public String getDeviceId()
    {
        // initDeviceState() puts a generated id in place during load(), so after load this returns
        // a value even if no id was ever saved.
        return _deviceState.getString(staticString("id"));
    }

    @Override
    public void saveCurrentDeviceId(String deviceId)
    {
        // With a loaded device state, an empty deviceId leaves the saved id unchanged; any other
        // value replaces it and the device state is written to the keychain right away.
        if (!isEmpty(deviceId) || _deviceState == null)
        {
            _deviceState.put(staticString("id"), deviceId);
            saveDeviceState();
        }
    }


    @Override
    public void clearContext(long id)
    {
        // The event and context methods below forward to the CommonSink built in the constructor;
        // this class keeps no listener state of its own.
        _eventSink.clearContext(id);
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        _eventSink.deriveContext(sink);
    }

    @Override
    public Object getContext(long id)
    {
        return _eventSink.getContext(id);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _eventSink.getContextKeys();
    }

    @Override
    public boolean hasContext(long id)
    {
        return _eventSink.hasContext(id);
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return _eventSink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _eventSink.removeListener(listener);
    }

    @Override
    public void associateContext(long id, Object context)
    {
        _eventSink.associateContext(id, context);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int subType, Object target)
    {
        // The wrapped config is handed to the sink as the source, together with the briroto
        // instance and the event codes.
        _eventSink.eventsOccurred(wrapThis(this), briroto, eventType, subType, target);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _eventSink.getListeners();
    }

    @Override
    public boolean isDebug()
    {
        // After load, g.debug is always present, defaulting to false.
        return _contents.getBool(staticString("g.debug"));
    }

    @Override
    public void setDebug(boolean debug)
    {
        _contents.put(staticString("g.debug"), debug);
    }

    @Override
    public long getDebugLevel()
    {
        return _contents.getLong(staticString("g.dbgLog"));
    }

    @Override
    public void setDebugLevel(String level)
    {
        // An unknown name is not rejected; parseDebugLevel maps it to 7.
        long mask = parseDebugLevel(level);
        _contents.put(staticString("g.dbgLog"), mask);
    }

    /**
     * Matches case-insensitively, so "WARNING" and "warning" both give 4. The names map as info 1,
     * dump 2, notice 3, warning 4, error 5, critical 6; null, empty and any other text give 7, the
     * same value initContents uses as the default for g.dbgLog and g.fileLog.
     */
    public static long parseDebugLevel(String level)
    {
        long mask;

        if (!isEmpty(level))
        {
            if (level.equalsIgnoreCase("info"))
            {
                mask = 1L;
            }
            else if (level.equalsIgnoreCase("dump"))
            {
                mask = 2L;
            }
            else if (level.equalsIgnoreCase("notice"))
            {
                mask = 3L;
            }
            else if (level.equalsIgnoreCase("warning"))
            {
                mask = 4L;
            }
            else if (level.equalsIgnoreCase("error"))
            {
                mask = 5L;
            }
            else if (level.equalsIgnoreCase("critical"))
            {
                mask = 6L;
            }
            else
            {
                mask = 7L;
            }
        }
        else
        {
            mask = 7L;
        }

        return mask;
    }

    @Override
    public long getFileLevel()
    {
        return _contents.getLong(staticString("g.fileLog"));
    }

    @Override
    public void setFileLevel(String level)
    {
        // Uses the same name-to-number mapping as the debug level, so "error" stores 5 here too.
        long mask = parseDebugLevel(level);
        _contents.put(staticString("g.fileLog"), mask);
    }

    @Override
    public long getLogUploadFrequency()
    {
        return _contents.getLong(staticString("g.logUpFrq"));
    }

    @Override
    public void setLogUploadFrequency(long frequency)
    {
        _contents.put(staticString("g.logUpFrq"), frequency);
    }

    @Override
    public String getLogUrl()
    {
        return _contents.getString(staticString("g.logUrl"));
    }

    @Override
    public void setLogUrl(String url)
    {
        _contents.put(staticString("g.logUrl"), url);
    }

    @Override
    public boolean isDiagnosticDataEnabled()
    {
        return _contents.getBool(staticString("g.diagDat"));
    }

    @Override
    public void setDiagnosticDataEnabled(boolean enabled)
    {
        _contents.put(staticString("g.diagDat"), enabled);
    }

    @Override
    public boolean isRemoteLoggingEnabled()
    {
        return _contents.getBool(staticString("g.remoteLog"));
    }

    @Override
    public void setRemoteLoggingEnabled(boolean enabled)
    {
        _contents.put(staticString("g.remoteLog"), enabled);
    }

    @Override
    public long getGetRate()
    {
        // Defaults to 5000 when load() finds no stored value; this class offers no setter for it.
        return _contents.getLong(staticString("g.getRt"));
    }

    @Override
    public long getTrackTrimLength()
    {
        // Trimming defaults to on, giving the short value 600000; turning it off gives 604800000.
        // Both are constants and are not read from contents.
        if (isTrackTrimmingEnabled())
        {
            return 600000L;
        }
        return 604800000L;
    }

    @Override
    public long getMaximumTicketDuration()
    {
        // Defaults to 14400000 when absent at load.
        return _contents.getLong(staticString("g.mxTktLen"));
    }

    @Override
    public void setMaximumTicketDuration(long duration)
    {
        _contents.put(staticString("g.mxTktLen"), duration);
    }

    @Override
    public long getInviteLifetime()
    {
        return 172800000L; // 2 days
    }

    @Override
    public int getMaximumNicknameLength()
    {
        // Stored as a long (default 64) and narrowed to int; the setter writes an int, which the
        // getter still reads through getLong.
        long value = _contents.getLong(staticString("g.mxNmLen"));
        return (int) value;
    }

    @Override
    public void setMaximumNicknameLength(int length)
    {
        _contents.put(staticString("g.mxNmLen"), length);
    }

    @Override
    public boolean isAccuracyPluggedHigh()
    {
        return _contents.getBool(staticString("g.accPlgHg"));
    }

    @Override
    public void setAccuracyPluggedHigh(boolean value)
    {
        _contents.put(staticString("g.accPlgHg"), value);
    }

    @Override
    public boolean isAccuracyStationaryLow()
    {
        return _contents.getBool(staticString("g.accStLw"));
    }

    @Override
    public void setAccuracyStationaryLow(boolean value)
    {
        _contents.put(staticString("g.accStLw"), value);
    }

    @Override
    public boolean isPostRatePluggedHigh()
    {
        return _contents.getBool(staticString("g.ptRtPlgHg"));
    }

    @Override
    public void setPostRatePluggedHigh(boolean value)
    {
        _contents.put(staticString("g.ptRtPlgHg"), value);
    }

    @Override
    public int getPostRatePeriod()
    {
        // Defaults to 120000, stored as a long and narrowed to int on the way out.
        return (int) _contents.getLong(staticString("g.ptRtPrd"));
    }

    @Override
    public void setPostRatePeriod(int period)
    {
        _contents.put(staticString("g.ptRtPrd"), period);
    }

    @Override
    public boolean isPostRateStationaryLow()
    {
        return _contents.getBool(staticString("g.ptRtStLw"));
    }

    @Override
    public void setPostRateStationaryLow(boolean low)
    {
        _contents.put(staticString("g.ptRtStLw"), low);
    }

    @Override
    public int getExpireOnArrival()
    {
        // Defaults to 1 when absent at load.
        return (int) _contents.getLong(staticString("g.expOnAr"));
    }

    @Override
    public void setExpireOnArrival(int expiryLength)
    {
        // Only a real change is written and announced; setting the same value again raises no
        // event. The new value is not saved to disk here.
        if ((int)_contents.getLong(staticString("g.expOnAr")) != expiryLength)
        {
            _contents.put(staticString("g.expOnAr"), expiryLength);

            if (_briroto != null)
            {
                // Subtype 1 of event 11 is also what setXoaProfile raises. No event fires before
                // start() has set _briroto.
                eventsOccurred(_briroto, 11, 1, null);
            }
        }
    }

    @Override
    public int getDeleteAfterComplete()
    {
        // Defaults to 0 when absent at load.
        return (int) _contents.getLong(staticString("g.delAfCom"));
    }

    @Override
    public void setDeleteAfterComplete(int deleteOnComplete)
    {
        // Unlike setExpireOnArrival, a change here raises no event.
        if ((int)_contents.getLong(staticString("g.delAfCom")) != deleteOnComplete)
        {
            _contents.put(staticString("g.delAfCom"), deleteOnComplete);
        }
    }

    @Override
    public boolean useBrirotoProximity()
    {
        // The forced flag (default false) wins; otherwise the result follows whether the platform
        // reports proximity as reliable for the context that load() stored.
        if (_contents.getBool(staticString("g.frcGlyProx")))
        {
            return true;
        }
        return (!HalFactory.isProximityReliable(_contextHolder.getContext()));
    }

    @Override
    public boolean shouldForceRefresh()
    {
        return _contents.getBool(staticString("g.frcRfr"));
    }

    @Override
    public void setForceRefresh(boolean enable)
    {
        _contents.put(staticString("g.frcRfr"), enable);
    }

    @Override
    public boolean hasTicketBeenSent()
    {
        // Mirrors g.tkSt, which initContents copies into this field at load, with a default of
        // true.
        return _ticketSent;
    }

    @Override
    public void setTicketSent(boolean sent)
    {
        // A change updates both the field and g.tkSt, saves contents at once and raises subtype 4
        // once started; an unchanged value does nothing.
        if (sent != _ticketSent)
        {
            _ticketSent = sent;
            _contents.put(staticString("g.tkSt"), _ticketSent);
            saveContents();

            if (_briroto != null)
            {
                eventsOccurred(_briroto, 11, 4, null);
            }
        }
    }

    @Override
    public boolean areAccountsLinked()
    {
        return _accountsLinked;
    }

    @Override
    public void setAccountsLinked(boolean linked)
    {
        // Same pattern as setTicketSent, with key g.accLnkd and subtype 8.
        if (linked != _accountsLinked)
        {
            _accountsLinked = linked;
            _contents.put(staticString("g.accLnkd"), _accountsLinked);
            saveContents();

            if (_briroto != null)
            {
                eventsOccurred(_briroto, 11, 8, null);
            }
        }
    }

    @Override
    public boolean hasCardBeenCreated()
    {
        return _cardCreated;
    }

    @Override
    public void setCardCreated(boolean created)
    {
        // Persists at once but raises no event; the card polling, card refresh and POI flags below
        // work the same way.
        if (created == _cardCreated)
        {
            return;
        }
        _cardCreated = created;
        _contents.put(staticString("g.crdCrtd"), _cardCreated);
        saveContents();
    }

    @Override
    public boolean isCardPollingEnabled()
    {
        return _cardPollingEnabled;
    }

    @Override
    public void setCardPollingEnabled(boolean enabled)
    {
        if (enabled == _cardPollingEnabled)
        {
            return;
        }
        _cardPollingEnabled = enabled;
        _contents.put(staticString("g.crdPoll"), _cardPollingEnabled);
        saveContents();
    }

    @Override
    public boolean isCardRefreshEnabled()
    {
        return _cardRefreshEnabled;
    }

    @Override
    public void setCardRefreshEnabled(boolean enabled)
    {
        if (enabled == _cardRefreshEnabled)
        {
            return;
        }
        _cardRefreshEnabled = enabled;
        _contents.put(staticString("g.crdRfr"), _cardRefreshEnabled);
        saveContents();
    }

    @Override
    public boolean hasPoiBeenCreated()
    {
        // initContents defaults this to true, although the constructor starts it at false.
        return _poiCreated;
    }

    @Override
    public void setPoiCreated(boolean created)
    {
        if (created == _poiCreated)
        {
            return;
        }
        _poiCreated = created;
        _contents.put(staticString("g.poiCrtd"), _poiCreated);
        saveContents();
    }

    @Override
    public boolean isServerSupported(String url)
    {
        // Before load(), or for an empty URL, every server counts as supported.
        if (isEmpty(url) || _contents == null || _baseUrl == null)
        {
            return true;
        }
        // Entries in the list end in "/" for hosts or ":" for schemes. A bare host gets "/"
        // appended so that "briroto.com" matches "briroto.com/".
        if (!url.endsWith("/") && !url.endsWith(":"))
        {
            url += "/";
        }
        // The comparison is exact and case-sensitive: "briroto.me" becomes "briroto.me/" and
        // matches the default list, while "Briroto.me" does not.
        GArray<String> servers = getSupportedServersAndSchemes();
        int count = servers.length();
        for (int i = 0; i < count; ++i)
        {
            if (servers.at(i).equals(url))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public GArray<String> getSupportedServersAndSchemes()
    {
        // The list is built once and reused; only addCustomSupportedServer and setSupportedServers
        // clear it, so the result reflects the card flag and the configured servers as they stood
        // when it was built.
        if (_supportedServersCache == null)
        {
            GVector<String> flat = new GVector<String>();

            GPrimitive client = _contents.get(staticString("g.iurls"));
            // Configured servers are looked up per current base URL in the g.iurls map; without an
            // entry for that URL, the three built-in hosts are used instead.
            GPrimitive servers = (client == null) ? null : client.get(_baseUrl);
            if (servers == null)
            {
                flat.addElement(staticString("briroto.com/"));
                flat.addElement(staticString("sandbox.briroto.com/"));
                flat.addElement(staticString("briroto.me/"));
            }
            else
            {
                String slash = staticString("/");
                // Only the keys of the configured map are used, each given a trailing "/" if
                // missing, so a key "host.test" is listed as "host.test/".
                for (Enumeration<String> e = servers.getKeys(); e.hasMoreElements();)
                {
                    String server = e.nextElement();
                    if (!server.endsWith(slash))
                    {
                        server = Joiner.concat(server, slash);
                    }
                    flat.addElement(server);
                }
            }

            // The two card hosts are added only while g.cards is on at build time.
            if (areCardsEnabled())
            {
                flat.addElement(staticString("briroto.co/"));
                flat.addElement(staticString("sandbox.briroto.co/"));
            }

            // The six scheme entries end in ":" and are always present, so a url equal to one of
            // them passes isServerSupported whatever the host list holds.
            flat.addElement(staticString("briroto:"));
            flat.addElement(staticString("briroto2:"));
            flat.addElement(staticString("briroto3:"));
            flat.addElement(staticString("briroto4:"));
            flat.addElement(staticString("briroto5:"));
            flat.addElement(staticString("briroto6:"));

            // Custom servers are appended last, exactly as given, without the "/" added to
            // configured keys.
            if (_customServers != null)
            {
                int length = _customServers.size();
                for (int i = 0; i < length; ++i)
                {
                    flat.addElement(_customServers.elementAt(i));
                }
            }

            _supportedServersCache = flat;
        }

        return _supportedServersCache;
    }

    @Override
    public void addCustomSupportedServer(String server)
    {
        // Empty names are ignored, and duplicates (compared with safeEquals) return early without
        // clearing the cache.
        if (isEmpty(server))
        {
            return;
        }

        if (_customServers != null)
        {
            int length = _customServers.size();
            for (int i = 0; i < length; ++i)
            {
                String current = _customServers.elementAt(i);
                if (safeEquals(current, server))
                {
                    return;
                }
            }
        }
        else
        {
            // The list is created on the first add.
            _customServers = new GVector<String>();
        }
        _customServers.addElement(server);
        // Dropping the cache makes the next getSupportedServersAndSchemes include the new server.
        _supportedServersCache = null;
    }

    @Override
    public void setSupportedServers(GPrimitive servers)
    {
        // Servers are stored per current base URL inside g.iurls, creating that map the first
        // time; contents are not saved here, and only the cache is cleared.
        GPrimitive configuredUrls = _contents.get(staticString("g.iurls"));
        if (configuredUrls == null)
        {
            configuredUrls = new Primitive(2);
            _contents.put(staticString("g.iurls"), configuredUrls);
        }

        configuredUrls.put(_baseUrl, servers);
        _supportedServersCache = null;
    }

    @Override
    public boolean isSharingLocation()
    {
        // The key name comes from the constructor; initContents defaults both sharing flags to
        // true.
        return _contents.getBool(_sharingLocationKey);
    }

    @Override
    public boolean isSharingSpeed()
    {
        return _contents.getBool(_sharingSpeedKey);
    }

    @Override
    public void allowLocationSharing(boolean value)
    {
        // A location change raises subtype 2 once started; the speed setter below raises nothing.
        _contents.put(_sharingLocationKey, value);
        if (_briroto != null)
        {
            eventsOccurred(_briroto, 11, 2, null);
        }
    }

    @Override
    public void allowSpeedSharing(boolean value)
    {
        _contents.put(_sharingSpeedKey, value);
    }

    @Override
    public boolean shouldAppendToVisibleTicketsOnly()
    {
        return _contents.getBool(staticString("g.appendVisible"));
    }

    @Override
    public void setAppendToVisibleTicketsOnly(boolean enabled)
    {
        _contents.put(staticString("g.appendVisible"), enabled);
    }

    @Override
    public long getAccountCreationTime()
    {
        return _contents.getLong(staticString("g.accCrtd"));
    }

    @Override
    public void setAccountCreationTime(long time)
    {
        _contents.put(staticString("g.accCrtd"), time);
    }

    @Override
    public boolean isLocalChatNotificationsEnabled()
    {
        return _contents.getBool(staticString("g.locChatNotif"));
    }

    @Override
    public void setLocalChatNotificationsEnabled(boolean enabled)
    {
        _contents.put(staticString("g.locChatNotif"), enabled);
    }

    @Override
    public boolean areViewerEventsEnabled()
    {
        return _contents.getBool(staticString("g.viewerEvents"));
    }

    @Override
    public void enableViewerEvents(boolean enable)
    {
        _contents.put(staticString("g.viewerEvents"), enable);
    }

    @Override
    public boolean setPlacesProvider(GPrimitive newPlacesProvider)
    {
        if (newPlacesProvider == null)
        {
            return false;
        }

        // The src value decides which extra data is required; any value other than 0 or 1 is
        // refused.
        int src = (int)newPlacesProvider.getLong(staticString("src"));

        switch (src)
        {
            // Source 0 needs no data.
            case 0:
                break;

            case 1:
                // Source 1 is accepted only with a data object holding an api_key entry; if either
                // is missing, false is returned and nothing is stored.
                GPrimitive data = newPlacesProvider.get(staticString("data"));
                if (data == null)
                {
                    return false;
                }
                if (!data.hasKey(staticString("api_key")))
                {
                    return false;
                }
                break;

            default:
                return false;
        }

        // An accepted provider replaces the stored one and is saved at once.
        _contents.put(staticString("g.plcProv"), newPlacesProvider);
        saveContents();
        return true;
    }

    @Override
    public GPrimitive getPlacesProvider()
    {
        return _contents.get(staticString("g.plcProv"));
    }

    @Override
    public boolean setDirectionsProvider(GPrimitive newDirectionsProvider)
    {
        if (newDirectionsProvider == null)
        {
            return false;
        }

        // Sources 1, 3 and 4 are accepted; anything else returns false and leaves the stored
        // provider unchanged. initContents rewrites a stored source 1 to 4 at the next load.
        int src = (int)newDirectionsProvider.getLong(staticString("src"));

        switch (src)
        {
            case 1:
            case 4:
                break;

            case 3:
                GPrimitive data = newDirectionsProvider.get(staticString("data"));
                if (data == null)
                {
                    return false;
                }
                // This provider needs both an app id and an app code
                if (!data.hasKey(staticString("app_id")))
                {
                    return false;
                }
                if (!data.hasKey(staticString("app_code")))
                {
                    return false;
                }
                break;

            default:
                return false;
        }

        // Saved at once, like the places provider.
        _contents.put(staticString("g.dirProv"), newDirectionsProvider);
        saveContents();
        return true;
    }

    @Override
    public GPrimitive getDirectionsProvider()
    {
        return _contents.get(staticString("g.dirProv"));
    }

    @Override
    public boolean areRemoteTriggersEnabled()
    {
        return _contents.getBool(staticString("g.remoteTriggers"));
    }

    @Override
    public void setRemoteTriggersEnabled(boolean enabled)
    {
        _contents.put(staticString("g.remoteTriggers"), enabled);
    }

    @Override
    public boolean areCardsEnabled()
    {
        // This flag also decides whether the card hosts appear in the supported server list the
        // next time it is built.
        return _contents.getBool(staticString("g.cards"));
    }

    @Override
    public void setCardsEnabled(boolean enabled)
    {
        _contents.put(staticString("g.cards"), enabled);
    }

    @Override
    public boolean arePoisEnabled()
    {
        return _contents.getBool(staticString("g.pois"));
    }

    @Override
    public void setPoisEnabled(boolean enabled)
    {
        _contents.put(staticString("g.pois"), enabled);
    }

    @Override
    public boolean areDirectionsMetric()
    {
        return _contents.getBool(staticString("g.directionsMetric"));
    }

    @Override
    public void setMetricDirections(boolean enabled)
    {
        _contents.put(staticString("g.directionsMetric"), enabled);
    }

    @Override
    public GPrimitive getContents()
    {
        // Returns the live map, so writes through it stay in memory and are saved with the next
        // saveContents().
        return _contents;
    }

    @Override
    public String getActiveSharingNotificationMessage()
    {
        return _contents.getString(staticString("g.notifMsg"));
    }

    @Override
    public void setActiveSharingNotificationMessage(String notifMsg)
    {
        _contents.put(staticString("g.notifMsg"), notifMsg);
    }

    @Override
    public String getConfigLabel()
    {
        return _contents.getString(staticString("g.cfgLabel"));
    }

    @Override
    public void setConfigLabel(String configLabel)
    {
        _contents.put(staticString("g.cfgLabel"), configLabel);
    }

    @Override
    public void setEnterpriseFlag(boolean enterprise)
    {
        _contents.put(staticString("g.isEnterprise"), enterprise);
    }

    @Override
    public boolean isEnterprise()
    {
        return _contents.getBool(staticString("g.isEnterprise"));
    }

    @Override
    public boolean isPremiumInvitesEnabled()
    {
        return _contents.getBool(staticString("g.premiumShare"));
    }

    @Override
    public void setPremiumInvitesEnabled(boolean enabled)
    {
        _contents.put(staticString("g.premiumShare"), enabled);
    }

    @Override
    public boolean isSiteConfigurationEnabled()
    {
        return _contents.getBool(staticString("g.siteConfiguration"));
    }

    @Override
    public void setSiteCongifurationEnabled(boolean enabled)
    {
        _contents.put(staticString("g.siteConfiguration"), enabled);
    }

    @Override
    public boolean isInstanceDisabled()
    {
        // A disable record holds only for the app version it was written under. The same version
        // keeps the instance disabled, while any other version deletes the record and saves, so
        // later calls return false without a record to read.
        GPrimitive disabled = _contents.get(staticString("g.instDsbld"));
        if (disabled != null)
        {
            // This requires _briroto to be set, so it must be called after start().
            String currentVersion = Platform.getAppVersion(_briroto.getContextHolder().getContext());
            String disabledVersion = disabled.getString(staticString("av"));
            if (safeEquals(disabledVersion, currentVersion))
            {
                return true;
            }
            _contents.remove(staticString("g.instDsbld"));
            saveContents();
        }
        return false;
    }

    @Override
    public void disableInstance()
    {
        // Records the time, app version and API version under g.instDsbld and saves at once; it
        // dereferences _briroto, so it needs start() to have run.
        GPrimitive disabledInfo = new Primitive(2);
        disabledInfo.put(staticString("ts"), _briroto.getTime());
        disabledInfo.put(staticString("av"), Platform.getAppVersion(_briroto.getContextHolder().getContext()));
        disabledInfo.put(staticString("pv"), _briroto.getApiVersion());
        _contents.put(staticString("g.instDsbld"), disabledInfo);
        saveContents();
    }

    @Override
    public GPrimitive getXoaProfile()
    {
        return _contents.get(staticString("g.advXoaPrf"));
    }

    @Override
    public void setXoaProfile(GPrimitive profile)
    {
        // A null profile is ignored; a non-null one replaces the stored profile and raises subtype
        // 1 once started, without saving to disk.
        if (profile != null)
        {
            _contents.put(staticString("g.advXoaPrf"), profile);
            if (_briroto != null)
            {
                eventsOccurred(_briroto, 11, 1, null);
            }
        }
    }

    @Override
    public boolean isFirstLaunch()
    {
        // Set in load() from whether the config file existed before the store was loaded.
        return _firstLaunch;
    }

    /**
     * Returns true when no version record exists, or when any of the app, OS or API versions
     * differs from the saved one. This needs start() to have set _briroto.
     */
    @Override
    public boolean hasConfigVersionChanged()
    {
        // Grab the config version info...
        GPrimitive cfgVer = _contents.get(staticString("g.cfgVer"));

        // If the info is not found, or one of the values has changed, return true...
        if (cfgVer == null)
        {
            return true;
        }
        // Any one differing string, compared with safeEquals, is enough; the record is not updated
        // here, which is left to saveConfigVersionInfo.
        String appVersion = Platform.getAppVersion(_briroto.getContextHolder().getContext());
        String osVersion = Platform.getOsVersion();
        String bqVersion = _briroto.getApiVersion();

        return (!safeEquals(cfgVer.getString(staticString("av")), appVersion) ||
                !safeEquals(cfgVer.getString(staticString("ov")), osVersion) ||
                !safeEquals(cfgVer.getString(staticString("pv")), bqVersion));
    }

    @Override
    public void saveConfigVersionInfo()
    {
        // Get the config version object or create one if the info is not found...
        GPrimitive cfgVer = _contents.get(staticString("g.cfgVer"));
        if (cfgVer == null)
        {
            cfgVer = createPrimitive(2);
        }

        // Update the info and make sure the latest values are recorded...
        cfgVer.put(staticString("av"), Platform.getAppVersion(_briroto.getContextHolder().getContext()));
        cfgVer.put(staticString("ov"), Platform.getOsVersion());
        cfgVer.put(staticString("pv"), _briroto.getApiVersion());
        // Put back under g.cfgVer so a newly created record is stored, then saved at once, so
        // hasConfigVersionChanged returns false until one of the three versions changes again.
        _contents.put(staticString("g.cfgVer"), cfgVer);
        saveContents();
    }

    @Override
    public String getRegistrationToken(String tokenId)
    {
        // Tokens live in device state under pushV2, then under the current base URL, then under an
        // entry key; each entry holds the token ("id"), its save time ("ts") and the encoded app
        // version ("ver"). An empty tokenId returns null.
        if (isEmpty(tokenId))
        {
            return null;
        }

        // pushV2 is put in place by initDeviceState, so it exists after load().
        GPrimitive tokensV2 = _deviceState.get(staticString("pushV2"));
        GPrimitive baseUrls = tokensV2.get(_baseUrl);
        if (baseUrls == null)
        {
            return null;
        }
        GPrimitive entry = baseUrls.get(tokenId);
        if (entry == null)
        {
            return null;
        }
        String currentAppCodeHash = getEncodedAppVersion();
        // An entry saved under another app version is deleted and the device state saved, so it is
        // never returned.
        if (!safeEquals(currentAppCodeHash, entry.getString(staticString("ver"))))
        {
            // clear out old tokens if their saved app version doesn't match
            baseUrls.remove(tokenId);
            saveDeviceState();
            return null;
        }
        long lifetime = entry.getLong(staticString("ts"));
        // Entries older than 604800000 are dropped the same way. Example: an entry saved at ts
        // 1000000 is returned while the current time is at most 605800000, and is removed once the
        // time passes that.
        if (lifetime + 604800000L < Concurrent.getTime())
        {
            baseUrls.remove(tokenId);
            saveDeviceState();
            return null;
        }
        return entry.getString(staticString("id"));
    }

    public final String getEncodedAppVersion()
    {
        // The app version is passed through Helpers.filenameEncode before it is stored or
        // compared, so the saved "ver" and the current value go through the same transform.
        String value = Platform.getAppVersion(_contextHolder.getContext());
        return Helpers.filenameEncode(value);
    }

    @Override
    public GPrimitive getAllRegistrationTokens()
    {
        // Unlike getRegistrationToken, this filters out old or stale entries but does not remove
        // them from storage.
        GPrimitive tokensV2 = _deviceState.get(staticString("pushV2"));
        GPrimitive baseUrls = tokensV2.get(_baseUrl);
        if (baseUrls == null)
        {
            return null;
        }
        // Null means there are no entries at all; an empty result can still come back when every
        // entry is filtered out.
        if (baseUrls.size() == 0)
        {
            return null;
        }

        String currentAppCodeHash = getEncodedAppVersion();
        // Keeping time >= now minus 604800000 keeps exactly the entries that getRegistrationToken
        // would keep, so both agree at the boundary.
        long expiration = Concurrent.getTime() - 604800000L;

        GPrimitive results = new Primitive(2);
        for (Enumeration<String> e = baseUrls.getKeys(); e.hasMoreElements();)
        {
            String tokenId = e.nextElement();
            GPrimitive entry = baseUrls.get(tokenId);
            String appCodeHash = entry.getString(staticString("ver"));
            long time = entry.getLong(staticString("ts"));
            if (safeEquals(appCodeHash, currentAppCodeHash) && time >= expiration)
            {
                // The result maps each entry key to its token string only, leaving out ts and ver.
                results.put(tokenId, entry.getString(staticString("id")));
            }
        }
        return results;
    }

    @Override
    public void saveRegistrationToken(String subType, String tokenId)
    {
        // The entry is keyed by subType and stores tokenId as its token value; a second save for
        // the same subType replaces the first.
        GPrimitive tokensV2 = _deviceState.get(staticString("pushV2"));
        if (tokensV2 == null)
        {
            return;
        }
        if (isEmpty(subType))
        {
            return;
        }
        GPrimitive baseUrls = tokensV2.get(_baseUrl);
        if (baseUrls == null)
        {
            baseUrls = new Primitive(2);
            tokensV2.put(_baseUrl, baseUrls);
        }

        // The timestamp and encoded app version written here are what the two getters check.
        GPrimitive entry = new Primitive(2);
        entry.put(staticString("ts"), Concurrent.getTime());
        entry.put(staticString("id"), tokenId);
        entry.put(staticString("ver"), getEncodedAppVersion());
        baseUrls.put(subType, entry);
        saveDeviceState();
    }

    @Override
    public void clearRegistrationToken(String tokenId)
    {
        // tokenId here names the entry key, which is the subType that saveRegistrationToken used;
        // removing an absent key still rewrites the device state.
        GPrimitive tokensV2 = _deviceState.get(staticString("pushV2"));
        if (tokensV2 == null)
        {
            return;
        }
        if (isEmpty(tokenId))
        {
            return;
        }
        GPrimitive baseUrls = tokensV2.get(_baseUrl);
        if (baseUrls == null)
        {
            return;
        }
        baseUrls.remove(tokenId);
        saveDeviceState();
    }

    @Override
    public boolean isInvitePollPushEnabled()
    {
        return _contents.getBool(staticString("g.invPolPsh"));
    }

    @Override
    public void setInvitePollPushEnabled(boolean enabled)
    {
        _contents.put(staticString("g.invPolPsh"), enabled);
    }

    @Override
    public long getEtaUpdateInterval()
    {
        return _contents.getLong(staticString("g.etaInterval"));
    }

    @Override
    public void setEtaUpdateInterval(long etaUpdateInterval)
    {
        _contents.put(staticString("g.etaInterval"), etaUpdateInterval);
    }

    @Override
    public boolean isTrackTrimmingEnabled()
    {
        // Defaults to true; getTrackTrimLength reads it to pick its constant.
        return _contents.getBool(staticString("g.tkTrmEn"));
    }

    @Override
    public void setTrackTrimmingEnabled(boolean enabled)
    {
        _contents.put(staticString("g.tkTrmEn"), enabled);
    }

    @Override
    public boolean shouldCollectConsumerStats()
    {
        return _contents.getBool(staticString("g.consumerStats"));
    }

    @Override
    public void setCollectConsumerStats(boolean flag)
    {
        _contents.put(staticString("g.consumerStats"), flag);
    }

    @Override
    public boolean isVoiceNavigationEnabled()
    {
        return _contents.getBool(staticString("g.voiceNavigation"));
    }

    @Override
    public void setVoiceNavigationEnabled(boolean enabled)
    {
        _contents.put(staticString("g.voiceNavigation"), enabled);
    }

    @Override
    public boolean isPublicGroupAutoWatched()
    {
        return _contents.getBool(staticString("g.pGrAWa"));
    }

    @Override
    public void setAutoWatchPublicGroup(boolean enable)
    {
        _contents.put(staticString("g.pGrAWa"), enable);
    }

    @Override
    public String getViewerToken()
    {
        return _contents.getString(staticString("g.viewer"));
    }

    @Override
    public void setViewerToken(String token)
    {
        _contents.put(staticString("g.viewer"), token);
    }

    //==========================================================================================================
    // GConfigPrivate

    @Override
    public void load(GContextHolder contextHolder, String userName, String baseUrl, String appIdHash)
    {
        // Most other methods depend on the context, user name, base URL and hashes set here, which
        // also build the storage keys below.
        _contextHolder = contextHolder;

        _userName = userName;
        // Unlike getAccount and saveAccount, the base URL is only prepared here, not cleaned up;
        // it becomes the key for the current account, tokens and per-URL server lists.
        _baseUrl = UrlParser.prepareBaseUrlConfig(baseUrl);
        // _appIdHash is taken as given and used as the key field of the current account, while
        // _appCodeHash is a SHA-1 of the platform app id and scopes the device and token keychain
        // entries.
        _appIdHash = appIdHash;
        _appCodeHash = computeAppIdHash(contextHolder);

        // Create/Open store.
        _configStore.openStorage(_contextHolder, _userName, null, staticString("config_v2"));

        // Initialize the settings
        _firstLaunch = !_configStore.hasFile();
        // _firstLaunch was read from hasFile before loading, so it tells whether a config file
        // existed; start() writes one on first launch, which makes the next load a normal one.
        _contents = _configStore.load();
        // The device and token keys include the app hash, while the accounts key depends only on
        // the user name and the key name.
        _deviceStorageKey = FileStorageUnit.joinNameParts(userName, _appCodeHash, _deviceKeyName);
        _accountsStorageKey = FileStorageUnit.joinNameParts(userName, null, _accountsKeyName);
        _tokensStorageKey = FileStorageUnit.joinNameParts(userName, _appCodeHash, _tokensKeyName);
        _keychain = HalFactory.openKeychain(_contextHolder.getContext(), userName);
        if (!_firstLaunch)
        {
            // Device state and tokens are read with flag true and accounts with false; the save
            // and remove calls use the same flag for each key.
            String value = _keychain.load(_deviceStorageKey, true);
            _deviceState = (isEmpty(value)? null : JsonSerializer.toPrimitive(value));
            value = _keychain.load(_accountsStorageKey, false);
            _accounts = (isEmpty(value)? null : JsonSerializer.toPrimitive(value));
            value = _keychain.load(_tokensStorageKey, true);
            _accessTokens = (isEmpty(value)? null : JsonSerializer.toPrimitive(value));
        }
        else
        {
            // wipe out keychain entries on first launch
            wipeAccounts();
        }
        // Order matters: initContents makes _accounts and _accessTokens non-null, and
        // initDeviceState needs _keychain and _userName set above.
        initContents();
        initDeviceState();
    }

    public static String computeAppIdHash(GContextHolder contextHolder)
    {
        // Hashes the platform app id with SHA-1; load() stores the result as _appCodeHash.
        String packageName = Platform.getAppId(contextHolder.getContext());
        return Platform.sha1(packageName);
    }

    public static void deleteConfigFile(GDirectory dir, String userName)
    {
        // Builds a file name from the user name and the "config_v2" store name and deletes it from
        // dir; keychain entries are left alone.
        String filename = FileStorageUnit.buildFileName(userName, staticString("config_v2"));
        dir.deleteFile(filename);
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // Until this runs, event raising is skipped, and the version, disable and access-token
        // checks cannot run.
        _briroto = briroto;
        if (_firstLaunch)
        {
            // The first save creates the config file, so later loads see hasFile as true and keep
            // the keychain entries instead of wiping them.
            save();
        }
    }

    @Override
    public void stop()
    {
        // Stopping twice, or before start(), does nothing.
        if (_briroto == null)
        {
            return;
        }
        save();
        _configStore.stop();
        // Clearing _briroto stops further change events until start() is called again.
        _briroto = null;
    }

    @Override
    public void save()
    {
        // Writes the file store and all three keychain entries; each part is serialized whole.
        saveContents();
        saveDeviceState();
        saveAccounts();
        saveAccessTokens();
    }

    /**
     * Each remove passes the same flag that load and save use for that key: true for device state
     * and tokens, false for accounts. The in-memory copies are reset to empty so later puts do not
     * hit null; the device state gets a new "id" and "pushV2" map, which its readers expect.
     */
    @Override
    public void wipeAccounts()
    {
        _keychain.remove(_deviceStorageKey, true);
        _keychain.remove(_accountsStorageKey, false);
        _keychain.remove(_tokensStorageKey, true);
        _deviceState = new Primitive(2);
        _accounts = new Primitive(2);
        _accessTokens = new Primitive(2);
        // _deviceState is non-null at this point, so initDeviceState skips the migration and only
        // adds the id and the pushV2 map.
        initDeviceState();
    }

    /**
     * Tokens are kept per base URL. An expired token, where "valid" is earlier than the current
     * Briroto time, is removed and persisted so it is not returned again. This needs start() to
     * have set _briroto.
     */
    @Override
    public String getAccessToken()
    {
        String baseUrl = _baseUrl;
        // Looked up by the current base URL; tokens for other base URLs are left untouched.
        GPrimitive info = _accessTokens.get(baseUrl);
        if (info == null)
        {
            return null;
        }
        // Expiry uses Briroto time, while the registration token checks use Concurrent.getTime.
        long now = _briroto.getTime();
        long valid = info.getLong(staticString("valid"));
        if (valid < now)
        {
            // Removes only the current URL's entry and saves at once.
            forgetAccessToken();
            return null;
        }
        return info.getString(staticString("token"));
    }

    @Override
    public void saveAccessToken(String accessToken, long valid)
    {
        String baseUrl = _baseUrl;
        // getAccessToken compares valid against _briroto.getTime(), so it is in that clock's
        // units; the new entry replaces any earlier token for this URL and is saved at once.
        GPrimitive info = new Primitive(2);
        info.put(staticString("token"), accessToken);
        info.put(staticString("valid"), valid);
        _accessTokens.put(baseUrl, info);
        saveAccessTokens();
    }

    @Override
    public void forgetAccessToken()
    {
        String baseUrl = _baseUrl;
        // The token map is written even if no entry was there.
        _accessTokens.remove(baseUrl);
        saveAccessTokens();
    }

    public final void initDeviceState()
    {
        // Ensure the device state object is set up...
        if (_deviceState == null)
        {
            // Migrate from the old location to the new location...
            String keychainKey = FileStorageUnit.joinNameParts(_userName, null, _deviceKeyName);
            // A missing entry under the app-scoped key falls back to the older key built without
            // the app hash; if a value is found there, it is parsed, removed from the old key and
            // saved under the new one.
            String value = _keychain.load(keychainKey, true);
            if (isEmpty(value))
            {
                // Nothing at either key starts an empty state.
                _deviceState = new Primitive(2);
            }
            else
            {
                _deviceState = JsonSerializer.toPrimitive(value);
                _keychain.remove(keychainKey, true);
                saveDeviceState();
            }
        }
        // These two checks run for loaded, migrated and new states alike, so every reader can
        // count on an id and a pushV2 map afterwards.
        if (!_deviceState.hasKey(staticString("id")))
        {
            _deviceState.put(staticString("id"), Platform.generateDeviceId());
        }
        if (!_deviceState.hasKey(staticString("pushV2")))
        {
            GPrimitive registrationTokensV2 = new Primitive(2);
            _deviceState.put(staticString("pushV2"), registrationTokensV2);
        }
    }

    public final void initContents()
    {
        // Ensure the contents object is set up...
        if (_contents == null)
        {
            // When the store returned no contents, an empty map is used and the checks below fill
            // in every default.
            _contents = new Primitive(2);
        }

        // Make sure we have some default values, to prevent null pointer exceptions...
        if (!_contents.hasKey(staticString("g.cfgLabel")))
        {
            // Each default is written only when its key is absent, so stored values always win.
            _contents.put(staticString("g.cfgLabel"), staticString(""));
        }
        // These six keys also feed the mirror fields, which the flag getters return instead of
        // reading contents.
        _ticketSent = getOrPutBoolean(staticString("g.tkSt"), true);
        _accountsLinked = getOrPutBoolean(staticString("g.accLnkd"), true);
        _cardCreated = getOrPutBoolean(staticString("g.crdCrtd"), true);
        _cardPollingEnabled = getOrPutBoolean(staticString("g.crdPoll"), false);
        _cardRefreshEnabled = getOrPutBoolean(staticString("g.crdRfr"), false);
        _poiCreated = getOrPutBoolean(staticString("g.poiCrtd"), true);
        if (!_contents.hasKey(_sharingLocationKey))
        {
            _contents.put(_sharingLocationKey, true);
        }
        if (!_contents.hasKey(_sharingSpeedKey))
        {
            _contents.put(_sharingSpeedKey, true);
        }
        if (!_contents.hasKey(staticString("g.pGrAWa")))
        {
            _contents.put(staticString("g.pGrAWa"), false);
        }
        if (!_contents.hasKey(staticString("g.tkTrmEn")))
        {
            _contents.put(staticString("g.tkTrmEn"), true);
        }
        if (!_contents.hasKey(staticString("g.expOnAr")))
        {
            _contents.put(staticString("g.expOnAr"), 1L);
        }
        if (!_contents.hasKey(staticString("g.delAfCom")))
        {
            _contents.put(staticString("g.delAfCom"), 0L);
        }
        if (!_contents.hasKey(staticString("g.frcGlyProx")))
        {
            _contents.put(staticString("g.frcGlyProx"), false);
        }
        if (!_contents.hasKey(staticString("g.debug")))
        {
            _contents.put(staticString("g.debug"), false);
        }
        if (!_contents.hasKey(staticString("g.initProf")))
        {
            _contents.put(staticString("g.initProf"), true);
        }
        if (!_contents.hasKey(staticString("g.frcRfr")))
        {
            _contents.put(staticString("g.frcRfr"), false);
        }
        if (!_contents.hasKey(staticString("g.cards")))
        {
            _contents.put(staticString("g.cards"), false);
        }
        if (!_contents.hasKey(staticString("g.pois")))
        {
            _contents.put(staticString("g.pois"), false);
        }
        if (!_contents.hasKey(staticString("g.remoteTriggers")))
        {
            _contents.put(staticString("g.remoteTriggers"), false);
        }
        if (!_contents.hasKey(staticString("g.notifMsg")))
        {
            _contents.put(staticString("g.notifMsg"), staticString(""));
        }
        if (!_contents.hasKey(staticString("g.locChatNotif")))
        {
            _contents.put(staticString("g.locChatNotif"), false);
        }
        if (!_contents.hasKey(staticString("g.isEnterprise")))
        {
            _contents.put(staticString("g.isEnterprise"), false);
        }
        if (!_contents.hasKey(staticString("g.directionsMetric")))
        {
            _contents.put(staticString("g.directionsMetric"), false);
        }
        if (!_contents.hasKey(staticString("g.dbgLog")))
        {
            _contents.put(staticString("g.dbgLog"), 7L);
        }
        if (!_contents.hasKey(staticString("g.fileLog")))
        {
            _contents.put(staticString("g.fileLog"), 7L);
        }
        if (!_contents.hasKey(staticString("g.logUrl")))
        {
            // The log URL default comes from StaticConfig rather than a literal.
            _contents.put(staticString("g.logUrl"), StaticConfig.LOG_URL());
        }
        if (!_contents.hasKey(staticString("g.logUpFrq")))
        {
            _contents.put(staticString("g.logUpFrq"), 0L);
        }
        if (!_contents.hasKey(staticString("g.diagDat")))
        {
            _contents.put(staticString("g.diagDat"), true);
        }
        if (!_contents.hasKey(staticString("g.remoteLog")))
        {
            _contents.put(staticString("g.remoteLog"), false);
        }
        if (!_contents.hasKey(staticString("g.getRt")))
        {
            _contents.put(staticString("g.getRt"), 5000L);
        }
        if (!_contents.hasKey(staticString("g.mxTktLen")))
        {
            _contents.put(staticString("g.mxTktLen"), 14400000L);
        }
        if (!_contents.hasKey(staticString("g.ptRtPrd")))
        {
            _contents.put(staticString("g.ptRtPrd"), 120000L);
        }
        if (!_contents.hasKey(staticString("g.mxNmLen")))
        {
            _contents.put(staticString("g.mxNmLen"), 64L);
        }
        if (!_contents.hasKey(staticString("g.ptRtPlgHg")))
        {
            _contents.put(staticString("g.ptRtPlgHg"), true);
        }
        if (!_contents.hasKey(staticString("g.accPlgHg")))
        {
            _contents.put(staticString("g.accPlgHg"), true);
        }
        if (!_contents.hasKey(staticString("g.ptRtStLw")))
        {
            _contents.put(staticString("g.ptRtStLw"), false);
        }
        if (!_contents.hasKey(staticString("g.accStLw")))
        {
            _contents.put(staticString("g.accStLw"), false);
        }
        if (!_contents.hasKey(staticString("g.invPolPsh")))
        {
            _contents.put(staticString("g.invPolPsh"), true);
        }
        if (!_contents.hasKey(staticString("g.premiumShare")))
        {
            _contents.put(staticString("g.premiumShare"), false);
        }
        if (!_contents.hasKey(staticString("g.siteConfiguration")))
        {
            _contents.put(staticString("g.siteConfiguration"), false);
        }
        if (!_contents.hasKey(staticString("g.voiceNavigation")))
        {
            _contents.put(staticString("g.voiceNavigation"), false);
        }
        if (!_contents.hasKey(staticString("g.appendVisible")))
        {
            _contents.put(staticString("g.appendVisible"), false);
        }
        if (!_contents.hasKey(staticString("g.consumerStats")))
        {
            _contents.put(staticString("g.consumerStats"), false);
        }
        if (!_contents.hasKey(staticString("g.etaInterval")))
        {
            _contents.put(staticString("g.etaInterval"), 60000L);
        }
        // Unlike the other keys, g.viewerEvents is reset to false on every load, so
        // enableViewerEvents lasts only until the next load().
        _contents.put(staticString("g.viewerEvents"), false);
        // With no stored directions provider, source 4 is used; a stored source 1 is also replaced
        // by a fresh source 4 entry, dropping any data it carried.
        if (!_contents.hasKey(staticString("g.dirProv")))
        {
            GPrimitive dirProvider = new Primitive(2);
            dirProvider.put(staticString("src"), 4L);
            _contents.put(staticString("g.dirProv"), dirProvider);
        }
        else
        {
            long source = _contents.get(staticString("g.dirProv")).getLong(staticString("src"));
            if (1L == source)
            {
                GPrimitive dirProvider = new Primitive(2);
                dirProvider.put(staticString("src"), 4L);
                _contents.put(staticString("g.dirProv"), dirProvider);
            }
        }
        // Places default to source 0, which setPlacesProvider accepts without data.
        if (!_contents.hasKey(staticString("g.plcProv")))
        {
            GPrimitive placesProvider = new Primitive(2);
            placesProvider.put(staticString("src"), 0L);
            _contents.put(staticString("g.plcProv"), placesProvider);
        }
        // Default proximity profile
        if (!_contents.hasKey(staticString("g.advXoaPrf")))
        {
            // The default proximity setting is a one-element collection holding a profile with id
            // platform_prox, filter radius 1000 and arrival radius 60.
            GPrimitive profiles = createPrimitive(1);
            GPrimitive profile = createPrimitive(2);
            profile.put(staticString("id"), staticString("platform_prox"));
            profile.put(staticString("filter_radius"), 1000d);
            profile.put(staticString("arrival_radius"), 60d);
            profiles.put(profile);

            _contents.put(staticString("g.advXoaPrf"), profiles);
        }

        // Ensures later puts into accounts and tokens do not meet null when the keychain held
        // nothing.
        if (_accounts == null)
        {
            _accounts = new Primitive(2);
        }

        if (_accessTokens == null)
        {
            _accessTokens = new Primitive(2);
        }
    }

    /**
     * Reads a stored flag, or stores the default and returns it. Example: with g.crdPoll absent
     * and a default of false, it writes false and returns false; with g.crdPoll stored as true, it
     * returns true and writes nothing.
     */
    public final boolean getOrPutBoolean(String key, boolean defState)
    {
        if (_contents.hasKey(key))
        {
            return _contents.getBool(key);
        }
        _contents.put(key, defState);
        return defState;
    }

    public final void saveDeviceState()
    {
        // Store the device state
        String deviceState = JsonSerializer.toString(_deviceState);
        // The device state goes to the keychain as JSON with flag true, matching how load reads
        // it.
        _keychain.save(_deviceStorageKey, deviceState, true);
    }

    /**
     * Writes the whole contents map to the file store; setters that only call put reach disk
     * through this, save() or stop().
     */
    public final void saveContents()
    {
        // Store the contents
        _configStore.save(_contents);
    }

    public final void saveAccounts()
    {
        // Store the accounts
        String deviceState = JsonSerializer.toString(_accounts);
        // Accounts use flag false, unlike device state and tokens.
        _keychain.save(_accountsStorageKey, deviceState, false);
    }

    public final void saveAccessTokens()
    {
        // Store the access tokens
        String accessTokens = JsonSerializer.toString(_accessTokens);
        _keychain.save(_tokensStorageKey, accessTokens, true);
    }

    //==========================================================================================================
    // Members

    public FileStorageUnit _configStore;
    /**
     * Set in load(): true when no config file existed before the store was loaded.
     */
    public boolean         _firstLaunch;
    /**
     * These six flags mirror their _contents keys; setters update both, and initContents refills
     * them at load.
     */
    public boolean         _ticketSent;
    public boolean         _accountsLinked;
    public boolean         _cardCreated;
    public boolean         _cardPollingEnabled;
    public boolean         _cardRefreshEnabled;
    public boolean         _poiCreated;
    public CommonSink      _eventSink;

    public String _userName;
    /**
     * Prepared base URL from load(); it keys accounts, access tokens, registration tokens and
     * per-URL server lists.
     */
    public String _baseUrl;
    /**
     * App id hash passed to load(); stored as the key field of the current account.
     */
    public String _appIdHash;
    /**
     * SHA-1 of the platform app id; part of the device and token keychain keys.
     */
    public String _appCodeHash;

    /**
     * Null until start() and again after stop(); event raising checks it, while the version,
     * disable and access-token methods dereference it.
     */
    public GBrirotoPrivate _briroto;
    public GContextHolder  _contextHolder;
    /**
     * Settings map loaded from and saved to _configStore.
     */
    public GPrimitive      _contents;

    /**
     * Built on demand by getSupportedServersAndSchemes and cleared when custom or configured
     * servers change.
     */
    public GVector<String> _supportedServersCache;
    /**
     * Custom server names in insertion order, without duplicates.
     */
    public GVector<String> _customServers;

    /**
     * Opened in load() for the user name; every keychain read and write goes through it.
     */
    public GKeychain _keychain;

    /**
     * JSON-backed maps kept in the keychain; accounts and access tokens are keyed by base URL.
     */
    public GPrimitive _accounts;
    public GPrimitive _deviceState;
    public GPrimitive _accessTokens;

    public String _deviceKeyName;
    public String _accountsKeyName;
    public String _tokensKeyName;
    /**
     * Full keychain keys built from the user name, the app hash where used, and the key names
     * above; load() builds all three, and getAccount with a context rebuilds the accounts key.
     */
    public String _deviceStorageKey;
    public String _accountsStorageKey;
    public String _tokensStorageKey;
    /**
     * Contents keys for the two sharing flags, set in the constructor.
     */
    public String _sharingLocationKey;
    public String _sharingSpeedKey;

}
