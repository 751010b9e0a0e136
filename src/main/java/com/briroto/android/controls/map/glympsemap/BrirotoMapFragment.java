package com.briroto.android.controls.map.glympsemap;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.briroto.android.api.GBriroto;
import com.briroto.android.controls.map.google.BrirotoMapViewGoogle;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.map.GMapManager;
import com.briroto.android.map.GMapManagerPrivate;
import com.briroto.android.map.GMapManagerViewListener;
import com.briroto.android.map.GMapProvider;
import com.briroto.android.map.MCP;
import com.briroto.android.map.MapConstants;
import com.briroto.android.map.MapFactory;
import com.briroto.android.map.glympsemapresources.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapsInitializer;

/**
 * Hosts one map view (a provider) and the map manager driving it. The host screen sets the
 * availability listener, the provider (createMapProviderGoogle) and the briroto; once the
 * provider reports itself initialized, the manager is started on it and the listener is told,
 * so the screen can add its layers. The fragment forwards its lifecycle to the map view, places
 * the logo the manager configures, and shows the alternate (web) view a layer asks for.
 */
public class BrirotoMapFragment extends Fragment implements GMapManagerViewListener, OnProviderInitializedListener
{
    public FrameLayout container;
    public BrirotoMapView mapView;
    public GBriroto briroto;
    public GMapManagerPrivate mapManager;
    public OnMapAvailableListener mapAvailableListener;
    public ImageView logoView;
    public WebView altView;
    public boolean initializing = false;

    ///////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////

    public void setOnMapAvailableListener(OnMapAvailableListener listener)
    {
        mapAvailableListener = listener;
    }

    /**
     * The Google map view, or an unavailable view with the reason when Google Maps cannot run
     * here (OpenGL ES 2 missing, Play services missing or old, no API key, maps not initialized).
     */
    public BrirotoMapView createMapProviderGoogle()
    {
        Context context = requireContext();
        int reason = 0;

        ConfigurationInfo config = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
        if (config.reqGlEsVersion < 0x20000)
        {
            reason = R.string.opengl_out_of_date;
        }
        if (0 == reason)
        {
            int result;
            try
            {
                result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            }
            catch (RuntimeException e)
            {
                result = ConnectionResult.SERVICE_INVALID;
            }
            if (ConnectionResult.SERVICE_MISSING == result)
            {
                reason = R.string.google_maps_not_installed;
            }
            else if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == result)
            {
                reason = R.string.google_play_services_out_of_date;
            }
            else if (ConnectionResult.SUCCESS != result)
            {
                reason = R.string.google_play_services_unavailable;
            }
        }
        if ((0 == reason) && !hasMapKey(context))
        {
            reason = R.string.google_map_key_not_provided;
        }
        if ((0 == reason) && (ConnectionResult.SUCCESS != MapsInitializer.initialize(context)))
        {
            reason = R.string.google_maps_not_initialized;
        }

