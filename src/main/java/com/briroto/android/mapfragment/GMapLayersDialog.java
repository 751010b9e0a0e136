package com.briroto.android.mapfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.briroto.android.mapprovider.GMapControl;

import java.util.ArrayList;

/**
 * The layers dialog of GMapFragment: the map types and map layers the map control supports,
 * under a header each. A type row sets the map type and closes the dialog; a layer row toggles
 * the layer. The map control is kept in an activity-scoped view model, so the rows survive a
 * configuration change.
 */
public class GMapLayersDialog extends DialogFragment
{
    /**
     * Holds the map control the dialog acts on.
     */
    public static class DialogViewModel extends ViewModel
    {
        public GMapControl map;
    }

    public final ArrayList<Object> rows = new ArrayList<Object>();

    public static void show(GMapFragment fragment)
    {
        new ViewModelProvider(fragment.requireActivity()).get(DialogViewModel.class).map = fragment.getMapControl();
        new GMapLayersDialog().show(fragment.getParentFragmentManager(), "gmap_layers_dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        GMapControl map = new ViewModelProvider(requireActivity()).get(DialogViewModel.class).map;

        //  Map types, then map layers, each under its header.
        rows.clear();
        rows.add(getString(R.string.gmap_layers_dialog_type_header));
        for (GMapControl.MapType type : new GMapControl.MapType[] { GMapControl.MapType.Normal, GMapControl.MapType.Satellite, GMapControl.MapType.Hybrid, GMapControl.MapType.Terrain })
        {
            if ((null != map) && map.isMapTypeSupported(type))
            {
                rows.add(new MapTypeItem(this, type));
            }
        }
        rows.add(getString(R.string.gmap_layers_dialog_layer_header));
        for (GMapControl.MapLayer layer : GMapControl.MapLayer.values())
        {
            if ((null != map) && map.isMapLayerSupported(layer))
            {
                rows.add(new MapLayerItem(this, layer));
            }
        }

        final LayoutInflater inflater = LayoutInflater.from(requireContext());
        View view = inflater.inflate(R.layout.gmap_layers_dialog, null);
        ListView list = (ListView)view.findViewById(R.id.list);
        final BaseAdapter adapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return rows.size();
            }

            @Override
            public Object getItem(int position)
            {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            public int getViewTypeCount()
            {
                return 2;
            }

            @Override
            public int getItemViewType(int position)
            {
                return (rows.get(position) instanceof LayerItem) ? 1 : 0;
            }

            @Override
            public boolean isEnabled(int position)
            {
                return (rows.get(position) instanceof LayerItem);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                Object row = rows.get(position);
                if (row instanceof LayerItem)
                {
                    LayerItem item = (LayerItem)row;
                    View v = (null != convertView) ? convertView : inflater.inflate(R.layout.item_map_layers_dialog, parent, false);
                    ((ImageView)v.findViewById(R.id.image)).setImageResource(item.getIconRes());
                    ((TextView)v.findViewById(R.id.text)).setText(item.toString());
                    ((CheckBox)v.findViewById(R.id.check)).setChecked(item.isSelected());
                    return v;
                }
                View v = (null != convertView) ? convertView : inflater.inflate(R.layout.gmap_layers_dialog_header, parent, false);
                ((TextView)v.findViewById(R.id.text)).setText((String)row);
                return v;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Object row = rows.get(position);
                if (row instanceof MapTypeItem)
                {
                    ((MapTypeItem)row).select();
                    dismiss();
                }
                else if (row instanceof LayerItem)
                {
                    ((LayerItem)row).select();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }
}
