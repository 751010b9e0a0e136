/*
 * Builds a list dialog for choosing the map's base type and toggling its overlay layers on a
 * GMapManager. newInstance stores the manager in a DialogViewModel held by the current activity's
 * ViewModel store. onCreateDialog, and each row's isChecked and onClick, fetch that model again
 * under the same key from viewModelStoreOwner(). They see the manager only when that owner
 * resolves to the same store. onCreateDialog asks the manager which map types and layer types it
 * supports and fills a LayerAdapter with header rows and LayerItem rows. A tap on a row or its
 * checkbox runs the item's onClick against the manager and then redraws the list so every checkbox
 * re-reads the manager's state.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.map.GMapManager;
import com.briroto.android.mapfragment.R;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogMapLayers extends DialogBase
{
    /**
     * Nothing is passed to the fragment itself: the manager travels only through the
     * activity-scoped model, so a later call replaces the manager stored by an earlier one,
     * because the key is the same.
     */
    public static DialogMapLayers newInstance(GMapManager mapManager)
    {
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        // The model is looked up under the same key that ViewModelProvider uses by default, built
        // from the Kotlin class's qualified name, so every lookup in this file reaches the same
        // instance within one store.
        String qualifiedName = modelClass.getQualifiedName();
        // A local or anonymous class has no qualified name, so no key can be built; the assertion
        // is raised and no dialog is created.
        if (null == qualifiedName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
        viewModel.setMapManager(mapManager);

        return new DialogMapLayers();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The owner comes from DialogBase, so the manager stored in newInstance is found here only
        // when this owner shares the activity's store; otherwise getMapManager yields null and the
        // list holds no rows.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (null == qualifiedName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

        AlertDialog.Builder builder;
        // If the builder cannot be made from the current activity, null is returned instead of a
        // dialog.
        try
        {
            builder = new AlertDialog.Builder(getActivity());
        }
        catch (Exception ignored)
        {
            return null;
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.gmap_layers_dialog, null, false);

        ListView listView = view.findViewById(com.briroto.android.briroto.R.id.list);
        LayerAdapter adapter = new LayerAdapter(listView);

        // A null manager makes every supported flag false, so neither section is added.
        GMapManager mapManager = DialogViewModel.getMapManager(viewModel);
        boolean street = (null != mapManager) && mapManager.isMapTypeSupported(1);
        boolean hybrid = (null != mapManager) && mapManager.isMapTypeSupported(3);
        boolean satellite = (null != mapManager) && mapManager.isMapTypeSupported(2);
        boolean terrain = (null != mapManager) && mapManager.isMapTypeSupported(4);
        // Hybrid and satellite count as one choice because at most one of them is listed. For
        // example, street and hybrid supported gives 1 + 1 + 0 = 2, so the type section appears;
        // street alone gives 1, and the section is left out, since a single type leaves nothing to
        // choose.
        int numMapTypes = (street ? 1 : 0) + ((hybrid || satellite) ? 1 : 0) + (terrain ? 1 : 0);
        if (1 < numMapTypes) {
            adapter.add(new LayerItemHeader(R.string.gmap_layers_dialog_type_header));
            if (street) {
                adapter.add(new LayerItemMapType(1));
            }
            // When both are supported, only type 3 gets a row and type 2 is left out.
            if (hybrid) {
                adapter.add(new LayerItemMapType(3));
            } else if (satellite) {
                adapter.add(new LayerItemMapType(2));
            }
            if (terrain) {
                adapter.add(new LayerItemMapType(4));
            }
        }

        // Layer type 1 is the only layer queried, so this section has at most one row, shown under
        // the traffic label.
        boolean traffic = (null != mapManager) && mapManager.isLayerTypeSupported(1);
        int numMapLayers = (traffic ? 1 : 0);
        if (0 < numMapLayers) {
            adapter.add(new LayerItemHeader(R.string.gmap_layers_dialog_layer_header));
            if (traffic) {
                adapter.add(new LayerItemMapLayer());
            }
        }
        // The adapter is attached only after all rows are added.
        listView.setAdapter(adapter);

        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Adapts the LayerItem rows for the list and also serves as the list's item-click listener,
     * which it installs on the ListView in its constructor.
     */
    public class LayerAdapter extends ArrayAdapter<LayerItem> implements AdapterView.OnItemClickListener
    {
        public LayerAdapter(ListView listView)
        {
            // A resource id of 0 is passed because getView inflates its own layouts and never uses
            // the ArrayAdapter default.
            super(listView.getContext(), 0);
            listView.setOnItemClickListener(this);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent)
        {
            // An index outside the range yields null, and that renders an empty row of the item
            // layout.
            LayerItem listItem = (0 <= index && index < getCount() ? getItem(index) : null);

            // Header rows get the header layout with text only; every other row gets an icon, a
            // label and a checkbox.
            int layout = (listItem instanceof LayerItemHeader ? R.layout.gmap_layers_dialog_header : com.briroto.android.briroto.R.layout.item_map_layers_dialog);
            View view  = getLayoutInflater().inflate(layout, parent, false);
            if (null != listItem)
            {
                TextView text = view.findViewById(com.briroto.android.briroto.R.id.text);
                text.setText(listItem.toString());

                if (!(listItem instanceof LayerItemHeader))
                {
                    ImageView image = view.findViewById(com.briroto.android.briroto.R.id.image);
                    image.setImageResource(listItem.getImage());

                    CheckBox check = view.findViewById(com.briroto.android.briroto.R.id.check);
                    // The checked state is set before the listener is attached, so this initial
                    // set does not fire onClick. Each call inflates a fresh view, so no listener
                    // from an earlier binding is left on it.
                    check.setChecked(listItem.isChecked());
                    check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            // The item's result is ignored here: the list is redrawn even if the
                            // manager was missing.
                            listItem.onClick();
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            return view;
        }

        @Override
        public boolean isEnabled(int index)
        {
            // Header rows are reported as disabled, so the list does not deliver clicks for them;
            // only type and layer rows respond.
            LayerItem listItem = (0 <= index && index < getCount() ? getItem(index) : null);
            return !(listItem instanceof LayerItemHeader);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id)
        {
            LayerItem listItem = (0 <= index && index < getCount() ? getItem(index) : null);
            // The list is redrawn only when onClick reports that it changed the manager's state.
            if ((null != listItem) && listItem.onClick())
            {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Base row type. Its defaults (no icon, unchecked, and a click that does nothing and returns
     * false) fit header rows. The private constructor limits subclasses to the inner classes of
     * this dialog.
     */
    public abstract class LayerItem
    {
        private LayerItem() { /*nothing*/ }

        public int getImage()
        {
            return 0;
        }

        public boolean isChecked()
        {
            return false;
        }

        public boolean onClick()
        {
            return false;
        }
    }

    /**
     * Section title row whose label is resolved from a string resource each time it is drawn.
     */
    public class LayerItemHeader extends LayerItem
    {
        private LayerItemHeader(int textRes)
        {
            _textRes = textRes;
        }

        @Override
        public String toString()
        {
            return getString(_textRes);
        }

        private int _textRes;
    }

    /**
     * Selectable base-type row. Its check mark follows the manager's current map type, so picking
     * one row unchecks the others after the redraw.
     */
    public class LayerItemMapType extends LayerItem
    {
        private LayerItemMapType(int mapType)
        {
            _mapType = mapType;
        }

        @Override
        public int getImage()
        {
            // Types 2 and 3 share the satellite icon, and they share the satellite label in
            // toString; any other value gives resource 0 and an empty label.
            if (1 == _mapType)
            {
                return R.drawable.ic_directions_grey600_24dp;
            }
            else if (2 == _mapType)
            {
                return R.drawable.ic_satellite_grey600_24dp;
            }
            else if (3 == _mapType)
            {
                return R.drawable.ic_satellite_grey600_24dp;
            }
            else if (4 == _mapType)
            {
                return R.drawable.ic_terrain_grey600_24dp;
            }
            return 0;
        }

        @Override
        public boolean isChecked()
        {
            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider provider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
            String qualifiedName = modelClass.getQualifiedName();
            if (null == qualifiedName)
            {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return false;
            }
            DialogViewModel viewModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

            // The row is checked only when a manager exists and its current map type equals this
            // row's type.
            return ((null != DialogViewModel.getMapManager(viewModel)) && (_mapType == DialogViewModel.getMapManager(viewModel).getMapType()));
        }

        @Override
        public boolean onClick()
        {
            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider provider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
            String qualifiedName = modelClass.getQualifiedName();
            if (null == qualifiedName)
            {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return false;
            }
            DialogViewModel viewModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

            // Selecting a type sets it on the manager and returns true to trigger a redraw;
            // without a manager nothing changes and false is returned.
            if (null != DialogViewModel.getMapManager(viewModel))
            {
                DialogViewModel.getMapManager(viewModel).setMapType(_mapType);
                return true;
            }
            return false;
        }

        @Override
        public String toString()
        {
            if (1 == _mapType)
            {
                return getString(R.string.gmap_layers_dialog_street);
            }
            else if (2 == _mapType)
            {
                return getString(R.string.gmap_layers_dialog_satellite);
            }
            else if (3 == _mapType)
            {
                return getString(R.string.gmap_layers_dialog_satellite);
            }
            else if (4 == _mapType)
            {
                return getString(R.string.gmap_layers_dialog_terrain);
            }
            return "";
        }

        private int _mapType;
    }

    /**
     * Toggle row for one overlay layer type, checked while the manager reports that layer as
     * enabled.
     */
    public class LayerItemMapLayer extends LayerItem
    {
        /**
         * The public constructor fixes the layer to type 1, the traffic layer, which is the only
         * one getImage and toString label.
         */
        public LayerItemMapLayer()
        {
            _mapLayer = 1;
        }

        private LayerItemMapLayer(int mapLayer)
        {
            _mapLayer = mapLayer;
        }

        @Override
        public int getImage()
        {
            if (1 == _mapLayer)
            {
                return R.drawable.ic_traffic_grey600_24dp;
            }
            return 0;
        }

        @Override
        public boolean isChecked()
        {
            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider provider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
            String qualifiedName = modelClass.getQualifiedName();
            if (null == qualifiedName)
            {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return false;
            }
            DialogViewModel viewModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

            // The double negation reduces to: a manager exists and layer _mapLayer is enabled on
            // it.
            return !(((null == DialogViewModel.getMapManager(viewModel))) || !DialogViewModel.getMapManager(viewModel).isLayerTypeEnabled(_mapLayer));
        }

        @Override
        public boolean onClick()
        {
            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider provider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
            String qualifiedName = modelClass.getQualifiedName();
            if (null == qualifiedName)
            {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return false;
            }
            DialogViewModel viewModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

            if (null != DialogViewModel.getMapManager(viewModel))
            {
                // Each click flips the layer by writing back the inverse of its current enabled
                // state.
                DialogViewModel.getMapManager(viewModel).setLayerTypeEnabled(_mapLayer, !DialogViewModel.getMapManager(viewModel).isLayerTypeEnabled(_mapLayer));
                return true;
            }
            return false;
        }

        @Override
        public String toString()
        {
            if (1 == _mapLayer)
            {
                return getString(R.string.gmap_layers_dialog_traffic);
            }
            return "";
        }

        private int _mapLayer;
    }

    /**
     * Carries the map manager from newInstance to the dialog, its list rows and their clicks. The
     * static getter reads the field of the given model directly, so a null model throws.
     */
    public static class DialogViewModel extends ViewModel
    {
        private GMapManager _mapManager;
        public static GMapManager getMapManager(DialogViewModel model) { return model._mapManager; }
        public void setMapManager(GMapManager mapManager) { _mapManager = mapManager; }
    }
}
