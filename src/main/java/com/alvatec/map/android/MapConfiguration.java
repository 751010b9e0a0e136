package com.alvatec.map.android;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.MapLocation;
import com.alvatec.map.data.Place;

import nbisdk.bk;
import nbisdk.ed;

/**
 *  Configuration settings for a map view.
 * 
 */
public class MapConfiguration  {
  private NBIContext nbiContext;
  
	private int       viewType;
	private Coordinates center;
	private Place     place ;
	private int       zoom ;
	private int       minimumZoomLevel ;
	private int       maximumZoomLevel ;

	private boolean   zoomButtons ;
	private boolean   trafficButton ;
	
	private boolean   showUncertaintyRadius ;
	
	/**
	 * Creates MapConfiguration with default settings.
	 * 
	 * @param context NBIContext.
	 */
	public MapConfiguration(NBIContext context) {
		// The engine is given this context's bk before its zoom limits are read. The limits are
		// copied once here and not refreshed later. context must not be null.
		ed engine = ed.dX() ;
	  nbiContext = context ; 
		bk bsdk = (bk) context.getInternalObject();			
		engine.a(bsdk) ;
		
		// Default zoom 6 is stored directly and not clamped to the engine limits, unlike setZoom.
		this.zoom = 6 ;

		this.viewType = 1 ;

		this.minimumZoomLevel = engine.ea() ;
		this.maximumZoomLevel = engine.eb() ;
		
		this.zoomButtons = false ;
		this.trafficButton = false ;
		this.showUncertaintyRadius = true ;
	}
	
	/**
	 * Creates a default MapConfiguration using the specified center.
	 * 
	 * @param context NBIContext.
	 * @param location center of the map.
	 * @return created MapConfiguration.
	 */
	public static MapConfiguration defaultConfigurationFromLocation(NBIContext context, Location location) {
		MapConfiguration conf = new MapConfiguration(context) ;
		if (location != null) {
			// A null location leaves center null.
			conf.setCenter(location.getLatitude(), location.getLongitude());
		}
		return conf;
	}
	 
	/**
	 * Creates a default MapConfiguration using the specified place.
	 * 
	 * @param context NBIContext.
	 * @param place place .
	 * @return created MapConfiguration.
	 */
	public static MapConfiguration defaultConfigurationFromPlace(NBIContext context, Place place) {
		MapConfiguration conf = new MapConfiguration(context) ;

		if (place != null) {
			conf.setPlace(place);
			
			MapLocation location = place.getLocation() ;
			// -999 marks a missing coordinate; MapUtils.navigateTo leaves out lat and lon when
			// either equals it. A place with no location still gets this center, never a null one.
			double lat = -999 ;
			double lon = -999 ;
			if ( location != null ) {
				lat = location.getLatitude() ;
				lon = location.getLongitude() ;
			}
			conf.setCenter(lat, lon);
		}
		return conf;
	}
	
	/**
	 * Returns center of the map.
	 * 
	 * @return center coordinates.
	 */
	public Coordinates getCenter() {
		return center;
	}

	/**
	 * Returns max zoom.
	 * 
	 * @return return the maximum zoom level.
	 */
	public int getMaximumZoomLevel() {
		return maximumZoomLevel;
	}

	/**
	 * Returns min zoom.
	 * 
	 * @return return the minimum zoom level.
	 */
	public int getMinimumZoomLevel() {
		return minimumZoomLevel;
	}

	/**
	 * Gets NBIContext set in MapConfiguration.
	 * @return  NBIContext.
	 */
	public NBIContext getNBIContext() {
		return nbiContext;
	}
	
	/**
	 * Gets a place object set in MapConfiguration.
	 * @return  set place object.
	 */
	public Place getPlace() {
		return place;
	}
	
	/**
	 * Gets show traffic button flag set in MapConfiguration.
	 * @return true if showing traffic button.
	 */
	public boolean getTrafficButton() {
		return trafficButton ;
	}
	
	public boolean getUncertaintyRadiusEnabled() {
		return showUncertaintyRadius ;
	}
	
	/**
	 * Gets map view setting set in MapConfiguration.
	 * @return map view setting.
	 */
	public int getViewType() {
		return viewType;
	}

	/**
	 * Gets zoom level of the map.
	 * @return zoom level.
	 */
	public int getZoom() {
		return zoom;
	}
	
	/**
	 * Gets show zoom buttons flag set in MapConfiguration.
	 * @return true if show zoom buttons.
	 */
	public boolean getZoomButtons() {
		return zoomButtons ;
	}
	
	/**
	 * Sets center of the map.
	 * @param lat set the latitude.
	 * @param lon set the longitude.
	 */
	public void setCenter(double lat, double lon) {
		this.setCenter(new Coordinates(lat, lon));
	}

	/**
	 * Sets center of the map.
	 * @param coordinates  set the desired coordinates.
	 */
	public void setCenter(Coordinates coordinates) {
		// The reference is stored as given, so later changes to that Coordinates object show
		// through here.
		this.center = coordinates;
	}

	/**
	 * Sets a place object.
	 * @param place  set input place object.
	 */
	public void setPlace(Place place) {
		this.place = place;
	}
	
	/**
	 * Sets show uncertainty radius.
	 * @param showUncertaintyRadius show uncertainty circle if set true.
	 */
	public void setShowUncertaintyRadius(boolean showUncertaintyRadius) {
		this.showUncertaintyRadius = showUncertaintyRadius ; 
	}

	/**
	 * Sets show traffic button flag.
	 * @param trafficButton show traffic button.
	 */
	public void setTrafficButton(boolean trafficButton) {
		this.trafficButton = trafficButton ;
	}
	
	/**
	 * Sets view type of the map.
	 * @param type set desired view type of the map.
	 */
	public void setViewType(int type) {
		this.viewType = type;
	}
	
	/**
	 * Sets zoom level of the map, clamped to the minimum and maximum zoom levels.
	 * @param zoomLevel desired zoom level.
	 */
	public void setZoom(int zoomLevel) {
		// Clamps into the range from minimum to maximum, e.g. with limits 2 and 18, 25 becomes 18
		// and 0 becomes 2.
		this.zoom = zoomLevel <= this.getMaximumZoomLevel() 
						? (zoomLevel >= this.getMinimumZoomLevel() ? zoomLevel : this.getMinimumZoomLevel())
						: this.getMaximumZoomLevel() ;
	}
	
	/**
	 * Sets show zoom buttons flag.
	 * @param zoomButtons  show zoom button if set true.
	 */
	public void setZoomButtons(boolean zoomButtons) {
		this.zoomButtons = zoomButtons ;
	}
	
}
