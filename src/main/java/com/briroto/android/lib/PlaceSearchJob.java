/*
 * Runs one place search as an HTTP job. The constructor reads the API key from config.
 * onPreProcess builds the request URL from the key, a fixed limit, and the request's optional
 * location and search term. onProcessResponse parses the JSON items into results. onComplete then
 * reports to the engine: completed when parsing produced a list, failed otherwise; onAbort also
 * reports failure. results is the state shared between response processing and completion, and it
 * stays null unless the reply parsed and had an items entry.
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

public class PlaceSearchJob extends HttpJob
{
    public PlaceSearchJob(GBrirotoPrivate briroto, GPlaceSearchEnginePrivate engine, GPlaceSearchRequest request, GPrimitive config)
    {
        this.engine = engine;
        this.request = request;
        // Requires config to hold a data entry, since its api_key is read without a null check;
        // the key is later appended to the URL without encoding.
        this.apiKey = config.get(Helpers.staticString("data")).getString(Helpers.staticString("api_key"));
    }

    /**
     * (HttpJob) Check response value.
     *
     * @param responseCode    The response code.
     * @param status          The response status.
     *
     * @return True if response status is valid, false otherwise.
     */
    @Override
    public boolean checkResponse(int responseCode, int status)
    {
        // Both conditions must hold: an HTTP 200 with a zero status is rejected.
        return (200 == responseCode) && (0 != status);
    }

    /**
     * (HttpJob) No retries.
     */
    @Override
    public int getRetryInterval(int retryCount)
    {
        return -1;
    }

    /**
     * (HttpJob) Called if job is aborted.
     */
    @Override
    public void onAbort()
    {
        super.onAbort();

        // Calls the base handler first, then tells the engine this request failed, so an aborted
        // search still reports an outcome.
        this.engine.failed(this.request);
    }

    /**
     * (HttpJob) Called when job completes.
     */
    @Override
    public void onComplete()
    {
        super.onComplete();

        // A non-null results list counts as success even when empty, for example when every item
        // lacked a position.
        if (null != this.results) {
            this.engine.completed(new PlaceSearchResultsImpl(this.results, this.request));
        } else {
            this.engine.failed(this.request);
        }
    }

    /**
     * (HttpJob) Sets up job.
     */
    @Override
    public void onPreProcess()
    {
        // The builder starts from LINK. For example, key k, location 52.5,13.4 and term cafe give
        // LINK followed by k&limit=10&at=52.5,13.4&q=cafe. The location part and the term part are
        // each skipped when absent or empty.
        StringBuilder textRequest = Strings.newBuilder(256, LINK);
        textRequest.append(this.apiKey);
        textRequest.append("&");
        textRequest.append("limit=10");

        GLatLng loc = this.request.getLocation();
        // A location object with no position set is ignored, just like a null one.
        if (null != loc && loc.hasLocation()) {
            textRequest.append("&");
            textRequest.append("at=");
            textRequest.append(loc.getLatitude());
            textRequest.append(',');
            textRequest.append(loc.getLongitude());
        }

        String term = this.request.getSearchTerm();
        if (!Helpers.isEmpty(term)) {
            textRequest.append("&");
            textRequest.append("q=");
            textRequest.append(Helpers.urlEncode(term));
        }

        String url = textRequest.toString();
        _httpConnection.setUrl(url);
    }

    /**
     * (HttpJob) Processes response.
     */
    @Override
    public void onProcessResponse()
    {
        // On failure, a parse error or a missing items entry, results stays null, so onComplete
        // reports failure.
        if (this.isSucceeded()) {
            String response = _httpConnection.getResponseDataString();
            GPrimitive primitive = JsonSerializer.toPrimitive(response);
            if (null != primitive) {
                GPrimitive items = primitive.get(Helpers.staticString("items"));
                if (null != items) {
                    int length = items.size();
                    // Sized to the item count, but items without a position are skipped, so the
                    // list can end up shorter.
                    this.results = new GVector<GPlaceSearchResult>(length);
                    for (int i = 0; i < length; ++i) {
                        GPrimitive item = items.get(i);

                        String title = item.getString(Helpers.staticString("title"));
                        GPrimitive position = item.get(Helpers.staticString("position"));
                        // Only items with a position become results; the title and the address
                        // label may each be null.
                        if (null != position) {
                            double lat = position.getDouble(Helpers.staticString("lat"));
                            double lng = position.getDouble(Helpers.staticString("lng"));
                            LatLngImpl latLng = new LatLngImpl(lat, lng);
                            GPrimitive address = item.get(Helpers.staticString("address"));
                            String fullAddress = null;
                            if (null != address) {
                                fullAddress = address.getString(Helpers.staticString("label"));
                            }
                            // The remaining four result fields are left null.
                            PlaceSearchResultImpl result = new PlaceSearchResultImpl(latLng, title, fullAddress, null, null, null, null);
                            this.results.addElement(result);
                        }
                    }
                }
            }
        }
    }

    public GVector<GPlaceSearchResult> results;
    public GPlaceSearchRequest request;
    public GPlaceSearchEnginePrivate engine;

    public String apiKey;

    private static final String LINK = "https://autosuggest.search.hereapi.com/v1/autosuggest?apiKey=";
}
