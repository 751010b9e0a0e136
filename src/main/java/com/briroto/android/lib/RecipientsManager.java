package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Keeps a most-recent-first list of invite recipients. It is loaded from storage on first use and
 * written back after each change.
 */
class RecipientsManager implements GRecipientsManager {
    //= Construction ===============================================================================

    public RecipientsManager() {
        _storage = new StorageUnit();
    }

    //= Public interface from GRecipientsManager implemented here ==========================================

    public void start(GBriroto briroto) {
        _briroto = (GBrirotoPrivate)briroto;
        // The list is stored under this name. Data saved under any other name is not read.
        _storage.start(_briroto, null, Helpers.staticString("recipients_v2"));
    }

    public void stop() {
        _storage.stop();
        _briroto = null;
    }

    /**
     * This loads the list on first call. The returned vector is the live list, not a copy.
     */
    public GArray<GInvite> getRecipients() {
        if (_recipients == null) {
            load();
        }

        return _recipients;
    }

    public GArray<GInvite> getRecipients(String constraint) {
        if (_recipients == null) {
            load();
        }

        GVector<GInvite> matches;
        if (Helpers.isEmpty(constraint)) {
            // With an empty constraint, the full live list is returned instead of a filtered copy.
            matches = _recipients;
        } else {
            // Matching is a case-insensitive substring test. The address is checked only when the
            // name does not match, so each invite is added at most once.
            constraint = constraint.toLowerCase();
            matches = new GVector<GInvite>();
            int itemsCount = _recipients.length();
            for (int ii = 0; ii < itemsCount; ++ii) {
                GInvite invite = _recipients.elementAt(ii);
                String name = invite.getName();
                if ((!Helpers.isEmpty(name)) && (-1 != name.toLowerCase().indexOf(constraint))) {
                    matches.addElement(invite);
                } else {
                    String address = invite.getAddress();
                    if ((!Helpers.isEmpty(address)) && (-1 != address.toLowerCase().indexOf(constraint))) {
                        matches.addElement(invite);
                    }
                }
            }
        }

        return matches;
    }

    public void addRecipient(GInvite recipient) {
        // We do not save empty recipients or recipients of type 0.
        if ((recipient == null) || (recipient.getType() == 0)) {
            return;
        }

        if (_recipients == null) {
            load();
        }

        // If we already have this recipient in our list, then reorder and early-out.
        if (favour(recipient)) {
            return;
        }

        // We do not have this recipient in our list, so add it and save to persistent storage.
        _recipients.insertElementAt(recipient.clone(), 0);
        save();
    }

    public boolean hasRecipient(GInvite recipient) {
        if (recipient == null) {
            return false;
        }

        if (_recipients == null) {
            load();
        }

        // Look for a matching recipient.
        int itemsCount = _recipients.length();
        for (int ii = 0; ii < itemsCount; ++ii) {
            GInvite invite = _recipients.elementAt(ii);
            if (invite.isEqual(recipient)) {
                return true;
            }
        }

        return false;
    }

    public void removeRecipient(int index) {
        if (_recipients == null) {
            load();
        }
        // An index past the end is ignored, and nothing is saved.
        if (index < _recipients.length()) {
            _recipients.removeElementAt(index);
            save();
        }
    }

    //= Public methods =============================================================================

    public boolean favour(GInvite recipient) {
        if (recipient == null) {
            return false;
        }

        // If we have this recipient in our list already, then remove and readd to front.
        int itemsCount = _recipients.length();
        for (int ii = 0; ii < itemsCount; ++ii) {
            GInvite invite = _recipients.elementAt(ii);
            if (invite.isEqual(recipient)) {
                // If element isn't already at beginning, reorder and save to persistent storage.
                if (ii != 0) {
                    _recipients.removeElementAt(ii);
                    _recipients.insertElementAt(invite, 0);
                    save();
                }
                return true;
            }
        }

        return false;
    }

    //= Private methods ============================================================================

    private void load() {
        // A missing store gives an empty list, not null, so _recipients is never null after this.
        _recipients = new GVector<GInvite>();

        GPrimitive decoder = _storage.load();
        if (decoder != null) {
            // Latest version of list stored as top map structure with just one node: recs.
            _recipients.removeAllElements();

            GPrimitive list = decoder.get(Helpers.staticString("recs"));
            if (list != null) {
                int itemsCount = list.size();
                for (int ii = 0; ii < itemsCount; ++ii) {
                    GPrimitive item = list.get(ii);

                    GInvitePrivate invite = new Invite();
                    invite.decode(item);

                    // We do not keep recipients of type 0.
                    if (invite.getType() != 0) {
                        _recipients.addElement(invite);
                    }
                }
            }
        }
    }

    private void save() {
        // Create top object and array for recipients list.
        GPrimitive top = new Primitive(2);
        int itemsCount = _recipients.length();
        // Only the first 128 entries are written, and these are the most recently added or
        // favoured. Example: with 130 in memory, 128 are saved and the last two are gone after the
        // next load.
        if (itemsCount > 128) {
            itemsCount = 128;
        }
        GPrimitive list = new Primitive(1);
        for (int i = 0; i < itemsCount; ++i) {
            // The cast requires every list element to implement GInvitePrivate.
            GInvitePrivate invite = (GInvitePrivate)_recipients.elementAt(i);

            GPrimitive item = new Primitive(2);
            invite.encode(item, 0);

            list.put(item);
        }
        top.put(Helpers.staticString("recs"), list);

        // Write top down to persistent storage.
        _storage.save(top);
    }

    //= Private data members =======================================================================

    private GBrirotoPrivate _briroto;
    private GVector<GInvite> _recipients;
    private StorageUnit _storage;
}
