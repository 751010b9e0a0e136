package com.alvatec.map.data;

import java.util.Vector;

import nbisdk.lo;

/**
 * This class ManeuverList represents a list of maneuvers to follow while traversing a route.
 *
 */
public class ManeuverList {
    /**
     * The vector must hold only Maneuver objects, because getManeuver casts each element.
     */
    private Vector maneuvers;
    private byte routeID[];
    /**
     * route may be null. The getters then return null or 0, or sum over the maneuvers instead.
     */
    private lo route = null;

    /**
     * This constructor constructs a maneuver list and populates the list with the specified information
     *
     * @param maneuvers A Vector containing the maneuvers in a route.
     * @param routeId   The ID associated with a route.
     * @param route 	A lo which represents the route
     */
    public ManeuverList(Vector maneuvers, byte[] routeId, lo route) {
        // The vector and the array are kept by reference, so later changes by the caller show
        // through here.
        this.routeID = routeId;
        this.maneuvers = maneuvers;
        this.route = route;
    }

    /**
     * This method is used to get the destination of a maneuver list
     *
     * @return Place, corresponding to the destination.
     */
    public Place getDestination() {
    	// Returns null without a route; otherwise a new Place is built from P on each call.
    	return (route != null? new Place (route.P()) : null);
    }

    /**
     * This method gets the maneuver corresponding to the index.
     *
     * @param index The index of the maneuver to be retrieved.
     * @return Maneuver corresponding to the index.
     */
    public Maneuver getManeuver(int index) {
        // An index outside 0 to size - 1 makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException.
        return (Maneuver) maneuvers.elementAt(index);
    }

    /**
     * This method gets the number of maneuvers in the maneuver list.
     *
     * @return The number of maneuvers in the maneuver list.
     */
    public int getNumberOfManeuvers() {
        return maneuvers.size();
    }
    
    /**
     * This method gets the point from where the route starts.
     *
     * @return Place, corresponding to the point from where the route starts.
     */
    public Place getOrigin() {
    	// Returns null without a route; otherwise a new Place is built from Q on each call.
    	return (route != null? new Place (route.Q()) : null);        
    }

    /**
     * This method gets the unique ID of the route.
     *
     * @return The ID of the route.
     */
    public byte[] getRouteID() {
        return routeID;
    }

    /**
     * This method gets the total delay from a location .
     * 
     * @return The total delay from a location.
     */
    public double getTotalDelay() {
    	// With a route, the total comes from aK(0); the per-maneuver sum is used only when route
    	// is null.
    	if (route != null) {
    		return route.aK(0);
    	}
    	
    	int size = getNumberOfManeuvers();
        double tDelay = 0;
        // For example, delays of 30, 0 and 45 give 75, and an empty list gives 0.
        for (int i = 0; i < size; i++) {
            Maneuver maneuver = getManeuver(i);
            tDelay += maneuver.getTrafficDelay();
        }

        return tDelay;
    }

    /**
     * This method gets The total distance from a location .
     * 
     * @return totalDistance The total distance.
     */
    public double getTotalDistance() {        
    	// Without a route the distance is 0 rather than a sum over maneuvers, unlike delay and
    	// time.
    	return (route != null? route.getTotalDistance() : 0);        
    }

    /**
     * This method gets total trip time from a location.
     * 
     * @return The total trip time from a location.
     */
    public double getTotalTripTime() {
    	// With a route, the time comes from aL(0); the per-maneuver sum is used only when route is
    	// null.
    	if (route != null) {
    		return route.aL(0);
    	}
    	
        int size = getNumberOfManeuvers();
        double tripTime = 0;
        for (int i = 0; i < size; i++) {
            Maneuver maneuver = getManeuver(i);
            tripTime += maneuver.getTime();
        }

        return tripTime;
    }
    
    /**
     * This method returns the bounding box of the route, padded on each side
     * by a tenth of its extent.
     *
     * @return BoundingBox of the route, or null if it is not available.
     */
    public BoundingBox routeBoundingBox() {    	
    	// At least two points from iz are needed; only the first two are used and any others are
    	// ignored.
    	if (route != null && route.iz().length >= 2) {
            double lat1 = route.iz()[0].getLatitude();
            double lat2 = route.iz()[1].getLatitude();
            // Taking the min and max of each pair makes the box independent of which point comes
            // first.
            double maxLat = Math.max(lat1, lat2);
            double minLat = Math.min(lat1,lat2);
                       
            double lon1 = route.iz()[0].getLongitude();
            double lon2 = route.iz()[1].getLongitude();        
            double maxLon = Math.max(lon1, lon2);
            double minLon = Math.min(lon1,lon2);
                        
            double lonDistance = maxLon - minLon;
            double latDistance = maxLat - minLat;
    
            // point1 gets the minimum and point2 the maximum of each axis, and each side is padded
            // by a tenth of the span. For example, latitudes 0.70 and 0.72 give a span of 0.02, so
            // the box runs from 0.698 to 0.722. A zero span gets no padding.
            BoundingBox boundingBox = new BoundingBox(
            		new Coordinates(minLat - latDistance / 10.0, minLon - lonDistance / 10.0), 
            		new Coordinates(maxLat + latDistance / 10.0, maxLon + lonDistance / 10.0));                   
            
            return boundingBox;
    	} else {
    		return null;
    	}
    }    
}
