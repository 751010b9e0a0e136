/*
 * Keeps a list of favorite tickets and one draft ticket, saves them through a storage unit, and
 * syncs them with a server by recording each local change as an operation. Adding, removing,
 * moving or updating a favorite builds an add, remove or move operation with a stable tag and a
 * rising op_index. The operation is applied to the local blob, the decoded favorites list is
 * rebuilt from that blob, the pending operations are posted with the blob to the UpdateFavorites
 * endpoint when started, and the state is saved. When updateFavorites gets a new blob, operations
 * up to the given index are dropped and the rest are retagged and replayed on it.
 * load(contextHolder, prefix) must run first to start storage; most public methods then read data
 * lazily on first use, migrating a legacy file once, and start/stop set or clear the Briroto
 * instance that gates server calls and change events.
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

class FavoritesManager implements GFavoritesManagerPrivate
{
    ///////////////////////////////////////
    // Internal state
    ///////////////////////////////////////

    //
    // Environment.
    //
    private GBrirotoPrivate _briroto;
    /**
     * Set by load(contextHolder, prefix) and used only to start the two storage units.
     */
    private GContextHolder _contextHolder;
    private String _prefix;

    //
    // State management.
    //
    private StorageUnit _storage;
    /**
     * Older file ("favorites_v2"), read only to migrate it into the operation model and deleted
     * once the synced file exists.
     */
    private StorageUnit _storageLegacy;
    /**
     * Backs every listener and context method below; each of them simply delegates to it.
     */
    private CommonSink _commonSink;
    /**
     * Dictionary holding a "favorites" array of encoded tickets, each stamped with a "tag", and a
     * "next_tag" counter; it is the last server blob with all pending operations applied.
     */
    private GPrimitive _blob;
    /**
     * Version string that came with the blob; checkFavoritesVersion compares against it to decide
     * whether to fetch again.
     */
    private String _blobVersion;
    /**
     * Array of operations not yet reflected in a server blob, in creation order; each has
     * "action", "tag" and "op_index", plus "ticket" for adds or "location" for moves.
     */
    private GPrimitive _operations;
    private GTicket _draft;
    /**
     * Decoded tickets in blob order; it stays null until the first lazy load, so the null check
     * doubles as the "loaded" flag.
     */
    private GVector<GTicket> _favorites;
    /**
     * Source of op_index values; it only grows and is persisted as "next_operation", so indexes
     * keep rising across restarts.
     */
    private long _nextAvailableOperation;


    ///////////////////////////////////////
    // Constructors
    ///////////////////////////////////////

    public FavoritesManager()
    {
        //
        // Initialize data.
        //
        _storage = new StorageUnit();
        _storageLegacy = new StorageUnit();
        _commonSink = new CommonSink(Helpers.staticString("FavoritesManager"));
        // Starts at 0 for a fresh manager; load() overwrites it from persisted state when a synced
        // file exists.
        _nextAvailableOperation = 0;
    }

    /**
     * Deletes the synced favorites file for a prefix without touching any instance; the legacy
     * file is left in place.
     */
    public static void wipe(GDirectory directory, final String prefix)
    {
        // Uses the same name that load(contextHolder, prefix) gives to _storage, so it targets the
        // file this class saves to.
        final String filename = StorageUnit.formatFilename(prefix, Helpers.staticString("favorites_synced_v2"));
        directory.deleteFile(filename);
    }

    ///////////////////////////////////////
    // GFavoritesManager implementation
    ///////////////////////////////////////

    @Override
    public void setDraft(final GTicket draft)
    {
        // Loading here makes sure _blob and _favorites exist before the draft is saved along with
        // them.
        if (null == _favorites)
        {
            load();
        }

        _draft = draft;
        // The draft is only persisted; no operation is created and nothing is sent to the server.
        save();
    }

    @Override
    public GTicket getDraft()
    {
        if (null == _favorites)
        {
            load();
        }

        return _draft;
    }

    @Override
    public GArray<GTicket> getFavorites()
    {
        if (null == _favorites)
        {
            load();
        }

        // generateFavorites assigns a new vector on every change, so a reference kept by the
        // caller does not see later edits.
        return _favorites;
    }

    @Override
    public void addFavorite(final GTicket ticket)
    {
        if (null == ticket)
        {
            return;
        }

        if (null == _favorites)
        {
            load();
        }

        //
        // Create a tag for the favorite.
        //
        final long favoriteTag = _blob.getLong(Helpers.staticString("next_tag"));
        _blob.put(Helpers.staticString("next_tag"), favoriteTag + 1);

        //
        // Encode the ticket.
        //
        final GTicketPrivate ticketPrivate = (GTicketPrivate) ticket;
        final GPrimitive encodedFavorite = encodeTicket(ticketPrivate);

        //
        // Add the new operation.
        //
        addOperation(createAddOp(favoriteTag, encodedFavorite));

        //
        // Event!
        //
        postChangedEvent();
    }

    @Override
    public GTicket findMatch(final GTicket ticket)
    {
        if (null == ticket)
        {
            return null;
        }

        if (null == _favorites)
        {
            load();
        }

        // Linear scan from index 0, the front where new favorites are inserted, so the most
        // recently added equal ticket wins.
        final int itemsCount = _favorites.length();
        for (int itemIndex = 0; itemIndex < itemsCount; itemIndex++)
        {
            final GTicket item = _favorites.elementAt(itemIndex);
            if (item.isEqual(ticket))
            {
                return item;
            }
        }

        return null;
    }

    @Override
    public boolean hasFavorite(final GTicket ticket) {
        return findMatch(ticket) != null;
    }

    @Override
    public void removeFavorite(final int index)
    {
        if (null == _favorites)
        {
            load();
        }

        // Indexes at or past the end are ignored, and no change event is posted.
        if (index >= _favorites.length())
        {
            return;
        }

        //
        // Remove the favorite. Broadcast a change event if necessary.
        //
        boolean removed = false;
        // False means the blob entry at this index had no tag, so no operation was recorded.
        removed |= removeFavoriteInternal(index);
        if (removed)
        {
            postChangedEvent();
        }
    }

    @Override
    public void removeFavorite(final GTicket ticket)
    {
        if (null == ticket)
        {
            return;
        }

        if (null == _favorites)
        {
            load();
        }

        boolean removed = false;
        // Every equal favorite is removed, not just the first. The scan runs backward because each
        // removal rebuilds _favorites, and removing index i only shifts entries after i, so the
        // lower indexes still to be visited stay valid.
        final int itemsCount = _favorites.size();
        for (int itemIndex = itemsCount - 1; itemIndex >= 0; itemIndex--)
        {
            final GTicket item = _favorites.elementAt(itemIndex);
            if (item.isEqual(ticket))
            {
                removed |= removeFavoriteInternal(itemIndex);
            }
        }

        if (removed)
        {
            postChangedEvent();
        }
    }

    @Override
    public void moveFavorite(final int fromIndex, final int toIndex)
    {
        if (null == _favorites)
        {
            load();
        }

        final int length = _favorites.length();
        // Fewer than two favorites, an index past the end, or a move onto itself changes nothing,
        // so these return with no operation and no event.
        if (length < 2 || fromIndex >= length || toIndex >= length || fromIndex == toIndex)
        {
            return;
        }

        //
        // Find tag for the favorite in blob.
        //
        final long fromTag = getTagForIndex(fromIndex);
        // -1 means the entry at fromIndex carries no tag, so there is nothing the operation could
        // refer to.
        if (fromTag < 0)
        {
            return;
        }

        //
        // Add the move operation.
        //
        addOperation(createMoveOp(fromTag, toIndex));

        //
        // Event!
        //
        postChangedEvent();
    }

    /**
     * Replaces the favorite at index in three operations, each saved and sent on its own. Tracing
     * [A,B,C] with index 1 and new ticket X: the add gives [X,A,B,C], the move to 1 gives
     * [A,X,B,C], and removing index 2 drops B, leaving [A,X,C].
     */
    @Override
    public void updateFavorite(final GTicket ticket, final int index)
    {
        if (null == ticket)
        {
            return;
        }

        if (null == _favorites)
        {
            load();
        }

        //
        // Add the ticket as a new favorite
        //

        //
        // Create a tag for the favorite.
        //
        final long favoriteTag = _blob.getLong(Helpers.staticString("next_tag"));
        _blob.put(Helpers.staticString("next_tag"), favoriteTag + 1);

        //
        // Encode the ticket.
        //
        final GTicketPrivate ticketPrivate = (GTicketPrivate) ticket;
        final GPrimitive encodedFavorite = encodeTicket(ticketPrivate);

        //
        // Add the new operation.
        //
        addOperation(createAddOp(favoriteTag, encodedFavorite));

        //
        // Move the ticket to the correct index
        //
        addOperation(createMoveOp(favoriteTag, index));

        //
        // remove from old index
        //
        removeFavoriteInternal(index + 1);

        //
        // Event!
        //
        postChangedEvent();
    }

    /**
     * Takes a blob, its version and the highest op_index the blob already includes, then prunes,
     * replays, saves and posts a change event. Order matters: the blob must be replaced before
     * operationsChanged rebuilds the list from it and sends the rest.
     */
    @Override
    public void updateFavorites(final GPrimitive blob, final String blobVersion, long idx)
    {
        //
        // Update blob version and add tags to new favorites. Set blob when
        // everything is done. Also, use the opportunity to process and remove
        // operations that are already reflected in the current blob.
        //
        updateBlobAndPruneOperations(blob, blobVersion, idx);

        //
        // Compute the list of ticket given the new blob and our set of operations.
        // Then ask the server to come up with a new blob based on the current blob +
        // the operations we have so far.
        //
        operationsChanged();

        //
        // Persist everything.
        //
        save();

        //
        // Event!
        //
        postChangedEvent();
    }

    @Override
    public void checkFavoritesVersion(final String blobVersion)
    {
        if (null == _favorites)
        {
            load();
        }

        // A version equal to the stored one means the local blob is current and nothing is
        // fetched; otherwise _briroto, set by start(), is used to request fresh favorites.
        if (!Helpers.safeEquals(blobVersion, _blobVersion))
        {
            _briroto.getServerPost().invokeEndpoint(new GetFavorites(_briroto), false, true);
        }
    }


    ///////////////////////////////////////
    // GFavoritesManagerPrivate implementation
    ///////////////////////////////////////

    @Override
    public void load(final GContextHolder contextHolder, final String prefix)
    {
        // Must be called before any other method, since it starts both storage units; no data is
        // read until the first lazy load().
        _contextHolder = contextHolder;
        _prefix = prefix;
        _storage.start(_contextHolder, _prefix, null, Helpers.staticString("favorites_synced_v2"));
        _storageLegacy.start(_contextHolder, _prefix, null, Helpers.staticString("favorites_v2"));
    }

    /**
     * Only a non-null _briroto lets operationsChanged and postChangedEvent reach the server and
     * listeners.
     */
    @Override
    public void start(final GBriroto briroto)
    {
        //
        // Remember Briroto instance.
        //
        _briroto = (GBrirotoPrivate) briroto;

        //
        // Send any operations kept while stopped.
        //
        if (null != _favorites)
        {
            // If favorites were never loaded, nothing is sent now; the first lazy load runs
            // operationsChanged, which sends pending operations at that point.
            operationsChanged();
        }
    }

    @Override
    public void stop()
    {
        //
        // Stop everything.
        //
        _storage.stop();
        _storageLegacy.stop();

        //
        // Forget Briroto instance.
        //
        _briroto = null;
    }

    ///////////////////////////////////////
    // Internal methods
    ///////////////////////////////////////

    private boolean removeFavoriteInternal(final int index) {
        // Looks up the tag of the blob entry at index and records a remove for it; returns false
        // and records nothing when no tag is found.
        boolean removed = false;
        final long removeTag = getTagForIndex(index);
        if (removeTag >= 0)
        {
            addOperation(createRemoveOp(removeTag));
            removed = true;
        }

        return removed;
    }

    /**
     * Writes the whole state as one dictionary on each call. Blob keys are written only when a
     * blob exists, operation keys only when the operation array exists, and the draft is
     * re-encoded each time.
     */
    private void save()
    {
        // Type 2 is a dictionary primitive.
        final GPrimitive persist = new Primitive(2);
        if (_blob != null)
        {
            persist.put(Helpers.staticString("blob"), _blob);
            persist.put(Helpers.staticString("blob_version"), _blobVersion);
        }
        if (_operations != null)
        {
            persist.put(Helpers.staticString("operations"), _operations);
            persist.put(Helpers.staticString("next_operation"), _nextAvailableOperation);
        }
        if (_draft != null)
        {
            final GPrimitive encodedDraft = encodeTicket((GTicketPrivate) _draft);
            persist.put(Helpers.staticString("draft"), encodedDraft);
        }
        _storage.save(persist);
    }

    /**
     * Restores state from the synced file when present; otherwise it starts an empty operation
     * list and migrates the legacy file. In both cases it ends by rebuilding the list and sending
     * pending operations.
     */
    private void load()
    {
        //
        // Drop legacy storage once the synced storage exists.
        //
        if (_storage.hasFile())
        {
            if (_storageLegacy.hasFile())
            {
                // The legacy file is deleted only after a synced file exists, so a migration that
                // stopped before its save is repeated on the next load.
                _storageLegacy.remove();
            }

            // restore persist state
            final GPrimitive persist = _storage.load();
            if (null == persist)
            {
                // An unreadable or empty synced file starts with no pending operations; the blob
                // is then created by generateBlobIfNeeded.
                _operations = new Primitive(1);
            }
            else
            {
                _blob = persist.get(Helpers.staticString("blob"));
                _blobVersion = persist.getString(Helpers.staticString("blob_version"));
                _operations = persist.get(Helpers.staticString("operations"));
                _nextAvailableOperation = persist.getLong(Helpers.staticString("next_operation"));
                final GPrimitive encodedDraft = persist.get(Helpers.staticString("draft"));
                if (encodedDraft != null)
                {
                    _draft = decodeTicket(encodedDraft);
                }
            }
        }
        else {
            // Type 1 is an array primitive.
            _operations = new Primitive(1);
            //
            // Migrate legacy favorites into new model only once.
            //
            if (_storageLegacy.hasFile())
            {
                // Migration is followed at once by a save, which creates the synced file so later
                // loads take the branch above.
                loadLegacy();
                save();
            }
        }

        //
        // Compute favorites based on the operations.
        //
        operationsChanged();
    }

    /**
     * Steps run in a fixed order: append, apply to _blob, rebuild and send, then save. Applying
     * first means the rebuilt list and the blob sent both include this operation.
     */
    private void addOperation(final GPrimitive operation)
    {
        //
        // Add operation to list of operations. Then apply the operation to the blob.
        //
        _operations.put(operation);
        applyOp(_blob, operation);

        //
        // Generate list of tickets from the most up-to-date blob.
        //
        operationsChanged();

        //
        // Save the cache.
        //
        save();
    }

    /**
     * Reads the legacy "dr" draft and "favs" list and turns each favorite into an add operation on
     * a blob, leaving the caller to save.
     */
    private void loadLegacy()
    {
        //
        // Load legacy data.
        //
        final GPrimitive persist = _storageLegacy.load();
        if (persist != null) {
            GPrimitive favorites;

            //
            // Load draft.
            //
            final GPrimitive encodedDraft = persist.get(Helpers.staticString("dr"));
            if (encodedDraft != null)
            {
                //
                // Decode draft.
                //
                final GTicketPrivate draft = new Ticket(false);
                draft.decode(encodedDraft);
                _draft = draft;
            }

            //
            // Load favorites.
            //
            favorites = persist.get(Helpers.staticString("favs"));
            if (favorites != null)
            {
                //
                // Generate a blob if there is none.
                //
                generateBlobIfNeeded();

                //
                // Decode each favorite and add for tracking. Assign a new tag to each
                // before pushing.
                //
                long nextAvailableTag = _blob.getLong(Helpers.staticString("next_tag"));
                final int favoritesCount = favorites.size();
                // Each add inserts at the front, so going from last to first keeps the legacy
                // order. With "favs" [A,B,C] and next_tag 1: C gets tag 1 giving [C], B gets 2
                // giving [B,C], A gets 3 giving [A,B,C], and next_tag ends at 4.
                for (int favoriteIndex = favoritesCount - 1; favoriteIndex >= 0; favoriteIndex--)
                {
                    //
                    // Decode the ticket.
                    //
                    final GPrimitive encodedFavorite = favorites.get(favoriteIndex);
                    final GTicketPrivate favorite = new Ticket(false);
                    // Decoding with the ticket's own decoder and re-encoding with encodeTicket
                    // converts each entry to the current format.
                    favorite.decode(encodedFavorite);

                    //
                    // Encode the ticket.
                    //
                    final GPrimitive encodedFavoriteForTrackedTickets = encodeTicket(favorite);

                    //
                    // Add the new operation.
                    //
                    final GPrimitive addOp = createAddOp(nextAvailableTag, encodedFavoriteForTrackedTickets);
                    // Operations are appended directly rather than through addOperation, so there
                    // is no per-item send or save; operationsChanged runs once after the loop.
                    // Each createAddOp call still consumes an op_index.
                    _operations.put(addOp);
                    applyOp(_blob, addOp);

                    //
                    // Get the next favorite ready.
                    //
                    nextAvailableTag++;
                }

                //
                // Update the next tag.
                //
                _blob.put(Helpers.staticString("next_tag"), nextAvailableTag);

                //
                // Update our favorite data.
                //
                operationsChanged();
            }
        }
    }

    /**
     * Builds the dictionary form stored in blobs and operations; decodeTicket reads the same keys.
     * Optional strings and the destination are written only when non-null, while duration and each
     * invite's visibility are always written.
     */
    private static GPrimitive encodeTicket(final GTicketPrivate ticket)
    {
        //
        // Encode ticket into a primitive.
        //
        final String nameString = Helpers.staticString("name");
        final GPrimitive encodedFavorite = new Primitive(2);
        encodedFavorite.put(Helpers.staticString("duration"), ticket.getDuration());
        if (ticket.getMessage() != null)
        {
            encodedFavorite.put(Helpers.staticString("message"), ticket.getMessage());
        }
        if (ticket.getName() != null)
        {
            encodedFavorite.put(nameString, ticket.getName());
        }
        final GPlacePrivate destination = (GPlacePrivate)ticket.getDestination();
        if (destination != null)
        {
            final GPrimitive encodedDestination = new Primitive(2);
            encodedDestination.put(Helpers.staticString("lat"), destination.getLatitude());
            encodedDestination.put(Helpers.staticString("lng"), destination.getLongitude());
            if (destination.getName() != null)
            {
                encodedDestination.put(nameString, destination.getName());
            }

            encodedFavorite.put(Helpers.staticString("destination"), encodedDestination);
        }

        //
        // Create list of invites.
        //
        final GArray<GInvite> invites = ticket.getInvites();
        final int invitesCount = invites.length();
        // The "invites" key is written only when there is at least one invite; decodeTicket treats
        // a missing key as an empty list.
        if (invitesCount > 0)
        {
            final String typeString = Helpers.staticString("type");
            final String subtypeString = Helpers.staticString("subtype");
            final String addressString = Helpers.staticString("address");
            final String visibilityString = Helpers.staticString("visibility");
            final String referenceString = Helpers.staticString("reference");
            final String requestString = Helpers.staticString("request");
            GPrimitive encodedInvite;
            GPrimitive encodedRequestTicket;
            final GPrimitive invitesEncoder = new Primitive(1);
            for (int inviteIndex = 0; inviteIndex < invitesCount; inviteIndex++)
            {
                final GInvitePrivate invite = (GInvitePrivate)invites.at(inviteIndex);
                encodedInvite = new Primitive(2);
                encodedInvite.put(typeString, Invite.typeEnumToString(invite.getType()));
                if (invite.getSubtype() != null)
                {
                    encodedInvite.put(subtypeString, invite.getSubtype());
                }
                if (invite.getName() != null)
                {
                    encodedInvite.put(nameString, invite.getName());
                }
                if (invite.getAddress() != null)
                {
                    encodedInvite.put(addressString, invite.getAddress());
                }
                encodedInvite.put(visibilityString, invite.isVisible());
                if (invite.getReference() != null)
                {
                    encodedInvite.put(referenceString, invite.getReference());
                }
                if (invite.getRequestTicket() != null)
                {
                    // Request tickets nested in invites are encoded recursively in the same
                    // format.
                    encodedRequestTicket = encodeTicket((GTicketPrivate) invite.getRequestTicket());
                    encodedInvite.put(requestString, encodedRequestTicket);
                }
                invitesEncoder.put(encodedInvite);
            }
            encodedFavorite.put(Helpers.staticString("invites"), invitesEncoder);
        }

        return encodedFavorite;
    }

    /**
     * Inverse of encodeTicket, recursing into invite request tickets.
     */
    private static GTicketPrivate decodeTicket(final GPrimitive encodedTicket)
    {
        //
        // Decode ticket from a primitive.
        //
        final String nameString = Helpers.staticString("name");
        final GTicketPrivate ticket = new Ticket(false);
        // Duration is stored as a long and narrowed back to int here.
        ticket.setDuration((int) encodedTicket.getLong(Helpers.staticString("duration")));
        ticket.setMessage(encodedTicket.getString(Helpers.staticString("message")));
        ticket.setName(encodedTicket.getString(nameString));
        final GPrimitive encodedDestination = encodedTicket.get(Helpers.staticString("destination"));
        if (encodedDestination != null)
        {
            final GPlacePrivate place = new Place(
                    encodedDestination.getDouble(Helpers.staticString("lat")),
                    encodedDestination.getDouble(Helpers.staticString("lng")),
                    encodedDestination.getString(nameString));
            ticket.setDestination(place);
        }

        //
        // Create invites.
        //
        final GPrimitive encodedInvites = encodedTicket.get(Helpers.staticString("invites"));
        if (encodedInvites != null)
        {
            final String typeString = Helpers.staticString("type");
            final String subtypeString = Helpers.staticString("subtype");
            final String addressString = Helpers.staticString("address");
            final String visibilityString = Helpers.staticString("visibility");
            final String referenceString = Helpers.staticString("reference");
            final String requestString = Helpers.staticString("request");

            GPrimitive encodedInvite;
            GPrimitive encodedRequestTicket;
            GInvitePrivate invite;
            final int invitesCount = encodedInvites.size();
            for (int inviteIndex = 0; inviteIndex < invitesCount; inviteIndex++)
            {
                encodedInvite = encodedInvites.get(inviteIndex);
                invite = new Invite();
                invite.setType(Invite.typeStringToEnum(encodedInvite.getString(typeString)));
                invite.setSubtype(encodedInvite.getString(subtypeString));
                invite.setName(encodedInvite.getString(nameString));
                invite.setAddress(encodedInvite.getString(addressString));
                invite.setVisible(encodedInvite.getBool(visibilityString));
                invite.setReference(encodedInvite.getString(referenceString));
                encodedRequestTicket = encodedInvite.get(requestString);
                if (encodedRequestTicket != null)
                {
                    invite.setRequestTicket(decodeTicket(encodedRequestTicket));
                }
                ticket.addInviteCore(invite);
            }
        }

        return ticket;
    }

    /**
     * Fills in only what is missing, so an existing blob keeps its favorites and counter. A fresh
     * blob starts tags at 1, which keeps the -1 "no tag" value from getTagForIndex distinct.
     */
    private void generateBlobIfNeeded()
    {
        //
        // Generate a blob if there is none.
        //
        if (_blob == null)
        {
            _blob = new Primitive(2);
        }
        final String favoritesString = Helpers.staticString("favorites");
        if (!_blob.hasKey(favoritesString))
        {
            final GPrimitive favorites = new Primitive(1);
            _blob.put(favoritesString, favorites);
        }
        final String nextTagString = Helpers.staticString("next_tag");
        if (!_blob.hasKey(nextTagString))
        {
            _blob.put(nextTagString, 1L);
        }
    }

    /**
     * Rebuilds the list from scratch on every call, decoding each blob entry in order. Its cost
     * grows with the number of favorites and runs after every change.
     */
    private void generateFavorites()
    {
        //
        // Create favorite tracker.
        //
        _favorites = new GVector<GTicket>();
        generateBlobIfNeeded();

        //
        // Generate the list of favorites from the blob.
        //
        final GPrimitive favoritesArray = _blob.get(Helpers.staticString("favorites"));
        for (int favoriteIndex = 0; favoriteIndex < favoritesArray.size(); favoriteIndex++)
        {
            final GPrimitive encodedFavorite = favoritesArray.get(favoriteIndex);
            final GTicketPrivate favorite = decodeTicket(encodedFavorite);
            _favorites.addElement(favorite);
        }
    }

    /**
     * Rebuilds _favorites, then, when started and operations are pending, sends the blob, its
     * version and the newest op_index. Stopped managers keep operations until start() or the next
     * change.
     */
    private void operationsChanged()
    {
        //
        // Compute favorites based on the operations.
        //
        generateFavorites();

        //
        // Don't send favorite updates when stopped or when the operation array is empty.
        //
        if (null == _briroto || _operations == null || _operations.size() == 0)
        {
            return;
        }

        //
        // Call the endpoint with the current operations.
        //
        final long lastOpIndex = _operations.get(_operations.size() - 1).getLong(Helpers.staticString("op_index"));
        _briroto.getServerPost().invokeEndpoint(new UpdateFavorites(_briroto,
                        _blob.clone(),
                        _blobVersion,
                        lastOpIndex),
                false,
                true);
    }

    /**
     * Changes the blob's favorites array in place. An unknown action changes nothing, and a remove
     * or move whose tag matches no entry changes nothing either.
     */
    private static void applyOp(final GPrimitive blob, final GPrimitive op)
    {
        final String actionString = op.getString(Helpers.staticString("action"));
        final GPrimitive favorites = blob.get(Helpers.staticString("favorites"));

        //
        // Apply the operation to the blob.
        //
        if (actionString.equals("add"))
        {
            //
            // Create the new favorite and stamp it with the operation's tag.
            //
            final String ticketString = Helpers.staticString("ticket");
            final String tagString = Helpers.staticString("tag");
            final GPrimitive newFavorite = op.get(ticketString);
            // The operation's tag is copied into the ticket so later remove and move operations
            // can find this entry.
            newFavorite.put(tagString, op.getLong(tagString));

            //
            // Insert new favorites at the front of the existing favorites.
            //
            favorites.insert(0, newFavorite);
        }
        else if (actionString.equals("remove"))
        {
            // Find the correct favorite and remove it.
            final String tagString = Helpers.staticString("tag");
            final long tagToDelete = op.getLong(tagString);
            final int numFavorites = favorites.size();
            for (int favoriteIndex = 0; favoriteIndex < numFavorites; favoriteIndex++)
            {
                if (tagToDelete == favorites.get(favoriteIndex).getLong(tagString))
                {
                    // Only the first entry with the tag is removed.
                    favorites.remove(favoriteIndex);
                    break;
                }
            }
        }
        else if (actionString.equals("move"))
        {
            // Find the correct favorite and move it.
            final String tagString = Helpers.staticString("tag");
            final long tagToMove = op.getLong(tagString);
            final String locationString = Helpers.staticString("location");
            final int numFavorites = favorites.size();
            for (int favoriteIndex = 0; favoriteIndex < numFavorites; favoriteIndex++)
            {
                final GPrimitive favoriteToMove = favorites.get(favoriteIndex);
                if (tagToMove == favoriteToMove.getLong(tagString))
                {
                    favorites.remove(favoriteIndex);
                    // The location counts from the list after removal: moving A from [A,B,C] to 2
                    // gives [B,C] and then [B,C,A].
                    favorites.insert((int) op.getLong(locationString), favoriteToMove);
                    break;
                }
            }
        }
    }

    /**
     * Keeps operations with op_index above idx, moves tags from local adds onto the incoming
     * blob's tag range, and replays them on that blob. Tags are offset from the first kept add.
     * With remote next_tag 10 and kept operations remove 3, add 7, move 7, add 8: the remove stays
     * 3, since no add has been seen; then 7 becomes 10, the move follows to 10, and 8 becomes 11.
     * next_tag ends at 12.
     */
    private void updateBlobAndPruneOperations(final GPrimitive blob, final String blobVersion, long idx)
    {
        //
        // Initialize common strings.
        //
        final String tagString = Helpers.staticString("tag");
        final String nextTagString = Helpers.staticString("next_tag");
        final String opIndexString =  Helpers.staticString("op_index");
        final String actionString = Helpers.staticString("action");

        //
        // Capture next available tag and operation index.
        //
        final long nextAvailableRemoteTag = blob.getLong(nextTagString);
        long nextAvailableLocalTag = nextAvailableRemoteTag;
        long firstAddOperationTag = -1;
        GPrimitive newOperations = new Primitive(1);

        //
        // Process the operations.
        //
        for (int opIndex = 0; opIndex < _operations.size(); opIndex++)
        {
            //
            // Should this operation be retained in the list of operations?
            //
            GPrimitive operation = _operations.get(opIndex);
            // Operations at or below idx are already part of the incoming blob, so they are
            // dropped and not replayed.
            if (operation.getLong(opIndexString) > idx)
            {
                //
                // Remap local tags onto the remote tag range.
                //
                final long currentTag = operation.getLong(tagString);
                // The first kept add fixes the offset; operations before it keep their tags.
                if (firstAddOperationTag < 0)
                {
                    final String actionStr = operation.getString(actionString);
                    if (actionStr.equals("add"))
                    {
                        firstAddOperationTag = currentTag;
                    }
                }

                //
                // We really shouldn't see operations with lower tags here, but just in case.
                //
                if (firstAddOperationTag >= 0 &&
                        currentTag >= firstAddOperationTag)
                {
                    final long newTag = currentTag - firstAddOperationTag + nextAvailableRemoteTag;
                    if (newTag >= nextAvailableLocalTag)
                    {
                        nextAvailableLocalTag = newTag + 1;
                    }

                    // The same operation object is updated and kept, so stored operations carry
                    // the remapped tags.
                    operation.put(tagString, newTag);
                }

                //
                // Keep the operation.
                //
                newOperations.put(operation);
                // Replaying on the incoming blob makes _blob equal to the server state plus every
                // kept local change.
                applyOp(blob, operation);
            }
        }

        //
        // Use the new blob and operations.
        //
        _operations = newOperations;
        _blob = blob;
        // With no kept adds this stays at the remote value; otherwise it is one past the highest
        // remapped tag.
        _blob.put(nextTagString, nextAvailableLocalTag);
        _blobVersion = blobVersion;
    }

    /**
     * Returns -1 when the blob has no favorites array, the entry is missing, or the entry has no
     * "tag".
     */
    private long getTagForIndex(final int index)
    {
        //
        // Find tag for the favorite in blob.
        //
        final GPrimitive favorites = _blob.get(Helpers.staticString("favorites"));
        GPrimitive favoriteToUpdate = null;
        if (favorites != null)
        {
            favoriteToUpdate = favorites.get(index);
        }
        long removeTag = -1;
        final String tagString = Helpers.staticString("tag");
        if (favoriteToUpdate != null && favoriteToUpdate.hasKey(tagString))
        {
            removeTag = favoriteToUpdate.getLong(tagString);
        }

        return removeTag;
    }

    private GPrimitive createAddOp(final long tag, final GPrimitive encodedFavorite)
    {
        //
        // Add the new operation.
        //
        final GPrimitive addOp = new Primitive(2);
        addOp.put(Helpers.staticString("action"), Helpers.staticString("add"));
        addOp.put(Helpers.staticString("tag"), tag);
        addOp.put(Helpers.staticString("ticket"), encodedFavorite);
        // Post-increment gives each new operation a unique, rising index: with the counter at 4
        // this operation gets 4 and the counter becomes 5.
        addOp.put(Helpers.staticString("op_index"), _nextAvailableOperation++);

        return addOp;
    }

    private GPrimitive createRemoveOp(final long tag)
    {
        //
        // Add the new operation.
        //
        final GPrimitive removeOp = new Primitive(2);
        removeOp.put(Helpers.staticString("action"), Helpers.staticString("remove"));
        removeOp.put(Helpers.staticString("tag"), tag);
        removeOp.put(Helpers.staticString("op_index"), _nextAvailableOperation++);

        return removeOp;
    }

    private GPrimitive createMoveOp(final long tag, final int toIndex)
    {
        //
        // Add the new operation.
        //
        final GPrimitive moveOp = new Primitive(2);
        moveOp.put(Helpers.staticString("action"), Helpers.staticString("move"));
        moveOp.put(Helpers.staticString("tag"), tag);
        // Stored as an int and read back with getLong in applyOp.
        moveOp.put(Helpers.staticString("location"), toIndex);
        moveOp.put(Helpers.staticString("op_index"), _nextAvailableOperation++);

        return moveOp;
    }

    private void postChangedEvent()
    {
        // Nothing is posted while stopped, so listeners get no events for changes made before
        // start().
        if(null != _briroto){
            //
            // Async event dispatch.
            //
            Event.sendAsync(_briroto, Helpers.wrapThis(this), 18, 1, null);
        }
    }


    ///////////////////////////////////////
    // GEventSink implementation
    ///////////////////////////////////////

    @Override
    public boolean addListener(final GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    @Override
    public boolean removeListener(final GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    @Override
    public void eventsOccurred(final GBriroto briroto, final int type, final int subtype, final Object target)
    {
        // Passes the wrapped manager as the event source for the shared sink.
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, type, subtype, target);
    }


    ///////////////////////////////////////
    // GCommon implementation
    ///////////////////////////////////////

    @Override
    public boolean hasContext(final long key)
    {
        return _commonSink.hasContext(key);
    }

    @Override
    public void associateContext(final long key, final Object value)
    {
        _commonSink.associateContext(key, value);
    }

    @Override
    public Object getContext(final long key)
    {
        return _commonSink.getContext(key);
    }

    @Override
    public void clearContext(final long key)
    {
        _commonSink.clearContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    @Override
    public void deriveContext(final GEventSink source)
    {
        _commonSink.deriveContext(source);
    }
}
