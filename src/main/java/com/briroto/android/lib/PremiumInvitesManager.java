/*
 * Keeps the viewer's premium invites in memory, rebuilt from the server's list and updated as
 * request results come in, and reports every change as a type-33 event through one shared sink.
 * start stores the host and syncs. syncInvites waits for the viewer's id if it is not yet known,
 * then requests the list, and loadInvites replaces both the vector and the id map with what comes
 * back. Each public request method builds a callback object holding the wrapped manager, sends a
 * request through the host's server post and returns at once. The static methods at the end
 * forward each result to the matching instance method. _invites and _invitesById are always filled
 * and cleared together, and _pendingFetches allows one branding fetch per id at a time.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Iterator;

public class PremiumInvitesManager implements
    GPremiumInvitesManagerPrivate
{
    public PremiumInvitesManager()
    {
        // Starts with empty collections and _synced false; _briroto stays null until start runs
        // with the feature enabled.
        _invites = new GVector<GPremiumInvite>();
        _invitesById = new GHashtable<Long, GPremiumInvite>();
        _pendingFetches = new GHashtable<Long, Long>();
        _sink = new CommonSink(Helpers.staticString("PremiumInvitesManager"));
        _synced = false;
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // When premium invites are disabled in the config, _briroto stays null and no sync is
        // sent, so isSynced keeps returning false.
        if (!briroto.getConfigPrivate().isPremiumInvitesEnabled())
        {
            return;
        }

        // _briroto is only set here. The request and sync methods dereference it, so they need
        // start to have run with premium invites enabled and stop not yet called.
        _briroto = briroto;

        // The list request returns right away; isSynced turns true only once loadInvites runs on
        // the response.
        syncInvites();
    }

    @Override
    public void stop()
    {
        // A manager that was never started or is already stopped ignores the call, so stop can be
        // called twice.
        if (_briroto == null)
        {
            return;
        }

        _briroto = null;

        // Only the sink's listeners are dropped; the invites, the pending fetches and _synced keep
        // their values.
        _sink.removeAllListeners();
    }

    /****************************************************************************
     *
     * GPremiumInvitesManagerPrivate
     *
     ***************************************************************************/

    @Override
    public boolean isSynced()
    {
        // Set to true only in loadInvites and never reset in this class, not even by stop.
        return _synced;
    }

    /****************************************************************************
     *
     * GPremiumInvitesManager
     *
     ***************************************************************************/

    @Override
    public GArray<GPremiumInvite> getPremiumInvites()
    {
        // Returns the live vector, not a copy, so callers see later additions, and loadInvites
        // empties and refills this same instance.
        return _invites;
    }

    @Override
    public void confirmInvite(String brirotoKey, String purchaseKey)
    {
        PremiumInvitesManager manager = Helpers.wrapThis(this);
        // The briroto key travels as the callback subject, unlike the other calls, which pass an
        // invite.
        EventForwarder callback = new EventForwarder(1);
        callback.promotedManager = manager;
        callback.promotedValue = brirotoKey;
        MembershipConfirmEndpoint post = new MembershipConfirmEndpoint(callback, brirotoKey, purchaseKey);
        _briroto.getServerPost().invokeEndpoint(post, true);
    }

    @Override
    public void createPremiumInvite(String productId, String name, String brirotoKey, String purchaseKey, String purchaseToken, String country)
    {
        // The viewer id is read when the call is made and sent with the request; each request
        // method below reads it the same way.
        String viewerId = _briroto.getUserManager().getSelf().getId();

        PremiumInvitesManager manager = Helpers.wrapThis(this);
        EventDispatcherAdapter callback = new EventDispatcherAdapter(2);
        callback._dispatcher = manager;
        PurchaseConfirmRequest post = new PurchaseConfirmRequest(callback, productId, name, brirotoKey, purchaseKey, viewerId, purchaseToken, country);
        _briroto.getServerPost().invokeEndpoint(post, true);
    }

    @Override
    public void changeInviteName(GPremiumInvite premiumInvite)
    {
        String viewerId = _briroto.getUserManager().getSelf().getId();

        PremiumInvitesManager manager = Helpers.wrapThis(this);
        EventDispatcherAdapter callback = new EventDispatcherAdapter(4);
        callback._dispatcher = manager;
        UpdatePremiumInviteJob post = new UpdatePremiumInviteJob(callback, premiumInvite, viewerId);
        _briroto.getServerPost().invokeEndpoint(post, true);
    }

    @Override
    public void refreshPremiumInviteById(long id)
    {
        String viewerId = _briroto.getUserManager().getSelf().getId();

        // Unlike the other requests, this callback is built straight from the wrapped manager,
        // with no numeric argument or fields to set.
        EventDispatcherAdapter callback = new EventDispatcherAdapter(Helpers.wrapThis(this));
        PremiumInviteRequest post = new PremiumInviteRequest(callback, id, viewerId);
        _briroto.getServerPost().invokeEndpoint(post, true);
    }

    public final void refreshPremiumInviteByStringId(String idString)
    {
        String viewerId = _briroto.getUserManager().getSelf().getId();

        EventDispatcherAdapter callback = new EventDispatcherAdapter(Helpers.wrapThis(this));
        // The id string is turned into a long by Helpers.toLong before it is sent.
        PremiumInviteRequest post = new PremiumInviteRequest(callback, Helpers.toLong(idString), viewerId);
        _briroto.getServerPost().invokeEndpoint(post, true);

        // Code 512 fires as soon as the request has been handed to the server post, without
        // waiting here for its result.
        dispatchEvent(512, null);
    }

    @Override
    public void generateInvite(GPremiumInvite premiumInvite)
    {
        String viewerId = _briroto.getUserManager().getSelf().getId();

        PremiumInvitesManager manager = Helpers.wrapThis(this);
        EventDispatcherAdapter callback = new EventDispatcherAdapter(3);
        callback._dispatcher = manager;
        PremiumInviteMembershipRequest post = new PremiumInviteMembershipRequest(callback, premiumInvite, viewerId);
        _briroto.getServerPost().invokeEndpoint(post, true);
    }

    @Override
    public void removeMember(GPremiumInvite premiumInvite, String memberGroupId)
    {
        String viewerId = _briroto.getUserManager().getSelf().getId();

        PremiumInvitesManager manager = Helpers.wrapThis(this);
        // Besides the manager, the callback holds the invite and the member group id, the same
        // values handleMemberRemoved takes after the response.
        HandoffDispatcher callback = new HandoffDispatcher(3);
        callback.m_sink = manager;
        callback.m_ctx = premiumInvite;
        callback.m_param = memberGroupId;
        PremiumInviteMemberRequest post = new PremiumInviteMemberRequest(callback, premiumInvite, viewerId, memberGroupId);
        _briroto.getServerPost().invokeEndpoint(post, true);
    }

    @Override
    public void saveBranding(GPremiumInvite premiumInvite)
    {
        String viewerId = _briroto.getUserManager().getSelf().getId();

        PremiumInvitesManager manager = Helpers.wrapThis(this);
        EventForwarder callback = new EventForwarder(0);
        callback.promotedManager = manager;
        callback.promotedValue = premiumInvite;
        PremiumInviteBrandingEndpoint post = new PremiumInviteBrandingEndpoint(callback, premiumInvite, viewerId);
        _briroto.getServerPost().invokeEndpoint(post, true);
    }

    @Override
    public void saveImage(GPremiumInvite premiumInvite, String imagePath, String filename, String category)
    {
        String viewerId = _briroto.getUserManager().getSelf().getId();

        PremiumInvitesManager manager = Helpers.wrapThis(this);
        // The image category is kept on the callback because applyBrandingImage needs it to choose
        // which branding path to set.
        HandoffDispatcher callback = new HandoffDispatcher(4);
        callback.m_sink = manager;
        callback.m_ctx = premiumInvite;
        callback.m_param = category;
        PremiumInviteImageUpload post = new PremiumInviteImageUpload(callback, premiumInvite, viewerId, imagePath, filename, category);
        _briroto.getServerPost().invokeEndpoint(post, true);
    }

    /**
     * Returns a cached invite, or null while a fetch is started or already running. Example: with
     * no invite 42 stored, the first call puts 42 in _pendingFetches, sends ViewerBrandingRequest
     * and returns null. A second call before any reply finds 42 pending and returns null without
     * sending again. addNonMemberInvite or removePendingFetch later removes the entry.
     */
    @Override
    public GPremiumInvite findOrFetchPremiumInvite(long id)
    {
        GPremiumInvite result = findPremiumInviteById(id);
        if (result != null)
        {
            return result;
        }

        // Mark as being fetched
        Long key = id;
        if (_pendingFetches.get(key) != null)
        {
            return null;
        }
        // The stored value is only a marker; the code checks that an entry exists, never what it
        // holds.
        _pendingFetches.put(key, 1L);

        // Fetch this invite so we have the branding
        PremiumInvitesManager manager = Helpers.wrapThis(this);
        DispatchListener callback = new DispatchListener(0);
        callback.sink = manager;
        callback.key = id;
        ViewerBrandingRequest post = new ViewerBrandingRequest(callback, id);
        _briroto.getServerPost().invokeEndpoint(post, true);

        return null;
    }

    @Override
    public GPremiumInvite findPremiumInviteById(long id)
    {
        Long key = id;
        // Returns null for an id that was never stored, or that was dropped by the last
        // loadInvites.
        return _invitesById.get(key);
    }

    @Override
    public void deriveContext(GEventSink target)
    {
        // This method and the listener and context methods below pass straight through to _sink.
        _sink.deriveContext(target);
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return _sink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _sink.removeListener(listener);
    }

    @Override
    public void associateContext(long key, Object context)
    {
        _sink.associateContext(key, context);
    }

    @Override
    public void clearContext(long key)
    {
        _sink.clearContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _sink.getContextKeys();
    }

    @Override
    public Object getContext(long key)
    {
        return _sink.getContext(key);
    }

    @Override
    public boolean hasContext(long key)
    {
        return _sink.hasContext(key);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _sink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object subject)
    {
        // The sink receives the wrapped manager as the source, together with the host, type, code
        // and subject.
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, subject);
    }

    @Override
    public boolean isPremiumShareMember() {
        // True when any invite is a member. Invites built by loadInvites, createOwnedInvite and
        // updateInvite are members; the branding-only ones from addNonMemberInvite are not, so
        // they never count here.
        for (GPremiumInvite invite : _invites) {
            if (invite.isMember()) return true;
        }

        return false;
    }

    /****************************************************************************
     *
     * PREMIUM INVITES - Sync
     *
     ***************************************************************************/

    public final void syncInvites()
    {
        // Needs _briroto to be set; resync calls this too, so it also relies on start having
        // succeeded.
        GUser user = _briroto.getUserManager().getSelf();

        // If we don't have our self yet, wait for the next event from the briroto instance
        if (user.getId() == null)
        {
            GEventSink briroto = _briroto;
            PremiumInvitesManager manager = Helpers.wrapThis(this);
            ForwardingListener listener = new ForwardingListener(0);
            listener.owner = manager;
            // The listener goes onto the host rather than onto _sink, so stop's removeAllListeners
            // does not reach it.
            briroto.addListener(listener);

            return;
        }

        // Have viewer id so send request
        PremiumInvitesManager manager = Helpers.wrapThis(this);
        EventDispatcherAdapter callback = new EventDispatcherAdapter(1);
        callback._dispatcher = manager;
        String userId = user.getId();
        PremiumInvitesListRequest post = new PremiumInvitesListRequest(callback, userId);
        // Once the viewer id is known, one list request is sent; its callback carries the number 1
        // and the wrapped manager.
        _briroto.getServerPost().invokeEndpoint(post, true);
    }

    public final void loadInvites(GPrimitive result)
    {
        // Both collections are cleared before parsing, so a null result or one with no array still
        // leaves them empty, marks the manager synced and fires code 2.
        _invites.removeAllElements();
        _invitesById.clear();

        // If response contains list of invites, add them all
        if (result != null)
        {
            GArray<GPrimitive> list = result.getArray();
            if (list != null)
            {
                String viewerId = _briroto.getUserManager().getSelf().getId();

                // Each entry is expected to hold a subscription object, because sub is read below
                // with no null check.
                int count = list.length();
                for (int i = 0; i < count; i++)
                {
                    GPrimitive json = list.at(i);
                    long id = json.getLong(Helpers.staticString("id"));
                    String userId = json.getString(Helpers.staticString("user_id"));
                    String name = json.getString(Helpers.staticString("name"));
                    GPrimitive branding = json.get(Helpers.staticString("branding"));
                    GPrimitive members = json.get(Helpers.staticString("members"));

                    // Read out subscription details
                    GPrimitive sub = json.get(Helpers.staticString("subscription"));
                    long expTime = sub.getLong(Helpers.staticString("expiration_time"));
                    String productId = sub.getString(Helpers.staticString("product_id"));

                    // Create invite and store
                    GPremiumInvitePrivate invite = new PremiumInviteImpl();
                    invite.setBriroto(_briroto);
                    invite.setIsMember(true);
                    invite.setOwnerId(userId);
                    // Every listed invite is a member, and it is owned when its user_id equals the
                    // viewer's id. Example: with viewer id "7", entries with user_id "7" and "9"
                    // give owned true and owned false.
                    invite.setOwned(Helpers.safeEquals(userId, viewerId));
                    invite.setExpirationTime(expTime);
                    invite.setProductId(productId);
                    invite.setName(name);
                    invite.setId(id);
                    invite.setMembers(members);
                    invite.updateBranding(branding);

                    // Add to appropriate lists
                    _invites.addElement(invite);
                    Long key = id;
                    _invitesById.put(key, invite);
                }
            }
        }

        // If we are a premium viewer make sure we enable premium viewer events
        if (isPremiumShareMember())
        {
            // Viewer events are switched on only when at least one invite is a member; an empty
            // list does not switch them off.
            _briroto.getConfigPrivate().enableViewerEvents(true);
        }

        // Fire event
        _synced = true;
        dispatchEvent(2, null);

        // Fetch the invites referenced by the active tickets of standalone users
        Iterator iter = _briroto.getUserManager().getStandaloneUsers().iterator();
        while (iter.hasNext()) {
            GUser user = (GUser)iter.next();
            // Each standalone user's active ticket is cast to GTicketPrivate to read its invite
            // id; users with no active ticket are skipped.
            GTicketPrivate privTicket = (GTicketPrivate)user.getActive();
            if (privTicket != null) {
                long inviteId = privTicket.getPremiumInviteId();
                // Ids of zero or less mean no invite and are skipped. Ids the rebuild just loaded
                // are found in the map and cost no request; others start a branding fetch.
                if (inviteId > 0L) {
                    findOrFetchPremiumInvite(inviteId);
                }
            }
        }
    }

    /****************************************************************************
     *
     * PREMIUM INVITES - Responses
     *
     ***************************************************************************/

    public final void createOwnedInvite(GPrimitive result)
    {
        // The creation response gives the id, the name and the subscription, which must be present
        // because it is read without a null check.
        long id = result.getLong(Helpers.staticString("id"));
        String name = result.getString(Helpers.staticString("name"));

        // Read out subscription details
        GPrimitive sub = result.get(Helpers.staticString("subscription"));
        long expTime = sub.getLong(Helpers.staticString("expiration_time"));
        String productId = sub.getString(Helpers.staticString("product_id"));

        // Create invite
        GPremiumInvitePrivate invite = new PremiumInviteImpl();
        invite.setBriroto(_briroto);
        invite.setIsMember(true);
        invite.setOwned(true);
        // The new invite is always owned by the viewer, so its owner is the viewer's own id and no
        // members are set.
        invite.setOwnerId(_briroto.getUserManager().getSelf().getId());
        invite.setExpirationTime(expTime);
        invite.setName(name);
        invite.setId(id);
        invite.setProductId(productId);
        // Branding is given null here, unlike loadInvites, which passes the server's branding
        // object.
        invite.updateBranding(null);

        // Add to appropriate lists
        _invites.addElement(invite);
        Long key = id;
        _invitesById.put(key, invite);

        // Make sure we start receiving premium viewer events
        _briroto.getConfigPrivate().enableViewerEvents(true);

        // Fire event
        dispatchEvent(8, invite);
    }

    public final void addNonMemberInvite(GPrimitive result, long id)
    {
        // Create invite
        GPremiumInvitePrivate invite = new PremiumInviteImpl();
        // A branding-only invite, built from the fetch result, holds no owner, name or
        // subscription, and isMember is false.
        invite.setBriroto(_briroto);
        invite.setIsMember(false);
        invite.setId(id);
        invite.updateBranding(result);

        // Add to appropriate lists
        _invites.addElement(invite);
        Long key = id;
        _invitesById.put(key, invite);
        // Once the invite is stored, findOrFetchPremiumInvite finds it in the map, so the pending
        // marker is no longer needed.
        _pendingFetches.remove(key);

        // Fire event
        dispatchEvent(16384, invite);
    }

    public final void removePendingFetch(long id)
    {
        Long key = id;
        // Removing the marker lets a later findOrFetchPremiumInvite for the same id send a new
        // request; code 32768 carries the boxed id.
        _pendingFetches.remove(key);
        dispatchEvent(32768, key);
    }

    public final void notifyInviteEvent(GPrimitive result)
    {
        // The subject is the result's own string value, so result must not be null.
        dispatchEvent(32, result.getString());
    }

    public final void notifyInviteUpdated(GPrimitive result, GPremiumInvite invite)
    {
        // Neither argument is used; listeners get code 2048 with a null subject.
        dispatchEvent(2048, null);
    }

    public final void updateInvite(GPrimitive request)
    {
        // A null response is ignored and no event fires.
        if (request == null) return;

        String viewerId = _briroto.getUserManager().getSelf().getId();

        // Read out info
        long id = request.getLong(Helpers.staticString("id"));
        String userId = request.getString(Helpers.staticString("user_id"));
        String name = request.getString(Helpers.staticString("name"));
        GPrimitive branding = request.get(Helpers.staticString("branding"));
        GPrimitive members = request.get(Helpers.staticString("members"));

        // Read out subscription details
        GPrimitive sub = request.get(Helpers.staticString("subscription"));
        long expTime = sub.getLong(Helpers.staticString("expiration_time"));
        String productId = sub.getString(Helpers.staticString("product_id"));

        // Get or create invite
        boolean createdNew = false;
        // Every invite this class stores was created as PremiumInviteImpl, which the cast relies
        // on. An existing invite is changed in place, so references already held through _invites
        // stay current.
        GPremiumInvitePrivate invite = (GPremiumInvitePrivate) findPremiumInviteById(id);
        if (invite == null) {
            invite = new PremiumInviteImpl();
            createdNew = true;
        }
        invite.setBriroto(_briroto);
        invite.setIsMember(true);
        invite.setOwnerId(userId);
        invite.setOwned(Helpers.safeEquals(userId, viewerId));
        invite.setExpirationTime(expTime);
        invite.setProductId(productId);
        invite.setName(name);
        invite.setId(id);
        invite.setMembers(members);
        invite.updateBranding(branding);

        // Only a newly created invite is added to the vector and the map; an update leaves both
        // lists as they were.
        if (createdNew) {
            // Add to appropriate lists
            _invites.addElement(invite);
            Long key = id;
            _invitesById.put(key, invite);
        }

        // make sure we receive premium viewer events
        _briroto.getConfigPrivate().enableViewerEvents(true);

        // fire event
        dispatchEvent(262144, invite);
    }

    public final void removeMemberLocally(GPrimitive primitive, GPremiumInvite result, String groupId)
    {
        // The response argument is not used; the member is removed from the invite object passed
        // in, and code 128 fires with a null subject.
        GPremiumInvitePrivate invite = (GPremiumInvitePrivate)result;
        invite.removeMember(groupId);
        dispatchEvent(128, null);
    }

    public final void applyBrandingImage(GPrimitive primitive, GPremiumInvite invite, String category)
    {
        if (primitive != null)
        {
            String path = primitive.getString(Helpers.staticString("location"));
            // The invite's branding must implement GGroupBrandingPrivate for this cast to work.
            GGroupBrandingPrivate branding = (GGroupBrandingPrivate) invite.getBranding();
            // The category chooses which path to set. Example: a category equal to the logo tag
            // stores the response's location as the logo path; a category that matches no tag
            // changes nothing.
            if (Helpers.safeEquals(category, BrirotoConstants.TAG_IMAGE_TYPE_LOGO()))
            {
                branding.setLogoPath(path);
            }
            else if (Helpers.safeEquals(category, BrirotoConstants.TAG_IMAGE_TYPE_AVATAR()))
            {
                branding.setAvatarPath(path);
            }
            else if (Helpers.safeEquals(category, BrirotoConstants.TAG_IMAGE_TYPE_AD()))
            {
                branding.setAdPath(path);
            }
        }

        // Code 8192 fires with the category even when the response was null and nothing changed.
        dispatchEvent(8192, category);
    }

    /****************************************************************************
     *
     * Helpers
     *
     ***************************************************************************/

    // Events of this manager are fired with type 33
    public final void dispatchEvent(int code, Object subject)
    {
        // The host is passed as the event's source, so after stop it is null.
        eventsOccurred(_briroto, 33, code, subject);
    }

    /****************************************************************************
     *
     * Entry points for request callbacks
     *
     ***************************************************************************/

    public static void handleMemberRemoved(PremiumInvitesManager manager, GPrimitive primitive, GPremiumInvite invite, String groupId)
    {
        // Each static method takes the manager as an explicit argument and forwards to one
        // instance method without changing anything.
        manager.removeMemberLocally(primitive, invite, groupId);
    }

    public static void handleInviteUpdated(PremiumInvitesManager manager, GPrimitive primitive)
    {
        manager.updateInvite(primitive);
    }

    public static void handleInviteCreated(PremiumInvitesManager manager, GPrimitive primitive)
    {
        manager.createOwnedInvite(primitive);
    }

    public static void fireEvent(PremiumInvitesManager manager, int code, Object subject)
    {
        manager.dispatchEvent(code, subject);
    }

    public static void handleImageSaved(PremiumInvitesManager manager, GPrimitive primitive, GPremiumInvite invite, String category)
    {
        manager.applyBrandingImage(primitive, invite, category);
    }

    public static void resync(PremiumInvitesManager manager)
    {
        // Calls syncInvites, so it needs _briroto to be set.
        manager.syncInvites();
    }

    public static void handleBrandingFetched(PremiumInvitesManager manager, GPrimitive primitive, long id)
    {
        manager.addNonMemberInvite(primitive, id);
    }

    public static void handleBrandingFetchFailed(PremiumInvitesManager manager, long id)
    {
        // Used when a branding fetch fails, so the id can be fetched again later.
        manager.removePendingFetch(id);
    }

    public static void refreshInvite(PremiumInvitesManager manager, String idString)
    {
        // Forwards to refreshPremiumInviteByStringId, which also fires code 512.
        manager.refreshPremiumInviteByStringId(idString);
    }

    public static void handleBrandingSaved(PremiumInvitesManager manager, GPrimitive primitive, GPremiumInvite invite)
    {
        manager.notifyInviteUpdated(primitive, invite);
    }

    public static void handleInvitesLoaded(PremiumInvitesManager manager, GPrimitive primitive)
    {
        manager.loadInvites(primitive);
    }

    public static void handleInviteConfirmed(PremiumInvitesManager manager, GPrimitive primitive)
    {
        manager.notifyInviteEvent(primitive);
    }

    /****************************************************************************
     *
     * PROPERTIES
     *
     ***************************************************************************/

    public GBrirotoPrivate _briroto;
    /**
     * Kept in the order invites were added; isPremiumShareMember and getPremiumInvites read it.
     */
    public GVector<GPremiumInvite> _invites;
    /**
     * Holds the same invites as _invites, keyed by their ids.
     */
    public GHashtable<Long, GPremiumInvite> _invitesById;
    /**
     * Ids with a branding fetch in progress; loadInvites does not clear it.
     */
    public GHashtable<Long, Long> _pendingFetches;
    /**
     * Holds the listeners and context for every event this manager fires.
     */
    public CommonSink _sink;
    public boolean _synced;
}
