package com.briroto.android.briroto.ui;

import android.app.Activity;
import android.os.Bundle;

import com.briroto.android.api.GUser;
import com.briroto.android.briroto.map.WearMapControl;
import com.briroto.android.briroto.util.TicketCache;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Watch map of one user who shares with me (extra USER_ID, a tracked user in TicketCache): a
 * MapView driven by WearMapControl, which asks the phone for that user's location updates while
 * the screen is shown.
 */
public class MapViewActivity extends Activity implements OnMapReadyCallback
{
    private MapView _mapView;
    private WearMapControl _mapControl;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GUser user = TicketCache.fetchTrackedTicketByUserId(getIntent().getStringExtra(ActivityHelpers.USER_ID));
        if (null == user)
        {
            finish();
            return;
        }
        _mapControl = WearMapControl.newInstance(user);
        _mapView = new MapView(this);
        setContentView(_mapView);
        _mapView.onCreate(savedInstanceState);
        _mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        _mapControl.setGoogleMap(googleMap);
        _mapControl.start();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (null != _mapView)
        {
            _mapView.onResume();
        }
    }

    @Override
    protected void onPause()
    {
        if (null != _mapView)
        {
            _mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        if (null != _mapView)
        {
            _mapControl.stop();
            _mapView.onDestroy();
        }
        super.onDestroy();
    }
}
