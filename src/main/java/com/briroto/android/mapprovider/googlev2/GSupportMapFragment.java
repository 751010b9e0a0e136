/*
 * Wraps a SupportMapFragment so that touches on the map pass through a GTouchableWrapper, which
 * can notify a callback. newInstance stores the map options in the fragment arguments and keeps
 * the callback. onCreateView puts the map's own view inside the wrapper, returns the wrapper and
 * requests the map asynchronously. When the map arrives it is stored, and a GMapControl callback
 * gets initialize called. getView returns the inner map view rather than the wrapper.
 */
package com.briroto.android.mapprovider.googlev2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class GSupportMapFragment extends SupportMapFragment {
    public View _originalContentView;
    public GTouchableWrapper _touchView;
    /**
     * Set only by newInstance; otherwise null, so the wrapper gets no callback and onMapReady
     * skips initialize.
     */
    protected GTouchableWrapper.UpdateMapAfterUserInteraction interaction;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        _originalContentView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        _touchView = new GTouchableWrapper(getActivity(), interaction);
        _touchView.addView(_originalContentView);
        // The map arrives asynchronously; once it is there the control can finish initializing.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Until this runs, getMap returns null.
                map = googleMap;
                if (interaction instanceof GMapControl) {
                    ((GMapControl)interaction).initialize();
                }
            }
        });
        return _touchView;
    }

    public GoogleMap map;

    /**
     * The map once getMapAsync delivered it, else null.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View getView() {
        // Returns the map's own view, not the wrapper that onCreateView handed back.
        return _originalContentView;
    }
    public static GSupportMapFragment newInstance(GoogleMapOptions options, GTouchableWrapper.UpdateMapAfterUserInteraction itr) {
        GSupportMapFragment fragment = new GSupportMapFragment();
        Bundle args = new Bundle();
        // The options travel in the fragment arguments under the "MapOptions" key.
        args.putParcelable("MapOptions", options);
        fragment.setArguments(args);
        fragment.interaction = itr;
        return fragment;
    }
}
