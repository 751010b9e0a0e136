package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GHashtable;

/* default */ class MemoryCache implements GMemoryCache {
    //  Construction.
    public MemoryCache(int maximumCapacity, int cleanupThreshold) {
        //  Initialize.
        _maximumCapacity = maximumCapacity;
        _cleanupThreshold = cleanupThreshold;
        _index = new GHashtable<String, GCacheEntry>(_cleanupThreshold + 1);
        // The front of the list holds the most recently used key. Each entry keeps its node, so it
        // can be moved or removed without a search.
        _list = new NodeList<String>();
    }

    @Override
    public GCommon extract(String key) {
        //  Extract specified entry.
        GCacheEntry value = extractEntry(key);
        if (null == value) {
            return null;
        }

        //  Put the key at the front of the node list.
        _list.remove(value._node);
        // Reading an entry makes it the most recently used, which protects it from eviction.
        value._node = _list.addFirstNode(key);
        return value._value;
    }

    @Override
    public void cache(String key, GCommon data) {
        //  See if the requested entry exists.
        GCacheEntry value = extractEntry(key);
        if (null == value) {
            //  Create a new entry and cleanup the cache.
            value = new CacheEntry();
            value._value = data;
            value._node = _list.addFirstNode(key);
            _index.put(key, value);
            // Only inserting a new key can trigger eviction. Updating an existing key just moves
            // it to the front.
            cleanupCache();
        }
        else {
            //  Update existing entry.
            value._value = data;
            _list.remove(value._node);
            value._node = _list.addFirstNode(key);
        }
    }

    @Override
    public void remove(String key) {
        //  See if requested entry exists.
        GCacheEntry value = extractEntry(key);
        // Unknown keys are ignored.
        if (null != value) {
            //  Remove key from hashtable and list.
            _index.remove(key);
            _list.remove(value._node);
        }
    }

    @Override
    public void onLowMemory() {
        //  Remove all entries from hashtable and list.
        _index.clear();
        _list.removeAll();
    }

    private GCacheEntry extractEntry(String key) {
        //  Extract and return entry.
        return _index.get(key);
    }

    private void cleanupCache() {
        //  Determine if we need to cleanup the cache.
        int count = _list.size();
        // Trimming waits until the count reaches the threshold, then evicts least recently used
        // keys down to the maximum capacity. Example: capacity 50 and threshold 60 let the cache
        // grow to 60, then cut it back to 50. A threshold at or below the capacity trims whenever
        // the count exceeds the capacity.
        if (count >= _cleanupThreshold) {
            //  Determine if we're still above our maximum capacity.
            while (_list.size() > _maximumCapacity) {
                //  Grab least recently used entry.
                GListNode<String> node = _list.lastNode();
                String key = node.getItem();

                //  Remove key from hashtable and list.
                _index.remove(key);
                _list.remove(node);
            }
        }
    }

    private static class GCacheEntry implements GCommon {
        public GCommon _value;
        public GListNode<String> _node;
    }

    private static class CacheEntry extends GCacheEntry {
    }

    private GHashtable<String, GCacheEntry> _index;
    private GNodeList<String> _list;
    private int _maximumCapacity;
    private int _cleanupThreshold;
}
