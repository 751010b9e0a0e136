package com.briroto.android.debug.views;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroto.android.debug.R;
import com.briroto.android.lib.Debug;

import java.util.Vector;

/**
 * Explorer tab showing a list of ItemInfo rows (title over data); update() fills items and tells
 * the adapter.
 */
public abstract class ActivityOMListBase extends ListActivity implements ActivityOMBase
{
    public final Vector items = new Vector();
    public final BaseAdapter adapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return getItemCount();
        }

        @Override
        public Object getItem(int position)
        {
            return (position < items.size()) ? items.elementAt(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return getItemView(position, getLayoutInflater());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setListAdapter(adapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            update();
        }
        catch (Exception e)
        {
            Debug.ex(e, false);
        }
        updateCaption();
    }

    //! Refreshes the header text of the tab; nothing by default.
    public void updateCaption()
    {
    }

    public int getItemCount()
    {
        return items.size();
    }

    public View getItemView(int position, LayoutInflater inflater)
    {
        View v = inflater.inflate(R.layout.files_list_item, null);
        ItemInfo item = (ItemInfo)items.elementAt(position);
        ((TextView)v.findViewById(R.id.nameTextView)).setText(item._title);
        ((TextView)v.findViewById(R.id.sizeTextView)).setText(item._data);
        return v;
    }

    @Override
    public boolean canProcessBackKey()
    {
        return false;
    }

    @Override
    public void processBackKey()
    {
    }
}
