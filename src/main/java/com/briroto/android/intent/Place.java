/*
 * An immutable named coordinate pair that is read from and written to a JSON object with name,
 * latitude and longitude keys. The JSON constructor never throws: bad input leaves NaN coordinates
 * and a null name. isValid decides both whether callers keep a parsed place and whether toString
 * writes any fields.
 */
package com.briroto.android.intent;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Place {

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public final String name;
    public final double latitude;
    public final double longitude;

    // A parse failure keeps the NaN and null starting values; a missing or non-numeric coordinate
    // also becomes NaN through optDouble.
    public Place(String json) {

        String tempName = null;
        double tempLatitude = Double.NaN;
        double tempLongitude = Double.NaN;

        try {
            JSONObject jsonObjRecv = new JSONObject(json);
            tempName = jsonObjRecv.optString("name", null);
            tempLatitude = jsonObjRecv.optDouble("latitude", Double.NaN);
            tempLongitude = jsonObjRecv.optDouble("longitude", Double.NaN);
        } catch (Throwable ignore) {
        }

        name = tempName;
        latitude = tempLatitude;
        longitude = tempLongitude;
    }

    public Place(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // Rejects NaN, the exact point (0,0) and out-of-range values; for example, (0, 12.5) passes,
    // (0, 0) fails, and (91, 10) fails on latitude.
    public boolean isValid() {
        return !(Double.isNaN(latitude) || Double.isNaN(longitude)) &&
                (0 != latitude || 0 != longitude) &&
                latitude >= -90 && latitude <= 90 &&
                longitude >= -180 && longitude <= 180;
    }

    @Override
    public String toString() {

        String jsonString = null;

        String tempName = name;

        JSONObject jsonObjSend = new JSONObject();

        // An invalid place serialises to "{}", and an empty or null name is left out, so parsing
        // the output back gives a null name.
        if (isValid()) {
            try {
                if (!Helpers.isEmpty(tempName)) {
                    jsonObjSend.put("name", tempName);
                }
                jsonObjSend.put("latitude", latitude);
                jsonObjSend.put("longitude", longitude);
            } catch (Throwable ignore) {
            }
        }

        jsonString = jsonObjSend.toString();

        return jsonString;
    }
}
