package com.zaldalix.weatherforecastuk.data.parser;

import com.zaldalix.weatherforecastuk.model.Observation;
import com.zaldalix.weatherforecastuk.model.ObservationLocation;
import com.zaldalix.weatherforecastuk.model.ObservationsData;
import com.zaldalix.weatherforecastuk.model.PressureTendency;
import com.zaldalix.weatherforecastuk.model.WeatherType;
import com.zaldalix.weatherforecastuk.model.WindDirection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Parses the Met Office hourly site observations json:
 * <pre>
 * {"SiteRep":{"Wx":{...},"DV":{"dataDate":"2024-05-01T09:00:00Z","type":"Obs","Location":[
 *   {"i":"3002","lat":"60.749","lon":"-0.854","name":"BALTASOUND",
 *    "Period":[{"type":"Day","value":"2024-05-01Z","Rep":[{"D":"WSW","G":"28","H":"85.3","P":"1003",
 *      "S":"18","T":"8.1","V":"25000","W":"7","Pt":"F","Dp":"5.8","$":"540"}, ...]}, ...]}, ...]}}}
 * </pre>
 * A single Location, Period or Rep may be an object instead of an array. "$" is minutes after
 * midnight UTC on the Period's date. Speeds are mph, pressure hPa, visibility metres.
 */
public class MetOfficeObservationsDataJsonParser extends JsonParserBase {

    public MetOfficeObservationsDataJsonParser() {
    }

    /**
     * Throws on a body it can't read, and on one without any observation, so the caller moves on
     * to the next handler or the cache.
     */
    public ObservationsData parseObservationsData(String json) {
        try {
            return parse(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Unreadable observations data", e);
        }
    }

    private ObservationsData parse(String json) throws JSONException {
        JSONObject dv = new JSONObject(json).getJSONObject("SiteRep").getJSONObject("DV");

        ObservationsData observationsData = new ObservationsData();
        observationsData.setObservationDataDate(Instant.parse(dv.getString("dataDate")));

        int observationCount = 0;
        JSONArray locations = asArray(dv, "Location");
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.getJSONObject(i);
            ObservationLocation observationLocation = new ObservationLocation(location.getString("name"),
                    location.getDouble("lat"), location.getDouble("lon"));

            JSONArray periods = asArray(location, "Period");
            for (int j = 0; j < periods.length(); j++) {
                JSONObject period = periods.getJSONObject(j);
                // e.g. "2024-05-01Z"
                Instant midnight = LocalDate.parse(period.getString("value").replace("Z", ""))
                        .atStartOfDay().toInstant(ZoneOffset.UTC);

                JSONArray reps = asArray(period, "Rep");
                for (int k = 0; k < reps.length(); k++) {
                    observationLocation.getObservations().add(parseObservation(reps.getJSONObject(k), midnight));
                }
            }
            observationCount += observationLocation.getObservations().size();
            observationsData.getLocationsData().add(observationLocation);
        }

        if (observationCount == 0) {
            throw new JSONException("No observations in observations data");
        }
        return observationsData;
    }

    /**
     * Missing values stay null; wind direction and weather stay UNKNOWN.
     */
    private Observation parseObservation(JSONObject rep, Instant midnight) throws JSONException {
        Observation observation = new Observation();
        observation.setObservationDateTime(midnight.plus(rep.getLong("$"), ChronoUnit.MINUTES));
        observation.setTemperature(getDouble(rep, "T"));
        observation.setDewPoint(getDouble(rep, "Dp"));
        observation.setWindSpeed(getDouble(rep, "S"));
        observation.setWindGust(getDouble(rep, "G"));
        observation.setPressure(getDouble(rep, "P"));
        observation.setRelativeHumidity(getDouble(rep, "H"));
        observation.setVisibility(getDouble(rep, "V"));
        if (rep.has("D")) {
            // The feed gives the direction by its compass name.
            observation.setWindDirection(WindDirection.from(rep.getString("D")));
        }
        if (rep.has("W")) {
            observation.setWeather(WeatherType.fromId(rep.getInt("W")));
        }
        if (rep.has("Pt")) {
            observation.setPressureTendency(PressureTendency.fromCode(rep.getString("Pt")));
        }
        return observation;
    }

    private Double getDouble(JSONObject jo, String key) throws JSONException {
        return jo.has(key) ? jo.getDouble(key) : null;
    }

    /**
     * The feed writes a list of one as a bare object; an absent key gives an empty array.
     */
    private JSONArray asArray(JSONObject jo, String key) throws JSONException {
        Object value = jo.opt(key);
        if (value == null) {
            return new JSONArray();
        } else if (value instanceof JSONArray) {
            return (JSONArray) value;
        } else {
            return new JSONArray().put(value);
        }
    }
}
