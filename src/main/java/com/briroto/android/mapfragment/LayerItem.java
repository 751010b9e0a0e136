package com.briroto.android.mapfragment;

/**
 * One selectable row of the layers dialog: its label (toString), icon, and selection state.
 */
public abstract class LayerItem
{
    public abstract boolean isSelected();
    public abstract boolean select();
    public abstract int getIconRes();
}
