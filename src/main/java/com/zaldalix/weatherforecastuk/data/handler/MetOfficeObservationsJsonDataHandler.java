/*
 * Supplies Met Office observations to a manager as an unparsed JSON string, either from a bundled
 * sample resource or from a server endpoint under a configurable base URL. A static flag on the
 * application class chooses the source on each call. The sample path runs synchronously and
 * rewrites the sample's fixed dates to yesterday and today; the network path is asynchronous and
 * reports through the HTTP callbacks.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.util.HttpHelper;
import com.zaldalix.weatherforecastuk.util.Log;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.LocalDate;

public class MetOfficeObservationsJsonDataHandler implements IObservationsDataHandler {

    /**
     * The server root is joined directly with paths that begin with a slash to build the request
     * URL.
     */
    private final String urlBase;

    public MetOfficeObservationsJsonDataHandler(String urlBase) {
        this.urlBase = urlBase;
    }

    @Override
    public void fetchObservationsData(final IDataManager<String> manager) {
        // On the stub path the manager is called before this method returns, unlike on the network
        // path.
        if (WeatherForecastUKApplication.STUB_OBSERVATIONS) {
            try {
                String stubbedFileContents = getStubbedObservationsData();    // stubbed is quick so don't worry about performance timing

                manager.onHandlerSuccess(stubbedFileContents);
            } catch (Exception e) {
                // Any exception while reading or rewriting the sample, not only IOException, is
                // logged and reported as failure.
                Log.e(MetOfficeObservationsJsonDataHandler.this, "Failed to load stub Met Office observations file", e);

                manager.onHandlerFailed();
            }
        } else {
            // A new auth token is generated for each request and sent as the authCode query
            // parameter.
            String url = urlBase + "/rest/metOfficeObservations?authCode=" + HttpHelper.generateAuthToken();
            // The logged URL leaves out the authCode parameter, so the token is not written to the
            // log.
            Log.d(this, "Sending observations request to:  " + urlBase + "/rest/metOfficeObservations");
            final long start = System.currentTimeMillis();

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.performance(MetOfficeObservationsJsonDataHandler.this, "Observations data retrieved in", start);

                    // The bytes are decoded with the platform default charset and passed on
                    // unchecked; no JSON parsing happens here.
                    String responseJson = new String(responseBody);

                    manager.onHandlerSuccess(responseJson);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.w(MetOfficeObservationsJsonDataHandler.this, "FAILED to retrieve observations data with status " + statusCode + ".  Request took " + (System.currentTimeMillis() - start) + "ms");
                    manager.onHandlerFailed();
                }
            });
        }
    }

    /**
     * Reads the raw sample resource into memory and replaces its fixed dates with dates relative
     * to the current day.
     */
    private String getStubbedObservationsData() throws IOException {
        Log.d(this, "Using STUBBED Observations data");

        byte[] buffer;
        try (InputStream is = WeatherForecastUKApplication.CONTEXT.getResources().openRawResource(R.raw.met_office_observations_sample2)) {
            buffer = new byte[is.available()];
            is.read(buffer);
        }

        String fileContentsAsString = new String(buffer);

        // LocalDate.toString gives ISO yyyy-MM-dd text, the same form as the dates being replaced.
        String yesterday = LocalDate.now().minusDays(1).toString();
        String today = LocalDate.now().toString();

        // compatibility with old static data
        fileContentsAsString = fileContentsAsString .replaceAll("2019-04-04", yesterday);
        // replaceAll treats its first argument as a regular expression; digits and hyphens in
        // these patterns match literally.
        fileContentsAsString = fileContentsAsString .replaceAll("2019-04-05", today);

        // compatibility with new static data
        fileContentsAsString = fileContentsAsString .replaceAll("2022-09-07", yesterday);
        // In each pair the earlier date becomes yesterday and the later one today, so a sample
        // using either pair keeps its one-day spacing.
        fileContentsAsString = fileContentsAsString .replaceAll("2022-09-08", today);
        return fileContentsAsString;
    }
}
