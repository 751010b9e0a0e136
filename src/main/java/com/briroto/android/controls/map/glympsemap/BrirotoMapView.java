/*
 * Lifecycle contract for a map view: destroy, initialize with a listener, start, resume, pause,
 * low memory and state saving.
 */
package com.briroto.android.controls.map.glympsemap;

import android.os.Bundle;

public interface BrirotoMapView
{
    void onDestroy();
    void onDestroyEx();
    void initialize(OnProviderInitializedListener listener);
    void start();
    void onResume();
    void onPause();
    void onLowMemory();
    void onSaveInstanceState(Bundle openstate);
}
