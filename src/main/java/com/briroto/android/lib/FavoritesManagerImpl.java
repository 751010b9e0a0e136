/*
 * Keeps favorite tickets and a draft ticket in a blob that holds the ordered favorites list and
 * the next free tag, and changes the list only through add, remove and move operations. Each edit
 * gets a rising op_index and goes through applyOperation: it is applied to the blob, sent to the
 * server with the blob and the last op_index, saved to the synced store and announced by an event.
 * The favorites vector is rebuilt from the blob on every send. Reads load lazily, migrating the
 * legacy store when only it exists. updateFavorites takes server replies, keeps unacknowledged
 * operations, re-tags them and replays them onto the server blob.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class FavoritesManagerImpl implements GFavoritesManagerPrivate {
    /**
     * Null before start and after stop; while it is null, sending and change events are skipped.
     */
    public GBrirotoPrivate briroto;
    public GContextHolder contextHolder;
    /**
     * The brirotoId given to load; it names both store files.
     */
    public String storageKey;
    /**
     * Current store, holding the blob, its version, pending operations, the op counter and the
     * draft.
     */
    public FileStorageUnit syncedStore = new FileStorageUnit();
    /**
     * Legacy store, read only for migration and removed once the synced store exists.
     */
    public FileStorageUnit favoritesStore = new FileStorageUnit();
    /**
     * Ticket objects built from the blob's favorites list by loadFavorites; null means not loaded
     * yet, which is what every lazy-load check tests.
     */
    public GVector<GTicket> favorites;
    public GTicket draft;
    /**
     * Operations not yet confirmed by the server, oldest first.
     */
    public GPrimitive operations;
    /**
     * Counter stamped as op_index on each new operation; it is post-incremented, so indexes rise
     * strictly in creation order.
     */
    public long nextOperation = 0L;
    /**
     * Map with a "favorites" list, newest add first and each entry carrying its tag, plus a
     * "next_tag" counter.
     */
    public GPrimitive favoritesBlob;
    /**
     * Version string of the last blob taken from the server, compared in checkFavoritesVersion.
     */
    public String blobVersion;
    public CommonSink sink = new CommonSink(Helpers.staticString("FavoritesManager"));

    /**
     * Handles a server reply: pending operations are merged onto the server blob first, so that
     * syncToServer resends only what is still pending, against the merged blob; then state is
     * saved and listeners notified.
     */
    public void updateFavorites(GPrimitive blob, String version, long maxSyncedVersion) {
        mergeOperations(blob, version, maxSyncedVersion);
        syncToServer();
        saveState();
        notifyFavoritesChanged();
    }

    public void checkFavoritesVersion(String version) {
        // ensureLoaded always ends by rebuilding favorites, so this lazy load runs once; the same
        // check guards the other readers and editors.
        if (null == favorites) {
            ensureLoaded();
        }

        // Any mismatch with the stored version asks the server for the current favorites through
        // FavoritesUpdateEndpoint.
        if (!Helpers.safeEquals(version, blobVersion)) {
            briroto.getServerPost().invokeEndpoint(new FavoritesUpdateEndpoint(briroto), false, true);
        }
    }

    public void load(GContextHolder holder, String brirotoId) {
        contextHolder = holder;
        storageKey = brirotoId;
        // Stores are only opened here; nothing is read until ensureLoaded.
        syncedStore.openStorage(contextHolder, storageKey, null, Helpers.staticString("favorites_synced_v2"));
        favoritesStore.openStorage(contextHolder, storageKey, null, Helpers.staticString("favorites_v2"));
    }

    public void start(GBriroto briroto) {
        this.briroto = (GBrirotoPrivate) briroto;

        // Send any operations kept while stopped.
        if (null != favorites) {
            syncToServer();
        }
    }

    public void stop() {
        this.syncedStore.stop();
        this.favoritesStore.stop();
        // Clearing briroto stops sends and change events until the next start.
        this.briroto = null;
    }

    public GArray<GTicket> getFavorites() {
        if (null == favorites) {
            ensureLoaded();
        }

        return favorites;
    }

    public GTicket getDraft() {
        if (null == favorites) {
            ensureLoaded();
        }

        return draft;
    }

    public void setDraft(GTicket favorite) {
        if (null == favorites) {
            ensureLoaded();
        }

        // The draft is persisted at once but raises no change event.
        draft = favorite;
        saveState();
    }

    public void addFavorite(GTicket favorite) {
        if (null == favorite) {
            return;
        }

        if (null == favorites) {
            ensureLoaded();
        }

        // Without consent the call returns after loading, without creating any operation.
        if (!briroto.getConsentManager().hasConsent()) {
            return;
        }

        // Add new favorite operation
        long tag = favoritesBlob.getLong(Helpers.staticString("next_tag"));
        // next_tag is bumped before the operation is built, so each add gets its own tag.
        favoritesBlob.put(Helpers.staticString("next_tag"), tag + 1);
        GPrimitive ticket = ticketToPrimitive((GTicketPrivate) favorite);
        GPrimitive operation = makeAddOperation(tag, ticket);
        // The new favorite lands at index 0, because add operations insert at the front.
        applyOperation(operation);
        notifyFavoritesChanged();
    } 

    public void updateFavorite(GTicket favorite, int index) {
        if (null == favorite) {
            return;
        }

        if (null == favorites) {
            ensureLoaded();
        }

        if (!briroto.getConsentManager().hasConsent()) {
            return;
        }

        // Add the updated favorite, move it to the old position and remove the old entry
        long tag = favoritesBlob.getLong(Helpers.staticString("next_tag"));
        favoritesBlob.put(Helpers.staticString("next_tag"), tag + 1);
        GPrimitive ticket = ticketToPrimitive((GTicketPrivate) favorite);
        GPrimitive op1 = makeAddOperation(tag, ticket);
        applyOperation(op1);
        GPrimitive op2 = makeMoveOperation(tag, index);
        applyOperation(op2);
        // Example: updating index 2 of [A,B,C,D] with C' gives [C',A,B,C,D] after the add and
        // [A,B,C',C,D] after the move, so the old C sits at index+1 = 3 and is removed, leaving
        // [A,B,C',D].
        removeAt(index + 1);
        notifyFavoritesChanged();
    }

    public void removeFavorite(GTicket favorite) {
        if (null == favorite) {
            return;
        }

        // Remove all matching favorites 
        if (null == favorites) {
            ensureLoaded();
        }

        boolean changed = false;
        // Walks backward because each removal rebuilds favorites and shifts later entries; the
        // lower indexes still to be visited keep their positions.
        for (int ii = favorites.size() - 1; ii >= 0; --ii) {
            GTicket match = favorites.elementAt(ii);
            if (match.isEqual(favorite)) {
                // Every duplicate is removed, each by its own remove operation.
                changed |= removeAt(ii);
            }
        }

        if (changed) {
            notifyFavoritesChanged();
        } 
    }

    public void removeFavorite(int index) {
        if (null == favorites) {
            ensureLoaded();
        }

        // An index past the end returns before removeAt; removeAt itself returns false when the
        // entry has no tag.
        if ((index >= favorites.length()) || !removeAt(index)) {
            return;
        }

        notifyFavoritesChanged();
    }

    public void moveFavorite(int curIndex, int newIndex) {
        if (null == favorites) {
            ensureLoaded();
        }

        int length = favorites.length();
        // Fewer than two entries, an index past the end or a move to the same place creates no
        // operation.
        if ((length < 2) || (curIndex >= length) || (newIndex >= length) || (curIndex == newIndex)) {
            return;
        }
    
        long tag = getTagAt(curIndex);
        // getTagAt returns -1 for an entry without a tag, and such an entry is not moved.
        if (tag >= 0) {
            GPrimitive operation = makeMoveOperation(tag, newIndex);
            applyOperation(operation);
            notifyFavoritesChanged();
        }
    }

    public boolean hasFavorite(GTicket ticket) {
        return (null != findMatch(ticket));
    }

    /**
     * Linear scan with isEqual; it returns the lowest-index match, or null.
     */
    public GTicket findMatch(GTicket ticket) {
        if (null == ticket) {
            return null;
        }

        if (null == favorites) {
            ensureLoaded();
        }

        int length = favorites.length();
        for (int ii = 0; ii < length; ++ii) {
            GTicket favorite = favorites.elementAt(ii);
            if (favorite.isEqual(ticket)) {
                return favorite;
            }
        }

        return null;
    }

    public void eventsOccurred(GBriroto briroto, int type, int code, Object arg) {
        // Forwards to the shared sink, with this manager wrapped as the source.
        sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, arg);
    }

    public void deriveContext(GEventSink sink) {
        this.sink.deriveContext(sink);
    }

    //  GEventSink interface
    public boolean addListener(GEventListener listener) {
        return sink.addListener(listener);
    }

    public boolean removeListener(GEventListener listener) {
        return sink.removeListener(listener);
    }

    public GArray<GEventListener> getListeners() {
        return sink.getListeners();
    }

    public Object getContext(long key) {
        return sink.getContext(key);
    }

    public boolean hasContext(long key) {
        return sink.hasContext(key);
    }

    public Enumeration<Long> getContextKeys() {
        return sink.getContextKeys();
    }

    public void associateContext(long key, Object context) {
        sink.associateContext(key, context);
    }

    public void clearContext(long key) {
        sink.clearContext(key);
    }

    /**
     * When the synced store exists, state is restored from it and the legacy file is dropped.
     * Otherwise the manager starts with no pending operations and migrates the legacy store. Both
     * paths end in syncToServer, which creates a missing blob, fills favorites and sends any
     * pending operations.
     */
    public final void ensureLoaded()
    {
        if (syncedStore.hasFile()) {

            // Drop the legacy store
            if (favoritesStore.hasFile()) {
                favoritesStore.remove();
            }

            // Load all the data from disk
            GPrimitive data = syncedStore.load();
            if (null == data) {
                // An empty or unreadable file loads as no favorites and no pending operations.
                data = new Primitive(2);
                data.put(Helpers.staticString("operations"), new Primitive(1));
            }

            // "blob" may be absent here; initBlob, reached through syncToServer at the end,
            // creates it.
            favoritesBlob = data.get(Helpers.staticString("blob"));

            blobVersion = data.getString(Helpers.staticString("blob_version"));

            operations = data.get(Helpers.staticString("operations"));

            nextOperation = data.getLong(Helpers.staticString("next_operation"));

            GPrimitive draftData = data.get(Helpers.staticString("draft"));
            if (draftData != null) {
                draft = primitiveToTicket(draftData);
            }

        } else {

            // The list must exist before migration, which appends the converted operations to it.
            operations = new Primitive(1);

            // Migrate if necessary
            if (favoritesStore.hasFile()) {
                migrateLegacyFavorites();
                // Saved at once so the next load takes the synced-store path and migration does
                // not run again.
                saveState();
            }
        }

        syncToServer();
    }

    /**
     * Writes the whole state as one map to the synced store. The blob and its version are written
     * together, as are the operations and the op counter, and any absent part is omitted.
     */
    public final void saveState() {

        // Store all favorites operation state
        GPrimitive data = new Primitive(2);
        if (favoritesBlob != null) {
            data.put(Helpers.staticString("blob"), favoritesBlob);
            data.put(Helpers.staticString("blob_version"), blobVersion);
        }

        if (operations != null) {
            data.put(Helpers.staticString("operations"), operations);
            data.put(Helpers.staticString("next_operation"), nextOperation);
        }
        if (draft != null) {
            // The draft uses the same map form as favorites and is read back with
            // primitiveToTicket.
            GPrimitive info = ticketToPrimitive((GTicketPrivate) draft);
            data.put(Helpers.staticString("draft"), info);
        }
        syncedStore.save(data);

    }

    /**
     * Does nothing before start() or after stop(), when `briroto` is null.
     */
    public final void notifyFavoritesChanged() {
        if (null == briroto) {
            return;
        }
        EventNotification.postEvent(briroto, Helpers.wrapThis(this), 18, 1, null);
    }

    public static void deleteLegacyFile(GDirectory directory, String brirotoId) {
        // Called by logout, which wipes the account's files: the synced store (favorites, pending
        // operations, draft) goes, as in the older generation's FavoritesManager.wipe.
        directory.deleteFile(FileStorageUnit.buildFileName(brirotoId, Helpers.staticString("favorites_synced_v2")));
    }

    /**
     * Converts the legacy draft ("dr") and favorites ("favs") into the new form; each favorite
     * becomes a pending add operation, so the final syncToServer sends it.
     */
    public final void migrateLegacyFavorites() {
        GPrimitive data = favoritesStore.load();
        if (data != null) {
            GPrimitive draftData = data.get(Helpers.staticString("dr"));
            if (draftData != null) {
                GTicketPrivate ticket = new TicketImpl(false);
                ticket.decode(draftData, null);
                draft = ticket;
            }

            GPrimitive favs = data.get(Helpers.staticString("favs"));
            if (null != favs) {

                // Migrate each old favorite into an operation
                initBlob();
                long tag = favoritesBlob.getLong(Helpers.staticString("next_tag"));

                // Iterates from last to first because adds insert at the front: legacy [A,B,C]
                // becomes adds of C (tag t), B (t+1) and A (t+2), which yields [A,B,C] in the
                // original order.
                for(int ii=favs.size()-1;ii>=0;--ii) {
                    GPrimitive entry = favs.get(ii);
                    GTicketPrivate ticket = new TicketImpl(false);
                    ticket.decode(entry, null);
                    GPrimitive ticketData = ticketToPrimitive(ticket);
                    GPrimitive operation = makeAddOperation(tag, ticketData);
                    // Appended directly rather than through applyOperation, so no save or send
                    // happens per entry.
                    operations.put(operation);

                    applyOperationToList(favoritesBlob, operation);
                    tag++;
                }

                // next_tag is written back once, just past the last tag used.
                favoritesBlob.put(Helpers.staticString("next_tag"), tag);

                syncToServer();
            }
        }
    }

    /**
     * Always rebuilds `favorites` from the blob first, even when nothing is pending. Sending needs
     * `briroto` to be set.
     */
    public final void syncToServer() {

        // Rebuilding here keeps favorites in step with the blob after every applied or merged
        // operation.
        loadFavorites();

        // Send operations we have yet to sync to server, once started
        if ((null == briroto) || (operations == null) || (operations.size() == 0)) {
            return;
        }

        // op_index rises with creation order, so the last pending operation carries the highest
        // index; it is sent as the highest operation the blob includes.
        GPrimitive lastOperation = operations.get(operations.size() - 1);
        long maxSyncedVersion = lastOperation.getLong(Helpers.staticString("op_index"));

        GPrimitive blob = favoritesBlob.clone();
        briroto.getServerPost().invokeEndpoint(new FavoritesUpdateRequest(briroto, blob, blobVersion, maxSyncedVersion), false, true);
    }

    /**
     * Order matters: the operation is logged and applied to the blob, then syncToServer rebuilds
     * favorites and sends, and only then is state saved. Change events are left to callers.
     */
    public final void applyOperation(GPrimitive operation) {
        operations.put(operation);
        applyOperationToList(favoritesBlob, operation);
        syncToServer();

        // Persist the changed list
        saveState();
    }

    /**
     * Builds a new vector instead of clearing the old one, so an array already returned by
     * getFavorites is not altered here.
     */
    public final void loadFavorites() {
        favorites = new GVector<GTicket>();

        initBlob();

        // Create GTicket objects for each favorite
        GPrimitive list = favoritesBlob.get(Helpers.staticString("favorites"));
        for (int ii = 0; ii < list.size(); ++ii) {
            GPrimitive info = list.get(ii);
            GTicketPrivate ticket = FavoritesManagerImpl.primitiveToTicket(info);
            favorites.addElement(ticket);
        }
    }

    /**
     * Adds only what is missing: an empty favorites list and next_tag 1, so tags start at 1 and
     * never collide with the -1 returned by getTagAt.
     */
    public final void initBlob() {
        if (null == favoritesBlob) {
            favoritesBlob = new Primitive(2);
        }
        if (!favoritesBlob.hasKey(Helpers.staticString("favorites"))) {
            Primitive list = new Primitive(1);
            favoritesBlob.put(Helpers.staticString("favorites"), list);
        }
        if (!favoritesBlob.hasKey(Helpers.staticString("next_tag"))) {
            favoritesBlob.put(Helpers.staticString("next_tag"), 1L);
        }
    }

    /**
     * Replays one operation onto a blob's favorites list. add puts the ticket, stamped with the
     * operation's tag, at index 0; remove deletes the first entry with that tag; move takes that
     * entry out and reinserts it at location. A tag not in the list, or an unknown action, leaves
     * the list unchanged.
     */
    public static void applyOperationToList(GPrimitive blob, GPrimitive operation) {

        // Apply an operation to the blob
        String actionKey = Helpers.staticString("action");
        String action = operation.getString(actionKey);
        GPrimitive list = blob.get(Helpers.staticString("favorites"));

        if (action.equals("add")) {
            String ticketKey = Helpers.staticString("ticket");
            String tagKey = Helpers.staticString("tag");
            GPrimitive entry = operation.get(ticketKey);
            // The tag is written into the ticket map taken from the operation, so remove and move
            // can later find the entry.
            entry.put(tagKey, operation.getLong(tagKey));
            list.insert(0, entry);

        } else if (action.equals("remove")) {
            String tagKey = Helpers.staticString("tag");
            long tag = operation.getLong(tagKey);
            for(int ii=0,length=list.size();ii<length;ii++) {
                GPrimitive entry = list.get(ii);
                if (tag == entry.getLong(tagKey)) {
                    list.remove(ii);
                    break;
                }
            }

        } else if(action.equals("move")) {
            String tagKey = Helpers.staticString("tag");
            long tag = operation.getLong(tagKey);
            String locationKey = Helpers.staticString("location");
            for(int ii=0,length=list.size();ii<length;ii++) {
                GPrimitive entry = list.get(ii);
                if (tag == entry.getLong(tagKey)) {
                    list.remove(ii);
                    // location indexes the list after the removal: moving tag 7 from [7,3,5,9] to
                    // location 2 gives [3,5,9], then [3,5,7,9].
                    list.insert((int) operation.getLong(locationKey), entry);
                    break;
                }
            }
        }
    }

    /**
     * Rebases local work onto a server blob. Operations with op_index at most maxSyncedVersion are
     * dropped as already contained in the blob; the rest are re-tagged and replayed in their
     * original order.
     */
    public final void mergeOperations(GPrimitive blob, String version, long maxSyncedVersion) {

        // Merge new changes into local operations set
        String tagKey = Helpers.staticString("tag");
        String nextTagKey = Helpers.staticString("next_tag");
        String opIndexKey = Helpers.staticString("op_index");
        String actionKey = Helpers.staticString("action");

        // Remove operations which are already synced with the server
        long nextTag = blob.getLong(nextTagKey);
        long newNextTag = nextTag;
        GPrimitive newOperations = new Primitive(1);
        // Tags from the first pending add onward are shifted to start at the blob's next_tag.
        // Lower tags name entries tagged before that add and are kept as they are; until an add is
        // seen, no tag is shifted.
        long tagMapping = -1;
        for (int ii=0;ii<operations.size();ii++) {
            GPrimitive operation = operations.get(ii);
            long opIndex = operation.getLong(opIndexKey);
            if (opIndex > maxSyncedVersion) {

                long tag = operation.getLong(tagKey);

                // Tag mapping will get the tag of the first add operation
                if ((tagMapping < 0) && operation.getString(actionKey).equals("add")) {
                    tagMapping = tag;
                }

                // Map tags into our new tag namespace
                if ((tagMapping >= 0) && (tag >= tagMapping)) {
                    // Example: with blob next_tag 10 and pending adds tagged 4 and 5 plus a move
                    // of tag 4, tagMapping is 4, so 4 maps to 10 and 5 to 11, the move follows to
                    // 10, and newNextTag ends at 12.
                    long newTag = (tag - tagMapping) + nextTag;
                    if (newTag >= newNextTag) {
                        newNextTag = newTag + 1;
                    }
                    // The stored operation is re-tagged in place, so the kept log and any resend
                    // use the new tags.
                    operation.put(tagKey, newTag);
                }
                newOperations.put(operation);

                // Apply op
                applyOperationToList(blob, operation);

            }
        }

        operations = newOperations;
        favoritesBlob = blob;
        // next_tag is set past every remapped tag, so the next local add cannot reuse one.
        favoritesBlob.put(nextTagKey, newNextTag);
        blobVersion = version;
    }

    /**
     * Returns -1 when the blob has no list, the index has no entry, or the entry has no tag;
     * callers treat -1 as nothing to act on.
     */
    public final long getTagAt(int index) {
        String tagKey = Helpers.staticString("tag");
        GPrimitive list = favoritesBlob.get(Helpers.staticString("favorites"));
        GPrimitive entry = (null != list) ? list.get(index) : null;
        return ((null != entry) && entry.hasKey(tagKey)) ? entry.getLong(tagKey) : -1;
    }

    /**
     * Removes by tag rather than by index, so the operation still names the right entry when it is
     * replayed onto a reordered server blob.
     */
    public final boolean removeAt(int index) {
        long tag = getTagAt(index);
        if (tag < 0) {
            return false;
        }
        GPrimitive operation = makeRemoveOperation(tag);
        applyOperation(operation);

        return true;
    }

    /**
     * Each builder consumes one op_index from nextOperation; nothing else changes until the
     * operation is applied.
     */
    public final GPrimitive makeAddOperation(long tag, GPrimitive ticket) {
        GPrimitive operation = new Primitive(2);
        operation.put(Helpers.staticString("action"), Helpers.staticString("add"));
        operation.put(Helpers.staticString("tag"), tag);
        operation.put(Helpers.staticString("ticket"), ticket);
        operation.put(Helpers.staticString("op_index"), nextOperation++);
        return operation;
    }

    public final GPrimitive makeRemoveOperation(long tag) {
        GPrimitive operation = new Primitive(2);
        operation.put(Helpers.staticString("action"), Helpers.staticString("remove"));
        operation.put(Helpers.staticString("tag"), tag);
        operation.put(Helpers.staticString("op_index"), nextOperation++);
        return operation;
    }

    /**
     * location counts positions after the entry has been taken out, as applyOperationToList uses
     * it.
     */
    public final GPrimitive makeMoveOperation(long tag, int location) {
        GPrimitive operation = new Primitive(2);
        operation.put(Helpers.staticString("action"), Helpers.staticString("move"));
        operation.put(Helpers.staticString("tag"), tag);
        operation.put(Helpers.staticString("location"), location);
        operation.put(Helpers.staticString("op_index"), nextOperation++);
        return operation;
    }

    /**
     * Serialises a ticket into the map form used in the blob and the draft. Null strings and a
     * missing destination are left out. premium_invite_id is written for the ticket only when
     * positive, but for an invite whenever it is non-zero. Request tickets inside invites are
     * serialised recursively.
     */
    public static GPrimitive ticketToPrimitive(GTicketPrivate ticket) {
        String namekey = Helpers.staticString("name");

        // Tickets
        GPrimitive result = new Primitive(2);
        result.put(Helpers.staticString("duration"), ticket.getDuration());

        String message = ticket.getMessage();
        if (null != message) {
            result.put(Helpers.staticString("message"), message);
        }
        String name = ticket.getName();
        if (null != name) {
            result.put(namekey, name);
        }

        // Ticket destinations
        GPlacePrivate place = (GPlacePrivate) ticket.getDestination();
        if (null != place) {
            GPrimitive entry = new Primitive(2);
            entry.put(Helpers.staticString("lat"), place.getLatitude());
            entry.put(Helpers.staticString("lng"), place.getLongitude());
            name = place.getName();
            if (null != name) {
                entry.put(namekey, name);
            }
            result.put(Helpers.staticString("destination"), entry);
        }

        // Premium invite id
        long premiumInviteId = ticket.getPremiumInviteId();
        if (premiumInviteId > 0) {
            result.put(Helpers.staticString("premium_invite_id"), premiumInviteId);
        }

        GArray<GInvite> invites = ticket.getInvites();
        int inviteCount = invites.length();
        if (inviteCount > 0) {
            String typeKey = Helpers.staticString("type");
            String subtypeKey = Helpers.staticString("subtype");
            String addressKey = Helpers.staticString("address");
            String visibilityKey = Helpers.staticString("visibility");
            String referenceKey = Helpers.staticString("reference");
            String requestKey = Helpers.staticString("request");
            String premiumKey = Helpers.staticString("premium_invite_id");

            GPrimitive array = new Primitive(1);
            for (int ii=0; ii<inviteCount; ++ii) {
                GInvitePrivate invite = (GInvitePrivate) invites.at(ii);
                GPrimitive info = new Primitive(2);
                // The invite type is stored by name through TicketInvite.typeName and read back
                // with typeFromName.
                info.put(typeKey, TicketInvite.typeName(invite.getType()));

                String st = invite.getSubtype();
                if (null != st) {
                    info.put(subtypeKey, st);
                }
                name = invite.getName();
                if (null != name) {
                    info.put(namekey, name);
                }
                String address = invite.getAddress();
                if (null != address) {
                    info.put(addressKey, address);
                }
                info.put(visibilityKey, invite.isVisible());
                String ref = invite.getReference();
                if (null != ref) {
                    info.put(referenceKey, ref);
                }
                // The ticket parameter is reused for the invite's request ticket; the outer ticket
                // is not read after this point.
                ticket = (GTicketPrivate) invite.getRequestTicket();
                if (null != ticket) {
                    info.put(requestKey, ticketToPrimitive(ticket));
                }
                premiumInviteId = invite.getPremiumInviteId();
                if (0 != premiumInviteId) {
                    info.put(premiumKey, invite.getPremiumInviteId());
                }
                array.put(info);
            }
            result.put(Helpers.staticString("invites"), array);
        }

        return result;
    }

    /**
     * Inverse of ticketToPrimitive: it builds a new TicketImpl, then the destination, premium id
     * and invites, recursing into each invite's request ticket. Values for absent keys go straight
     * to the setters; only destination, invites and request are tested for null.
     */
    public static GTicketPrivate primitiveToTicket(GPrimitive entry) {
        String namekey = Helpers.staticString("name");

        // First, parse the ticket.
        TicketImpl result = new TicketImpl(false);
        result.setDuration(entry.getLong(Helpers.staticString("duration")));
        result.setMessage(entry.getString(Helpers.staticString("message")));
        result.setName(entry.getString(namekey));

        // Then the destination
        GPrimitive nested = entry.get(Helpers.staticString("destination"));
        if (null != nested) {
            // A destination is created only when its map is present.
            result.setDestination(new PlaceImpl(nested.getDouble(Helpers.staticString("lat")), nested.getDouble(Helpers.staticString("lng")), nested.getString(namekey)));
        }

        // Then the premium invite id
        result.setPremiumInviteId(entry.getLong(Helpers.staticString("premium_invite_id")));

        // Then the invites, if any
        GPrimitive invites = entry.get(Helpers.staticString("invites"));
        if (null != invites) {
            String typeKey = Helpers.staticString("type");
            String subtypeKey = Helpers.staticString("subtype");
            String addressKey = Helpers.staticString("address");
            String visibilityKey = Helpers.staticString("visibility");
            String referenceKey = Helpers.staticString("reference");
            String requestKey = Helpers.staticString("request");
            String premiumKey = Helpers.staticString("premium_invite_id");
            int inviteCount = invites.size();
            for (int ii=0; ii<inviteCount; ++ii) {
                GPrimitive info = invites.get(ii);
                TicketInvite invite = new TicketInvite();
                invite.setType(TicketInvite.typeFromName(info.getString(typeKey)));
                invite.setSubtype(info.getString(subtypeKey));
                invite.setName(info.getString(namekey));
                invite.setAddress(info.getString(addressKey));
                invite.setVisible(info.getBool(visibilityKey));
                invite.setReference(info.getString(referenceKey));
                invite.setPremiumInviteId(info.getLong(premiumKey));
                nested = info.get(requestKey);
                if (null != nested) {
                    GTicketPrivate ticket = FavoritesManagerImpl.primitiveToTicket(nested);
                    invite.setRequestTicket(ticket);
                }
                result.addInviteCore(invite);
            }
        }

        return result;
    }
}
