/*
 * Builds map capabilities from two Met Office GetCapabilities requests made one after the other.
 * The forecast layer list is fetched and parsed first, and only its success callback sends the
 * observation request. When the second response arrives, the two layer lists are merged, wrapped
 * in a ForecastMapCapabilities stamped with the download time and passed to the manager. A failure
 * of either request reports failure, and already parsed forecast layers are dropped if the
 * observation request fails.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.data.parser.MetOfficeForecastCapabilitiesSaxParser;
import com.zaldalix.weatherforecastuk.data.parser.MetOfficeObservationsCapabilitiesSaxParser;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ForecastMapCapabilities;
import com.zaldalix.weatherforecastuk.model.map.capabilities.I_CapabilityLayer;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ObservationsCapabilityLayer;
import com.zaldalix.weatherforecastuk.util.CapabilityLayerMerger;
import com.zaldalix.weatherforecastuk.util.Log;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.threeten.bp.Instant;

public class MetOfficeForecastMapCapabilitiesDataHandler implements IForecastMapCapabilitiesDataHandler {

    @Override
    public void fetchForecastMapCapabilities(final IDataManager<ForecastMapCapabilities> manager) {
        Log.d(this, "Sending capabilities requests");
        final long start = System.currentTimeMillis();

        AsyncHttpClient client = new AsyncHttpClient();
        // The observation request starts only from this callback, so the forecast layers are
        // always parsed before any merge.
        client.get("https://www.metoffice.gov.uk/public/data/LayerCache/GetCapabilities/Item/Forecast", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    MetOfficeForecastCapabilitiesSaxParser parser = new MetOfficeForecastCapabilitiesSaxParser();
                    // This is a raw List, declared final so the nested observation callback can
                    // read it when merging.
                    final List forecastCapabilityLayers = parser.parse(responseBody);

                    // now get the observation capabilities and merge them with the forecast ones
                    AsyncHttpClient client = new AsyncHttpClient();
                    // A fresh client sends the nested request; the outer start time is kept, so a
                    // duration logged on observation failure covers both requests.
                    client.get("https://www.metoffice.gov.uk/public/data/LayerCache/GetCapabilities/Item/Observation", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            MetOfficeObservationsCapabilitiesSaxParser parser = new MetOfficeObservationsCapabilitiesSaxParser();
                            List<ObservationsCapabilityLayer> observationsCapabilityLayers = parser.parse(responseBody);

                            // CapabilityLayerMerger does the merging; its result is a single list
                            // of the common I_CapabilityLayer type.
                            List<I_CapabilityLayer> mergedLayers = CapabilityLayerMerger.mergeCapabilityLayers(forecastCapabilityLayers, observationsCapabilityLayers);

                            ForecastMapCapabilities forecastMapCapabilities = new ForecastMapCapabilities();
                            forecastMapCapabilities.addLayers(mergedLayers);
                            // The timestamp is taken after both responses have arrived, not when
                            // the first request was sent.
                            forecastMapCapabilities.setDownloadedAt(Instant.now());

                            manager.onHandlerSuccess(forecastMapCapabilities);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Log.w(MetOfficeForecastMapCapabilitiesDataHandler.this,"FAILED to retrieve observation capabilities with status " + statusCode + ".  Request took " + (System.currentTimeMillis() - start) +"ms");
                            // The forecast layers parsed earlier are discarded here; the manager
                            // gets a plain failure with no partial result.
                            manager.onHandlerFailed();
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // When the forecast request fails, the observation request is never sent.
                    Log.w(MetOfficeForecastMapCapabilitiesDataHandler.this,"FAILED to retrieve forecast capabilities with status " + statusCode + ".  Request took " + (System.currentTimeMillis() - start) +"ms");
                    manager.onHandlerFailed();
                }
            });
    }
}
