package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GHashtable;

/**
 * The LRU cache keeps keys oldest-first in lruList, and each entry holds its own list node so it
 * can be moved without searching.
 */
public class LruMemoryCache implements GMemoryCache
{
    public LruMemoryCache( int trimSize, int capacity )
    {
        this.trimSize = trimSize;
        this.capacity = capacity;

        entries = new GHashtable<String, ChainedCommon>( this.capacity + 1 );
        lruList = new LinkedDeque<String>();
    }

    @Override
    public void cache( String key, GCommon data )
    {
        ChainedCommon entry = findEntry( key );

        if ( entry == null )
        {
            entry = new EmptyWrapper();
            entry.common = data;
            entry.listNode = lruList.addLast( key );
            entries.put( key, entry );

            // Trimming starts only when the list reaches capacity and then drops oldest keys down
            // to trimSize. With (80, 120), the 120th new key evicts the 40 oldest.
            if ( lruList.size() >= capacity )
            {
                //  time to trim
                while ( lruList.size() > trimSize )
                {
                    //  key is the data stored in the list
                    //  node ( see above ) so it's sufficient
                    //  to use the node to remove the entry
                    ListNode<String> node = lruList.first();
                    entries.remove( node.getItem() );
                    // This loop ends only because removeNode shrinks the list, the same call remove()
                    // uses.
                    lruList.removeNode( node );
                }
            }
        }
        else
        {
            // Re-caching a key replaces its data and counts as a use; the size does not change, so
            // no trim happens.
            entry.common = data;
            //  already cached, move it to the end of the list
            lruList.removeNode( entry.listNode );
            entry.listNode = lruList.addLast( key );
        }
    }

    @Override
    public GCommon extract( String key )
    {
        GCommon value = null;
        ChainedCommon entry = findEntry( key );
        if ( entry != null )
        {
            value = entry.common;
            // A hit also moves the key to the newest end, so reads change the eviction order.
            lruList.removeNode( entry.listNode );
            entry.listNode = lruList.addLast( key );
        }
        return value;
    }

    @Override
    public void onLowMemory()
    {
        entries.clear();
        lruList.clear();
    }

    @Override
    public void remove( String key )
    {
        ChainedCommon entry = findEntry( key );
        if ( entry != null )
        {
            entries.remove( key );
            lruList.removeNode( entry.listNode );
        }
    }

    public final ChainedCommon findEntry( String key )
    {
        return entries.get( key );
    }

    public NodeDeque<String> lruList;
    public GHashtable<String, ChainedCommon> entries;
    public int trimSize;
    public int capacity;
}
