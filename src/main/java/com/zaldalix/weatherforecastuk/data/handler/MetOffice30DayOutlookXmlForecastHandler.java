/*
 * Fetches the regional outlook for one area id from a Met Office cache URL and parses the XML body
 * with a SAX parser. The request is asynchronous, so fetchOutlookData returns at once and the
 * outcome reaches the manager later through either onHandlerSuccess or onHandlerFailed. A null
 * parse result counts as a failure, so the manager is never handed null outlook data.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.data.parser.MetOffice30DayOutlookXmlForecastSaxParser;
import com.zaldalix.weatherforecastuk.model.OutlookData;
import com.zaldalix.weatherforecastuk.util.Log;

import cz.msebera.android.httpclient.Header;

/**
 * Downloads and parses data from MetOffice.
 */

public class MetOffice30DayOutlookXmlForecastHandler implements IForecastOutlookDataHandler {

    @Override
    public void fetchOutlookData(String outlookAreaId, final IDataManager<OutlookData> manager) {
        // The area id is appended as given, with no URL encoding, as the last path segment.
        String url = "https://www.metoffice.gov.uk/public/data/PWSCache/RegionalForecast/Area/" + outlookAreaId;
        Log.d(this, "Sending forecast outlook request to:  " + url);
        // The start time is captured as final so both callbacks can compute and log how long the
        // request took.
        final long start = System.currentTimeMillis();

        AsyncHttpClient client = new AsyncHttpClient();
        client.get (url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.performance(MetOffice30DayOutlookXmlForecastHandler.this, "Outlook retrieved in", start);

                MetOffice30DayOutlookXmlForecastSaxParser parser = new MetOffice30DayOutlookXmlForecastSaxParser();
                OutlookData outlookData = parser.parse(responseBody);

                // Unparseable responses are reported as failure instead of being passed on.
                if (outlookData == null) {
                    manager.onHandlerFailed();
                } else {
                    manager.onHandlerSuccess(outlookData);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.w(MetOffice30DayOutlookXmlForecastHandler.this, "FAILED to retrieve outlook with status " + statusCode + ".  Request took " + (System.currentTimeMillis() - start) +"ms");

                // HTTP or network errors are not retried; after logging the status and elapsed
                // time, the manager is simply told the fetch failed.
                manager.onHandlerFailed();
            }
        });
    }
}
