package unnamed;

import com.briroto.android.controls.map.google.BrirotoMapViewGoogle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * BrirotoMapViewGoogle.getMap's getMapAsync callback (R8 lambda): stores the map on the view and,
 * when initialize is still waiting for it, reports the provider as initialized once.
 */
public final class MapReadyCallback implements OnMapReadyCallback {

    private final BrirotoMapViewGoogle view;

    public MapReadyCallback(BrirotoMapViewGoogle view) {
        this.view = view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        view.googleMap = map;
        if (null != view.initListener) {
            view.initListener.onProviderInitialized(true);
            view.initListener = null;
        }
    }
}
