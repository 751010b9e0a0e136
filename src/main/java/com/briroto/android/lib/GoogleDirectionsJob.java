/*
 * Asks the Google Directions web service for a route between the origin and destination of a
 * GDirectionsPrivate and writes the result back into it. onPreProcess builds the request URL,
 * onProcessResponse parses a successful body into a DirectionsJsonHandler, and onComplete copies
 * its duration, distance and track into directions or calls failed.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;
import com.briroto.android.lib.json.JsonParser;

import unnamed.Strings;

public class GoogleDirectionsJob extends HttpJob {

    public GoogleDirectionsJob(GDirectionsPrivate directions) {
        super();
        this.directions = directions;
    }

    /**
     * A 200 status with an empty body still counts as a failure.
     */
    public boolean checkResponse(int status, int dataLength) {
        return (200 == status) && (dataLength != 0);
    }

    public int getRetryInterval(int retryCount) {
        return -1;
    }

    public void onAbort() {
        super.onAbort();
        this.directions.failed();
    }

    public void onComplete() {
        super.onComplete();
        // response stays null when parsing was skipped, so an unsuccessful request ends in failed.
        if (this.response != null) {
            GTrackPrivate track = this.response.track;
            // Distance is stored on the track, so it is dropped when there is no track; duration
            // is still passed in that case.
            if (track != null) {
                track.setDistance(this.response.distanceMeters);
            }
            this.directions.set(this.directions.getRequestTime(), this.response.durationMillis, track, null);
        }
        else {
            this.directions.failed();
        }
    }

    public void onPreProcess() {
        // For example, origin 1.5,2.5, destination 3.5,4.5 and travel mode 3 give
        // origin=1.5,2.5&destination=3.5,4.5&mode=walking after the fixed prefix.
        StringBuilder url = Strings.newBuilder(256, "https://maps.googleapis.com/maps/api/directions/json?sensor=true&origin=");
        GLatLng origin = this.directions.getOrigin();
        url.append(origin.getLatitude());
        url.append(',');
        url.append(origin.getLongitude());
        GLatLng destination = this.directions.getDestination();
        url.append("&destination=");
        url.append(destination.getLatitude());
        url.append(',');
        url.append(destination.getLongitude());
        // Modes other than 1, 2, 3 and 5 add no mode parameter.
        switch (this.directions.getTravelMode()) {
            case 1: {
                url.append("&mode=driving");
                break;
            }
            case 2: {
                url.append("&mode=bicycling");
                break;
            }
            case 3: {
                url.append("&mode=walking");
                break;
            }
            case 5: {
                url.append("&mode=transit");
                break;
            }
        }

        this._httpConnection.setUrl(url.toString());
    }

    public void onProcessResponse() {
        if (!this.isSucceeded()) {
            return;
        }

        JsonParser parser = new JsonParser();
        DirectionsJsonHandler handler = new DirectionsJsonHandler();
        handler.mInDuration = false;
        handler.mInDistance = false;
        handler.mInPoints = false;
        handler.durationMillis = 0;
        handler.distanceMeters = 0;
        // response is set before parsing, so onComplete sees a handler even if the body yields no
        // route fields.
        this.response = handler;
        parser.pushHandler(handler);
        parser.parse(this._httpConnection.getResponseDataString());
    }

    public DirectionsJsonHandler response;
    public GDirectionsPrivate directions;
}
