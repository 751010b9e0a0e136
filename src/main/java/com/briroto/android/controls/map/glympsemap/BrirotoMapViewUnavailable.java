/*
 * Stands in for a real map when no provider can be used: a TextView that shows a resource string
 * centred in its bounds and accepts every map and lifecycle call. Initialization reports success
 * to the listener at once, so callers go on as they would with a working map. Drawing calls such
 * as adding annotations or paths do nothing, while the create calls still return new placeholder
 * objects, so callers never get null from them. Queries answer with fixed values: support checks
 * return false and the visible region is a constant box.
 */
package com.briroto.android.controls.map.glympsemap;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.map.GMapAnnotation;
import com.briroto.android.map.GMapPath;
import com.briroto.android.map.GMapProvider;
import com.briroto.android.map.GMapProviderListener;
import com.briroto.android.map.GMapRegion;
import com.briroto.android.map.MapRegion;

/**
 *  This class is only used if a provider is not available.  The provider map will be replaced with a
 *  message explaining that the map is not available.
 */
public class BrirotoMapViewUnavailable extends TextView implements BrirotoMapView, GMapProvider
{
    /**
     * String resource id shown as the view's text; fixed at construction and reapplied on every
     * layout pass.
     */
    public final    int    textResId;

    /**
     * Holds the listener from the most recent initialize call; a later call replaces it, even with
     * null.
     */
    public OnProviderInitializedListener   providerListener;

    public BrirotoMapViewUnavailable( Context context, int textResId )
    {
        super( context );
        this.textResId = textResId;
    }

    @Override   // BrirotoMapView
    public void onDestroy()
    {
        // No-op
    }

    @Override   // BrirotoMapView
    public void onDestroyEx()
    {
        // No-op
    }

    @Override   // BrirotoMapView
    public void initialize(OnProviderInitializedListener listener)
    {
        providerListener = listener;
        // Success (true) is reported right away, on the calling thread, since there is nothing to
        // load; a null listener is stored but not called.
        if (listener != null)
            listener.onProviderInitialized(true);
    }

    @Override   // BrirotoMapView
    public void start()
    {
        // No-op
    }

    @Override   // BrirotoMapView
    public void onResume()
    {
        // No-op
    }

    @Override   // BrirotoMapView
    public void onPause()
    {
        // No-op
    }

    @Override   // BrirotoMapView
    public void onLowMemory()
    {
        // No-op
    }

    /**
     * Runs on each layout pass, so the text and centring are applied again every time the view is
     * laid out; being final, subclasses cannot replace this.
     */
    @Override   // View
    public final void onLayout( boolean changed, int l, int t, int r, int b )
    {
        //  Set unavailable message as map text.
        setText( textResId );
        setGravity( Gravity.CENTER );
    }

    @Override   // GMapProvider
    public GMapAnnotation createAnnotation(int type)
    {
        // Types 2 and 3 keep their own value on the placeholder; any other type, for example 1 or
        // 7, is created as type 0.
        switch ( type )
        {
            case 2:
                return (new UnavailableMapAnnotation( 2 ));

            case 3:
                return (new UnavailableMapAnnotation( 3 ));

            default:
                return ( new UnavailableMapAnnotation( 0 ) );
        }
    }

    @Override
    public GMapPath createPath( int fill_color )
    {
        // The given fill colour is kept on the placeholder path, even though the path is never
        // drawn.
        UnavailableMapPath path_result = new UnavailableMapPath();
        path_result.fillColor = fill_color;
        return path_result;
    }

    /**
     * Annotations and paths are never kept, so removing one that was added, or never added, has
     * the same empty effect.
     */
    @Override   // GMapProvider
    public void addAnnotation(GMapAnnotation annotation)
    {
        // No-op
    }

    @Override   // GMapProvider
    public void removeAnnotation(GMapAnnotation annotation)
    {
        // No-op
    }

    @Override   // GMapProvider
    public void addPath( GMapPath base_path )
    {
        // No-op
    }

    @Override   // GMapProvider
    public void removePath( GMapPath base_path )
    {
        // No-op
    }

    @Override   // BrirotoMapView
    public void onSaveInstanceState(Bundle openstate)
    {
        // No-op
    }

    @Override   // GMapProvider
    public void setMapType( int map_type )
    {
        // No-op
    }

    @Override   // GMapProvider
    public int getMapType()
    {
        // Always 1, whatever was passed to setMapType, which stores nothing.
        return 1;
    }

    @Override   // GMapProvider
    public boolean isMapTypeSupported( int map_type )
    {
        // Every map type is reported unsupported.
        return false;
    }

    @Override
    public int getPreferredLogoPosition() {
        // Fixed value, unaffected by setPadding, which keeps nothing.
        return 1;
    }

    @Override
    public void setPadding(GPrimitive padding) {
        // No-op
    }

    @Override
    public void setLayerTypeEnabled(int type, boolean enabled)
    {
        // No-op
    }

    /**
     * Layer and feature queries likewise answer false for any type, so the matching enable calls
     * have no visible effect.
     */
    @Override   // GMapProvider
    public boolean isLayerTypeEnabled( int type )
    {
        return false;
    }

    @Override   // GMapProvider
    public boolean isLayerTypeSupported(int type)
    {
        return false;
    }
    
    @Override   // GMapProvider
    public void setMapProviderListener( GMapProviderListener listener )
    {
        // No-op
    }

    @Override   // GMapProvider
    public void setMapStyle( int map_style )
    {
        // No-op
    }

    @Override
    public GDrawable getStockDrawable( String drawable_name )
    {
        // Drawables are not placeholders: both drawable calls delegate to BrirotoMapCommon with
        // this view's context.
        return BrirotoMapCommon.getStockDrawable(getContext(), drawable_name);
    }

    @Override
    public GDrawable recolorDrawable(GDrawable drawable_name, String hex_color)
    {
        return BrirotoMapCommon.recolorDrawable(getContext(), drawable_name, hex_color);
    }

    @Override
    public void zoomIn()
    {
        // No-op
    }

    @Override
    public void zoomOut()
    {
        // No-op
    }

    /**
     * A new region with the same fixed bounds is returned on every call, unchanged by zoom or
     * camera calls, which are ignored.
     */
    @Override
    public GMapRegion getVisibleMapRegion()
    {
        // North America.
        return new MapRegion( 30.0, -120.0, 45.0, -70.0 );
    }

    @Override
    public void setCameraCenter( GLatLng center_lat_lng )
    {
        // No-op
    }

    @Override
    public void setCameraCenter(GLatLng center_lat_lng, double map_zoom, double map_heading)
    {
        // No-op
    }

    @Override
    public void setCameraBounds(GMapRegion region)
    {
        // No-op
    }

    @Override
    public boolean isFeatureSupported(int type)
    {
        return false;
    }

    @Override
    public boolean isFeatureEnabled(int type)
    {
        return false;
    }

    /**
     * Flags are not stored; isFeatureEnabled keeps returning false after this call.
     */
    @Override
    public void setFeatureEnabled(int type, boolean enabled)
    {
        // No-op
    }
}
