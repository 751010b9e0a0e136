/*
 * Wraps one map type as an entry in the layers dialog, one of a set where choosing one replaces
 * the others. isSelected and select both fetch the dialog view model from the hosting activity, so
 * every item sees the one map control held there. A null control makes the item unselected and
 * makes select return false. toString and getIconRes map the type to a label and an icon. Hybrid
 * reuses the satellite label and icon, and Unknown or None get "" and 0.
 */
package com.briroto.android.mapfragment;

import com.briroto.android.mapprovider.GMapControl;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import unnamed.Assert;

public final class MapTypeItem extends LayerItem {

    public final GMapLayersDialog dialog;
    public final GMapControl.MapType mapType;

    public MapTypeItem(GMapLayersDialog dialog, GMapControl.MapType mapType) {
        this.dialog = dialog;
        this.mapType = mapType;
    }

    @Override
    public final boolean isSelected() {
        // Look up the activity-scoped dialog view model under its default key
        ViewModelStoreOwner owner = dialog.requireActivity();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(GMapLayersDialog.DialogViewModel.class);
        // Null only for local or anonymous classes; the prefixed key equals ViewModelProvider's
        // default key, so all items share one instance.
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            GMapControl map = ((GMapLayersDialog.DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass)).map;
            // Only the item whose type equals the control's current type is selected. When the
            // control reports Unknown or None, none of the four listed types match.
            return (map != null) && mapType == map.getMapType();
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return false;
    }

    @Override
    public final boolean select() {
        // Look up the activity-scoped dialog view model under its default key
        ViewModelStoreOwner owner = dialog.requireActivity();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(GMapLayersDialog.DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            GMapControl map = ((GMapLayersDialog.DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass)).map;
            if (map != null) {
                // The boolean from setMapType is dropped, so true means a control existed, not
                // that the provider accepted this type.
                map.setMapType(mapType);
                return true;
            }
            return false;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        // Reached only without a qualified name, if the failure call returns.
        return false;
    }

    @Override
    public final String toString() {
        final int resId;
        if (GMapControl.MapType.Normal == mapType) {
            resId = R.string.gmap_layers_dialog_street;
        } else if (GMapControl.MapType.Satellite == mapType) {
            resId = R.string.gmap_layers_dialog_satellite;
        } else if (GMapControl.MapType.Hybrid == mapType) {
            // Hybrid shows the satellite label, so its entry reads the same as the satellite one.
            resId = R.string.gmap_layers_dialog_satellite;
        } else if (GMapControl.MapType.Terrain == mapType) {
            resId = R.string.gmap_layers_dialog_terrain;
        } else {
            // Unknown, None and any other type get an empty label.
            return "";
        }
        return dialog.getString(resId);
    }

    @Override
    public final int getIconRes() {
        final int resId;
        if (GMapControl.MapType.Normal == mapType) {
            resId = R.drawable.ic_directions_grey600_24dp;
        } else if (GMapControl.MapType.Satellite == mapType) {
            resId = R.drawable.ic_satellite_grey600_24dp;
        } else if (GMapControl.MapType.Hybrid == mapType) {
            resId = R.drawable.ic_satellite_grey600_24dp;
        } else if (GMapControl.MapType.Terrain == mapType) {
            resId = R.drawable.ic_terrain_grey600_24dp;
        } else {
            // Zero means no icon for types outside the four listed.
            resId = 0;
        }
        return resId;
    }
}
