/*
 * Exposes one search hit's name, address, URL, coordinates and icon, with phone numbers and their
 * types returned as two separate string arrays.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Interface representing a single search result.
 * @hide
 */
public interface GSearchResult extends GCommon
{
    public String getName();
    public String getAddress();
    public String getUrl();
    public double getLatitude();
    public double getLongitude();
    public GArray<String> getPhoneNumbers();
    public GArray<String> getPhoneNumberTypes();
    public GImage getIcon();
}
