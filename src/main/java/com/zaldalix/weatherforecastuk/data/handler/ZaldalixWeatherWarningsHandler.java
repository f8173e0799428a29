/*
 * Fetches weather warnings from the app server's weatherWarnings endpoint, parses them with the
 * Met Office V4 JSON parser and reports a WeatherWarnings result or a failure to the supplied
 * IDataManager. When the application's stub flag is set, the body of a successful response is
 * ignored and a bundled sample file is parsed instead, with its dates moved relative to today.
 * HTTP failures are reported once, with no retry.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.data.parser.MetOfficeCdnV4WeatherWarningsJsonParser;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;
import com.zaldalix.weatherforecastuk.util.HttpHelper;
import com.zaldalix.weatherforecastuk.util.Log;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.LocalDate;

public class ZaldalixWeatherWarningsHandler implements IWeatherWarningDataHandler {

    private final String urlBase; //Base url of the app server

    public ZaldalixWeatherWarningsHandler(String urlBase) {
        this.urlBase = urlBase;
    }

    @Override
    public void fetchWeatherWarningData(final IDataManager<WeatherWarnings> dataManager) {
        String endpoint = urlBase + "/rest/weatherWarnings";
        // Only the endpoint is logged; the URL carrying the auth token is not.
        String url = endpoint + "?authCode=" + HttpHelper.generateAuthToken();
        Log.d(this, "Sending weather warning request to:  " + endpoint);
        final long start = System.currentTimeMillis();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                WeatherWarnings warnings;
                // The stub branch is reached only after the server request succeeds; a failed
                // request goes to onFailure even when stubbing is on.
                if (WeatherForecastUKApplication.STUB_WEATHER_WARNINGS) {
                    try {
                        String rawWarningData = getStubbedWeatherWarningData();
                        warnings = new MetOfficeCdnV4WeatherWarningsJsonParser().parse(rawWarningData);
                        dataManager.onHandlerSuccess(warnings);
                        Log.d(ZaldalixWeatherWarningsHandler.this, "Using Stubbed warning data");
                    } catch (Exception e) {
                        Log.e(ZaldalixWeatherWarningsHandler.this, "Failed to load stub Met Office warnings file", e);
                        dataManager.onHandlerFailed();
                    }
                } else {
                    Log.performance(ZaldalixWeatherWarningsHandler.this, "Weather warning data retrieved in", start);
                    String responseString = new String(responseBody);
                    warnings = new MetOfficeCdnV4WeatherWarningsJsonParser().parse(responseString);
                    // A null from the parser counts as a failure, so the manager never receives a
                    // null WeatherWarnings from this branch.
                    if (warnings == null) {
                        dataManager.onHandlerFailed();
                    } else {
                        dataManager.onHandlerSuccess(warnings);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                Log.w(ZaldalixWeatherWarningsHandler.this, "FAILED to retrieve weather warnings with status " + statusCode + ".  Request took " + (System.currentTimeMillis() - start) + "ms");
                dataManager.onHandlerFailed();
            }
        });
    }

    /**
     * Reads the raw sample resource into a string and maps each fixed date in it to a day relative
     * to LocalDate.now(), from yesterday up to three days ahead, so the stubbed warnings always
     * look current.
     */
    private String getStubbedWeatherWarningData() throws IOException {
        Log.d(this, "Using STUBBED weather warning data");
        byte[] buffer;
        try (InputStream is = WeatherForecastUKApplication.CONTEXT.getResources().openRawResource(R.raw.met_office_v4_json_weather_warning_sample2)) {
            buffer = new byte[is.available()];
            is.read(buffer);
        }
        String rawWarningData = new String(buffer);


        LocalDate currentDay = LocalDate.now();
        // replaceAll treats each date as a regex; the digits and dashes match literally, so every
        // occurrence is replaced.
        return rawWarningData.replaceAll("2018-02-28", currentDay.toString())
                .replaceAll("2018-10-11", currentDay.plusDays(1).toString())
                .replaceAll("2018-10-12", currentDay.plusDays(2).toString())
                .replaceAll("2018-10-13", currentDay.plusDays(3).toString())
                .replaceAll("2022-07-15", currentDay.minusDays(1).toString())  //Yesterday
                .replaceAll("2022-07-16", currentDay.toString())  //Today
                .replaceAll("2022-07-17", currentDay.plusDays(1).toString())  //Tomorrow
                .replaceAll("2022-07-18", currentDay.plusDays(2).toString())  //+2 Day
                .replaceAll("2022-07-19", currentDay.plusDays(3).toString()); //+3 Day
    }
}
