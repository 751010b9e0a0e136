/*
 * Runs one place autocomplete search over HTTP and reports the outcome to the search provider.
 * onPreProcess assembles the query URL and sets authorization. checkResponse accepts only a
 * non-empty 200 reply. onProcessResponse parses the JSON into m_results. onComplete then calls
 * completed when m_results was built and failed otherwise, while onAbort always reports failure.
 * m_results is the state carried from parsing to completion.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import unnamed.Strings;

public class PlaceAutocompleteJob extends HttpJob {

    public GPlaceSearchRequest m_request;
    public String m_accessToken;
    public String m_baseUrl;
    public GImageCache m_imageCache;
    public String m_locale;
    public GPlaceSearchEnginePrivate m_provider;
    public GVector<GPlaceSearchResult> m_results;

    public PlaceAutocompleteJob(GBrirotoPrivate briroto, GPlaceSearchEnginePrivate provider, GPlaceSearchRequest request, String locale) {
        this.m_provider = provider;
        this.m_request = request;
        this.m_locale = locale;
        this.m_imageCache = briroto.getImageCache();
        this.m_baseUrl = briroto.getBaseUrl();
        this.m_accessToken = briroto.getServerPost().getAccessToken();
    }

    @Override
    public int getRetryInterval(int retries) {
        // Returns -1 for every retry count.
        return -1;
    }

    @Override
    public boolean checkResponse(int protocolResponse, int dataLength) {
        // A 200 reply with zero bytes is rejected, as is any other status.
        return 200 == protocolResponse && 0 != dataLength;
    }

    @Override
    public void onProcessResponse() {
        // m_results is created only when result is ok and a response.items value exists. A missing
        // level leaves it null, which makes onComplete report failure. An ok reply with an empty
        // items list still yields an empty vector, so it counts as completed with no results.
        if (isSucceeded()) {
            GPrimitive data = JsonSerializer.toPrimitive(this._httpConnection.getResponseDataString());
            if (data != null) {
                String result = data.getString(Helpers.staticString("result"));
                if (!Helpers.isEmpty(result) && result.equals("ok")) {
                    GPrimitive response = data.get(Helpers.staticString("response"));
                    if (response != null) {
                        GPrimitive items = response.get(Helpers.staticString("items"));
                        if (items != null) {
                            int count = items.size();
                            this.m_results = new GVector<>(count);
                            for (int ii = 0; ii < count; ii++) {
                                GPrimitive item = items.get(ii);
                                double lat = item.getDouble(Helpers.staticString("lat"));
                                double lng = item.getDouble(Helpers.staticString("lng"));
                                GLatLng point = new LatLngImpl(lat, lng);
                                // Items whose coordinates give no location are dropped, so
                                // m_results can be shorter than items.
                                if (point.hasLocation()) {
                                    String description = item.getString(Helpers.staticString("description"));
                                    String address = item.getString(Helpers.staticString("address"));
                                    String url = item.getString(Helpers.staticString("url"));
                                    String iconUrl = item.getString(Helpers.staticString("icon"));
                                    GPrimitive phoneNumbers = item.get(Helpers.staticString("phone_numbers"));
                                    GVector<String> phoneTypes = null;
                                    GVector<String> phoneNumbersList = null;
                                    // Phone types and numbers are parallel vectors, with index jj
                                    // in both taken from the same entry. Both stay null when
                                    // phone_numbers is absent or has no entries.
                                    if (phoneNumbers != null) {
                                        int phoneNumbersCount = phoneNumbers.size();
                                        if (phoneNumbersCount > 0) {
                                            phoneTypes = new GVector<>(phoneNumbersCount);
                                            phoneNumbersList = new GVector<>(phoneNumbersCount);
                                            for (int jj = 0; jj < phoneNumbersCount; jj++) {
                                                GPrimitive phoneNumberEntry = phoneNumbers.get(jj);
                                                phoneTypes.addElement(phoneNumberEntry.getString(Helpers.staticString("type")));
                                                phoneNumbersList.addElement(phoneNumberEntry.getString(Helpers.staticString("number")));
                                            }
                                        }
                                    }
                                    // Each kept result gets an icon image built from iconUrl,
                                    // whatever its value, and linked to the shared image cache.
                                    GImagePrivate icon = new CachedImage(iconUrl, null);
                                    icon.attachCache(this.m_imageCache);
                                    this.m_results.addElement(new PlaceSearchResultImpl(point, description, address, url, icon, phoneTypes, phoneNumbersList));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPreProcess() {
        // The first parameter present is prefixed with '?' and each later one with '&'. For
        // example, locale en, location 1.5,2.5 and term pizza give
        // /v2/places/autocomplete?locale=en&location=1.5,2.5&query=pizza. Locale is appended
        // without encoding.
        StringBuilder url = Strings.newBuilder(256, "https://");
        url.append(this.m_baseUrl);
        url.append("/v2/places/autocomplete");
        boolean hasAppendedParameter = false;
        if (!Helpers.isEmpty(this.m_locale)) {
            url.append("?locale=");
            url.append(this.m_locale);
            hasAppendedParameter = true;
        }
        GLatLng location = this.m_request.getLocation();
        if (location != null && location.hasLocation()) {
            char c;
            if (hasAppendedParameter) {
                c = '&';
            } else {
                c = '?';
            }
            url.append(c);
            url.append("location=");
            url.append(location.getLatitude());
            url.append(',');
            url.append(location.getLongitude());
            hasAppendedParameter = true;
        }
        String searchTerm = this.m_request.getSearchTerm();
        if (!Helpers.isEmpty(searchTerm)) {
            char c2;
            if (hasAppendedParameter) {
                c2 = '&';
            } else {
                c2 = '?';
            }
            url.append(c2);
            url.append("query=");
            url.append(Helpers.urlEncode(searchTerm));
        }
        this._httpConnection.setUrl(url.toString());
        setAuthorization(this.m_accessToken);
    }

    @Override
    public void onComplete() {
        // The parent runs first, then the provider is called once, with either the results or a
        // failure.
        super.onComplete();
        if (this.m_results != null) {
            this.m_provider.completed(new PlaceSearchResultsImpl(this.m_results, this.m_request));
        } else {
            this.m_provider.failed(this.m_request);
        }
    }

    @Override
    public void onAbort() {
        super.onAbort();
        // An aborted job reports failure even if some results were already parsed.
        this.m_provider.failed(this.m_request);
    }
}
