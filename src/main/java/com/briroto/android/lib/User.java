/*
 * Keeps one user's profile (id, nickname, avatar, last location) and its tickets, and ties them to
 * a briroto once setBriroto is given one. setNickname and setAvatar work only for the self user
 * while the history manager reports synced. Each local edit fires an event through the shared
 * CommonSink and tells the user manager. Adding a ticket, attaching, or removing the primary or
 * standalone ticket runs sortTickets. sortTickets orders the tickets, picks the first as primary
 * and the first standalone one, and when the primary changes it merges the old track into the new
 * one. merge folds in another user's data, and encode and decode use the same keys so a user can
 * be stored and rebuilt.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

/* package */ class User implements GUserPrivate
{
    /**
     * Starts detached with no briroto. The nickname counts as synced until a local edit, and the
     * avatar object exists from the start, so getAvatar never returns null.
     */
    public User()
    {
        // _id stays null until setId, and _briroto stays null until setBriroto; _self is false
        // until setSelf marks the current user.
        _id                 = null;
        _self               = false;
        _nickname           = null;
        _nicknameSyncked    = true;
        _avatar             = new Image();
        _tickets            = new GVector<GTicket>();
        _location           = null;
        // TicketComparator keeps no state, so one instance serves every sort.
        _ticketComparator   = new TicketComparator();
        _activeTicket       = null;
        _activeStandaloneTicket = null;
        // removeReference asks the user manager to drop this user when this count comes back to
        // zero.
        _referencesCount    = 0;
        _commonSink         = new CommonSink(Helpers.staticString("User"));
    }

    // User
    public String getId()
    {
        return _id;
    }

    // User
    public boolean isSelf()
    {
        return _self;
    }

    // User
    public String getNickname()
    {
        return _nickname;
    }

    // User
    public GImage getAvatar()
    {
        return _avatar;
    }

    // User
    public GLocation getLocation()
    {
        return _location;
    }

    // User
    public GTicket getActive()
    {
        return _activeTicket;
    }

    // User
    public GTicket getActiveStandalone()
    {
        return _activeStandaloneTicket;
    }

    // User
    public GArray<GTicket> getTickets()
    {
        return _tickets;
    }

    // User
    public GTicket findTicketByInviteCode(String inviteCode)
    {
        // The input is compared only after TicketCode.cleanupInviteCode; when that returns null
        // the search is skipped and null is returned.
        inviteCode = TicketCode.cleanupInviteCode(inviteCode);
        if (inviteCode != null) {
            int ticketsCount = _tickets.size();
            // A linear scan in current order, so when two tickets share a code the earlier one
            // wins; tickets with an empty code never match.
            for (int ii = 0; ii < ticketsCount; ++ii) {
                GTicket ticket = _tickets.elementAt(ii);
                String ticketCode = ticket.getCode();
                if (!Helpers.isEmpty(ticketCode) && inviteCode.equals(ticketCode)) {
                    return ticket;
                }
            }
        }

        return null;
    }

    // User
    public boolean setNickname(String nickname)
    {
        boolean result = false;

        // Returns false for any other user, for a detached user, and while the history manager is
        // not synced.
        if (_self && (_briroto != null) && _briroto.getHistoryManager().isSynced()) {
            // An empty name, or one equal to the current nickname, also returns false, so
            // repeating a name fires no event and saves nothing.
            if (!Helpers.isEmpty(nickname) && !Helpers.safeEquals(_nickname, nickname)) {
                // The old name is captured before setNicknameCore overwrites it, because
                // modifyUser needs it.
                String oldName = getNickname();
                // Helpers.substrlen shortens the name from offset 0 to at most the configured
                // maximum nickname length before it is stored.
                String trimmedName = Helpers.substrlen(nickname,
                        0,
                        _briroto.getConfig().getMaximumNicknameLength());
                setNicknameCore(trimmedName);

                GUserPrivate wrapper = Helpers.wrapThis(this);
                eventsOccurred(_briroto,
                        3,
                        1,
                        wrapper);

                // The flag is cleared after the event and before the save, so the save that
                // follows stores the nickname as not synced.
                _nicknameSyncked = false;

                // The user manager saves first, then receives modifyUser with the wrapped user,
                // the old name and the action string set.
                GUserManagerPrivate userManager = (GUserManagerPrivate) _briroto.getUserManager();
                userManager.save();
                userManager.modifyUser(wrapper, oldName, Helpers.staticString("set"));

                result = true;
            }
        }

        return result;
    }

    // User
    public boolean setAvatar(GDrawable avatar)
    {
        boolean result = false;

        // Uses the same gates as setNickname, plus a non-null drawable; _avatar is not changed
        // here, and the result is whatever the avatar uploader returns.
        if (_self && (_briroto != null) && _briroto.getHistoryManager().isSynced() && (avatar != null)) {
            // The caller's GDrawable must also be a GDrawablePrivate, or this cast throws
            // ClassCastException.
            GDrawablePrivate avatarPrivate = (GDrawablePrivate) avatar;
            avatarPrivate.setScale(true, 3, 320, 320);
            avatarPrivate.setCompression(0, 80);

            result = _briroto.getAvatarUploader().uploadAvatar(avatarPrivate);
        }

        return result;
    }

    // User
    public boolean modify(String nickname, GDrawable avatar)
    {
        boolean result = false;

        // Returns false when both are null. The avatar is tried even when the nickname failed, and
        // any failure makes the result false: a valid name with a refused avatar sets the name but
        // returns false.
        if ((nickname != null) || (avatar != null)) {
            result = true;
            if (nickname != null) {
                result = setNickname(nickname);
            }
            if ((avatar != null) && !setAvatar(avatar)) {
                result = false;
            }
        }

        return result;
    }

    // User
    public boolean isUploadingAvatar()
    {
        boolean result = false;

        // Only the self user can have an upload in flight; other users and detached users report
        // false.
        if (_self && (_briroto != null)) {
            result = _briroto.getAvatarUploader().isUploadingAvatar();
        }

        return result;
    }

    // User
    public boolean stopWatching()
    {
        boolean result = false;

        // Only a non-self, attached user holding a standalone ticket can be dropped; the user
        // manager does the removal.
        if (!_self && (_briroto != null) && (_activeStandaloneTicket != null)) {
            GUserManagerPrivate userManager = (GUserManagerPrivate) _briroto.getUserManager();
            userManager.removeStandaloneUser(Helpers.wrapThis(this));

            result = true;
        }

        return result;
    }

    // User
    public void setSelf(boolean flag)
    {
        _self = flag;
    }

    // User
    public void setId(String id)
    {
        _id = id;
    }

    // User
    public void setBriroto(GBrirotoPrivate briroto)
    {
        // Detach path. This runs while _briroto still holds the old value, so removeTicket can
        // clear each ticket from the invite index and fire its event. Element 0 is taken each pass
        // because removeTicket shrinks the vector.
        if (briroto == null) {
            // Both ticket pointers are cleared before the tickets are removed. Without that,
            // removeTicket would match them and call sortTickets, which still runs here because
            // _briroto has not yet been reset.
            _avatar.unload();
            _activeTicket = null;
            _activeStandaloneTicket = null;

            // Clear out all the tickets
            while (_tickets.size() > 0) {
                GTicketPrivate ticket = (GTicketPrivate) _tickets.elementAt(0);
                removeTicket(ticket);
            }
        } else {
            // Pass the briroto down to all the tickets
            GUserPrivate user = Helpers.wrapThis(this);
            // Tickets receive the briroto before _briroto is assigned. Sorting waits until after
            // the assignment because sortTickets does nothing without a briroto.
            int length = _tickets.length();

            for (int ii = 0; ii < length; ++ii) {
                GTicketPrivate ticket = (GTicketPrivate) _tickets.elementAt(ii);
                ticket.setBriroto(briroto, user);
            }
        }

        _briroto = briroto;

        if (_briroto != null) {
            sortTickets();
        }
    }

    // User
    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    // User
    public void setNicknameCore(String nickname)
    {
        _nickname = nickname;
    }

    // User
    public void setNicknameSynced(boolean syncked)
    {
        _nicknameSyncked = syncked;
    }

    // User
    public boolean isNicknameSynced()
    {
        return _nicknameSyncked;
    }

    // User
    public boolean isAvatarSynced()
    {
        boolean result;

        // Only the self user has an avatar upload to track; any other user or a detached user
        // counts as synced.
        if (_self && (_briroto != null)) {
            result = _briroto.getAvatarUploader().isAvatarSynced();
        } else {
            result = true;
        }

        return result;
    }

    // User
    public void addTicket(GTicketPrivate ticket)
    {
        // The ticket is appended and given the current briroto, which may be null. It is indexed
        // only when attached, the event fires either way, and the sort then picks the primary
        // again.
        _tickets.addElement(ticket);
        ticket.setBriroto(_briroto, Helpers.wrapThis(this));

        if (_briroto != null) {
            GUserManagerPrivate userManager = (GUserManagerPrivate) _briroto.getUserManager();
            userManager.addTicketToInviteIndex(Helpers.wrapThis(this), ticket);
        }

        eventsOccurred(_briroto,
                3,
                4,
                ticket);

        sortTickets();
    }

    // User
    public void removeTicket(GTicketPrivate ticket)
    {
        // The ticket loses its briroto and owner before it leaves the vector, and the invite index
        // is updated only while this user is attached.
        ticket.setBriroto(null, null);

        // Remove the ticket
        _tickets.removeElement(ticket);

        if (_briroto != null) {
            GUserManagerPrivate userManager = (GUserManagerPrivate) _briroto.getUserManager();
            userManager.removeTicketFromInviteIndex(ticket);
        }

        // The event is sent with _briroto as it stands, which is null for a detached user.
        eventsOccurred(_briroto,
                3,
                8,
                ticket);

        // Re-sort tickets if we removed the primary or standalone one
        if ((ticket == _activeTicket) || (ticket == _activeStandaloneTicket)) {
            sortTickets();
        }
    }

    // User
    public void setLocation(GLocation location)
    {
        _location = location;
    }

    // User
    public void addReference()
    {
        ++_referencesCount;
    }

    // User
    public void removeReference()
    {
        // The user manager is asked to remove this user only when the count drops to exactly zero
        // while attached, so each addReference needs one matching removeReference.
        --_referencesCount;
        if ((_referencesCount == 0) && (_briroto != null)) {
            GUserManagerPrivate userManager = (GUserManagerPrivate) _briroto.getUserManager();
            userManager.removeUser(Helpers.wrapThis(this));
        }
    }

    // User
    public void merge(GUserPrivate user, GBrirotoPrivate briroto)
    {
        // mask collects the changed fields for the closing event. Only the nickname sets a bit
        // (1), so an avatar or location change alone fires no user event.
        int mask = 0;

        String nickname = user.getNickname();
        // An empty incoming nickname keeps the current one. A non-empty one replaces it, with its
        // sync flag, even when the text is equal.
        if (!Helpers.isEmpty(nickname)) {
            _nickname = nickname;
            _nicknameSyncked = user.isNicknameSynced();
            mask |= 1;
        }

        // The other user's avatar must be a GImagePrivate for this cast.
        GImagePrivate avatar = (GImagePrivate) user.getAvatar();
        String url = avatar.getUrl();
        if (!Helpers.isEmpty(url)) {
            String currentUrl = _avatar.getUrl();

            // The avatar resets only when the URL is new or different. A matching URL leaves the
            // hash and state untouched; otherwise state goes back to 0 along with the new URL and
            // hash.
            if (Helpers.isEmpty(currentUrl) || !currentUrl.equals(url)) {
                _avatar.setUrl(url);
                _avatar.setHashCode(avatar.getHashCode());
                _avatar.setState(0);

                // Uses the briroto argument, not _briroto, so this avatar event fires even when
                // the user is detached.
                _avatar.eventsOccurred(briroto,
                        7,
                        1,
                        _avatar);
            }
        }

        GLocation location = user.getLocation();
        // A null location never clears the cached one.
        if (location != null) {
            _location = location;
        }

        // The user event and rememberEvents(32768) on the server post need both an attached
        // briroto and a changed nickname.
        if ((mask != 0) && (_briroto != null)) {
            eventsOccurred(_briroto,
                    3,
                    mask,
                    Helpers.wrapThis(this));
            _briroto.getServerPost().rememberEvents(32768);
        }
    }

    // User
    public boolean postMessage(long target, String type, GPrimitive payload)
    {
        boolean result = false;

        // Only to other users while attached. True means the message was handed to the briroto.
        if (!_self && (_briroto != null)) {
            _briroto.postMessage(_id, target, type, payload);
            result = true;
        }

        return result;
    }

    // User
    public void orderChanged()
    {
        // Re-sorts on request, which may switch the primary and fire the primary-change events.
        sortTickets();
    }

    // User
    public void inviteCreated(GTicket ticket, GInvite invite)
    {
        // do nothing
    }

    // User
    public void inviteRemoved(GTicket ticket, GInvite invite)
    {
        // do nothing
    }

    // User
    private void sortTickets()
    {
        // Does nothing while detached, so a detached user keeps its previous order and its primary
        // and standalone pointers.
        if (_briroto != null) {
            // Keep track of the previous primary
            GTicketPrivate previousActiveTicket = _activeTicket;

            // Sort the tickets in place
            _tickets.sort(_ticketComparator);

            // Extract the new primary
            GTicketPrivate primaryTicket = null;
            if (_tickets.size() > 0) {
                primaryTicket = (GTicketPrivate) _tickets.elementAt(0);
            }

            // See if we just changed the primary - let listeners know that old one is no longer primary
            if ((primaryTicket != previousActiveTicket) && (previousActiveTicket != null)) {
                // Mask 64 fires only when an existing primary is replaced, including by no ticket
                // at all; the first pick, from null, skips it.
                eventsOccurred(_briroto,
                        3,
                        64,
                        Helpers.wrapThis(this));
            }

            // Store our new primary
            _activeTicket = primaryTicket;

            // Reset our standalone ticket as well
            _activeStandaloneTicket = null;

            // The standalone pointer is rebuilt on each sort as the first standalone ticket in the
            // new order, or null when there is none.
            int ticketCount = _tickets.size();
            for (int ii = 0; ii < ticketCount; ++ii) {
                GTicketPrivate ticket = (GTicketPrivate) _tickets.elementAt(ii);
                if (ticket.isStandalone()) {
                    _activeStandaloneTicket = ticket;
                    break;
                }
            }

            // The user manager's orderChanged runs on every sort while attached, even when nothing
            // moved.
            GUserManagerPrivate userManager = (GUserManagerPrivate) _briroto.getUserManager();

            // Let the user manager know that order has changed
            userManager.orderChanged();

            // See if we changed the primary ticket
            if (_activeTicket != previousActiveTicket) {
                // Track history carries over only when both the old and the new primary exist. The
                // old track is merged into the new one at the current time, then trimmed to the
                // configured trim length.
                if ((previousActiveTicket != null) && (_activeTicket != null)) {
                    GTrackPrivate activeTrack = (GTrackPrivate) _activeTicket.getTrack();
                    GTrackPrivate previousTrack = (GTrackPrivate) previousActiveTicket.getTrack();

                    long currentTime = _briroto.getTime();
                    long trimLength = _briroto.getConfig().getTrackTrimLength();

                    activeTrack.merge(previousTrack, currentTime);
                    activeTrack.trim(currentTime, false, trimLength);

                    // In user tracking mode 1 the old primary also loses all its listeners.
                    if (1 == userManager.getUserTrackingMode()) {
                        CommonSink.removeAllListeners(previousActiveTicket);
                    }
                }

                // Let listeners know primary has changed
                eventsOccurred(_briroto, 3, 2, Helpers.wrapThis(this));
                // After any change of primary, including to or from none, the user fires mask 2
                // and the briroto then fires type 1, mask 32768 with no extra.
                _briroto.eventsOccurred(_briroto, 1, 32768, null);
            }
        }
    }

    // User
    public void encode(GPrimitive encoder, int mode)
    {
        // Owner
        if (!Helpers.isEmpty(_id)) {
            // Keys are written only for non-empty values, except nns, which is always written;
            // decode reads the same keys.
            encoder.put(Helpers.staticString("ow"), _id);
        }

        // Nickname
        if (!Helpers.isEmpty(_nickname)) {
            encoder.put(Helpers.staticString("nn"), _nickname);
        }

        encoder.put(Helpers.staticString("nns"), _nicknameSyncked);

        // Avatar
        String url = _avatar.getUrl();
        // ausha is written only together with a non-empty au.
        if (!Helpers.isEmpty(url)) {
            encoder.put(Helpers.staticString("au"), url);
            String ausha = _avatar.getHashCode();
            if (!Helpers.isEmpty(ausha)) {
                encoder.put(Helpers.staticString("ausha"), ausha);
            }
        }

        // Location
        if (_location != null) {
            // The location is encoded into its own Primitive with the same mode and stored under
            // loc.
            GPrimitive loc = new Primitive(2);
            GLocationPrivate locPrivate = (GLocationPrivate) _location;
            locPrivate.encode(loc, mode);
            encoder.put(Helpers.staticString("loc"), loc);
        }

        // Tickets
        if ((mode & 1) != 0) {
            // Tickets go out only when bit 1 of mode is set, and only the standalone ones, in
            // sorted order. With mode 3 and tickets [standalone, other, standalone] the list holds
            // two entries; with bit 1 clear no tickets key is written.
            int ticketsCount = _tickets.size();
            GPrimitive tickets = new Primitive(1);
            GTicketPrivate ticket;

            // Tickets
            for (int ii = 0; ii < ticketsCount; ++ii) {
                // Add ticket if it is a standalone ticket
                ticket = (GTicketPrivate) _tickets.elementAt(ii);
                if (ticket.isStandalone()) {
                    GPrimitive wrap = new Primitive(2);
                    ticket.encode(wrap, mode);
                    tickets.put(wrap);
                }
            }

            encoder.put(Helpers.staticString("tickets"), tickets);
        }
    }

    // User
    public void decode(GPrimitive data)
    {
        // Owner
        String owner = data.getString(Helpers.staticString("ow"));
        // An empty owner leaves the current id in place. The nickname, sync flag and avatar fields
        // below take whatever the getters return.
        if (!Helpers.isEmpty(owner)) {
            setId(owner);
        }

        // Nickname
        _nickname = data.getString(Helpers.staticString("nn"));
        _nicknameSyncked = data.getBool(Helpers.staticString("nns"));

        // Avatar
        _avatar.setUrl(data.getString(Helpers.staticString("au")));
        _avatar.setHashCode(data.getString(Helpers.staticString("ausha")));

        // Location
        GPrimitive loc = data.get(Helpers.staticString("loc"));
        if (loc != null) {
            // A new Location replaces the cached one only when loc is present.
            GLocationPrivate location = new Location();
            location.decode(loc);
            _location = location;
        }

        // Tickets
        GPrimitive tickets = data.get(Helpers.staticString("tickets"));
        if (tickets != null) {
            int ticketsCount = tickets.size();

            for (int ii = 0; ii < ticketsCount; ++ii) {
                GPrimitive ticketFlat = tickets.get(ii);
                // Each stored ticket is rebuilt with Ticket(true) and goes through addTicket, so
                // it fires its event and, when attached, is indexed and sorted.
                GTicketPrivate ticket = new Ticket(true);
                ticket.decode(ticketFlat);

                addTicket(ticket);
            }
        }

        // If we have a location, but no track, add it now
        if ((_location != null) && (_tickets.size() > 0)) {
            // The first ticket gets the cached location as its first track point when its track is
            // empty. That ticket is the primary only when attached, since addTicket sorts only
            // then.
            GTicket ticket = (GTicket) _tickets.elementAt(0);
            GTrackPrivate track = (GTrackPrivate) ticket.getTrack();
            if (track.length() == 0) {
                track.addCore(_location);
            }
        }
    }

    // Eventer
    public boolean addListener(GEventListener listener)
    {
        // Listener and context calls all go to the CommonSink built in the constructor.
        return _commonSink.addListener(listener);
    }

    // Eventer
    public boolean removeListener(GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    // Eventer
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    // Eventer
    public void eventsOccurred(GBriroto briroto, int type, int mask, Object extra)
    {
        // Events carry the wrapped user as their source, the same wrapper this class hands to the
        // user manager.
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, type, mask, extra);
    }

    // Context
    public boolean hasContext(long key)
    {
        return _commonSink.hasContext(key);
    }

    // Context
    public void associateContext(long key, Object value)
    {
        _commonSink.associateContext(key, value);
    }

    // Context
    public Object getContext(long key)
    {
        return _commonSink.getContext(key);
    }

    // Context
    public void clearContext(long key)
    {
        _commonSink.clearContext(key);
    }

    // Context
    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    // Context
    public void deriveContext(GEventSink source)
    {
        _commonSink.deriveContext(source);
    }

    /**
     * Comparator for tickets: active tickets first, then later start times first.
     */
    private static class TicketComparator implements GTicketComparator
    {
        // Comparator
        public int compare(GTicket obj1, GTicket obj2)
        {
            boolean ticket1IsActive = obj1.getState() == 16;
            boolean ticket2IsActive = obj2.getState() == 16;
            int result;

            // A ticket in state 16 comes before one that is not, whatever their start times.
            if (ticket1IsActive != ticket2IsActive) {
                if (ticket1IsActive) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else {
                // Between tickets with equal state-16 status, the later start time sorts first:
                // start times 100 and 200 give 1, so the 200 ticket goes ahead; equal times give
                // 0.
                long ticket1StartTime = obj1.getStartTime();
                long ticket2StartTime = obj2.getStartTime();
                if (ticket1StartTime <= ticket2StartTime) {
                    if (ticket1StartTime < ticket2StartTime) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                } else {
                    result = -1;
                }
            }
            return result;
        }
    }

    // Private interfaces
    private interface GTicketComparator extends Comparator<GTicket>
    {
    }

    /**
     * Briroto.
     */
    private GBrirotoPrivate _briroto;

    /**
     * Whether this is the current user.
     */
    private boolean _self;

    /**
     * Object id.
     */
    private String _id;

    /**
     * Object nickname.
     */
    private String _nickname;

    /**
     * Object nickname synchronization flag.
     */
    private boolean _nicknameSyncked;

    /**
     * Object avatar.
     */
    private GImagePrivate _avatar;

    /**
     * Object tickets.
     */
    private GVector<GTicket> _tickets;

    /**
     * Cached last location.
     */
    private GLocation _location;

    /**
     * Ticket comparator.
     */
    private Comparator<GTicket> _ticketComparator;

    /**
     * Primary ticket.
     */
    private GTicketPrivate _activeTicket;

    /**
     * First standalone ticket in sorted order.
     */
    private GTicketPrivate _activeStandaloneTicket;

    /**
     * Number of references to the user.
     */
    private int _referencesCount;

    /**
     * Common event sink.
     */
    private CommonSink _commonSink;
}
