/*
 * Keeps the user's linked accounts in an in-memory list. It sends link, unlink, refresh, confirm
 * and address-check requests to the server post queue and reports each outcome to listeners
 * through the shared event source. Request methods put the account into a pending state and queue
 * a request object. The matching Complete and Failed callbacks then merge server data into that
 * same account object, may drop it, and raise an event through finishAccountOperation. start must
 * run first: most request methods return early while _briroto is null. It opens file storage,
 * loads per-account properties, and either fetches the full list or marks the manager synced.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GServerError;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class LinkedAccountsManager implements GLinkedAccountsManagerPrivate {
    // Event sink and dispatching logic.
    public CommonSink _eventsource = new CommonSink(Helpers.staticString("LinkedAccountsManager"));

    /**
     * Set by start and cleared by stop; a null value acts as the stopped flag that most public
     * methods check before doing anything.
     */
    public GBrirotoPrivate _briroto;
    /**
     * File backing for _accountProperties, opened in start and written in full on every
     * setAccountProperty call.
     */
    public FileStorageUnit _accountStore = new FileStorageUnit();
    /**
     * Maps an account id to its own map of named properties; loaded in start and set to null in
     * stop.
     */
    public GPrimitive _accountProperties;
    /**
     * Becomes true once a list sync finishes, or at start when the config reports no linked
     * accounts and no fetch is made.
     */
    public boolean _synced = false;

    /**
     * The live account list; getAccount returns the first entry of a type, and link never appends
     * a second entry for a type already present.
     */
    public GVector<GLinkedAccount> _accounts = new GVector<GLinkedAccount>();

    // Account profile property builders.

    public static GPrimitive createEmailAccountProfile(String emailAddress) {
        // Every profile carries a "type" key, which must equal the accountId later passed to link,
        // refresh or confirm, because those methods reject a payload whose type differs.
        GPrimitive profile = CoreFactory.createPrimitive(2);
        profile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL());
        profile.put(Helpers.staticString("address"), emailAddress);
        return profile;
    }

    public static GPrimitive createEvernoteAccountProfile(String oauthToken) {
        GPrimitive profile = CoreFactory.createPrimitive(2);
        profile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_EVERNOTE());
        profile.put(Helpers.staticString("token"), oauthToken);
        return profile;
    }

    public static GPrimitive createFacebookAccountProfile(String oauthToken) {
        GPrimitive profile = CoreFactory.createPrimitive(2);
        profile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_FACEBOOK());
        profile.put(Helpers.staticString("token"), oauthToken);
        return profile;
    }

    public static GPrimitive createGoogleAccountProfile(String oauthToken) {
        GPrimitive profile = CoreFactory.createPrimitive(2);
        profile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_GOOGLE());
        profile.put(Helpers.staticString("token"), oauthToken);
        return profile;
    }

    /**
     * Uses the same account type as the token profile built above but sends an authorization code
     * under "code", so both compete for a single account slot of that type.
     */
    public static GPrimitive createGoogleServerAuthorizationProfile(String oauthAuthorizationCode) {
        GPrimitive profile = CoreFactory.createPrimitive(2);
        profile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_GOOGLE());
        profile.put(Helpers.staticString("code"), oauthAuthorizationCode);
        return profile;
    }

    /**
     * Carries only the type key, with no credential.
     */
    public static GPrimitive createPairingCodeProfile() {
        GPrimitive profile = CoreFactory.createPrimitive(2);
        profile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_PAIRING());
        return profile;
    }

    public static GPrimitive createPhoneAccountProfile(String phoneNumber) {
        GPrimitive profile = CoreFactory.createPrimitive(2);
        profile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE());
        profile.put(Helpers.staticString("address"), phoneNumber);
        return profile;
    }

    public static GPrimitive createTwitterAccountProfile(String consumerKey, String consumerSecret, String oauthToken, String oauthSecret) {
        // The four values in the Twitter authenticated client object.
        GPrimitive profile = CoreFactory.createPrimitive(2);
        profile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_TWITTER());
        profile.put(Helpers.staticString("consumer_key"), consumerKey);
        profile.put(Helpers.staticString("consumer_secret"), consumerSecret);
        profile.put(Helpers.staticString("oauth_token"), oauthToken);
        profile.put(Helpers.staticString("oauth_token_secret"), oauthSecret);
        return profile;
    }

    /**
     * Looks up the account of the given type; if it is absent, raises code 512 with no extra and
     * stops, otherwise sets both user name and display name to fallbackName and raises code 256.
     */
    public final void updateAccountNames(GPrimitive names, String type, String fallbackName) {
        GLinkedAccountPrivate account = (GLinkedAccountPrivate) getAccount(type);
        if (account == null) {
            eventsOccurred(_briroto, 13, 512, null);
            return;
        }

        account.setUserName(fallbackName);
        account.setDisplayName(fallbackName);
        eventsOccurred(_briroto, 13, 256, null);
    }

    @Override
    public boolean addListener(GEventListener listener) {
        return _eventsource.addListener(listener);
    }

    @Override
    public void associateContext(long key, Object value) {
        _eventsource.associateContext(key, value);
    }

    /**
     * Only invite types 5, 4 and 10 can be sent, each needing an account of one matching type in
     * the list in any state, since getAccount does not check state; every other type, a stopped
     * manager or a null invite gives false.
     */
    @Override
    public boolean canSend(GInvite invite) {
        if (null == _briroto || null == invite) {
            return false;
        }
        switch(invite.getType()) {
            case 5 : {
                return (getAccount(Helpers.staticString("facebook")) != null);
            }
            case 4 : {
                return (getAccount(Helpers.staticString("twitter")) != null);
            }
            case 10 : {
                return (getAccount(Helpers.staticString("evernote")) != null);
            }
        }
        return false;
    }

    @Override
    public boolean checkAddress(String type, String address) {
        if (Helpers.isEmpty(type) || Helpers.isEmpty(address)) {
            // Parameters are invalid.
            return false;
        }
        if (getAccount(type) == null) {
            // No such account.
            return false;
        }
        LinkedAccountsManager manager = Helpers.wrapThis(this);
        HandoffDispatcher callback = new HandoffDispatcher(5);
        callback.m_sink = manager;
        callback.m_param = type;
        callback.m_ctx = address;
        LinkedAccountRefreshRequest pending = new LinkedAccountRefreshRequest(callback, type, address);
        _briroto.getServerPost().invokeEndpoint(pending, true);
        return true;
    }

    @Override
    public void clearContext(long key) {
        _eventsource.clearContext(key);
    }

    @Override
    public GEventSink confirm(String accountId, GPrimitive payload) {
        if (null == _briroto) {
            return null;
        }
        if (Helpers.isEmpty(accountId) || payload == null) {
            return null;
        }
        if (!Helpers.safeEquals(accountId, payload.getString(Helpers.staticString("type")))) {
            return null;
        }

        EventSinkWrapper sink = new EventSinkWrapper(Helpers.staticString("ConfirmationCode"));
        LinkedAccountConfirmRequest request = new LinkedAccountConfirmRequest(_briroto, sink, accountId, payload);
        _briroto.getServerPost().invokeEndpoint(request, true);
        return sink;
    }

    @Override
    public void deriveContext(GEventSink parent) {
        _eventsource.deriveContext(parent);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int events, int code, Object extra) {
        _eventsource.eventsOccurred(Helpers.wrapThis(this), briroto, events, code, extra);
    }

    @Override
    public GLinkedAccount getAccount(String type) {
        if (Helpers.isEmpty(type)) {
            return null;
        }
        int count = _accounts.size();
        for (int i = 0; i < count; ++i) {
            GLinkedAccount account = _accounts.elementAt(i);
            if (Helpers.safeEquals(type, account.getType())) {
                return account;
            }
        }
        return null;
    }

    @Override
    public GPrimitive getAccountProperty(String accountId, String name) {
        // stop() clears _briroto and _accountProperties together, so this check also keeps
        // _accountProperties from being used after stop.
        if (null == _briroto) {
            return null;
        }
        if (Helpers.isEmpty(accountId) || Helpers.isEmpty(name)) {
            return null;
        }

        // Account ids that never had a property stored give null here, as do names not set for
        // that id.
        GPrimitive accountTemp = _accountProperties.get(accountId);
        if (null == accountTemp) {
            return null;
        }
        return accountTemp.get(name);
    }

    @Override
    public GArray<GLinkedAccount> getAccounts() {
        return _accounts;
    }

    @Override
    public Object getContext(long key) {
        return _eventsource.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return _eventsource.getContextKeys();
    }

    @Override
    public int getCount(boolean login) {
        int count = 0;
        int size = _accounts.size();
        for (int i = 0; i < size; ++i) {
            GLinkedAccount account = _accounts.elementAt(i);
            int state = account.getState();
            if (state == 2 || state == 7) {
                if (!login || account.getLogin() == 1) {
                    ++count;
                }
            }
        }
        return count;
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return _eventsource.getListeners();
    }

    @Override
    public boolean hasContext(long key) {
        return _eventsource.hasContext(key);
    }

    @Override
    public boolean isSynced() {
        return _synced;
    }

    @Override
    public GLinkedAccount link(String accountId, GPrimitive payload, boolean login) {
        if (null == _briroto) {
            return null;
        }
        if (Helpers.isEmpty(accountId) || payload == null) {
            return null;
        }
        if (!Helpers.safeEquals(accountId, payload.getString(Helpers.staticString("type")))) {
            return null;
        }

        // Accounts cannot be created if they are already linked or in the process of being linked.
        GLinkedAccountPrivate account = (GLinkedAccountPrivate) getAccount(accountId);
        if (account != null) {
            return account;
        }

        if (!_briroto.getConsentManager().hasConsent()) {
            // No user consent.
            return null;
        }

        // Add the account to the collection of accounts.
        account = new LinkedAccount(accountId);
        account.setState(1);
        _accounts.addElement(account);

        // Make the current profile request.
        LinkAccountRequest request = new LinkAccountRequest(_briroto, account, payload, login);
        _briroto.getServerPost().invokeEndpoint(request, true);

        // Return the placeholder account.
        return account;
    }

    @Override
    public void linkComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate data) {
        if (!_accounts.contains(account)) {
            return;
        }
        if (1 == data.getLogin()) {
            _briroto.getConfigPrivate().setAccountsLinked(true);
        }
        finishAccountOperation(account, data, 1, false);
    }

    @Override
    public void linkFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate data) {
        if (!_accounts.contains(account)) {
            return;
        }
        // A failed link removes the local copy of the account.
        finishAccountOperation(account, data, 2, true);
    }

    @Override
    public void listComplete(GVector<GLinkedAccount> accounts) {
        // Start a new collection of accounts. We need to add any accounts that were
        // in the new list but not in the old list and we need to combine accounts that
        // were in the old list and in the new list.
        GVector<GLinkedAccount> newAccounts = new GVector<GLinkedAccount>();
        int count = accounts.size();
        for (int i = 0; i < count; ++i) {
            GLinkedAccountPrivate entry = (GLinkedAccountPrivate) accounts.elementAt(i);
            GLinkedAccountPrivate curAccount = (GLinkedAccountPrivate) getAccount(entry.getType());
            if (curAccount == null) {
                // No match.
                newAccounts.addElement(entry);
            }
            else {
                _accounts.removeElement(curAccount);
                newAccounts.addElement(curAccount);
                entry.setState(0);
                curAccount.merge(entry);
            }
        }

        // Keep the accounts that are still being linked.
        count = _accounts.size();
        for (int i = 0; i < count; ++i) {
            GLinkedAccountPrivate account = (GLinkedAccountPrivate) _accounts.elementAt(i);
            if (account.getState() == 1) {
                newAccounts.addElement(account);
            }
        }

        // Copy the new accounts collection over the old accounts collection.
        _accounts = newAccounts;
        _synced = true;

        // A single Verizon account does not count as linked accounts.
        boolean result = (_accounts.size() > 0);

        if (1 == _accounts.size()) {
            GLinkedAccount account = _accounts.at(0);
            if (Helpers.safeEquals(BrirotoConstants.LINKED_ACCOUNT_TYPE_VERIZON(), account.getType())) {
                result = false;
            }
        }

        // start reads this flag next time to decide whether to fetch the list at all.
        _briroto.getConfigPrivate().setAccountsLinked(result);

        eventsOccurred(_briroto, 13, 64, null);
    }

    @Override
    public void listFailed(GServerError error) {
        eventsOccurred(_briroto, 13, 128, error);
    }

    @Override
    public GLinkedAccount refresh(String accountId, GPrimitive payload) {
        if (null == _briroto) {
            return null;
        }
        if (Helpers.isEmpty(accountId) || payload == null) {
            return null;
        }
        if (!Helpers.safeEquals(accountId, payload.getString(Helpers.staticString("type")))) {
            return null;
        }

        // We can only refresh linked accounts
        GLinkedAccountPrivate account = (GLinkedAccountPrivate) getAccount(accountId);
        if (account != null && account.getState() == 2) {
            // Set the state to refreshing and create the task.
            account.setState(7);
            LinkedAccountTypeRefreshRequest request = new LinkedAccountTypeRefreshRequest(_briroto, account, payload);
            _briroto.getServerPost().invokeEndpoint(request, true);
        }

        // Return the placeholder account.
        return account;
    }

    @Override
    public void refreshComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate data) {
        if (!_accounts.contains(account)) {
            return;
        }
        finishAccountOperation(account, data, 16, false);
    }

    @Override
    public void refreshFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate data) {
        if (!_accounts.contains(account)) {
            return;
        }

        // Only an error of type 7 removes the account from the list.
        boolean removeIt = (7 == data.getError().getType());
        finishAccountOperation(account, data, 32, removeIt);
        // The error is cleared only after the event is raised, so listeners run before it is
        // removed.
        if (!removeIt) {
            // Remove any error associated with the request, the request is still in a good state.
            account.setError(null);
        }
    }

    @Override
    public boolean refresh()
    {
        if(null == _briroto)
        {
            return false;
        }

        _briroto.getServerPost().invokeEndpoint(new LinkedAccountsJob(_briroto), true);

        return true;
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return _eventsource.removeListener(listener);
    }

    @Override
    public void setAccountProperty(String accountId, String name, GPrimitive value) {
        if (null == _briroto || Helpers.isEmpty(accountId) || Helpers.isEmpty(name) || value == null) {
            return;
        }

        GPrimitive accountTemp = _accountProperties.get(accountId);
        if (null == accountTemp) {
            accountTemp = new Primitive(2);
            _accountProperties.put(accountId, accountTemp);
        }

        accountTemp.put(name, value);

        _accountStore.save(_accountProperties);
    }

    @Override
    public void start(GBrirotoPrivate briroto) {
        _briroto = briroto;

        _accountStore.openStorage(_briroto.getContextHolder(), _briroto.getPrefix(), null, Helpers.staticString("linked_accounts_v2"));

        GPrimitive temp = _accountStore.load();

        _accountProperties = (null == temp) ? new Primitive(2) : temp;

        // When config says no accounts are linked, no fetch is made and the empty list is treated
        // as already synced.
        if(_briroto.getConfigPrivate().areAccountsLinked())
        {
            this.refresh();
        }
        else
        {
            _synced = true;
        }
    }

    @Override
    public void stop() {
        _accountProperties = null;
        _accountStore.stop();
        _briroto = null;
        _accounts.removeAllElements();
    }

    @Override
    public GLinkedAccount unlink(String accountId) {
        if (null == _briroto) {
            return null;
        }
        if (Helpers.isEmpty(accountId)) {
            return null;
        }
        if (!_briroto.getConsentManager().hasConsent()) {
            // No user consent.
            return null;
        }

        // We can only unlink accounts that are already linked.
        GLinkedAccountPrivate account = (GLinkedAccountPrivate) getAccount(accountId);
        if (account != null && account.getState() == 2) {
            // Set the state to unlinking and create the task.
            account.setState(4);
            UnlinkAccountTask request = new UnlinkAccountTask(_briroto, account);
            _briroto.getServerPost().invokeEndpoint(request, true);
        }

        // Return the placeholder account.
        return account;
    }

    @Override
    public void unlinkComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate data) {
        if (!_accounts.contains(account)) {
            return;
        }
        finishAccountOperation(account, data, 4, true);
    }

    @Override
    public void unlinkFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate data) {
        if (!_accounts.contains(account)) {
            return;
        }
        finishAccountOperation(account, data, 8, false);
    }

    /**
     * The state argument is sent as the event code, not stored as an account state. Merging
     * happens before removal, so listeners get the updated object even when it has left the list.
     */
    public final void finishAccountOperation(GLinkedAccountPrivate account, GLinkedAccountPrivate data, int state, boolean removeIt) {
        // Map the new data onto the existing account.
        account.merge(data);

        if (removeIt) {
            // Pull the account from the list.
            _accounts.removeElement(account);
        }

        // Generate the event.
        eventsOccurred(_briroto, 13, state, account);
    }

    /**
     * Static forwarder to the instance method on the given manager.
     */
    public static void updateAccountNamesFor(LinkedAccountsManager self, GPrimitive names, String type, String fallbackName)
    {
        self.updateAccountNames(names, type, fallbackName);
    }

    /**
     * Raises an event on the given manager, using that manager's own _briroto as the source.
     */
    public static void dispatchEvent(LinkedAccountsManager self, int flags, Object extra)
    {
        self.eventsOccurred(self._briroto, 13, flags, extra);
    }

    @Override
    public GLinkedAccount link(String accountId, GPrimitive payload) {
        return link(accountId, payload, false);
    }
}
