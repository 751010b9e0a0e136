package com.briroto.android.map;

/**
 * Creates the map manager and the map layers screens add to it.
 */
public class MapFactory
{
    public static GMapManagerPrivate createMapManager()
    {
        return new MapManager();
    }

    public static GMapLayerApp createMapLayerApp()
    {
        return new MapLayerApp();
    }

    public static GMapLayerMarkers createMapLayerMarkers()
    {
        return new MapLayerMarkers();
    }

    public static GMapLayerPlaces createMapLayerPlaces()
    {
        return new MapLayerPlaces();
    }

    public static GMapLayerCard createMapLayerCard()
    {
        return new MapLayerCard();
    }

    public static GMapLayerConversation createMapLayerConversation()
    {
        return new MapLayerConversation();
    }

    public static GMapLayerCustom createMapLayerCustom()
    {
        return new MapLayerCustom();
    }
}
