package com.alvatec.map.android;

import android.graphics.Bitmap;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.MapLocation;
import com.alvatec.map.data.MapVector;
import com.alvatec.map.data.Place;

import nbisdk.bk;
import nbisdk.bs;
import nbisdk.kw;

public class MapUtils { 

  /**
   * Gets a routing icon bitmap from the resource package.
   * 
   * @param context NBIContext.
   * @param imageName name of image desired.
   * @return bitmap image.
   */
  public static Bitmap getRoutingIconImage(NBIContext context, String imageName) {
    bk bsdk = (bk) context.getInternalObject();
    // Images come from respak.zip through bs. The entry name is size-prefixed, e.g.
    // "large-pin.png" at density above 1.0, "medium-pin.png" otherwise.
    bs graphicsApk = new bs(bsdk.jx(), "respak.zip");
    boolean largeResource = false;
    // Density exactly 1.0 counts as medium.
    largeResource = (bsdk.jx().getResources().getDisplayMetrics().density > 1.0f) ? true : false;
    String resourcePath = largeResource ? "large" : "medium";
    return graphicsApk.k(resourcePath + "-" + imageName + ".png");
  }

  /**
   * Gets routing availability.
   * 
   * @param context NBIContext.
   * @return true if routing is available.
   */
  public static boolean isNavigationAvailable(NBIContext context) {
    bk bsdk = (bk) context.getInternalObject();
    return bsdk.jz();
  }

  /**
   * Calculates the distance between two coordinate points.
   * 
   * @param startPoint start geographic coordinates.
   * @param endPoint end geographic coordinates.
   * @return a MapVector built from the computed distance and the second computed value.
   */
  public static MapVector mapDistance(Coordinates startPoint, Coordinates endPoint) {
    // kw.a writes a second value into results[0]; MapVector gets the returned distance first and
    // that value second.
    double results[] = new double[1];
    double dist = kw.a(startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(),
        endPoint.getLongitude(), results);

    return new MapVector(dist, results[0]);
  }

  /**
   * Navigate to the place with input information.
   * @param  context NBIContext.
   * @param  place Target place.
   * @param  routeType Desired route type.
   * @param  avoids  Restrictions or conditions for routing.
   * @param  vehicleType Desired vehicle type.
   * @param  immediate Invokes navigation immediately if set as true.
   */
  public static void navigateTo(NBIContext context, Place place, String routeType, String avoids, String vehicleType, boolean immediate) {
    // Each parameter is appended as "&key=value" after "version=1.0", e.g.
    // "?version=1.0&commands=N&immediate=T&lat=...".
    StringBuffer strAppRequest = new StringBuffer();
    strAppRequest.append("&commands=").append("N");
  
    if (immediate) {
      strAppRequest.append("&immediate=").append("T");
    } else {
      strAppRequest.append("&immediate=").append("F");
    }
  
    // place and its location must not be null; both are used without checks.
    MapLocation destinationLocation = place.getLocation();
    // -999 is the missing-coordinate marker from MapConfiguration; if either value equals it, both
    // lat and lon are left out.
    if (destinationLocation.getLatitude() != -999 && destinationLocation.getLongitude() != -999) {
      strAppRequest.append("&lat=").append(destinationLocation.getLatitude());
      strAppRequest.append("&lon=").append(destinationLocation.getLongitude());
    }
    if (destinationLocation.getAirport() != null
        && destinationLocation.getAirport().length() > 0) {
      strAppRequest.append("&airportcode=").append(destinationLocation.getAirport());
    }
    // Free-text fields pass through Place.makeStringForApp2App, while airport code, route type,
    // avoids and vehicle type are appended as given.
    if (place.getName() != null && place.getName().length() > 0) {
      strAppRequest.append("&name=").append(Place.makeStringForApp2App(place.getName()));
    }
    if (destinationLocation.getStreet() != null
        && destinationLocation.getStreet().length() > 0) {
      // Joins address and street with a space, e.g. "12 Main St"; a null address is left out.
      strAppRequest.append("&street=").append(
          Place.makeStringForApp2App((destinationLocation.getAddress() != null
              ? destinationLocation.getAddress() + " " : "")
              + destinationLocation.getStreet()));
    }
    if (destinationLocation.getCity() != null && destinationLocation.getCity().length() > 0) {
      strAppRequest.append("&city=").append(Place.makeStringForApp2App(destinationLocation.getCity()));
    }
    if (destinationLocation.getState() != null && destinationLocation.getState().length() > 0) {
      strAppRequest.append("&state=").append(
          Place.makeStringForApp2App(destinationLocation.getState()));
    }
    if (destinationLocation.getPostalCode() != null
        && destinationLocation.getPostalCode().length() > 0) {
      strAppRequest.append("&postal=").append(
          Place.makeStringForApp2App(destinationLocation.getPostalCode()));
    }
    if (destinationLocation.getCountry() != null && destinationLocation.getCountry().length() > 0) {
      strAppRequest.append("&country=").append(
          Place.makeStringForApp2App(destinationLocation.getCountry()));
    }
  
    // Null or empty optional arguments are left out, never sent blank.
    if (routeType != null && routeType.length() > 0) {
      strAppRequest.append("&navroutetype=").append(routeType);
    }
    if (avoids != null && avoids.length() > 0) {
      strAppRequest.append("&navavoid=").append(avoids);
    }
    if (vehicleType != null && vehicleType.length() > 0) {
      strAppRequest.append("&navvehicletype=").append(vehicleType);
    }
  
    String uri = "vznavigator:app2app?version=1.0" + strAppRequest;
  
    bk bsdk = (bk) context.getInternalObject();
    // The finished URI is handed to the context's bk through at.
    bsdk.at(uri);
  
  
  }

}
