package com.briroto.android.controls.map.glympsemap;

/**
 * Told when a BrirotoMapFragment's map manager is started and layers can be added.
 */
public interface OnMapAvailableListener
{
    void onMapAvailable();
}
