package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Base list fragment.
 */
public class GListFragment
    extends GFragment
{
    ////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * Get this Fragment's ListAdapter.
     * 
     * @return the list adapter.
     */
    public ListAdapter getListAdapter()
    {
        return getListView().getAdapter();
    }

    /**
     * Get this Fragment's ListView.
     * 
     * @return the list view.
     */
    public ListView getListView()
    {
        // Valid only while the view exists; getView() is null before onCreateView and after the
        // view is destroyed.
        return (ListView)getView().findViewById(android.R.id.list);
    }

    /**
     * Set the list's empty text view.
     * 
     * @param text empty text to display.
     */
    public void setEmptyText(CharSequence text)
    {
        ((TextView)getView().findViewById(android.R.id.empty)).setText(text);
    }

    /**
     * Set this Fragment's ListAdapter.
     * 
     * @param adapter adapter.
     */
    public void setListAdapter(ListAdapter adapter)
    {
        getListView().setAdapter(adapter);
    }

    ////////////////////////////////////////////////////////////////////////
    // Fragment Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout must contain views with android.R.id.list and android.R.id.empty.
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The list shows the empty view whenever its adapter is missing or empty.
        getListView().setEmptyView(getView().findViewById(android.R.id.empty));
    }
}
