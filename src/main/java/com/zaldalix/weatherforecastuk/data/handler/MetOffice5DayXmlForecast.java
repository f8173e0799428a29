/*
 * Fetches a 5-day forecast for the Met Office location closest to a forecast location, parses the
 * XML and checks that it is usable before reporting it. A response is rejected when it has fewer
 * than 4 forecast days or was issued more than 2 days ago. The rejected Met Office id then joins a
 * shared exclusion set, and the fetch is reissued from the success callback with the attempt count
 * raised. After the fourth rejected response, or on any HTTP or parse failure, the manager is told
 * the fetch failed.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.data.parser.MetOffice5DayXmlForecastSaxParser;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;

import cz.msebera.android.httpclient.Header;

import java.util.HashSet;
import java.util.Set;

import org.threeten.bp.Instant;

public class MetOffice5DayXmlForecast  implements IForecastDataHandler {

    @Override
    public void fetchForecastData(ForecastLocation forecastLocation, IDataManager<WeatherForecastData> manager) {
        // The public entry point starts the retry chain with an empty exclusion set and attempt
        // number 1.
        fetchForecastData(forecastLocation, manager, new HashSet<Integer>(), 1);
    }

    /**
     * One step of the retry chain: each call sends one asynchronous request and may call itself
     * again from the success callback, so retries run on later callbacks rather than deepening the
     * first caller's stack.
     */
    public void fetchForecastData(final ForecastLocation forecastLocation, final IDataManager<WeatherForecastData> manager, final Set<Integer> failedMetOfficeLocationId, final int attemptNumber) {
        // The location lookup receives the ids rejected so far in this chain; its result supplies
        // the id and name used for the URL and logs below.
        final MetOfficeLocationModel metOfficeLocationModel = LocationDataHelper.getClosestLocation(forecastLocation, failedMetOfficeLocationId);

        String url = "https://www.metoffice.gov.uk/public/data/PWSCache/BestForecast/5DayForecast/" + metOfficeLocationModel.getLocationId();
        Log.d(this, "Sending forecast request to " + metOfficeLocationModel.getLocationName() + ":  " + url);
        final long start = System.currentTimeMillis();

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.performance(MetOffice5DayXmlForecast.this, "Forecast retrieved in", start);

                MetOffice5DayXmlForecastSaxParser parser = new MetOffice5DayXmlForecastSaxParser();
                WeatherForecastData forecastData = parser.parse(responseBody);

                if (forecastData == null) {
                    // A response that fails to parse ends the chain at once, with no attempt at
                    // another location.
                    manager.onHandlerFailed();
                } else {
                    // check forecast data and if the forecast issue date is old fail the task.
                    // More than 2 days old?
                    if (forecastData.getForecastDays().size() < 4 || forecastData.getForecastIssued().isBefore(Instant.now().minusSeconds(60*60*24*2)))
                    {
                        // Reached when fewer than 4 days were parsed or the issue time is more
                        // than 172800 seconds (60*60*24*2) before now.
                        Log.w("Unable to find valid forecast for location " + metOfficeLocationModel.getLocationName() + " with forecast issue date of " + forecastData.getForecastIssued());
                        // attemptNumber starts at 1 and rises by one per retry, so rejections on
                        // requests 1 to 3 trigger another request and a rejection on request 4 (4
                        // > 3) ends in failure, giving at most 4 requests.
                        if (attemptNumber > 3) {
                            // give up after 4 attempts
                            Log.e("No valid forecast found after 4 attempts for forecast location: " + forecastLocation.getLocationName());
                            manager.onHandlerFailed();
                        } else {
                            // try to find a better location
                            failedMetOfficeLocationId.add(metOfficeLocationModel.getLocationId());

                            // The same set instance is passed down, so every later lookup in this
                            // chain sees all ids rejected so far.
                            fetchForecastData(forecastLocation, manager, failedMetOfficeLocationId, attemptNumber + 1);
                        }
                    } else {
                        // The data checks out, send good event
                        manager.onHandlerSuccess(forecastData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors end the chain immediately; only parsed but invalid data
                // leads to a retry.
                Log.w(MetOffice5DayXmlForecast.this,"FAILED to retrieve forecast with status " + statusCode + ".  Request took " + (System.currentTimeMillis() - start) +"ms");
                manager.onHandlerFailed();
            }
        });
    }
}
