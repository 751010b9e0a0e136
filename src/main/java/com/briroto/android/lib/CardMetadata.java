/*
 * Keeps a card's metadata object and its version, and records every put or remove as a
 * modification stamped with the version it was made against. commit applies the queued
 * modifications to the local object and sends them through the card manager's server post. With no
 * card id yet, it marks them pending until setCardId supplies one. While commits are outstanding,
 * updateFromServer takes a newer server object and re-applies the queued modifications on top of
 * it. committedToServer then drops the acknowledged ones. setBriroto must come before any commit
 * or setCardId that sends.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/* package */ class CardMetadata implements GCardMetadataPrivate
{
    public CardMetadata()
    {
        _metadata = new Primitive(2);
        _modified = new Primitive(2);
        _hasCommits = false;
        _pendingCommits = false;
        _isModified = false;
        // Modifications are kept in call order and stay here until committedToServer removes them.
        _modifications = new GVector<GPrimitive>();
    }

    @Override
    public GPrimitive get()
    {
        return _metadata;
    }

    @Override
    public String getCardId()
    {
        return _cardId;
    }

    @Override
    public void put(String key, GPrimitive value)
    {
        // Each put builds a mod with action, key and the current _version, then its value. For
        // example, put("color", "red") at version "v3" gives {action: put, key: color, version:
        // v3, value: red}.
        GPrimitive action = createPutMod(key);
        addMod(action);
        action.put(Helpers.staticString("value"), value);
    }

    @Override
    public void put(String key, double value)
    {
        GPrimitive action = createPutMod(key);
        addMod(action);
        action.put(Helpers.staticString("value"), value);
    }

    @Override
    public void put(String key, long value)
    {
        GPrimitive action = createPutMod(key);
        addMod(action);
        action.put(Helpers.staticString("value"), value);
    }

    @Override
    public void put(String key, boolean value)
    {
        GPrimitive action = createPutMod(key);
        addMod(action);
        action.put(Helpers.staticString("value"), value);
    }

    @Override
    public void put(String key, String value)
    {
        GPrimitive action = createPutMod(key);
        addMod(action);
        action.put(Helpers.staticString("value"), value);
    }


    @Override
    public void putNull(String key)
    {
        GPrimitive action = createPutMod(key);
        addMod(action);
        action.putNull(Helpers.staticString("value"));
    }

    @Override
    public void remove(String key)
    {
        // A remove mod carries no value.
        GPrimitive action = createRemoveMod(key);
        addMod(action);
    }

    public void putEmptyPrimitive(String key)
    {
        GPrimitive action = createPutMod(key);
        addMod(action);
        // The value is a new empty Primitive.
        action.put(Helpers.staticString("value"), new Primitive(2));
    }

    @Override
    public void commit()
    {
        // Does nothing unless put or remove was called since the last commit.
        if (_isModified)
        {
            // Applies every mod still in the list, including ones from earlier commits that have
            // not yet been acknowledged.
            mergeMods(_metadata);
            _isModified = false;

            if (Helpers.isEmpty(_cardId))
            {
                // Sent later by setCardId once a non-empty card id arrives.
                _pendingCommits = true;
            }
            else
            {
                // While this is true, updateFromServer re-applies the local mods over newer server
                // data.
                _hasCommits = true;

                _briroto.getCardManagerPrivate().getServerPost()
                        .invokeEndpoint(new UpdateCardMetadata(_briroto, Helpers.wrapThis(this)), true, true);
            }
        }
    }

    @Override
    public void encode(GPrimitive dst, int flags)
    {
        dst.put(Helpers.staticString("version"), _version);
        // Only the version and contents are stored; queued modifications and flags are not.
        dst.put(Helpers.staticString("metadata"), _metadata);
    }

    @Override
    public void decode(GPrimitive src)
    {
        // A null source keeps the current version and contents.
        if (src != null)
        {
            _version = src.getString(Helpers.staticString("version"));
            _metadata = src.get(Helpers.staticString("metadata"));
        }
    }

    @Override
    public void setBriroto(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
    }

    @Override
    public void setCardId(String cardId, String suffix)
    {
        _cardId = cardId;
        _updateUrlSuffix = suffix;
        // Sends a commit that was waiting for a card id. This needs _briroto to be set by then.
        if (!Helpers.isEmpty(_cardId) && _pendingCommits)
        {
            _pendingCommits = false;
            _hasCommits = true;
            _briroto.getCardManagerPrivate().getServerPost()
                    .invokeEndpoint(new UpdateCardMetadata(_briroto, Helpers.wrapThis(this)), true, true);
        }
    }

    @Override
    public boolean hasCommits()
    {
        return _hasCommits;
    }

    @Override
    public boolean updateFromServer(GPrimitive metadata, String version)
    {
        boolean updated = false;
        // An equal version returns false and changes nothing. For example, stored "v3" and server
        // "v3" leave the object as it is.
        if (!Helpers.safeEquals(_version, version))
        {
            _metadata = metadata;
            _version = version;

            // Apply any changes that have been staged locally
            if (_hasCommits)
            {
                // This stays true after committedToServer only while unacknowledged mods remain in
                // the list.
                mergeMods(_metadata);
            }
            updated = true;
        }
        return updated;
    }

    @Override
    public String getUpdateUrlSuffix()
    {
        return _updateUrlSuffix;
    }

    @Override
    public String getVersion()
    {
        return _version;
    }

    @Override
    public void committedToServer(String version, String previousVersion)
    {
        _hasCommits = false;
        _version = version;

        // Remove any modifications that are now committed to the server
        for (int i = _modifications.length() - 1; i >= 0; --i)
        {
            GPrimitive mod = _modifications.elementAt(i);
            String modVersion = mod.getString(Helpers.staticString("version"));
            if (Helpers.safeEquals(previousVersion, modVersion))
            {
                _modifications.removeRange(0, i + 1);
                break;
            }
        }

        if (_modifications.length() > 0)
        {
            // Remaining mods keep re-applying on later server updates.
            _hasCommits = true;
        }
    }

    private GPrimitive createPutMod(String key)
    {
        GPrimitive mod = new Primitive(2);
        mod.put(Helpers.staticString("action"), Helpers.staticString("put"));
        mod.put(Helpers.staticString("key"), key);
        mod.put(Helpers.staticString("version"), _version);
        return mod;
    }

    private GPrimitive createRemoveMod(String key)
    {
        GPrimitive mod = new Primitive(2);
        mod.put(Helpers.staticString("action"), Helpers.staticString("remove"));
        mod.put(Helpers.staticString("key"), key);
        mod.put(Helpers.staticString("version"), _version);
        return mod;
    }

    private GPrimitive addMod(GPrimitive mod)
    {
        _modifications.addElement(mod);
        _isModified = true;
        return mod;
    }

    private void mergeMods(GPrimitive metadata)
    {
        // Mods are applied in order, so a later put to the same key wins, and a remove after a put
        // deletes the key.
        for (int i = 0; i < _modifications.length(); ++i)
        {
            GPrimitive mod = _modifications.elementAt(i);
            String action = mod.getString(Helpers.staticString("action"));
            if (Helpers.safeEquals(action, Helpers.staticString("put")))
            {
                String key = mod.getString(Helpers.staticString("key"));
                GPrimitive value = mod.get(Helpers.staticString("value"));
                metadata.put(key, value);
            }
            else if (Helpers.safeEquals(action, Helpers.staticString("remove")))
            {
                String key = mod.getString(Helpers.staticString("key"));
                _metadata.remove(key);
            }
        }
    }

    private GBrirotoPrivate _briroto;
    private String _cardId;
    private GPrimitive _metadata;
    private String _version;
    /**
     * The suffix given by the owner through setCardId, such as "/members/m1", read through
     * getUpdateUrlSuffix.
     */
    private String _updateUrlSuffix;
    /**
     * True from a send until committedToServer empties the modification list.
     */
    private boolean _hasCommits;
    /**
     * True when commit ran without a card id; cleared when setCardId sends.
     */
    private boolean _pendingCommits;
    /**
     * True when mods were added since the last commit; commit checks it and clears it.
     */
    private boolean _isModified;

    private GVector<GPrimitive> _modifications;
    private GPrimitive _modified;
}
