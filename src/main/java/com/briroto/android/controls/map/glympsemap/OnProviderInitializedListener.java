package com.briroto.android.controls.map.glympsemap;

/**
 * Told once a map view's provider is ready (or failed to become ready).
 */
public interface OnProviderInitializedListener
{
    void onProviderInitialized(boolean success);
}