        if (0 != reason)
        {
            return new BrirotoMapViewUnavailable(context, reason);
        }
        return new BrirotoMapViewGoogle(context, null);
    }

    public void setMapProvider(BrirotoMapView provider)
    {
        mapView = provider;
        if (null != container)
        {
            container.addView((View)mapView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        initializeIfReady();
    }

    public void attachBriroto(GBriroto briroto)
    {
        this.briroto = briroto;
        initializeIfReady();
    }

    public GMapManager getMapManager()
    {
        return mapManager;
    }

    ///////////////////////////////////////////////////
    // OnProviderInitializedListener
    ///////////////////////////////////////////////////

    public void onProviderInitialized(boolean success)
    {
        initializing = false;
        if (!success || (null == briroto) || (null == mapView))
        {
            return;
        }
        mapManager = MapFactory.createMapManager();
        mapManager.setMapManagerViewListener(this);
        mapManager.start(briroto, (GMapProvider)mapView);
        mapView.start();
        if (null != mapAvailableListener)
        {
            mapAvailableListener.onMapAvailable();
        }
    }

    ///////////////////////////////////////////////////
    // GMapManagerViewListener
    ///////////////////////////////////////////////////

    /**
     * Logo size and padding are packed as width * 1000 + height (dips); size 0 hides the logo.
     * Positions: 1 bottom right, 2 bottom left, 3 top left, 4 top right. Alpha is in percent.
     */
    public void configureLogo(GPrimitive logoConfiguration)
    {
        if ((null == logoView) || (null == logoConfiguration))
        {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)logoView.getLayoutParams();
        float density = getResources().getDisplayMetrics().density;
        if (logoConfiguration.hasKey(MapConstants.LOGO_PACKED_SIZE_KEY()))
        {
            long size = logoConfiguration.getLong(MapConstants.LOGO_PACKED_SIZE_KEY());
            logoView.setVisibility((0 == size) ? View.GONE : View.VISIBLE);
            params.width = (int)((size / 1000) * density);
            params.height = (int)((size % 1000) * density);
        }
        if (logoConfiguration.hasKey(MapConstants.LOGO_PACKED_PADDING_KEY()))
        {
            long padding = logoConfiguration.getLong(MapConstants.LOGO_PACKED_PADDING_KEY());
            int horizontal = (int)((padding / 1000) * density);
            int vertical = (int)((padding % 1000) * density);
            params.setMargins(horizontal, vertical, horizontal, vertical);
        }
        if (logoConfiguration.hasKey(MapConstants.LOGO_POSITION_KEY()))
        {
            long position = logoConfiguration.getLong(MapConstants.LOGO_POSITION_KEY());
            if (2 == position)
            {
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            }
            else if (3 == position)
            {
                params.gravity = Gravity.TOP | Gravity.LEFT;
            }
            else if (4 == position)
            {
                params.gravity = Gravity.TOP | Gravity.RIGHT;
            }
            else
            {
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            }
        }
        if (logoConfiguration.hasKey(MapConstants.LOGO_ALPHA_KEY()))
        {
            logoView.setAlpha(logoConfiguration.getLong(MapConstants.LOGO_ALPHA_KEY()) / 100.0f);
        }
        logoView.setLayoutParams(params);
    }

    /**
     * Type 1 shows the live map; type 2 shows the page at the given url over the map.
     */
    public void showView(int type, GPrimitive parms)
    {
        if (null == container)
        {
            return;
        }
        if (2 == type)
        {
            String url = (null != parms) ? parms.getString(MCP.ALT_VIEW_KEY_URL()) : null;
            if (null == url)
            {
                return;
            }
            if (null == altView)
            {
                altView = new WebView(requireContext());
                container.addView(altView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            altView.loadUrl(url);
            altView.setVisibility(View.VISIBLE);
        }
        else if (1 == type)
        {
            if (null != altView)
            {
                altView.setVisibility(View.GONE);
            }
        }
    }

    ///////////////////////////////////////////////////
    // Fragment
    ///////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        container = new FrameLayout(inflater.getContext());

        logoView = new ImageView(inflater.getContext());
        logoView.setImageResource(R.drawable.briroto_logo_blue);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(logoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        // A provider set before the view existed is added now.
        if (null != mapView)
        {
            container.addView((View)mapView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        //  Size changes let the layers refit their regions.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                if ((null != mapManager) && ((right - left != oldRight - oldLeft) || (bottom - top != oldBottom - oldTop)))
                {
                    mapManager.mapSizeChanged();
                }
            }
        });
        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initializeIfReady();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (null != mapView)
        {
            mapView.onResume();
        }
    }

    @Override
    public void onPause()
    {
        if (null != mapView)
        {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        if (null != mapView)
        {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (null != mapView)
        {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView()
    {
        // The host screen's own onDestroyView/onDestroy run after this child's and still remove
        // their layers' annotations, so the manager and the view are released once they are done.
        final GMapManagerPrivate manager = mapManager;
        final BrirotoMapView view = mapView;
        mapManager = null;
        mapView = null;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != manager)
                {
                    manager.stop();
                }
                if (null != view)
                {
                    view.onDestroyEx();
                    view.onDestroy();
                }
            }
        });
        if (null != altView)
        {
            container.removeView(altView);
            altView.destroy();
        }
        container = null;
        logoView = null;
        altView = null;
        mapAvailableListener = null;
        super.onDestroyView();
    }

    ///////////////////////////////////////////////////
    // Internals
    ///////////////////////////////////////////////////

    /**
     * The provider is initialized once it, the briroto and the view all exist.
     */
    public final void initializeIfReady()
    {
        if ((null != mapView) && (null != briroto) && (null != container) && (null == mapManager) && !initializing)
        {
            initializing = true;
            mapView.initialize(this);
        }
    }

    public static boolean hasMapKey(Context context)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return (null != info.metaData)
                && ((null != info.metaData.getString("com.google.android.geo.API_KEY"))
                    || (null != info.metaData.getString("com.google.android.maps.v2.API_KEY")));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
