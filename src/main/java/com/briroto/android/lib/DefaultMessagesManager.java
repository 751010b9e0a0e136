/*
 * Keeps a list of reusable message strings with the most recent at index 0 and persists it through
 * a FileStorageUnit. load must run first to open the storage under the given key; the list itself
 * is read lazily, so most public methods load it when _messages is still null. Every change goes
 * through save, which writes the list back as a primitive holding a "msgs" array. Adding or
 * replacing a message moves it to the front instead of storing a duplicate.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class DefaultMessagesManager implements GDefaultMessagesManager {

    public GContextHolder _context;
    public String _storageKey;
    public FileStorageUnit _storage;
    /**
     * Null until first use; a non-null value means the list has been read from storage or set by
     * replaceMessages.
     */
    public GVector<String> _messages;

    public DefaultMessagesManager() {
        _storage = new FileStorageUnit();
    }

    @Override
    public void addMessage(String msg) {
        if (Helpers.isEmpty(msg)) {
            return;
        }
        if (_messages == null) {
            loadMessages();
        }
        // Moving an existing entry to the front takes the place of inserting a copy, so each
        // string appears at most once through this path.
        if (moveExistingToFront(msg)) {
            return;
        }
        _messages.insertElementAt(msg, 0);
        save();
    }

    /**
     * Requires _messages to be loaded. A match at index 0 returns true without saving, because the
     * order does not change.
     */
    public boolean moveExistingToFront(String msg) {
        int count = _messages.length();
        for (int i = 0 ; i < count ; ++i) {
            String existing = _messages.elementAt(i);
            if (existing.equals(msg)) {
                if (i != 0) {
                    _messages.removeElementAt(i);
                    _messages.insertElementAt(existing, 0);
                    save();
                }
                return true;
            }
        }
        return false;
    }

    public final int indexOf(String msg) {
        if (Helpers.isEmpty(msg)) {
            return -1;
        }
        if (_messages == null) {
            loadMessages();
        }
        int count = _messages.length();
        for (int i = 0 ; i < count ; ++i) {
            String existing = _messages.elementAt(i);
            if (existing.equals(msg)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public GArray<String> getMessages() {
        if (_messages == null) {
            loadMessages();
        }
        return _messages;
    }

    @Override
    public boolean hasMessage(String msg) {
        if (Helpers.isEmpty(msg)) {
            return false;
        }
        if (_messages == null) {
            loadMessages();
        }
        int count = _messages.length();
        for (int i = 0 ; i < count ; ++i) {
            String existing = _messages.elementAt(i);
            if (existing.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts from an empty list, so missing storage or a missing "msgs" entry leaves an empty list
     * rather than null.
     */
    public final void loadMessages() {
        _messages = new GVector<String>();
        GPrimitive 	tmp = _storage.load();
        if (tmp != null) {
            _messages.removeAllElements();
            GPrimitive msgs = tmp.get(Helpers.staticString("msgs"));
            if (msgs != null) {
                int count = msgs.size();
                for (int i = 0 ; i < count ; ++i) {
                    _messages.addElement(msgs.getString(i));
                }
            }
        }
    }

    @Override
    public void load(GContextHolder contextHolder, String storageKey) {
        _context = contextHolder;
        _storageKey = storageKey;
        _storage.openStorage(_context, _storageKey, null, Helpers.staticString("default_messages"));
    }

    @Override
    public void removeMessage(int index) {
        if (_messages == null) {
            loadMessages();
        }
        // Indexes at or past the end are ignored without saving.
        if (index >= _messages.length()) {
            return;
        }
        _messages.removeElementAt(index);
        save();
    }

    @Override
    public boolean replaceMessage(String oldMsg, String newMsg) {
        // indexOf loads the list if needed, so _messages is non-null from here on when a match is
        // found.
        int idx = indexOf(oldMsg);
        if (idx < 0) {
            return false;
        }
        _messages.removeElementAt(idx);
        // Removes an existing copy of newMsg before inserting it at the front. For example,
        // replacing "b" with "c" in [a, b, c] gives [a, c], then [a], then [c, a].
        int dup = indexOf(newMsg);
        if (dup >= 0) {
            _messages.removeElementAt(dup);
        }
        _messages.insertElementAt(newMsg, 0);
        save();
        return true;
    }

    @Override
    public void replaceMessages(GArray<String> msgs) {
        // A null argument leaves both the list and the stored copy unchanged.
        if (msgs == null) {
            return;
        }
        if (_messages == null) {
            _messages = new GVector<String>(msgs.length());
        } else {
            _messages.removeAllElements();
        }
        for (String msg: msgs) {
            _messages.addElement(msg);
        }
        save();
    }

    @Override
    public void save() {
        GPrimitive dmm = new Primitive(2);
        // Only the first 128 messages are stored
        int count = _messages.length();
        if (count > 128) {
            count = 128;
        }
        GPrimitive msgs = new Primitive(1);
        for (int i = 0 ; i < count ; ++i) {
            msgs.put(_messages.elementAt(i));
        }
        dmm.put(Helpers.staticString("msgs"), msgs);
        _storage.save(dmm);
    }

    @Override
    public void start(GBriroto briroto) {
    }

    @Override
    public void stop() {
        _storage.stop();
    }
}
