/*
 * An ItemSink whose addItem, removeItem and removeItemById all do nothing, so any item
 * notification passed to it is dropped.
 */
package com.briroto.android.lib;

public final class EmptyResultListener implements ItemSink
{
    ///////////////////////////////////////////////////////////////////////////
    // ItemSink
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void addItem(BatchRequest batchRequest)
    {
    }

    @Override
    public final void removeItem(BatchRequest batchRequest)
    {
    }

    @Override
    public final void removeItemById(String id)
    {
    }
}
