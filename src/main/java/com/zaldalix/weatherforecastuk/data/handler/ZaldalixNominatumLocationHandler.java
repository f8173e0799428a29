/*
 * Searches for forecast locations by free text through a server endpoint under a configurable base
 * URL and hands the matches to the manager as a list. The search term is URL-encoded into the
 * query, then each element of the JSON reply's data array goes through LocationDataParser and null
 * results are dropped. A JSON structure error, an HTTP failure or an encoding failure each ends in
 * onHandlerFailed.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.data.parser.LocationDataParser;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.HttpHelper;
import com.zaldalix.weatherforecastuk.util.Log;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZaldalixNominatumLocationHandler implements ILocationDataHandler {

    /**
     * The server root is joined directly with a path beginning with a slash.
     */
    private final String urlBase;

    public ZaldalixNominatumLocationHandler(String urlBase) {
        this.urlBase = urlBase;
    }

    @Override
    public void fetchLocationData(String searchTerm, final IDataManager<List<ForecastLocation>> manager) {
        try {
            // URLEncoder turns spaces into plus signs and escapes reserved characters; UTF-8 is a
            // charset every Java platform must support.
            String url = urlBase + "/rest/forecast/location?authCode=" + HttpHelper.generateAuthToken() + "&q=" + URLEncoder.encode(searchTerm, "UTF-8");
            // The logged URL leaves out the authCode parameter, so the token does not reach the
            // log.
            Log.d(this, "Sending location search request to: " + urlBase + "/rest/forecast/location?q=" + URLEncoder.encode(searchTerm, "UTF-8"));
            final long start = System.currentTimeMillis();

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.performance(ZaldalixNominatumLocationHandler.this, "ForecastLocation search retrieved in", start);
                    String resultString = new String(responseBody);

                    try {
                        // A missing data key or a non-object element throws JSONException, and the
                        // whole search then fails even if other entries were valid.
                        JSONObject rootNode  = new JSONObject(resultString);
                        JSONArray locationArray = rootNode.getJSONArray("data");

                        List<ForecastLocation> forecastLocationModelList = new ArrayList<>();

                        for (int i=0;i< locationArray.length(); i++) {
                            JSONObject locationObject = locationArray.getJSONObject(i);

                            ForecastLocation forecastLocation = new LocationDataParser().parseNominatumLocation(locationObject);

                            // Places outside the UK are parsed as null and left out.
                            if (forecastLocation != null) {
                                forecastLocationModelList.add(forecastLocation);
                            }
                        }

                        // An empty list still counts as success, whether the reply had no entries
                        // or every entry was parsed as null.
                        manager.onHandlerSuccess(forecastLocationModelList);
                    } catch (JSONException e) {
                        // The raw reply text is included in the log so unexpected response formats
                        // can be diagnosed.
                        Log.e(ZaldalixNominatumLocationHandler.this,"FAILED to parse zaldalix search response.  Request took " + (System.currentTimeMillis() - start) + "ms.  Response was " + resultString, e);
                        manager.onHandlerFailed();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Unlike the parse path, this logs the throwable from the HTTP library along
                    // with the status.
                    Log.e(ZaldalixNominatumLocationHandler.this,"FAILED to retrieve location search with status: " + statusCode + ".  Request took " + (System.currentTimeMillis() - start) + "ms", error);
                    manager.onHandlerFailed();
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Encoding fails before any request is sent, so this failure is reported
            // synchronously, before fetchLocationData returns.
            Log.e(this, "Failed to encode location URL", e);
            manager.onHandlerFailed();
        }
    }
}
