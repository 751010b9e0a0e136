/*
 * Wraps one map layer, traffic or transit, as an on/off entry in the layers dialog. Both
 * isSelected and select fetch the dialog's view model from the hosting activity, so every item
 * reads and changes the same map control that the dialog holds. When that control is null, the
 * item reports itself unselected and select returns false. toString and getIconRes turn the layer
 * into a label and an icon resource, with "" and 0 for any other layer.
 */
package com.briroto.android.mapfragment;

import com.briroto.android.mapprovider.GMapControl;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import unnamed.Assert;

public final class MapLayerItem extends LayerItem {

    public final GMapLayersDialog dialog;
    public final GMapControl.MapLayer layer;

    public MapLayerItem(GMapLayersDialog dialog, GMapControl.MapLayer layer) {
        this.dialog = dialog;
        this.layer = layer;
    }

    @Override
    public final boolean isSelected() {
        // Look up the activity-scoped dialog view model under its default key
        ViewModelStoreOwner owner = dialog.requireActivity();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(GMapLayersDialog.DialogViewModel.class);
        // Kotlin gives no qualified name for local or anonymous classes. The prefixed key matches
        // the one ViewModelProvider builds by default, so this returns the same instance as a
        // plain class-based lookup on the same activity.
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            GMapControl mapControl = ((GMapLayersDialog.DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass)).map;
            // A missing control counts as not selected rather than failing.
            return (mapControl != null) && mapControl.isMapLayerEnabled(layer);
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        // Reached only when the class has no qualified name, if the failure call returns.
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
            GMapControl mapControl = ((GMapLayersDialog.DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass)).map;
            if (mapControl != null) {
                // This toggles the layer: an enabled layer becomes disabled and the reverse. The
                // boolean from enableMapLayer is ignored, so a true result only means a control
                // was present.
                final boolean enabled = !mapControl.isMapLayerEnabled(layer);
                mapControl.enableMapLayer(layer, enabled);
                return true;
            }
            return false;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return false;
    }

    @Override
    public final String toString() {
        final int resId;
        if (GMapControl.MapLayer.Traffic == layer) {
            resId = R.string.gmap_layers_dialog_traffic;
        } else if (GMapControl.MapLayer.Transit == layer) {
            resId = R.string.gmap_layers_dialog_transit;
        } else {
            // Any layer other than traffic or transit gets an empty label and no string lookup.
            return "";
        }
        return dialog.getString(resId);
    }

    @Override
    public final int getIconRes() {
        final int resId;
        if (GMapControl.MapLayer.Traffic == layer) {
            resId = R.drawable.ic_traffic_grey600_24dp;
        } else if (GMapControl.MapLayer.Transit == layer) {
            resId = R.drawable.ic_directions_transit_grey600_24dp;
        } else {
            // Zero stands for no icon for layers outside traffic and transit.
            resId = 0;
        }
        return resId;
    }
}
