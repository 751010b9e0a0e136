/*
 * Holds a place search result built from constructor arguments and returns the stored values,
 * except getName, which makes up a name when none was given.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class PlaceSearchResultImpl implements GPlaceSearchResult {
    public GLatLng location;
    public String name;
    public String address;
    public String url;
    public GVector<String> phoneNumberTypes;
    public GVector<String> phoneNumbers;
    public GImage icon;

    public PlaceSearchResultImpl(GLatLng location, String name, String address, String url,
                                 GImage icon,
                                 GVector<String> phoneNumberTypes, GVector<String> phoneNumbers) {
        this.location = location;
        this.name = name;
        this.address = address;
        this.url = url;
        this.icon = icon;

        this.phoneNumberTypes = phoneNumberTypes;
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public String getAddress() {
        return address;
    }
    @Override
    public GImage getIcon() {
        return icon;
    }
    @Override
    public GLatLng getLocation() {
        return location;
    }
    @Override
    public String getName() {
        // With an empty name, builds the latitude, a comma and space, then the longitude, or "no
        // name" when location is null. The result is written back into name, so later calls return
        // that string even if location changes.
        if (Helpers.isEmpty(name)) {
            StringBuilder builder = new StringBuilder(64);
            if (null == location) {
                builder.append("no name");
            } else {
                builder.append(location.getLatitude());
                builder.append(", ");
                builder.append(location.getLongitude());
            }
            name = builder.toString();
        }
        return name;
    }
    @Override
    public GArray<String> getPhoneNumberTypes() {
        return phoneNumberTypes;
    }
    @Override
    public GArray<String> getPhoneNumbers() {
        return phoneNumbers;
    }
    @Override
    public String getUrl() {
        return url;
    }
}
