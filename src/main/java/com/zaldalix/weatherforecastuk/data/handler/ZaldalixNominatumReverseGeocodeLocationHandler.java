/*
 * Looks up an address for a latitude and longitude by calling the app server's reverse geocode
 * endpoint, then passes the parsed ForecastLocation, or a failure, to the supplied IDataManager.
 * fetchLocationData sends an asynchronous GET. onSuccess parses the JSON body, while onFailure
 * either schedules a delayed call back into fetchLocationData or reports the failure. The retry
 * counter and the list of failed status codes are instance fields shared by every attempt made
 * through this object.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.data.parser.LocationDataParser;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.HttpHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.RandomGenerator;

import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZaldalixNominatumReverseGeocodeLocationHandler implements IReverseGeocodeLocationDataHandler {

    private final String urlBase;
    /**
     * Attempt number shown in the logs and checked before retrying; it starts at 1 and only goes
     * up just before a retry is sent.
     */
    private int retryCount = 1;
    /**
     * Status code of each failed attempt, in order, recorded as trace data when the handler
     * finally gives up.
     */
    private List<Integer> results = new ArrayList<>();

    public ZaldalixNominatumReverseGeocodeLocationHandler(String urlBase) {
        this.urlBase = urlBase;
    }

    @Override
    public void fetchLocationData(final double latitude, final double longitude, final IDataManager<ForecastLocation> manager) {
        String endpoint = urlBase + "/rest/reverse/geocode";
        String place = "lat=" + latitude + "&long=" + longitude;
        // A new auth token is generated for each attempt; the log line below leaves it out and
        // shows only the endpoint and coordinates.
        String url = endpoint + "?authCode=" + HttpHelper.generateAuthToken() + "&" + place;
        Log.d(this, "Try " + retryCount + ": Sending location reverse geocode lookup request to: " + endpoint + "?" + place);
        final long start = System.currentTimeMillis();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.performance(ZaldalixNominatumReverseGeocodeLocationHandler.this, "Reverse geocode lookup retrieved in", start);
                String responseString = new String(responseBody);
                // A body carrying both of these markers is treated as a failed lookup even though
                // the HTTP request itself succeeded.
                if (responseString.contains("error") && responseString.contains("Unable to geocode")) {
                    manager.onHandlerFailed();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        ForecastLocation location = new LocationDataParser().parseNominatumLocation(jsonObject);
                        if (location != null) {
                            Log.i(ZaldalixNominatumReverseGeocodeLocationHandler.this, "Found geocode location: " + location.toAddressString());
                        }
                        // The parsed location is passed on even when it is null; only the log line
                        // above is skipped in that case.
                        manager.onHandlerSuccess(location);
                    } catch (JSONException e) {
                        Log.e(ZaldalixNominatumReverseGeocodeLocationHandler.this, "FAILED to parse zaldalix reverse geocode response.  Request took " + (System.currentTimeMillis() - start) + "ms.  Response was " + responseString, e);
                        manager.onHandlerFailed();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                results.add(statusCode);
                Log.e(ZaldalixNominatumReverseGeocodeLocationHandler.this, "FAILED to retrieve reverse geocode location on try " + retryCount + " with status: " + statusCode + ".  Request took " + (System.currentTimeMillis() - start) + "ms", e);
                // Only 503 responses are retried. Trace: try 1 fails, 1 <= 3 so it retries and the
                // counter becomes 2; tries 2 and 3 do the same; try 4 fails with the counter at 4,
                // so it gives up, making at most four requests.
                if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE && retryCount <= 3) {
                    int waitTime = RandomGenerator.between(1000, 3000);
                    Log.d(ZaldalixNominatumReverseGeocodeLocationHandler.this, "Scheduling retry " + retryCount + " of reverse geocode location in " + waitTime + "ms");
                    // Handler() binds to the Looper of the thread running this callback, so the
                    // retry is posted back to that thread after the delay.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Increased before the new request so its log lines and the next retry
                            // check see the next attempt number.
                            ++retryCount;
                            fetchLocationData(latitude, longitude, manager);
                        }
                    }, waitTime);
                } else {
                    if(e != null) {
                        Log.recordTraceData(ZaldalixNominatumReverseGeocodeLocationHandler.this, "Throwable", e.toString());
                    }
                    if (results.size() == 1 && results.get(0) == 0) {
                        //A single attempt that ended with status code 0 is reported as a connection failure
                        Log.recordTraceData(ZaldalixNominatumReverseGeocodeLocationHandler.this, "Status code results", results.toString());
                        Log.unexpectedScenario(new UnknownHostException("ReverseGeocode request failed with status code " + statusCode + "."));
                    } else {
                        Log.recordTraceData(ZaldalixNominatumReverseGeocodeLocationHandler.this, "Status code results", results.toString());
                        Log.unexpectedScenario(new IllegalStateException("ReverseGeocode request failed with status code " + statusCode + "."));
                    }
                    // Reached once per lookup, after any retries have run out.
                    manager.onHandlerFailed();
                }
            }
        });
    }
}
