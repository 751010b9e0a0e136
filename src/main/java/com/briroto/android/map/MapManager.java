package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Ties one map provider to a list of layers. Provider and user events are forwarded to every
 * layer, and configuration and logo settings go to the layers and the view listener. The briroto,
 * provider and listener are held only between start and stop.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MapManager
    implements GMapManagerPrivate, GMapProviderListener, GMapLayerListener
{
    //========================================================================
    // Public Methods
    //========================================================================

    public void stop()
    {
        //  Stop all associated layers.
        int numLayers = layers.length();
        // Each layer is stopped and its listener cleared before the list is emptied, so a stopped
        // layer no longer calls back into this manager.
        for (int i = 0; i < numLayers; ++i)
        {
            GMapLayer layer = (GMapLayer)layers.at(i);
            //  Explicitly stop the layer.
            layer.stop();
            //  Clear the layer listener.
            layer.setLayerListener(null);
        }
        layers.removeAllElements();

        //  Clear listeners.
        viewListener = null;

        //  Clear and release the provider.
        if (mapProvider != null) {
          // The provider is detached before it is dropped, so its later callbacks do not reach a
          // stopped manager.
          mapProvider.setMapProviderListener(null);
          mapProvider = null;
        }

        //  Remove our reference to the passed in GBriroto.
        if (briroto != null) {
          briroto = null;
        }
    }

    public void setMapManagerViewListener(GMapManagerViewListener listener)
    {
        //  Set the map view listener.
        viewListener = listener;
    }

    // Must run before any method that uses mapProvider without a null check. Only
    // createAnnotation, createPath and mapSizeChanged check for null; the others throw
    // NullPointerException before start and after stop.
    public void start(final GBriroto newBriroto, final GMapProvider newProvider)
    {
        //  Cache reference to Briroto object.
        briroto = newBriroto;

        //  Set reference to the map provider interface.
        mapProvider = newProvider;
        // Registered before setCameraBounds, so callbacks caused by the first camera move already
        // reach this manager.
        mapProvider.setMapProviderListener(Helpers.wrapThis(this));

        //  Center on USA
        GMapRegion mapRegion = new MapRegion(30.0, -120.0, 45.0, -70.0);
        // Initial bounds cover latitude 30 to 45 and longitude -120 to -70.
        mapProvider.setCameraBounds(mapRegion);

        //  Configure the logo area.
        if (viewListener != null)
        {
            // The logo is set up here only if the view listener was set before start. A listener
            // set later gets no initial logo setup.
            GPrimitive configInfo = CoreFactory.createPrimitive( 2 );
            configInfo.put( MCP.LOGO_TYPE_KEY(), 1L );
            configInfo.put( MapConstants.LOGO_POSITION_KEY(), mapProvider.getPreferredLogoPosition() );
            configInfo.put( MapConstants.LOGO_PACKED_SIZE_KEY(), 90029L );
            configInfo.put( MapConstants.LOGO_PACKED_PADDING_KEY(), 4000L );
            configInfo.put( MapConstants.LOGO_ALPHA_KEY(), 100L );
            viewListener.configureLogo(configInfo);
        }
    }

    public boolean isFeatureEnabled(int feature)
    {
        return mapProvider.isFeatureEnabled( feature );
    }

    public void setFeatureEnabled(int feature, boolean enabled)
    {
        mapProvider.setFeatureEnabled( feature, enabled );

        //  Configure the logo area.
        if (viewListener != null)
        {
            // Only feature 1 adds the preferred logo position. For any other feature the listener
            // still gets configureLogo, with an empty primitive.
            GPrimitive configInfo = CoreFactory.createPrimitive( 2 );
            if (1 == feature)
                configInfo.put( MapConstants.LOGO_POSITION_KEY(), mapProvider.getPreferredLogoPosition() );
            viewListener.configureLogo(configInfo);
        }
    }

    public boolean isFeatureSupported(int feature)
    {
        return mapProvider.isFeatureSupported( feature );
    }

    public boolean isMapTypeSupported(int mapType)
    {
        return mapProvider.isMapTypeSupported( mapType );
    }

    public int getMapType()
    {
        return mapProvider.getMapType();
    }

    public void setMapType(int mapType)
    {
        mapProvider.setMapType( mapType );

        //  Configure the logo area.
        if (viewListener != null)
        {
            GPrimitive configInfo = CoreFactory.createPrimitive( 2 );
            // Map type 1 gives logo type 1, and types 2 and 3 give logo type 2. Any other type
            // sends an empty primitive.
            if (1 == mapType)
            {
                configInfo.put( MCP.LOGO_TYPE_KEY(), 1L );
            }
            else if (2 == mapType)
            {
                configInfo.put( MCP.LOGO_TYPE_KEY(), 2L );
            }
            else if (3 == mapType)
            {
                configInfo.put( MCP.LOGO_TYPE_KEY(), 2L );
            }
            viewListener.configureLogo(configInfo);
        }
    }

    public boolean isLayerTypeSupported(int layerType)
    {
        return mapProvider.isLayerTypeSupported( layerType );
    }

    public boolean isLayerTypeEnabled(int layerType)
    {
        return mapProvider.isLayerTypeEnabled( layerType );
    }

    public void setLayerTypeEnabled(int layerType, boolean enabled)
    {
        mapProvider.setLayerTypeEnabled( layerType, enabled );
    }

    public void setMapStyle(int mapStyle)
    {
        mapProvider.setMapStyle( mapStyle );
    }

    public GMapAnnotation createAnnotation(int type)
    {
        return (mapProvider != null) ? mapProvider.createAnnotation( type ) : null;
    }

    public GMapPath createPath(int type)
    {
        return (mapProvider != null) ? mapProvider.createPath( type ) : null;
    }

    public void setMapRegion(GMapRegion region)
    {
        mapProvider.setCameraBounds(region);
    }

    public void activeRegionChanged()
    {
    // Fit the camera to the union of all layers' follow regions.
    int numLayers = layers.length();
    // The start values lie outside the valid ranges, so the first follow region replaces all four.
    // For example, regions (10,20)-(15,25) and (12,18)-(30,22) give camera bounds (10,18)-(30,25).
    // If no layer has a follow region, needResize stays false and the camera is left unchanged.
    double maxLatitude = -91;
    double maxLongitude = -181;
    double minLatitude = 91;
    double minLongitude = 181;
    boolean needResize = false;
    for (int i = 0; i < numLayers; i++)
    {
      GMapLayer layer = (GMapLayer)layers.at(i);
      GMapRegion region = layer.getFollowRegion();
      if (region != null)
      {
        minLatitude = Math.min(minLatitude, region.getBottomLeft().getLatitude());
        minLongitude = Math.min(minLongitude, region.getBottomLeft().getLongitude());
        maxLatitude = Math.max(maxLatitude, region.getTopRight().getLatitude());
        maxLongitude = Math.max(maxLongitude, region.getTopRight().getLongitude());
        needResize = true;
      }
    }
    if (needResize)
    {
      mapProvider.setCameraBounds(new MapRegion(minLatitude, minLongitude, maxLatitude, maxLongitude));
    }

    }

    // The layer is started with whatever briroto and provider are held now, which are null before
    // start. It then gets the current configuration, so layers added after setConfiguration still
    // receive it.
    public void addMapLayer(GMapLayer layer)
    {
        //  Pass along this new layer the Briroto reference so that it can
        //  have the appropriate event listeners installed, the map provider
        //  so that the layer can produce annotations as needed, and lastly
        //  set the layer listener so that we get updated when the state
        //  of the layer changes.
        layer.start(briroto, mapProvider);
        layer.setLayerListener(Helpers.wrapThis(this));
        layer.setConfiguration(configuration);

        //  Add the newly created layer to the layers list.
        layers.addElement(layer);
    }

    // The layer is stopped and detached even if it was never added to the list.
    public void removeMapLayer(GMapLayer layer)
    {
        //  Explicitly stop the layer.
        layer.stop();
        //  Clear the layer listener.
        layer.setLayerListener(null);

        //  Remove the layer from the layers list.
        layers.removeElement(layer);
    }

    public void mapSizeChanged()
    {
        //  Only need to perform size change support once ready.
        if (mapProvider != null)
        {
            //  Notify layers by resetting the active region.
            activeRegionChanged();
        }
    }

    public void mapRegionWasChanged(boolean locallyInitiated)
    {
        //  The map region has changed. This can happen due to automatic
        //  following requirements or manual user interaction.
        //  Pass along this new common reference point to each layer
        //  in the list.
        int numLayers = layers.length();
        for (int i = 0; i < numLayers; ++i)
        {
            //  Get the next layer.
            GMapLayer layer = (GMapLayer)layers.at(i);
            //  Give this layer a chance to take this new reference.
            layer.mapRegionWasChanged(locallyInitiated);
        }
    }

    public void userMapMovement()
    {
        //  Pass along this new common reference point to each layer
        //  in the list.
        int numLayers = layers.length();
        for (int i = 0; i < numLayers; ++i)
        {
            //  Get the next layer.
            GMapLayer layer = (GMapLayer)layers.at(i);
            //  Give this layer a chance to take this new reference.
            layer.userMapMovement();
        }
    }

    public void locationWasLongPressed(GLatLng location)
    {
        //  Pass along the long-pressed location to each layer.
        int numLayers = layers.length();
        for (int i = 0; i < numLayers; ++i)
        {
            GMapLayer layer = (GMapLayer)layers.at(i);
            layer.locationWasLongPressed(location);
        }
    }

    public void locationWasTapped(GLatLng location)
    {
        //  Pass along the tapped location to each layer.
        int numLayers = layers.length();
        for (int i = 0; i < numLayers; ++i)
        {
            GMapLayer layer = (GMapLayer)layers.at(i);
            layer.locationWasTapped(location);
        }
    }

    public void zoomIn()
    {
        //  Update each layer's following mode before zooming.
        int numLayers = layers.length();
        // Every layer is set to following mode 1 before the provider zooms. Zooming out does the
        // same.
        for (int i = 0; i < numLayers; ++i)
        {
            GMapLayer layer = (GMapLayer)layers.at(i);
            layer.setFollowingMode(1);
        }
        mapProvider.zoomIn();
    }

    public void zoomOut()
    {
        //  Update each layer's following mode before zooming.
        int numLayers = layers.length();
        for (int i = 0; i < numLayers; ++i)
        {
            GMapLayer layer = (GMapLayer)layers.at(i);
            layer.setFollowingMode(1);
        }
        mapProvider.zoomOut();
    }

    public void annotationWasSelected(GMapAnnotation annotation)
    {
        //  The user has tapped the associated annotation, the icon
        //  for a user as provided by one of the map layers.
        //  Pass along this annotation reference to ALL layers.
        int numLayers = layers.length();
        for (int i = 0; i < numLayers; ++i)
        {
            //  Get the next layer.
            GMapLayer layer = (GMapLayer)layers.at(i);
            //  Give this layer a chance to take this new reference.
            layer.annotationWasSelected(annotation);
        }
    }

    // config must not be null. mapProvider is used only when a "padding" entry is present.
    public void setConfiguration(final GPrimitive config)
    {
        //  Capture configuration parameters.
        configuration = config;

        //  Explicit padding rules?
        GPrimitive padding = configuration.get(CoreFactory.createString("padding"));
        if (null != padding)
        {
            //  Apply padding to the map.
            mapProvider.setPadding(padding);
        }

        //  Check for explicit logo instructions.
        GPrimitive logoSettings = configuration.get(MapConstants.CONFIGURATION_LOGO_KEY());
        if (logoSettings != null)
        {
            //  Sanitize the alpha setting.
            if (logoSettings.hasKey(MapConstants.LOGO_ALPHA_KEY()))
            {
                // The clamp writes into the caller's primitive, which is shared with every layer.
                // For example, alpha 20 becomes 50 and alpha 80 stays 80.
                long alpha = logoSettings.getLong(MapConstants.LOGO_ALPHA_KEY());
                if (alpha < 50)
                {
                    //  Don't allow alpha value less than 50.
                    logoSettings.put(MapConstants.LOGO_ALPHA_KEY(), 50L);
                }
            }

            //  Configure the logo area.
            if (viewListener != null)
            {
                // The listener gets only the logo sub-primitive, after the alpha clamp.
                viewListener.configureLogo(logoSettings);
            }
        }

        //  Apply settings to each of the map layers (which are responsible for
        //  the actual application of settings we modified above).
        int numLayers = layers.length();
        // Layers get the same configuration reference, including the clamped logo alpha.
        for (int i = 0; i < numLayers; ++i)
        {
            //  Get the next layer.
            GMapLayer layer = (GMapLayer)layers.at(i);
            //  Pass through a reference to the configuration primitive.
            layer.setConfiguration(configuration);
        }
    }

  public void showView(int type, GPrimitive parms)
  {
    if (viewListener != null)
    {
      // For type 2 with an invite code, a URL built from a fixed prefix plus the code is written
      // into parms in place. Nothing is shown when there is no view listener.
      if ((2 == type) && (parms != null))
      {
        String inviteCode = parms.getString(MCP.ALT_VIEW_KEY_INVITE_CODE());
        if (null != inviteCode)
        {
          String help = Helpers.staticString("sandbox.example/") + inviteCode;
          parms.put(MCP.ALT_VIEW_KEY_URL(), help);
        }
      }
      viewListener.showView(type, parms);
    }
  }

    //========================================================================
    // Members
    //========================================================================

    public GBriroto            briroto;
    public GMapProvider        mapProvider;
    public GMapManagerViewListener viewListener;
    // The list object lives for the manager's lifetime; stop only empties it.
    public final GVector layers = new GVector();
    //  Current configuration parameters.
    public GPrimitive          configuration;

    //========================================================================
    // Constructor
    //========================================================================

    public MapManager()
    {
        //  Seed the configuration information with default requirements:

        //  Speed.
        GPrimitive config = CoreFactory.createPrimitive( 2 );
        // The default holds only the speed unit. setConfiguration replaces the whole primitive
        // rather than merging, so a new config without a speed entry drops this default.
        config.put( MapConstants.CONFIGURATION_SPEED_KEY(), MapConstants.CONFIGURATION_SPEED_KPH() );
        configuration = config;
    }
}
