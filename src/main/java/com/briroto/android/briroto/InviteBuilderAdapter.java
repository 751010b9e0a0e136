package com.briroto.android.briroto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroto.android.briroto.controls.ImageViewEx;

/**
 * List adapter over the recipients already added to a ticket (a ticket builder's invite list);
 * it follows the list's changes.
 */
public class InviteBuilderAdapter extends BaseAdapter implements ObservableList.ChangeListener
{
    private final Context _context;
    private final ObservableList<InviteBuilder> _invites;

    public InviteBuilderAdapter(Context context, ObservableList<InviteBuilder> invites)
    {
        _context = context;
        _invites = invites;
        _invites.addListener(this);
    }

    @Override
    public void listChanged(ObservableList<?> list)
    {
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return _invites.size();
    }

    @Override
    public InviteBuilder getItem(int position)
    {
        return _invites.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = (null != convertView) ? convertView :
                LayoutInflater.from(_context).inflate(R.layout.contact_added_item, parent, false);
        InviteBuilder invite = getItem(position);
        invite.setPhoto((ImageViewEx)view.findViewById(R.id.photo), true);
        H.setText((TextView)view.findViewById(R.id.name), invite.getDisplayName(false));
        H.setText((TextView)view.findViewById(R.id.address), invite.isAddressDisplayable() ? invite.getDisplayAddress() : null);
        return view;
    }
}
