/*
 * Holds a point of interest: location, address, id, name, label, provider id and external id.
 * Plain setters fill it. clone builds a new instance from the fields through those setters, and
 * merge overwrites fields from any GPoi.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAddress;
import com.briroto.android.api.GPoi;
import com.briroto.android.core.GLatLng;

public class PoiImpl implements GPoiPrivate {
    public GLatLng location;
    public GAddress address;
    public String id, name, label, providerId, externalId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getExternalId() {
        return externalId;
    }

    public GAddress getAddress() {
        return address;
    }

    public GLatLng getLocation() {
        return location;
    }

    public void setId(String value) {
        id = value;
    }

    public void setName(String value) {
        name = value;
    }

    public void setLabel(String value) {
        label = value;
    }

    public void setProviderId(String value) {
        providerId = value;
    }

    public void setExternalId(String value) {
        externalId = value;
    }

    public void setAddress(GAddress addr) {
        address = addr;
    }

    public void setLocation(GLatLng loc) {
        location = loc;
    }

    /**
     * Location and address are passed by reference, so the clone and this instance hold the same
     * GLatLng and GAddress objects; the string fields are copied through the setters.
     */
    public GPoiPrivate clone() {
        PoiImpl clone = new PoiImpl();
        clone.setLocation(location);
        clone.setAddress(address);
        clone.setName(name);
        clone.setLabel(label);
        clone.setProviderId(providerId);
        clone.setExternalId(externalId);
        return clone;
    }

    /**
     * Each field except id takes the source's value even when that value is null, so merging can
     * clear a field. The id keeps its current value.
     */
    public void merge(GPoi source) {
        location = source.getLocation();
        address = source.getAddress();
        name = source.getName();
        label = source.getLabel();
        providerId = source.getProviderId();
        externalId = source.getExternalId();
    }
}
