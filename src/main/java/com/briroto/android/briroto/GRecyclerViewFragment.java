/*
 * Inflates a layout holding a RecyclerView and an empty-text view, and offers thin accessors that
 * look each view up by id in the fragment's root view on every call, so no reference is cached.
 * Callers set the adapter and layout manager and switch the empty message on or off through these
 * helpers, all of which need the view created by onCreateView first.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * GRecyclerViewFragment is a wrapper for managing a sub-view containing a RecyclerView.
 */
public class GRecyclerViewFragment extends GFragment
{
	public RecyclerView getRecyclerView()
	{
		return (RecyclerView)getView().findViewById(R.id.recycler_view);
	}

	public RecyclerView.Adapter getRecyclerViewAdapter()
	{
		return getRecyclerView().getAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_recycler_view, container, false);
	}

	public void setEmptyText(final CharSequence text)
	{
		((TextView)getView().findViewById(R.id.empty)).setText(text);
	}

	public void setRecyclerViewAdapter(final RecyclerView.Adapter adapter)
	{
		getRecyclerView().setAdapter(adapter);
	}

	public void setRecyclerViewLayoutManager(final RecyclerView.LayoutManager layoutManager)
	{
		getRecyclerView().setLayoutManager(layoutManager);
	}

	public void showEmptyText(final boolean show)
	{
		// GONE rather than INVISIBLE, so the hidden message takes up no layout space.
		getView().findViewById(R.id.empty).setVisibility((show) ? View.VISIBLE : View.GONE);
	}
}
